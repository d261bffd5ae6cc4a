/*
 * Sends lesson answers that were saved in settings. sendSavedLesson reads the stored post URL and
 * JSON body and queues a request, with this object as both its success and its error listener. A
 * successful reply clears both stored values, so the answers are not sent again. An error is only
 * logged, which leaves the saved answers in place for a later call.
 */
package com.vellevo.ggmobile.lesson;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.json.MessageResponseJson;
import com.vellevo.ggmobile.utils.When;

import java.io.UnsupportedEncodingException;

public class AnswersSender implements Response.Listener<MessageResponseJson>, Response.ErrorListener {
	private Context context;

	public AnswersSender(Context context) {
		this.context = context;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {	    
		if(When.notNull(error) && When.notNull(error.getMessage())) {
			Crashlytics.log("onErrorResponse from AnswersSender: " + error.getMessage());
		}
	}

	@Override
	public void onResponse(MessageResponseJson response) {
		// The context comes from the constructor. If it is null, the stored answers are left in
		// place even after a successful reply.
		if(context != null) {
			VellevoSettings settings = new VellevoSettings(context);
			settings.setLessonAnswersJson("");
			settings.setLessonAnswersPostUrl("");
		}
	}
	
	

	public void sendSavedLesson(Context context) {
		VellevoSettings settings = new VellevoSettings(context);
		String url = settings.getLessonAnswersPostUrl();
		String body = settings.getLessonAnswersJson();
		
		// An empty URL or an empty body means nothing was saved, so no request is queued.
		if(!"".equalsIgnoreCase(url) && !"".equalsIgnoreCase(body)) {
			try {
				API.getRequestQueue().add(RequestBuilder.buildLessonAnswersRequest(
						context,
						settings.getLessonAnswersPostUrl(),
						settings.getLessonAnswersJson().getBytes("UTF-8"),
						this, 
						this));
			} catch (UnsupportedEncodingException e) {
				Crashlytics.logException(e);
			}
		}
	}
}

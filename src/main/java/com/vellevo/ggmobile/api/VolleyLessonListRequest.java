/*
 * GET request that reads a JSON array of Lesson objects through the shared Gson instance, after
 * decoding the body with the charset from the headers. Success carries the list and the cache
 * headers from the response. An unknown charset or malformed JSON yields a ParseError.
 */
package com.vellevo.ggmobile.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vellevo.ggmobile.module.Lesson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class VolleyLessonListRequest extends VolleyRequest<List<Lesson>> {

	VolleyLessonListRequest(String url, Response.ErrorListener elistener, Response.Listener<List<Lesson>> rlistener) {
		super(Method.GET, url, elistener, rlistener);
	}

	@Override
	protected Response<List<Lesson>> parseNetworkResponse(NetworkResponse networkResponse) {
		Response<List<Lesson>> response;
		try {
			String json = new String(
					networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers));

			// The anonymous TypeToken subclass is what lets Gson see Lesson as the element type of
			// the list.
			Type listType = new TypeToken<List<Lesson>>() {}.getType();
			List<Lesson> lessons = GSONUtils.getGson().fromJson(json, listType);

			response = Response.success(lessons, HttpHeaderParser.parseCacheHeaders(networkResponse));

		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			// Both failure kinds produce the same error, built from the network response rather
			// than the caught exception.
			response = Response.error(new ParseError(networkResponse));
		}
		return response;
	}
}

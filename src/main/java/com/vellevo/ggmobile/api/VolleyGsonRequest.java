/*
 * Volley request that decodes the response bytes using the charset named in the response headers.
 * It turns the text into an instance of the given class through GSONUtils and attaches cache
 * headers to the success result. Bad encoding or bad JSON becomes a ParseError response rather
 * than a thrown exception.
 */
package com.vellevo.ggmobile.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class VolleyGsonRequest<T> extends VolleyRequest<T> {

	private final Class<? extends T> clss;

	VolleyGsonRequest(int method, String url, Response.ErrorListener elistener, Response.Listener<T> rlistener, Class<? extends T> clss) {
		super(method, url, elistener, rlistener);
		this.clss = clss;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
		Response<T> response;
		try {
			String json = new String(
					networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers));

			response = Response.success(GSONUtils.fromJson(json, clss), HttpHeaderParser.parseCacheHeaders(networkResponse));

		} catch (UnsupportedEncodingException e) {
			// Wraps the whole network response, whereas the JSON branch below wraps the Gson
			// exception instead.
			response = Response.error(new ParseError(networkResponse));
		} catch (JsonSyntaxException ex) {
			response = Response.error(new ParseError(ex));
		}
		return response;
	}
}

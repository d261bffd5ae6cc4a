/*
 * GET request whose response is a JSON array of Interest objects. It decodes the bytes with the
 * header charset and parses them through the shared Gson instance. It returns the list with cache
 * headers, or a ParseError when decoding or parsing fails.
 */
package com.vellevo.ggmobile.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vellevo.ggmobile.module.Interest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class VolleyInterestListRequest extends VolleyRequest<List<Interest>> {

	VolleyInterestListRequest(String url, Response.ErrorListener elistener, Response.Listener<List<Interest>> rlistener) {
		super(Method.GET, url, elistener, rlistener);
	}

	@Override
	protected Response<List<Interest>> parseNetworkResponse(NetworkResponse networkResponse) {
		Response<List<Interest>> response;
		try {
			String json = new String(
					networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers));

			// A TypeToken subclass keeps the List element type at runtime; with a plain List
			// class, Gson would fill the list with generic maps instead of Interest objects.
			Type listType = new TypeToken<List<Interest>>() {}.getType();
			List<Interest> interests = GSONUtils.getGson().fromJson(json, listType);

			response = Response.success(interests, HttpHeaderParser.parseCacheHeaders(networkResponse));

		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			// The error listener receives the network response, not the exception that caused the
			// failure.
			response = Response.error(new ParseError(networkResponse));
		}
		return response;
	}
}

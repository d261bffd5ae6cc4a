/*
 * GET request that turns a JSON array into a list of ModuleCategory objects with the shared Gson
 * instance. The body is decoded with the charset from the response headers. The list is returned
 * with cache headers. Unsupported encodings and malformed JSON become a ParseError instead of
 * escaping.
 */
package com.vellevo.ggmobile.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vellevo.ggmobile.module.ModuleCategory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class VolleyModuleListRequest extends VolleyRequest<List<ModuleCategory>> {

	VolleyModuleListRequest(String url, Response.ErrorListener elistener, Response.Listener<List<ModuleCategory>> rlistener) {
		super(Method.GET, url, elistener, rlistener);
	}

	@Override
	protected Response<List<ModuleCategory>> parseNetworkResponse(NetworkResponse networkResponse) {
		Response<List<ModuleCategory>> response;
		try {
			String json = new String(
					networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers));

			// Captures List<ModuleCategory> as a runtime Type, which a class literal cannot
			// express, so Gson builds ModuleCategory elements.
			Type listType = new TypeToken<List<ModuleCategory>>() {}.getType();
			List<ModuleCategory> categories = GSONUtils.getGson().fromJson(json, listType);
			response = Response.success(categories, HttpHeaderParser.parseCacheHeaders(networkResponse));

		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			// The response is wrapped, not the exception, so the listener cannot tell an encoding
			// failure from a JSON failure.
			response = Response.error(new ParseError(networkResponse));
		}
		return response;
	}
}

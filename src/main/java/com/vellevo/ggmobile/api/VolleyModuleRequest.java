/*
 * GET request that parses a single JSON object into a Module using the shared Gson instance. The
 * body is decoded with the charset taken from the response headers. The result is returned with
 * cache headers from the response. A charset or JSON syntax failure becomes a ParseError.
 */
package com.vellevo.ggmobile.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vellevo.ggmobile.module.Module;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class VolleyModuleRequest extends VolleyRequest<Module> {

	VolleyModuleRequest(String url, Response.ErrorListener elistener, Response.Listener<Module> rlistener) {
		super(Method.GET, url, elistener, rlistener);
	}

	@Override
	protected Response<Module> parseNetworkResponse(NetworkResponse networkResponse) {
		Response<Module> response;
		try {
			String json = new String(
					networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers));

			// Type handed to Gson, built through a TypeToken as in the list requests.
			Type moduleType = new TypeToken<Module>() {}.getType();
			Module module = GSONUtils.getGson().fromJson(json, moduleType);

			response = Response.success(module, HttpHeaderParser.parseCacheHeaders(networkResponse));

		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			// Both caught exceptions lead to the same ParseError built from the raw response; any
			// other exception from parsing is not caught here.
			response = Response.error(new ParseError(networkResponse));
		}
		return response;
	}
}

/*
 * Gson-parsing request that also sends a raw byte body. The body is given in the public
 * constructor or later through setBody, and Volley reads it back through getBody.
 */
package com.vellevo.ggmobile.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

public class VolleyGsonRequestWithBody<T> extends VolleyGsonRequest<T> {

	private byte[] body;

	/**
	 * Leaves the body null until setBody is called.
	 */
	VolleyGsonRequestWithBody(int method, String url, Response.ErrorListener elistener, Response.Listener<T> rlistener, Class<? extends T> clss) {
		super(method, url, elistener, rlistener, clss);
	}

	public VolleyGsonRequestWithBody(int method, String url, byte[] body, Response.ErrorListener elistener, Response.Listener<T> rlistener, Class<? extends T> clss) {
		super(method, url, elistener, rlistener, clss);
		this.body = body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return body;
	}
}

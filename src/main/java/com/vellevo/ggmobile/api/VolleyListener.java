package com.vellevo.ggmobile.api;

import com.android.volley.Response;

/**
 * One object that takes both the parsed response and the error of a Volley request.
 */
public interface VolleyListener<T> extends Response.Listener<T>, Response.ErrorListener {
}

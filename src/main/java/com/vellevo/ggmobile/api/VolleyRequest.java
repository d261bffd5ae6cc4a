package com.vellevo.ggmobile.api;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * Base of the app's Volley requests: holds the headers and the form parameters added by the
 * builders and hands the parsed result to the response listener.
 */
public abstract class VolleyRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final ArrayMap<String, String> headers = new ArrayMap<>();
    private final ArrayMap<String, String> params = new ArrayMap<>();

    /**
     * Both listeners may be null; the error listener is handed to Volley, which already skips a null
     * one.
     */
    protected VolleyRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<T> listener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Keyed by name, so adding the same header again replaces the earlier value.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Parameters are form-encoded into the body by Volley, so they only matter for POST.
     */
    public void addParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * A request built without a response listener (its answer is ignored) delivers nothing.
     */
    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

/*
 * Holds the URL, query parameters, headers and result class for a request and leaves the transport
 * to a subclass's executeRequest. Setters return this for chaining. execute refuses to run until a
 * non-empty URL is set.
 */
package com.vellevo.ggmobile.api;

import android.support.v4.util.ArrayMap;

import com.vellevo.ggmobile.utils.When;

public abstract class SimpleRequest<Result> {

	private String url;
	/**
	 * Keyed by name, so adding a key again replaces its earlier value instead of adding a second
	 * one.
	 */
	private final ArrayMap<String, String> parameters = new ArrayMap<>();
	private final ArrayMap<String, String> headers = new ArrayMap<>();
	/**
	 * Class that the subclass parses the response into, read back through getResultClass.
	 */
	private final Class<? extends Result> clss;

	public SimpleRequest(Class<? extends Result> clss) {
		this.clss = clss;
	}

	public final Result execute() throws Exception {
		// Checked here so every executeRequest implementation can rely on a set, non-empty URL.
		if(When.isNull(url) || When.isEmpty(url)) {
			throw new IllegalArgumentException("The url must be set before executing!");
		}
		return executeRequest();
	}

	protected abstract Result executeRequest() throws Exception;

	protected String getUrl() {
		return url;
	}

	protected Class<? extends Result> getResultClass() {
		return clss;
	}

	public SimpleRequest<Result> setUrl(String url) {
		this.url = url;
		return this;
	}

	public SimpleRequest<Result> addGETParam(String key, String value) {
		parameters.put(key, value);
		return this;
	}

	public SimpleRequest<Result> addHeader(String header, String value) {
		headers.put(header, value);
		return this;
	}

	protected ArrayMap<String, String> getGETParams() {
		return parameters;
	}

	protected ArrayMap<String, String> getHeaders() {
		return headers;
	}
}

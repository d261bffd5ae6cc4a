/*
 * Sends a blocking HTTP POST and parses the JSON response into the result class with Gson. The GET
 * parameters go into the URL, and the form-encoded POST pairs go into the body. Callers build the
 * request with the base-class setters and addPOSTParam, then call execute, which checks the URL
 * before reaching executeRequest here. Each call opens, configures, writes, reads and disconnects
 * its own connection. Only the accumulated URL, parameters and headers carry over between calls.
 */
package com.vellevo.ggmobile.api;

import com.vellevo.ggmobile.utils.NetworkUtils;
import com.vellevo.ggmobile.utils.When;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SimplePOSTRequest<Result> extends SimpleRequest<Result> {

	/**
	 * Kept as a list, not a map, so a key added twice is sent twice, in insertion order.
	 */
	private final List<NameValuePair> postPairs = new ArrayList<>();

	public SimplePOSTRequest(Class<? extends Result> clss) {
		super(clss);
	}

	@Override
	protected Result executeRequest() throws Exception {
		Result result = null;
		// If When.isUsable rejects the prepared URL, no connection is opened and the method
		// returns null.
		String executeUrl = NetworkUtils.prepareGETUrl(getUrl(), getGETParams());
		if(When.isUsable(executeUrl)) {
			HttpURLConnection connection = (HttpURLConnection) new URL(executeUrl).openConnection();
			for (Map.Entry<String, String> header : getHeaders().entrySet()) {
				connection.addRequestProperty(header.getKey(), header.getValue());
			}
			connection.setConnectTimeout(NetworkUtils.CONNECTION_TIMEOUT);
			connection.setReadTimeout(NetworkUtils.SOCKET_TIMEOUT);
			connection.setRequestMethod(NetworkUtils.POST_METHOD);
			// HttpURLConnection only hands out an output stream when doOutput is true, so this
			// must come before getOutputStream below.
			connection.setDoOutput(true);

			try {
				OutputStream out = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
				// With no POST pairs the query is the empty string, so an empty body is still
				// sent.
				writer.write(getPOSTQuery());
				writer.close();
				out.close();

				// Getting the output stream has already connected, so this call does nothing more
				// by then.
				connection.connect();
				// HttpURLConnection throws here for error statuses, and that exception leaves
				// execute after the finally block runs.
				InputStream instream = connection.getInputStream();
				if (When.notNull(instream)) {
					Reader reader = new InputStreamReader(instream);
					result = GSONUtils.getGson().fromJson(reader, getResultClass());
					reader.close();
					instream.close();
				}
			} finally {
				// Runs whether writing, reading or parsing succeeded or threw.
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * The return type is the base class, so a chain continued from here reaches only SimpleRequest
	 * methods.
	 */
	public SimpleRequest<Result> addPOSTParam(String key, String value) {
		postPairs.add(new BasicNameValuePair(key, value));
		return this;
	}

	/**
	 * Joins the pairs as name=value with '&', encoding both sides; for example, (a, "x y") and (b,
	 * "&") give "a=x+y&b=%26".
	 */
	private String getPOSTQuery() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		boolean isFirst = true;
		for (NameValuePair pair : postPairs) {
			if(isFirst) {
				isFirst = false;
			} else {
				query.append("&");
			}
			query.append(URLEncoder.encode(pair.getName(),"UTF-8"));
			query.append("=");
			query.append(URLEncoder.encode(pair.getValue(),"UTF-8"));
		}
		return query.toString();
	}
}

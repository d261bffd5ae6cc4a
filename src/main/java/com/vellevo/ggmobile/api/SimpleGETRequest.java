/*
 * Runs a blocking GET for SimpleRequest. The url and GET params are joined by
 * NetworkUtils.prepareGETUrl, the headers and the NetworkUtils timeouts are applied, and the JSON
 * reply is Gson-decoded into the result class.
 */
package com.vellevo.ggmobile.api;

import com.vellevo.ggmobile.utils.NetworkUtils;
import com.vellevo.ggmobile.utils.When;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class SimpleGETRequest<Result> extends SimpleRequest<Result> {

    public SimpleGETRequest(Class<? extends Result> clss) {
        super(clss);
    }

    @Override
    protected Result executeRequest() throws Exception {
        Result result = null;
        String executeUrl = NetworkUtils.prepareGETUrl(getUrl(), getGETParams());
        // An unusable prepared url skips the call and returns null instead of throwing.
        if (When.isUsable(executeUrl)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(executeUrl).openConnection();
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            connection.setConnectTimeout(NetworkUtils.CONNECTION_TIMEOUT);
            connection.setReadTimeout(NetworkUtils.SOCKET_TIMEOUT);
            connection.setDoInput(true);

            try {
                connection.connect();
                // getInputStream throws for HTTP error codes, so such replies leave executeRequest
                // through that exception after the finally block disconnects.
                InputStream response = connection.getInputStream();
                if (When.notNull(response)) {
                    Reader reader = new InputStreamReader(response);
                    result = GSONUtils.getGson().fromJson(reader, getResultClass());
                    reader.close();
                    response.close();
                }
            } finally {
                connection.disconnect();
            }
        }
        return result;
    }
}

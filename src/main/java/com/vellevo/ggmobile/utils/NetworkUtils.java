package com.vellevo.ggmobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class NetworkUtils {

    public static final int CONNECTION_TIMEOUT = 20000;
    public static final int SOCKET_TIMEOUT = 20000;
    public static final String POST_METHOD = "POST";

    private NetworkUtils()
    {}

    /**
     * @param ctx : a context
     * @return true if the device has a mobile connection available, false otherwise
     */
    public static boolean hasMobileConnection(Context ctx)
    {
        boolean isOnline = false;
        NetworkInfo mobNetInfo = getNetworkInfo(ctx, ConnectivityManager.TYPE_MOBILE);

        if (When.notNull(mobNetInfo))
        {
            isOnline = (mobNetInfo != null && mobNetInfo.isConnected());
        }
        return isOnline;
    }

    /**
     * @param ctx : a context
     * @return true if the device has a wifi connection available, false otherwise
     */
    public static boolean hasWifiConnection(Context ctx)
    {
        boolean isOnline = false;
        NetworkInfo wifiNetInfo = getNetworkInfo(ctx, ConnectivityManager.TYPE_WIFI);

        if (When.notNull(wifiNetInfo))
        {
            isOnline = (wifiNetInfo != null && wifiNetInfo.isConnected());
        }
        return isOnline;
    }

    /**
     * @param ctx : a context
     * @param connectivityType : a ConnectivityManager network type
     * @return requested NetworkInfo or null if ctx == null
     */
    public static NetworkInfo getNetworkInfo(Context ctx, int connectivityType)
    {
        NetworkInfo ni = null;
        // A null context gives a null NetworkInfo, which the has*Connection methods treat as
        // offline.
        if (When.notNull(ctx) && When.notNull(ctx.getApplicationContext()))
        {
            ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // ConnectivityManager returns null when the device has no network of this type, so
            // callers must handle null.
            ni = cm.getNetworkInfo(connectivityType);
        }
        return ni;
    }

    /**
     * @param ctx : a context
     * @return true if the device has a network connectivity available (wifi or mobile), false
     *         otherwise
     */
    public static boolean hasNetworkConnection(Context ctx)
    {
        // Wifi is checked first. Mobile is queried only when wifi is not connected.
        return hasWifiConnection(ctx) || hasMobileConnection(ctx);
    }
    
    /**
     * prepare a simple get url with parameters
     */
    public static String prepareGETUrl(String url, Map<String, String> params)
    {
        // An empty url contributes nothing, so the result begins with the query string.
        StringBuilder formattedUrl = new StringBuilder();
        if (When.notEmpty(url))
            formattedUrl.append(url);
        
        if (When.notNull(params) && !params.isEmpty())
        {
            // A "?" is added only when the url does not already end with one.
            if (When.not(url.endsWith("?")))
                formattedUrl.append("?");
            
            List<NameValuePair> getParams = new LinkedList<NameValuePair>();
            for (Map.Entry<String, String> param : params.entrySet())
            {
                getParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            
            // Pairs are joined with "&" in the map's iteration order and form-encoded as UTF-8.
            // For example, {q: "a b"} gives "q=a+b".
            formattedUrl.append(URLEncodedUtils.format(getParams, "utf-8"));
        }
        
        return formattedUrl.toString();
    }
    
}

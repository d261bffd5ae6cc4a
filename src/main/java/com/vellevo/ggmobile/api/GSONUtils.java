/*
 * Lazily creates one shared Gson and routes toJson and fromJson through it; getGson is
 * synchronized, so concurrent first calls still create a single instance.
 */
package com.vellevo.ggmobile.api;

import com.google.gson.Gson;
import com.vellevo.ggmobile.utils.When;

public class GSONUtils {

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (When.isNull(gson)) {
            gson = new Gson();
        }
        return gson;
    }

    public static <T> String toJson(T jsonObject) {
        return getGson().toJson(jsonObject);
    }

    public static <T> T fromJson(String json, Class<? extends T> clss) {
        return getGson().fromJson(json, clss);
    }
}

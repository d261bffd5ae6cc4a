package com.vellevo.ggmobile.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the POST endpoints (shop, reception, interests, push). Which status means success
 * depends on the endpoint, so callers compare it themselves.
 */
public class ResponseJson {

    @SerializedName("status")
    private int status;

    /**
     * Empty rather than null when the server sends no message, since callers log or show it as is.
     */
    @SerializedName("message")
    private String message = "";

    public ResponseJson() {
        super();
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

package com.vellevo.ggmobile.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * The order currently running on the account; only its description is shown.
 */
public class ActiveOrderJson {

    @SerializedName("description")
    private String description;

    public ActiveOrderJson() {
        super();
    }

    public String getDescription() {
        return description;
    }
}

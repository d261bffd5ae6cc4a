/*
 * Holds the fields Gson reads from one purchase's JSON, with getters only, so the values come
 * solely from deserialization; Inventory keys owned purchases by getSku.
 */
package com.vellevo.ggmobile.billing.module;

import com.google.gson.annotations.SerializedName;

/**
 * The purchase data JSON returned by Google Play for one purchase.
 */
public class PurchaseJson {

    /**
     * A key missing from the JSON leaves its field null.
     */
    @SerializedName("productId")
    private String sku;

    @SerializedName("purchaseToken")
    private String token;

    @SerializedName("developerPayload")
    private String developerPayload;

    public PurchaseJson() {
        super();
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

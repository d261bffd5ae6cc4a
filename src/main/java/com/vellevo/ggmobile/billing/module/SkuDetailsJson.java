package com.vellevo.ggmobile.billing.module;

import com.google.gson.annotations.SerializedName;

/**
 * The SKU details JSON returned by Google Play for one product.
 */
public class SkuDetailsJson {

    @SerializedName("productId")
    private String sku;

    public SkuDetailsJson() {
        super();
    }

    public String getSku() {
        return sku;
    }
}

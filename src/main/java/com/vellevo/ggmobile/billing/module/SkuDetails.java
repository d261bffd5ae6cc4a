/*
 * Wraps a product-details JSON string with its item type, defaulting to "inapp", and parses it
 * once at construction into a SkuDetailsJson using a fresh Gson instance.
 */
package com.vellevo.ggmobile.billing.module;

import com.google.gson.Gson;

import org.json.JSONException;

public class SkuDetails {
    private final String mItemType;
	/**
	 * Used only by toString; no getter returns it.
	 */
	private final String mJson;
    private final SkuDetailsJson mSkuDetailsJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        mSkuDetailsJson = parsSkuDetailsJson(mJson);
    }
    
    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
    

    public String getmItemType() {
	    return mItemType;
	}

	public SkuDetailsJson getmSkuDetailsJson() {
	    return mSkuDetailsJson;
	}

	private SkuDetailsJson parsSkuDetailsJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SkuDetailsJson.class);
    }
}

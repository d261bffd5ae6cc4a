package com.vellevo.ggmobile.billing.utils;

import com.vellevo.ggmobile.billing.module.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned items returned by an inventory query, keyed by SKU (the purchase JSON's product id).
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /**
     * @return the owned purchase of this SKU, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * @param itemType "inapp" or "subs".
     * @return the SKUs owned with that item type; empty when there are none.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase purchase : mPurchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                result.add(purchase.getPurchaseJson().getSku());
            }
        }
        return result;
    }

    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getPurchaseJson().getSku(), purchase);
    }
}

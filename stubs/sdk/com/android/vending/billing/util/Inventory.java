/*
 * Stand-in for the store's inventory (billing service, not available here): the details of the
 * listed products asked for, and the purchases owned.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    void add(String sku, SkuDetails skuDetails, Purchase purchase) {
        if (skuDetails != null) {
            details.put(sku, skuDetails);
        }
        if (purchase != null) {
            purchases.put(sku, purchase);
        }
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

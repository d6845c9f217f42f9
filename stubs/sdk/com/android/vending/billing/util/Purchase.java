/*
 * Stand-in for a store purchase (billing service, not available here).
 */
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String token;
    private final String orderId;

    /**
     * Takes fields directly; the library's class parses the store's purchase JSON.
     */
    Purchase(String sku, String token, String orderId) {
        this.sku = sku;
        this.token = token;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }
}

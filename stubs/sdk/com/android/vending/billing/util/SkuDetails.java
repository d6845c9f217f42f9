/*
 * Stand-in for the store's product details (billing service, not available here).
 */
package com.android.vending.billing.util;

public class SkuDetails {
    private final String title;
    private final String price;
    private final String description;

    /**
     * Takes fields directly; the library's class parses the store's JSON.
     */
    SkuDetails(String title, String price, String description) {
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}

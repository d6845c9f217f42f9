/*
 * Stand-in for the store billing helper's result (billing service, not available here).
 */
package com.android.vending.billing.util;

public class IabResult {
    private final boolean success;
    private final String message;

    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return message;
    }
}

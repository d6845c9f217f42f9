/*
 * Stand-in for the store's in-app billing helper (billing service, not available here).
 * It answers unpaid: setup succeeds, but no product is listed and no purchase is paid unless a
 * test's own call lists the product (listProduct) or marks it paid (markPaid). A paid purchase
 * stays owned, and shows in the inventory, until it is consumed. Listeners are called on the main
 * thread. No key is made or checked.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The store's state, shared by every helper as the store is.
    private static final Map<String, SkuDetails> listed = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static int orders;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** A test's own call: the store lists this product. */
    public static void listProduct(String sku, String title, String price, String description) {
        listed.put(sku, new SkuDetails(title, price, description));
    }

    /** A test's own call: purchases of this product are paid. */
    public static void markPaid(String sku) {
        paid.add(sku);
    }

    /** A test's own call: the store lists nothing, and nothing is paid or owned. */
    public static void clearStore() {
        listed.clear();
        paid.clear();
        owned.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(true, "Setup successful"));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : skus) {
            inventory.add(sku, querySkuDetails ? listed.get(sku) : null, owned.get(sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase;
        final IabResult result;
        if (paid.contains(sku)) {
            purchase = new Purchase(sku, UUID.randomUUID().toString(), "GPA." + (++orders));
            owned.put(sku, purchase);
            result = new IabResult(true, "Purchase successful");
        } else {
            purchase = null;
            result = new IabResult(false, "Purchase not paid");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = owned.remove(purchase.getSku()) != null
                ? new IabResult(true, "Consumed") : new IabResult(false, "Item not owned");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** The stand-in store starts no activity, so there is never a result to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}

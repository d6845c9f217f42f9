/*
 * Shows a list of in-app products, runs the store purchase for a chosen product, and has each
 * purchase checked by the game server before it is consumed. The constructor starts billing setup
 * without waiting for it. When setup finishes, the inventory query fills the shared products list
 * behind the list adapter. A purchase goes from buy() to the purchase listener, then to
 * amPurchase, which calls the server, consumes the purchase and closes the subview. The
 * activePurchase flag is set in buy() and cleared on a failure or once the server answers, so only
 * one purchase flow runs at a time.
 */
package dk.norvofen.airlinemanager2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import dk.norvofen.airlinemanager2.Interfaces.SubViewCloseInterface;
import dk.norvofen.airlinemanager2.model.Product;
import dk.norvofen.airlinemanager2.model.Statics;
import dk.norvofen.airlinemanager2.model.ToastHandler;
import dk.norvofen.airlinemanager2.views.SubView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ProductPurchaseView extends SubView {

    // App-specific public key used by the billing helper to verify purchase signatures.
    private final String secret;
    /**
     * Passed as the extra-data argument of launchPurchaseFlow for every purchase this view starts.
     */
    private final String paymentCode;

    // (arbitrary) request code for the purchase flow
    private final int BUY_REQUEST;
    /**
     * Set to null by destroy(); the server callbacks check for null before consuming, so a late
     * response after destroy() skips consumption.
     */
    private IabHelper iapHelper;
    private Activity activity;
    private ListView productsList;


    private Product activeProduct;

    private SubViewCloseInterface closeInterface;



    /**
     * Current time in seconds since the epoch, compared with saleStart when products are built.
     */
    private long timestamp;


    private ProductListAdapter productsAdapter;
    /**
     * The same list object is handed to the adapter, so items added by the inventory listener show
     * after the adapter is notified.
     */
    private ArrayList<Product> products;

    /**
     * Reported through getAmount() and reset to zero by destroy().
     */
    private int purchasedAmount = 0;

    /**
     * True from buy() until the purchase fails, the server answers, or consumption fails; a second
     * buy() in that window only shows a toast.
     */
    private boolean activePurchase;

    public ProductPurchaseView(Activity activity, SubViewCloseInterface closeInterface) {
        super(activity, R.layout.products_fragment);

        secret = "YOUR_BASE64_PUBLIC_KEY";

        paymentCode = "";

        this.BUY_REQUEST = 7366;

        this.activity = activity;
        this.closeInterface = closeInterface;
        this.products = new ArrayList<>();

        // The adapter gets this view and the shared products list.
        this.productsList = (ListView) rootView.findViewById(R.id.product_list);
        productsAdapter = new ProductListAdapter(this, context, products);
        this.productsList.setAdapter(productsAdapter);

        TextView productsDescriptionText = (TextView) rootView.findViewById(R.id.products_description_text);
        // Lets the user follow links in the description text.
        productsDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());


        // Registers the back button so taps reach onClick().
        this.initClickViews(new int[]{
                R.id.products_back_button
        });


        // The current time is formatted in UTC, then parsed by a formatter in the device time
        // zone; so at 12:00 UTC on a UTC+1 device, the text "12:00" is read as 12:00 local time.
        SimpleDateFormat currentFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        currentFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

        try {
            Date currentDate = timestampFormatter.parse(currentFormat.format(new Date()));
            // Dividing by 1000 turns milliseconds into seconds, to match saleStart and saleEnd.
            this.timestamp = currentDate.getTime() / 1000;
        } catch (Exception e) {
            // A parse failure leaves a tiny positive value rather than zero.
            this.timestamp = 1; // In case of failure, have something.
        }

        Log.e("TIMESTAMP", String.valueOf(timestamp));

        // Set before setup starts because the query and its listener both read this list; product
        // order on screen follows this order.
        skus = new ArrayList<>();
        skus.add("am1");
        skus.add("am2");
        skus.add("am3");
        skus.add("am4");
        skus.add("am5");
        skus.add("am6");


        // Create the helper, passing it our context and the public key to verify signatures with
        iapHelper = new IabHelper(context, this.secret);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.

        iapHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Setup runs asynchronously; on failure no query is made, and the user only gets the
            // not-found toast.
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    ToastHandler.showToast(context, R.string.products_not_found);
                } else {
                    // Setup done, query the product details for our skus.
                    iapHelper.queryInventoryAsync(true, skus, mQueryFinishedListener);
                }

            }
        });

    }

    private ArrayList<String> skus;

    // Listener that's called when we finish querying the items we offer and own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // Builds one Product per SKU that has store details; any SKU without details is skipped.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.e("E", "Top");

            // A null inventory is treated like a failed query.
            if (result.isFailure() || inventory == null) {
                ToastHandler.showToast(context, R.string.products_not_found);
                return;
            }

                Log.e("E", "Prior to loop");
                for (String sku : skus) {
                    if (inventory.hasDetails(sku)) {
                        SkuDetails details = inventory.getSkuDetails(sku);
                        String price = details.getPrice();
                        String description = details.getDescription();
                        String title = details.getTitle();

                        // A purchase found in the inventory is owned and not yet consumed, so it
                        // is sent to the server again for validation.
                        Purchase purchase = inventory.getPurchase(sku);

                        if (purchase != null) {
                            amPurchase(purchase);
                        }

                        Product product = new Product();

                        product.sku = sku;

                        // Strip "(Airline Manager 2)" from title
                        String cleanTitle = title.replace("(Airline Manager 2)", "");

                        if (timestamp > saleStart) {
                        }


                        // During a game sale, am3 and am4 get a fixed sale title and an HTML
                        // description; every other case uses the store's title and description.
                        if (MainActivity.isGameSale == 1) {
                            if (sku.equals("am3") || sku.equals("am4")) {

                                product.title = "GAME SALE: Double up, same price";

                                if (sku.equals("am3")) {
                                    product.description = "<strike>$ 40,000,000 + 1,000 Bonus points</strike><br><b>$ 80,000,000 + 2,000 Bonus Points</b>";
                                } else if (sku.equals("am4")) {
                                    product.description = "<strike>$ 100,000,000 + 2,000 Bonus points</strike><br><b>$ 200,000,000 + 4,000 Bonus Points</b>";
                                }
                            } else {
                                product.title = cleanTitle;
                                product.description = description;
                            }

                        } else {
                            product.title = cleanTitle;
                            product.description = description;
                        }

                        // The price is the store's formatted string, kept as is.
                        product.price = price;
                        products.add(product);
                    }
                }
                Log.e("E", "After loop");
                // An empty result after the loop is reported the same way as a failed query.
                if (products.size() > 0) {
                    productsAdapter.notifyDataSetInvalidated();
                } else {
                    ToastHandler.showToast(context, R.string.products_not_found);
                }
        }
    };

    /**
     * The chosen product's SKU starts the store flow; the result arrives in
     * mPurchaseFinishedListener.
     */
    public void buy(Product product) {
        if (!activePurchase) {
            activePurchase = true;
            String sku = product.sku;
            iapHelper.launchPurchaseFlow(activity, sku, BUY_REQUEST, mPurchaseFinishedListener, paymentCode);
        } else {
            ToastHandler.showToast(context, R.string.purchase_in_progress);
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On success the flag stays set; amPurchase clears it once the server responds.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                ToastHandler.showToast(context, R.string.purchase_failed);
                activePurchase = false;
                return;
            }
            amPurchase(purchase);
        }
    };

    /**
     * Fills the purchaseUrl format string with user id, user token, SKU, purchase token and order
     * id, in that order, and fetches it as JSON. On a network error, or when Success is missing or
     * false, the purchase is still consumed and a retry dialog is shown.
     */
    private void amPurchase(final Purchase purchase) {
        String userId = Statics.getUserId(context);
        String token = Statics.getTokenRes(context, userId);

        String url = context.getString(R.string.purchaseUrl);
        url = String.format(url, userId, token, purchase.getSku(), purchase.getToken(), purchase.getOrderId());

        Ion.with(context).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    e.printStackTrace();
                    Log.e("ERROR", "WAS", e);
                    ToastHandler.showToast(context, R.string.purchase_critical_failure);
                    if (iapHelper != null) {
                        iapHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result) {

                            }
                        });
                    }
                    showRetryAlert(purchase);
                } else {
                    // A missing Success field counts as failure.
                    JsonElement success = result.get("Success");
                    if (success != null && success.getAsBoolean()) {
                        if (iapHelper != null) {
                            iapHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            // When plusaccount is a primitive, the subview is first closed with
                            // that day count; the plain close below runs in either case.
                            JsonElement plusAccountAmountJson = result.get("plusaccount");
                            if(plusAccountAmountJson != null && plusAccountAmountJson.isJsonPrimitive()){
                                int plusDaysAmount = plusAccountAmountJson.getAsInt();
                                closeInterface.closeSubview(ProductPurchaseView.this, plusDaysAmount );

                            }
                            closeInterface.closeSubview(ProductPurchaseView.this);
                        }

                        if (activeProduct != null) {
                            try {
                                activeProduct.getDescriptionPrice();
                            } catch (NumberFormatException e1) {

                            }
                        }
                    } else {
                        ToastHandler.showToast(context, R.string.purchase_critical_failure);
                        if (iapHelper != null) {
                            iapHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {

                                }
                            });
                        }
                        showRetryAlert(purchase);

                    }
                }
                // Cleared after any server response, even though consumption is still running.
                activePurchase = false;
            }
        });

    }

    /**
     * Yes reruns amPurchase with the same purchase object; No just dismisses the dialog.
     */
    private void showRetryAlert(final Purchase purchase) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.purchase_validation_failure_title)
                .setMessage(R.string.purchase_validation_failure_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        amPurchase(purchase);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Sale window bounds in epoch seconds, in the same units as timestamp.
     */
    private long saleStart = 1511553600L;
    private long saleEnd = 1511769600L;

    // Callback for when consuming a purchase is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only a failed consumption clears activePurchase here; after a success it was already
        // cleared when the server answered.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                ToastHandler.showToast(context, R.string.purchase_success);
            } else {
                ToastHandler.showToast(context, R.string.purchase_consumption_failure);
                activePurchase = false;
            }

        }
    };

    @Override
    public void onClick(View v) {

        // The back button closes the subview without a plus-day count.
        if (v.getId() == R.id.products_back_button) {
            closeInterface.closeSubview(this);
        }

    }

    @Override
    public void destroy() {
        // Releases the billing helper; the field is set to null even if it was already null.
        if (this.iapHelper != null) {
            this.iapHelper.dispose();
        }
        this.iapHelper = null;
        this.purchasedAmount = 0;
    }

    @Override
    public int getAmount() {
        // Returns the value reset by destroy().
        return this.purchasedAmount;
    }

    /**
     * Exposes the helper, which is null after destroy().
     */
    public IabHelper getIapHelper() {
        return iapHelper;
    }


}

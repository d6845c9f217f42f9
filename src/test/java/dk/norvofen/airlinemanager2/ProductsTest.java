package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;

import dk.norvofen.airlinemanager2.model.Statics;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Buying game money through the store, with the game sale texts. */
public class ProductsTest extends AppTestCase {
    private static final String VALIDATE = "am3/class/payments/validate.php";

    /**
     * The list fills once the store's products are loaded, so the wait ends on the first row.
     */
    private ListView openProducts() throws Exception {
        page("internal://products");
        ListView list = (ListView) activity.findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The store lists one product, and its purchase is paid; the server answers its validation so. */
    private void openPaidProduct(String validation) throws Exception {
        // Arguments are sku, title, price and description, going by the row asserts below.
        IabHelper.listProduct("am2", "Big pack", "$1.99", "$ 10,000,000");
        IabHelper.markPaid("am2");
        answer(VALIDATE, validation);
        launchAs("42");
        openProducts();
    }

    private View row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.product_list);
        // A null convertView makes the adapter build and bind a fresh row, detached from the list.
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void buy(int position) {
        row(position).findViewById(R.id.product_buy_button).performClick();
    }

    private long validations() {
        // Counts requests to the validation path, whatever query follows it.
        return server.requests.stream().filter(r -> r.startsWith("/" + VALIDATE)).count();
    }

    @Test
    public void listedProductsShowAndAnUnpaidPurchaseFails() throws Exception {
        IabHelper.listProduct("am1", "Starter pack (Airline Manager 2)", "$0.99", "$ 5,000,000");
        launchAs("42");
        assertEquals(1, openProducts().getAdapter().getCount());
        // The parenthesized part of the store title is cut off, leaving the space before it.
        assertEquals("Starter pack ", rowText(0, R.id.product_title));
        assertEquals("$ 5,000,000", rowText(0, R.id.product_description));
        assertEquals("$0.99", rowText(0, R.id.product_price));

        buy(0);
        assertEquals(string(R.string.purchase_failed), toast());
        // An unpaid purchase must fail before any request reaches the server.
        assertEquals(0, validations());
    }

    @Test
    public void paidPurchaseIsValidatedConsumedAndAddedToTheAccount() throws Exception {
        // plusaccount 5000000 is expected to show in the top bar as "$ 5,000,000".
        openPaidProduct("{\"Success\": true, \"plusaccount\": 5000000}");
        buy(0);
        waitFor(() -> string(R.string.purchase_success).equals(ShadowToast.getTextOfLatestToast()));
        idle();

        assertEquals(View.GONE, visibility(R.id.subViewWrapper));
        assertEquals("$ 5,000,000", text(R.id.topBarAccountValue));
        // The last request is the validation; it carries the user id, token, sku, and the purchase
        // token and order id from the store.
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.startsWith("/" + VALIDATE + "?id=42&token=" + Statics.getTokenRes(app, "42")
                + "&sku=am2&purchaseToken="));
        assertTrue(request, request.contains("&orderId=GPA."));
    }

    @Test
    public void failedValidationOffersARetry() throws Exception {
        openPaidProduct("{\"Success\": false}");
        buy(0);
        waitFor(() -> string(R.string.purchase_critical_failure).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals(string(R.string.purchase_validation_failure_title), dialogTitle());

        // The positive button retries, so a second validation request must follow.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> validations() == 2);
    }

    @Test
    public void aSecondBuyWhileOneRunsIsRefused() throws Exception {
        openPaidProduct("{\"Success\": true}");
        buy(0);
        // The second click comes while the first purchase is still running, since no idle ran
        // between them.
        buy(0);
        waitFor(() -> string(R.string.purchase_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, validations());
    }

    @Test
    public void productsCloseByTheirBackButtonOrBackAndTellWhenNoneIsListed() throws Exception {
        launchAs("42");
        page("internal://products");
        // With nothing listed, the view still opens and reports it.
        assertEquals(string(R.string.products_not_found), toast());
        assertEquals(View.VISIBLE, visibility(R.id.subViewWrapper));
        click(R.id.products_back_button);
        assertEquals(View.GONE, visibility(R.id.subViewWrapper));

        page("internal://products");
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, visibility(R.id.subViewWrapper));
    }

    @Test
    public void duringAGameSaleTheBigPacksShowTheSaleTexts() throws Exception {
        // dtd 1 makes the app set the game sale flag, which resetShared sets back to 0.
        answer("am3/class/payments/time.php", "{\"dtd\": 1}");
        IabHelper.listProduct("am1", "Starter pack", "$0.99", "$ 5,000,000");
        IabHelper.listProduct("am3", "Large pack", "$4.99", "$ 40,000,000");
        launchAs("42");
        waitFor(() -> MainActivity.isGameSale == 1);
        openProducts();

        assertEquals("Starter pack", rowText(0, R.id.product_title));
        // am1 keeps its title; am3 gets the sale title and a two-line description doubling both
        // the money and the bonus points.
        assertEquals("GAME SALE: Double up, same price", rowText(1, R.id.product_title));
        assertEquals("$ 40,000,000 + 1,000 Bonus points\n$ 80,000,000 + 2,000 Bonus Points",
                rowText(1, R.id.product_description));
    }
}

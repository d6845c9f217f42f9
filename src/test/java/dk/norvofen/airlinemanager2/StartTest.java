/*
 * Drives MainActivity through the start paths: with or without a stored user, when opened from a
 * notification, on the launch-count rate prompt, and on the game sale flag. It relies on
 * AppTestCase helpers to launch, read the top fragment, the loaded URL and the dialog, and to
 * script server answers. Launch counts and the user id live in app preferences, so each test sets
 * them before launching.
 */
package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import dk.norvofen.airlinemanager2.model.Statics;
import dk.norvofen.airlinemanager2.utils.AMUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The first screen, the rate prompt, a notification, the game sale flag. */
public class StartTest extends AppTestCase {

    @Test
    public void withoutStoredUserTheLoginScreenShows() {
        launch();
        assertTrue(top() instanceof LoginFragment);
        assertEquals(View.VISIBLE, visibility(R.id.loginJustPlayButton));
        // Showing the login screen must not invent a user id.
        assertNull(Statics.getUserId(app));
    }

    @Test
    public void storedUserGoesStraightToTheGame() {
        launchAs("42");
        assertTrue(top() instanceof WebFragment);
        // The start URL is appStartUrl filled with the user id, that user's token hash and 1, then
        // the device id appended.
        String start = String.format(string(R.string.appStartUrl), "42", Statics.getTokenRes(app, "42"), 1);
        assertEquals(start + "&androidId=" + AMUtil.getUniqueDeviceId(app), loadedUrl());
    }

    @Test
    public void notificationReloadsTheStartPageWithItsRedirect() {
        Statics.setUserId(app, "42");
        Intent notification = new Intent(app, MainActivity.class).putExtra(Statics.TYPE_EXTRA, "mail");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, notification).setup();
        activity = controller.get();
        // The notification's type is appended last as the redirect, after the device id.
        assertTrue(loadedUrl().endsWith("&androidId=" + AMUtil.getUniqueDeviceId(app) + "&redirect=mail"));

        // A new intent on the running activity reloads the start page for the same user with the
        // new redirect.
        controller.newIntent(new Intent().putExtra(Statics.TYPE_EXTRA, "board"));
        assertTrue(loadedUrl().contains("id=42&") && loadedUrl().endsWith("&redirect=board"));
    }

    @Test
    public void rateDialogAsksOnTheFifthLaunchAndLaterStartsTheCountAgain() {
        // At 3, the next launch counts to 4 and asks nothing; the launch after that counts to 5
        // and asks.
        Statics.setAppLaunchCount(app, 3);
        launch();
        assertNull(dialog());
        assertEquals(4, Statics.getAppLaunchCount(app));

        launch();
        assertEquals(string(R.string.rate_title), dialogTitle());
        // Choosing later resets the count to 0 but leaves rating allowed, so the count starts
        // over.
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, Statics.getAppLaunchCount(app));
        assertTrue(Statics.canRate(app));
    }

    @Test
    public void rateYesOpensTheStoreAndStopsAsking() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.norvofen.airlinemanager2"));
        // The market link only opens if some activity resolves it, so one is registered.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        Statics.setAppLaunchCount(app, 4);
        launch();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
        // Once the store was opened, rating is turned off and the prompt stops.
        assertFalse(Statics.canRate(app));
    }

    @Test
    public void gameSaleFlagFollowsTheServersDtd() throws Exception {
        answer("am3/class/payments/time.php", "{\"dtd\": 1}");
        launch();
        // The flag is set once time.php has answered, so the test waits rather than asserting at
        // once.
        waitFor(() -> MainActivity.isGameSale == 1);

        answer("am3/class/payments/time.php", "{\"dtd\": 0}");
        launch();
        waitFor(() -> MainActivity.isGameSale == 0);

        // The flag is static and outlives the previous launch, so it is set to 1 first to prove
        // that a null dtd clears it.
        MainActivity.isGameSale = 1;
        answer("am3/class/payments/time.php", "{\"dtd\": null}");
        launch();
        waitFor(() -> MainActivity.isGameSale == 0);
    }
}

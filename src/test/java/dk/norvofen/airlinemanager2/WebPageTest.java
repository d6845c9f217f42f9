package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import dk.norvofen.airlinemanager2.model.Statics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the game page asks of the app, and the back button. */
public class WebPageTest extends AppTestCase {

    @Test
    public void pageCommandsSwitchMenusAndHeader() {
        launchAs("42");
        page("internal://disableLhMenu");
        assertEquals(View.GONE, visibility(R.id.leftMenuButton));
        // Hiding the left menu also locks its drawer closed, so it can't be swiped open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer().getDrawerLockMode(Gravity.LEFT));
        page("internal://enableLhMenu");
        assertEquals(View.VISIBLE, visibility(R.id.leftMenuButton));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawer().getDrawerLockMode(Gravity.LEFT));

        page("internal://disableRhMenu");
        assertEquals(View.GONE, visibility(R.id.rightMenuButton));
        page("internal://enableRhMenu");
        assertEquals(View.VISIBLE, visibility(R.id.rightMenuButton));

        page("internal://disableHeader");
        assertEquals(View.GONE, visibility(R.id.topBar));
        page("internal://enableHeader");
        assertEquals(View.VISIBLE, visibility(R.id.topBar));
    }

    @Test
    public void unknownCommandsAndLinksAreTold() {
        launchAs("42");
        // An unknown internal command is still taken by the app and only answered with the
        // invalid_url toast.
        assertTrue(page("internal://nothing"));
        assertEquals(string(R.string.invalid_url), toast());

        Intent facebookApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/theairlinemanager/"));
        // The link only leaves the app if an activity resolves it, so one is registered for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(facebookApp, new ResolveInfo());
        assertTrue(page(facebookApp.getDataString()));
        assertEquals(facebookApp.getData(), shadowOf(app).getNextStartedActivity().getData());

        // A game page gives false, unlike the two links before it, which both gave true.
        assertFalse(page("https://game.example/am3/app/fuel.php"));

        page("internal://facebookLogin");
        assertEquals(string(R.string.please_login_message), toast());
        // A facebookLogin command sends the player back to the login screen with a message.
        assertTrue(top() instanceof LoginFragment);
    }

    @Test
    public void pageCallsReachTheTopBarToastsAndKeyboard() {
        launchAs("42");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView().getSettings().getMixedContentMode());
        android().setAccount(1234567);
        // The bridge updates the top bar later on the UI thread, so the looper runs before each
        // read.
        idle();
        assertEquals("$ 1,234,567", text(R.id.topBarAccountValue));
        android().plusAccount(1000);
        idle();
        android().minusAccount(235567);
        idle();
        // 1,234,567 plus 1,000 is 1,235,567, less 235,567 gives 1,000,000.
        assertEquals("$ 1,000,000", text(R.id.topBarAccountValue));

        android().showToast("Route opened");
        assertEquals("Route opened", toast());
        // With no duration given the toast is long; a 0 duration gives a short one.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        android().showToast("Saved", 0);
        assertEquals("Saved", toast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        android().showKeyboard();
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void startBoardOpensTheBoardPageForThatUser() {
        launchAs("42");
        android().startBoard("7");
        Intent board = shadowOf(app).getNextStartedActivity();
        // startBoard only starts BoardActivity, whose intent is then launched by hand.
        assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());

        BoardActivity boardActivity = Robolectric.buildActivity(BoardActivity.class, board).setup().get();
        WebView boardView = (WebView) ((ViewGroup) boardActivity.findViewById(android.R.id.content)).getChildAt(0);
        // The board uses the given user 7 and 7's token hash, not the logged-in 42.
        assertEquals(String.format(string(R.string.boardUrl), "7", Statics.getTokenRes(app, "7")),
                shadowOf(boardView).getLastLoadedUrl());
    }

    @Test
    public void backWalksThePagesStackThenAsksToExit() {
        launchAs("42");
        click(R.id.leftMenuButton);
        assertTrue(leftDrawer().isDrawerOpen(Gravity.LEFT));
        activity.onBackPressed();
        // The first back only closes the open drawer.
        assertFalse(leftDrawer().isDrawerOpen(Gravity.LEFT));

        android().addStack("fuel.php", "main", "AJAX");
        android().addStack("notepad.php", "Notepad", "popup");
        // Each back loads the newest recorded page and drops it: the popup entry opens as a popup,
        // the AJAX entry through fetch.
        activity.onBackPressed();
        assertEquals(activity.popup("notepad.php", "Notepad"), loadedUrl());
        activity.onBackPressed();
        assertEquals(activity.fetch("fuel.php", "main"), loadedUrl());
        activity.onBackPressed();
        // With the page stack empty, back asks whether to close the app.
        assertEquals(string(R.string.close_title), dialogTitle());
    }

    @Test
    public void hangarConfigurationLoadsTheHangarDetail() {
        launchAs("42");
        ((WebFragment) top()).applyConfiguration("17");
        // The hangar id goes into a JavaScript call that fetches the detail page into the hangar
        // window.
        assertEquals("javascript:(function() { Fetch('hangar_detail_ac.php?id=17&t=1','hangarWindow'); })()", loadedUrl());
    }
}

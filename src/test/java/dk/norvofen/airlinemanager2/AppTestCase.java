/*
 * Gives each app test a fresh game server that answers from files in a per-test temporary folder,
 * helpers to launch MainActivity, and shortcuts to drive and read its views, WebView, drawers,
 * toasts and dialogs. Server answers arrive on Robolectric's paused main looper, so tests call
 * idle or waitFor after acting. The After method runs that looper for another second and resets
 * state held in statics, so one test cannot leak into the next.
 */
package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.facebook.AccessToken;

import dk.norvofen.airlinemanager2.model.Statics;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does, against the stand-in game server, and acts as the user or the
 * page would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A new folder per test, so answers written by one test are gone for the next.
     */
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    protected Application app;
    protected GameServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new GameServer(answers.getRoot());
        server.connect(app);
    }

    @After
    public void resetShared() {
        // Animations run to their end: one left running stops those of the next tests.
        idle();
        server.stop();
        IabHelper.clearStore();
        AccessToken.setCurrentAccessToken(null);
        // Static state outlives the activity: IabHelper's store, the current access token and the
        // game sale flag would otherwise carry into the next test.
        MainActivity.isGameSale = 0;
    }

    /** The game server answers requests for this path with this JSON. */
    protected void answer(String path, String json) throws IOException {
        // Paths are relative to the answers folder and nest, as in am3/app/charter_state.php, so
        // parent folders are made first.
        File file = new File(answers.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    protected MainActivity launch() {
        // setup runs the activity through create, start and resume, so its views exist on return.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    protected MainActivity launchAs(String userId) {
        // Storing the user id first makes the activity start as that user instead of on the login
        // screen.
        Statics.setUserId(app, userId);
        return launch();
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus a 25 ms sleep, about five seconds, before the final
        // assert fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets a second pass: posted messages, toasts and animations. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
    }

    protected WebView webView() {
        return (WebView) activity.findViewById(R.id.activityWebView);
    }

    protected String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** The page opens this link. */
    protected boolean page(String url) {
        // Calls the client's hook directly, as WebView would when the page navigates; the result
        // tells whether the app took the link itself.
        boolean handled = shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
        idle();
        return handled;
    }

    /** The page's JavaScript object "Android". */
    protected WebFragment.WebAppInterface android() {
        return (WebFragment.WebAppInterface) shadowOf(webView()).getJavascriptInterface("Android");
    }

    /** The drawer that holds the left menu, inside the right menu's drawer. */
    protected DrawerLayout leftDrawer() {
        // Depends on the view nesting: fragment_wrapper sits in a container whose parent is the
        // left drawer, which in turn sits inside the right drawer.
        return (DrawerLayout) activity.findViewById(R.id.fragment_wrapper).getParent().getParent();
    }

    protected DrawerLayout rightDrawer() {
        return (DrawerLayout) leftDrawer().getParent();
    }

    protected String toast() {
        // A toast shown through a posted message only exists after the looper has run.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected AlertDialog dialog() {
        // The most recently shown dialog, or null if none was shown in this test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected void clickDialog(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected CharSequence dialogTitle() {
        return shadowOf(dialog()).getTitle();
    }
}

/*
 * Checks each login button on a fresh launch, the start URL and stored user id each one produces,
 * and that a logout link from the page clears the user and returns to the login screen.
 */
package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.AccessToken;

import dk.norvofen.airlinemanager2.model.Statics;
import dk.norvofen.airlinemanager2.utils.AMUtil;

import org.junit.Test;

/** The ways in, and logging out. */
public class LoginTest extends AppTestCase {

    @Test
    public void justPlayEntersWithTheDeviceIdAndClearsHistory() {
        launch();
        click(R.id.loginJustPlayButton);
        String id = AMUtil.getUniqueDeviceId(app);
        assertTrue(top() instanceof WebFragment);
        // appStartUrl takes the device id, its token and the number 1, in that order.
        assertEquals(String.format(string(R.string.appStartUrl), id, Statics.getTokenRes(app, id), 1), loadedUrl());
        assertEquals(id, Statics.getUserId(app));

        // Back on the game page must ask before closing instead of leaving at once.
        activity.onBackPressed();
        assertEquals(string(R.string.close_title), dialogTitle());
    }

    @Test
    public void emailLoginLoadsTheEmailStartPage() {
        launch();
        click(R.id.loginEmailButton);
        String id = AMUtil.getUniqueDeviceId(app);
        assertEquals(String.format(string(R.string.appEmailUrl), id, Statics.getTokenRes(app, id), 1), loadedUrl());
    }

    @Test
    public void facebookLoginEntersAsTheFacebookUser() throws Exception {
        // Sets a current token with user id fb42, as a finished Facebook login would.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb42"));
        launch();
        click(R.id.loginFacebookButton);
        waitFor(() -> top() instanceof WebFragment);
        assertTrue(loadedUrl().contains("?id=fb42&token=" + Statics.getTokenRes(app, "fb42")));
        assertEquals("fb42", Statics.getUserId(app));
    }

    @Test
    public void facebookLoginCancelledOrWithoutIdStaysOnLogin() {
        launch();
        click(R.id.loginFacebookButton);
        assertEquals("Login cancelled", toast());

        // A token without a user id takes the error path rather than the cancel path seen above.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", null));
        click(R.id.loginFacebookButton);
        assertEquals(string(R.string.facebook_error), toast());
        assertTrue(top() instanceof LoginFragment);
    }

    @Test
    public void logoutForgetsTheUserAndShowsLoginWithJustPlayAsThePageLeftIt() {
        // Stored first so the test can see logout reset it to the empty string.
        Statics.storeRegistrationId(app, "registration");
        launchAs("42");
        // Hiding "Just play" from the page must still hold on the login screen that logout brings
        // back.
        android().changeJustPlay(1);
        page("internal://logout");

        assertNull(Statics.getUserId(app));
        assertEquals("", Statics.getRegistrationId(app));
        assertEquals(string(R.string.logged_out_message), toast());
        assertTrue(top() instanceof LoginFragment);
        assertEquals(View.GONE, visibility(R.id.loginJustPlayButton));
    }
}

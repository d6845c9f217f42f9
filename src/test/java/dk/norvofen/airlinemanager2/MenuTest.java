/*
 * Drives both side menus of a logged-in MainActivity: item clicks must load the section URL from
 * fetchMenu and close the drawer, headers toggle their submenus, and the server's JSON decides
 * which route buttons and figures show. A server error or a missing figure must send the WebView
 * to logoutUrl.
 */
package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import org.junit.Test;

/** The left menu with the game's sections, the right menu with the company's figures. */
public class MenuTest extends AppTestCase {
    /**
     * Paths the game server is asked for; tests write their answers before launching or clicking.
     */
    private static final String CHARTER = "am3/app/charter_state.php";
    private static final String RIGHT_MENU = "am3/app/right_menu.php";
    /**
     * Each value maps to one text asserted below, e.g. fuel 1250000 with unit lbs reads "1,250,000
     * lbs" and share 14.25 reads "$ 14.25".
     */
    private static final String FIGURES = "{\"company\": \"Nordic Wings\", \"unit\": \"lbs\", \"reputation\": \"82\", "
            + "\"share\": 14.25, \"fuel\": 1250000, \"points\": 3400, \"mails\": 2, \"realism\": 1}";

    @Test
    public void leftMenuItemsLoadTheirSectionsAndHeadersOpenSubmenus() {
        launchAs("42");
        click(R.id.leftMenuButton);
        assertTrue(leftDrawer().isDrawerOpen(Gravity.LEFT));

        click(R.id.leftMenuRoutesButton);
        assertEquals(View.VISIBLE, visibility(R.id.leftMenuRoutesSubMenu));
        // A header click keeps the drawer open; only item clicks close it.
        assertTrue(leftDrawer().isDrawerOpen(Gravity.LEFT));
        click(R.id.leftMenuRoutesNewRouteButton);
        assertEquals(activity.fetchMenu("flight_route_new_1.php", "main"), loadedUrl());
        assertFalse(leftDrawer().isDrawerOpen(Gravity.LEFT));

        click(R.id.leftMenuOverviewButton);
        assertEquals(string(R.string.appOverviewUrl), loadedUrl());

        // Reopens the closed drawer; the submenu stayed visible, so this header click hides it.
        click(R.id.leftMenuButton);
        click(R.id.leftMenuRoutesButton);
        assertEquals(View.GONE, visibility(R.id.leftMenuRoutesSubMenu));
    }

    @Test
    public void charterAndCargoShowOnlyWhenTheServerSaysOne() throws Exception {
        // An error answer must hide both route buttons.
        answer(CHARTER, "{\"error\": \"no session\"}");
        launchAs("42");
        waitFor(() -> visibility(R.id.leftMenuRoutesCharterButton) == View.GONE
                && visibility(R.id.leftMenuRoutesCargoButton) == View.GONE);

        answer(CHARTER, "{\"charter\": 1, \"cargo\": 0}");
        // Clicking the header asks the server again, so the newly written answer is read.
        click(R.id.leftMenuRoutesButton);
        waitFor(() -> visibility(R.id.leftMenuRoutesCharterButton) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.leftMenuRoutesCargoButton));
        click(R.id.leftMenuRoutesCharterButton);
        assertEquals(activity.fetchMenu("charter.php", "main"), loadedUrl());

        // Without a cargo key the answer must hide charter again, even though charter is 1.
        answer(CHARTER, "{\"charter\": 1}");
        click(R.id.leftMenuRoutesButton);
        waitFor(() -> visibility(R.id.leftMenuRoutesCharterButton) == View.GONE);
    }

    @Test
    public void rightMenuShowsTheCompanysFigures() throws Exception {
        answer(RIGHT_MENU, FIGURES);
        launchAs("42");
        waitFor(() -> visibility(R.id.rightMenuWrapper) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.rightMenuProgressBar));
        assertEquals("Nordic Wings", text(R.id.rightMenuCompanyName));
        assertEquals("$ 14.25", text(R.id.rightMenuCompanyShareValue));
        assertEquals("1,250,000 lbs", text(R.id.rightMenuBunkerFuelValue));
        // Points show as given, 3400, while fuel above gets digit grouping and the unit.
        assertEquals("3400", text(R.id.rightMenuFleetValue));
        assertEquals("82 %", text(R.id.rightMenuBonusPointsValue));
        assertEquals("Mail (2)", text(R.id.mailButton));
        assertEquals(View.VISIBLE, visibility(R.id.realismNote));

        click(R.id.rightMenuButton);
        assertTrue(rightDrawer().isDrawerOpen(Gravity.RIGHT));
        click(R.id.mailButton);
        assertEquals(activity.fetchMenu("mail_inbox.php", "main"), loadedUrl());
        assertFalse(rightDrawer().isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void rightMenuErrorOrMissingFigureLogsOutAndHidesTheMenu() throws Exception {
        answer(RIGHT_MENU, "{\"error\": \"no session\"}");
        launchAs("42");
        waitFor(() -> string(R.string.logoutUrl).equals(loadedUrl()));

        answer(RIGHT_MENU, FIGURES.replace("\"mails\": 2, ", ""));
        // Blanking the page first makes the next wait see a new load of logoutUrl, not the one
        // from the first answer.
        webView().loadUrl("about:blank");
        // Opening the right menu fetches the figures again; the incomplete answer must leave the
        // drawer closed as it logs out.
        click(R.id.rightMenuButton);
        waitFor(() -> string(R.string.logoutUrl).equals(loadedUrl()));
        assertFalse(rightDrawer().isDrawerOpen(Gravity.RIGHT));
    }
}

/*
 * Pins the value formats, the token hash, how a stored registration id expires and how a page call
 * type is chosen, by calling the model and formatter classes directly under Robolectric.
 */
package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import dk.norvofen.airlinemanager2.model.Statics;
import dk.norvofen.airlinemanager2.model.WebStack;
import dk.norvofen.airlinemanager2.utils.ValueFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the app rests on: value formats, the token hash, the registration id, page call types. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void menuFiguresGroupOnlyTheFuel() {
        // Bonus points stay ungrouped, fuel gets comma groups and its unit after a space, and the
        // account share keeps its decimal without groups.
        assertEquals("1234567", ValueFormatter.formatBonusPointsValue(1234567));
        assertEquals("1,234,567 t", ValueFormatter.formatBunkerFuelValue(1234567, "t"));
        assertEquals("$ 1234.5", ValueFormatter.formatAccountShare(1234.5));
    }

    @Test
    public void tokenHashIsTheMd5OfTheSaltedMd5() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Statics.md5(""));
        // Each byte becomes two lowercase digits: -1 gives ff, 0 keeps its leading zero as 00, and
        // 16 gives 10.
        assertEquals("ff0010", Statics.byteArrayToHex(new byte[]{-1, 0, 16}));
        String hash = Statics.getTokenRes(null, "42");
        // The salt string goes in front of the user id, and the hash is taken twice; the context
        // may be null.
        assertEquals(Statics.md5(Statics.md5("TOKEN_SALT_PLACEHOLDER42")), hash);
        assertTrue(hash.matches("[0-9a-f]{32}"));
    }

    @Test
    public void registrationIdIsDroppedWhenTheAppVersionChanges() {
        Application app = RuntimeEnvironment.getApplication();
        Statics.storeRegistrationId(app, "registration");
        assertEquals("registration", Statics.getRegistrationId(app));

        // Overwriting the stored app version with 0 makes it differ from the running app's
        // version.
        Statics.getGCMPreferences(app).edit().putInt(Statics.PROPERTY_APP_VERSION, 0).commit();
        assertEquals("", Statics.getRegistrationId(app));
        // The stored id is overwritten with an empty string, not removed, so the read gives ""
        // rather than the null default.
        assertEquals("", Statics.getGCMPreferences(app).getString(Statics.PROPERTY_REG_ID, null));
    }

    @Test
    public void onlyAjaxCallsAreFetchedBackTheRestArePopups() {
        // A mixed-case "Ajax" still counts as AJAX, while any other word, such as "fetch", gives
        // POPUP.
        assertEquals(WebStack.CallType.AJAX, new WebStack("fuel.php", "main", "Ajax").getCallType());
        assertEquals(WebStack.CallType.POPUP, new WebStack("mail.php", "main", "fetch").getCallType());
    }
}

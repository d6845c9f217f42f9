/*
 * Static helpers for intent resolution, MD5 hex hashing, connectivity checks, screen size and
 * small stored values. User id, a hide flag, launch count and a rating flag live in the default
 * SharedPreferences. A registration id lives in a separate private preferences file together with
 * the app version code it was saved under. getRegistrationId and storeRegistrationId work as a
 * pair: storing writes the id with the current version code, and reading discards the id once the
 * installed version code differs.
 */
package dk.norvofen.airlinemanager2.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import dk.norvofen.airlinemanager2.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Statics {
    /**
     * True when the package manager resolves some activity for the intent with no flags, so a
     * caller can test before starting it.
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        PackageManager packageManager = context.getPackageManager();

        return packageManager.resolveActivity(intent, 0) != null;
    }

    public static final String TYPE_EXTRA = "TYPE_EXTRA";

    /**
     * The sixteen lowercase hex digits, indexed by nibble value 0 to 15.
     */
    private static char[] hextable = {'0','1','2','3','4','5','6','7','8','9'
            ,'a','b','c','d','e','f'};

    /**
     * Emits two lowercase hex characters per byte, high nibble first. For example, byte -1 gives
     * "ff" and byte 10 gives "0a". An empty array gives "", and a null array throws.
     */
    public static String byteArrayToHex(byte[] ba)
    {
        String out = "";
        for(int i=0; i<ba.length; i++)
        {
            // Addition binds tighter than &, so this is (b + 256) & 0xff, which maps signed
            // -128..127 to 0..255. For example, -1 becomes 255 and 10 stays 10.
            int inum = ba[i] + 256 & 0xff;
            out += hextable[(inum >> 4) & 0xf];
            out += hextable[inum & 0xf];
        }
        return out;
    }

    /**
     * Hashes the input's UTF-8 bytes with the named algorithm and hex-encodes the result. If the
     * algorithm is unknown, it returns the input itself unhashed. If UTF-8 is unsupported, it
     * hashes the platform-default encoding instead.
     */
    public static String digest(String input, String type)
    {
        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance(type);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return input;
        }
        try
        {
            digest.update(input.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            digest.update(input.getBytes());
        }


        return byteArrayToHex(digest.digest());
    }

    /**
     * MD5 yields 16 bytes, so the result is 32 lowercase hex characters.
     */
    public static String md5(String input)
    {
        return digest(input, "MD5");
    }

    /**
     * Returns false when there is no active network at all; otherwise returns whether that network
     * is connected.
     */
    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null)
            return false;
        return netInfo.isConnected();
    }

    public static final String TAG = "AM";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String USER_ID = "USER_ID";
    private static final String HIDE_JUST_PLAY = "HIDE_JUST_PLAY";

    /**
     * Returns null until setUserId has stored a value.
     */
    public static String getUserId(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_ID, null);
    }

    /**
     * Returns an int flag rather than a boolean: 0 by default or after showJustPlay, and 1 after
     * hideJustPlay.
     */
    public static int isJustPlayHidden(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(HIDE_JUST_PLAY, 0);
    }

    public static void hideJustPlay(Context context)
    {
        // commit writes synchronously, so a read right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(HIDE_JUST_PLAY, 1).commit();
    }

    public static void showJustPlay(Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(HIDE_JUST_PLAY, 0).commit();
    }

    public static void setUserId(Context context, String userId)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(USER_ID, userId).commit();
    }

    /**
     * Hashes the fixed prefix plus token with MD5, then hashes that 32-character hex string again.
     * The result is also 32 hex characters.
     */
    public static String getTokenRes(Context context, String token)
    {
        return md5(md5("TOKEN_SALT_PLACEHOLDER" + token));
    }

    private static final String LAUNCH_COUNT = "LAUNCH_COUNT";
    private static final String CAN_RATE = "CAN_RATE";

    /**
     * Returns 0 until setAppLaunchCount stores a count.
     */
    public static int getAppLaunchCount(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAUNCH_COUNT, 0);
    }

    public static void setAppLaunchCount(Context context, int count)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LAUNCH_COUNT, count).commit();
    }

    /**
     * Defaults to true until setCanRate(false) is stored.
     */
    public static boolean canRate(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CAN_RATE, true);
    }

    public static void setCanRate(Context context, boolean canRate)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(CAN_RATE, canRate).commit();
    }


    /**
     * Saves the id together with the current version code, which getRegistrationId later compares
     * against.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * A file named after MainActivity's simple name, separate from the default preferences used by
     * the other getters.
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed versionCode. Failing to find its own package is turned into an
     * unchecked RuntimeException.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns "" when nothing is stored. For example, an id saved at version 5 and read at version
     * 6 is overwritten with "" and version 6, and "" is returned.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, clear the registration ID.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            // This also records the current version, so later calls stop at the empty check.
            storeRegistrationId(context, "");
            return "";
        }
        return registrationId;
    }

    /**
     * Pixel size from the current display metrics, which can change with orientation.
     */
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

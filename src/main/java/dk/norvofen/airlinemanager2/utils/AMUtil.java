package dk.norvofen.airlinemanager2.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.UUID;

public class AMUtil {
    private static final String DEVICE_ID = "DEVICE_ID";

    /**
     * A random id made on the first call and stored, so it stays the same for this installation.
     */
    public static String getUniqueDeviceId(Context context)
    {
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DEVICE_ID, id).commit();
        }
        return id;
    }
}

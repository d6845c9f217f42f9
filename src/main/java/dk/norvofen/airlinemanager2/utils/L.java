/*
 * Debug-log helpers. The one-argument og forms tag each line with the calling class. The
 * two-argument forms log under the fixed tag "Application" whatever showtag holds.
 */
package dk.norvofen.airlinemanager2.utils;

import android.util.Log;

public class L {
    public static void og(String data)
    {
        // Frame 0 is og itself and frame 1 is its caller, so the tag is the caller's fully
        // qualified class name.
        String tag = new Exception().getStackTrace()[1].getClassName();
        if(data != null)
            Log.d(tag, data);
        else
            Log.d(tag, "Null object sent to L.og!");
    }


    public static void og(int data)
    {
        String tag = new Exception().getStackTrace()[1].getClassName();

        Log.d(tag, "" + data);
    }

    public static void og(String data, boolean showtag)
    {
        if(data != null)
            Log.d("Application", data);
        else
            Log.d("Application", "Null object sent to Log.d!");
    }

    public static void og(int data, boolean showtag)
    {
        Log.d("Application", "" + data);
    }
}

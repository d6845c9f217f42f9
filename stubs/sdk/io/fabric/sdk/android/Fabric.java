/*
 * Stand-in for Fabric's kit loader (crash and analytics service, not available here).
 * It sends nothing; it logs which kits were started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
    }
}

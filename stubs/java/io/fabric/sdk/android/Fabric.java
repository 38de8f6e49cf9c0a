/*
 * Stand-in for Fabric, the crash reporting host that is not served here. It only logs which kits
 * the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Starting kit " + kit.getClass().getSimpleName());
        }
    }
}

/*
 * Static helpers that convert dp to pixels, parse the whole-number part of a size string, and pick
 * a density bucket name from the display's dpi.
 */
package nl.ixmeno.inceptionmms.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class DimensionUtils {

    /**
     * Converts a value in dp to pixels
     */
    public static int convertDpToPixel(Activity mActivity, int value) {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // applyDimension multiplies the value by the display density factor, and the cast drops
        // the fraction: 3 dp at density 1.5 gives 4.5, which becomes 4.
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
        return (int) fpixels;
    }

    /**
     * Parses the integer part of a size string such as "12.0sp"
     */
    public static int parseSPString(String string) {
        // The string must contain a dot, because indexOf returns -1 otherwise and substring(0, -1)
        // throws. "12.0sp" gives index 2, the substring "12" and the result 12.
        int dotIdx = string.indexOf(".");
        string = string.substring(0, dotIdx);
        return Integer.parseInt(string);
    }

    /**
     * Returns the current device screen density based on the Resource naming conventions
     */
    public static String getDeviceScreenDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The thresholds are checked from lowest to highest and the first match wins, so a
        // densityDpi of exactly DENSITY_HIGH (240) returns "hdpi".
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "mdpi";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {
            return "xxhdpi";
        } else {
            return "hdpi";
        }
    }
}

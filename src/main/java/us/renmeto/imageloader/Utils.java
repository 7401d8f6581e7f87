/*
 * Static helpers: checks of the running SDK level against named releases, screen density and
 * dp-to-pixel conversion, the status bar height from the framework's dimension resources, and an
 * int parser with a fallback value.
 */
package us.renmeto.imageloader;

import android.content.Context;
import android.os.Build;

/**
 * Platform version checks and small screen helpers.
 */
public final class Utils {

    /**
     * Each has check is true on its named release and on every later one.
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasLollipopMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * The system status bar height in pixels, or 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the "android" package. getIdentifier returns 0 when no such
        // resource exists, and that maps to a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a size in dp to pixels at the given density, rounded.
     */
    public static int convertToScreenSize(int size, float density) {
        // Example: 48 dp at density 1.5 gives 72 px, and at 0.75 gives 36 px.
        return Math.round(size * density);
    }

    /**
     * Returns defValue for null, empty or non-numeric text and for numbers outside int range,
     * because Integer.parseInt throws NumberFormatException in all of those cases.
     */
    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}

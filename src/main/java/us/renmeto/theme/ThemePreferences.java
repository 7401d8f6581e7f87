package us.renmeto.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import us.renmeto.ResourceIds;
import us.renmeto.imageloader.Utils;

/**
 * Singleton wrapper around the default {@link android.preference.PreferenceManager} preferences
 * for theme settings. <br>
 * On creation it reads the default theme color and accent color from resources, which
 * <code>ThemeColors</code> uses as its initial <code>themeColor</code> and <code>accentColor</code>.
 *
 * Whether the pro version is enabled can be checked with <code>isProVersion()</code>.
 */
public final class ThemePreferences extends ThemeBase{
    private static ThemePreferences instance;

    /**
     * Static, and overwritten by the private constructor with resource colors. Until then they
     * stay BLUE and CYAN, and ThemeColors reads them once, when it is created.
     */
    public static int primaryColor = Color.BLUE;
    public static int accentColor = Color.CYAN;

    private static ThemeDefaults defaultTheme = ThemeDefaults.DEFAULT;

    /**
     * Null only when built through the protected no-arg constructor. Every accessor checks for
     * null and falls back to its default.
     */
    protected SharedPreferences preferences;

    /**
     * Initializes the theme preferences, retrieving <code>SharedPreferences</code>, default
     * theme color and accent color.
     * @param context
     *     Application context.
     */
    private ThemePreferences(Context context){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        primaryColor = ContextCompat.getColor(context, ResourceIds.ColorIds.colorPrimary);
        accentColor = ContextCompat.getColor(context, ResourceIds.ColorIds.colorAccent);
    }

    /**
     * Leaves preferences null and the colors untouched. The getters then return the supplied
     * defaults and putInt writes nothing.
     */
    protected ThemePreferences(){

    }

    /**
     * Gets current instance of {@link ThemePreferences}.
     * @param context Application context. 
     * @return <br>
     * New <code>ThemePreferences</code> instance if none exists yet, else the current instance of
     * this class.
     */
    public static ThemePreferences getInstance(Context context){
        // The context is used only on the first call; later calls ignore it.
        if (instance == null){
            instance = new ThemePreferences(context);
        }
        return instance;
    }

    public final void putInt(String key, int value){
        // commit() writes synchronously; its boolean result is discarded.
        if (preferences != null) preferences.edit().putInt(key, value).commit();
    }

    public final int getInt(String key, int defValue){
        return preferences != null ? preferences.getInt(key, defValue) : defValue;
    }

    public final int getThemeColor(){
        // Each call also pushes the stored color (default primaryColor) into ThemeColors,
        // refreshing its cached value.
        return ThemeColors.getInstance().setThemeColor(getInt("theme_color", primaryColor));
    }

    public final boolean isProVersion(){
        return getBoolean("proversion", false);
    }

    public final boolean getBoolean(String key, Boolean defValue){
        // defValue must be non-null, since it is unboxed in both branches.
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public final int getThemeColorPosition(){
        return getInt("theme_color_position", 2);
    }

    public final int getAccentColorPosition(){
        return getInt("accent_color_position", 5);
    }

    public static boolean isSupportedDevice(){
        return true;
    }

    public static boolean isLicensed(){
        return true;
    }

    /**
     * Reads the base theme and marks dark theme in {@link ThemeColors} when it is 1.
     */
    public final int applyBaseTheme(String initialTheme){
        try{
            // Stored as a string, so it is parsed here; "1" gives 1 and turns dark theme on.
            final String base_theme = this.preferences == null ? initialTheme : preferences.getString("base_theme", initialTheme);
            int baseTheme = Integer.parseInt(base_theme);
            Log.e("theme", String.valueOf(baseTheme));
            // Only exactly 1 enables dark theme; any other value clears it.
            ThemeColors.getInstance().darkTheme = baseTheme == 1;
            return baseTheme;
        }
        catch (NumberFormatException e){
            // Reached for a non-numeric or null string. initialTheme is parsed again with 0 passed
            // as the fallback.
            int baseTheme = Utils.parseInt(initialTheme, 0);
            ThemeColors.getInstance().darkTheme = baseTheme == 1;
            return baseTheme;
        }
    }

    public final SharedPreferences getPreferences(){
        return this.preferences;
    }
}

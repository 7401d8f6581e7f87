/*
 * Reads boolean settings from the static preferences, returning the given default while they are
 * unset.
 */
package us.renmeto.materialtaskiller;

import android.content.SharedPreferences;

import us.renmeto.theme.ThemeBase;

public final class SettingsPrefs extends ThemeBase {

    static SharedPreferences prefs;

    public static boolean readBoolean(String key, Boolean def) {
        return (prefs == null) ? def : prefs.getBoolean(key, def);
    }
}

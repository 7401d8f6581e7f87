/*
 * Preference screen for the theme settings; onCreate loads it from XML and wires its listeners.
 * Changing the base theme finishes the host activity and starts its intent again with fade
 * transitions. Clicking the theme or accent color row asks the host, which must be a
 * BaseSettingsActivity, for a color picker if the user is pro and for a pro dialog otherwise.
 * Clicking the tinted navigation bar row recolors the navigation bar at once.
 */
package us.renmeto.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import com.github.machinarius.preferencefragment.PreferenceFragment;

import us.renmeto.ResourceIds;
import us.renmeto.activities.BaseSettingsActivity;
import us.renmeto.theme.ThemeColors;
import us.renmeto.theme.ThemePreferences;

public final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private Preference accentColorPref;
    private CheckBoxPreference tintedNavigationPref;
    private ListPreference baseThemePref;
    private Preference themeColorPref;

    @SuppressWarnings("deprecation")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(ResourceIds.XmlIds.themePreferences);
        getActivity().setTitle(ResourceIds.StringIds.settingsTitle);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        this.baseThemePref = (ListPreference) preferenceScreen.findPreference("base_theme");
        this.baseThemePref.setOnPreferenceChangeListener(this);
        this.themeColorPref = preferenceScreen.findPreference("theme_color");
        this.accentColorPref = preferenceScreen.findPreference("accent_color");
        this.accentColorPref.setOnPreferenceClickListener(this);
        this.themeColorPref.setOnPreferenceClickListener(this);
        this.tintedNavigationPref = (CheckBoxPreference) preferenceScreen.findPreference("tinted_navigation_bar");
        this.tintedNavigationPref.setOnPreferenceClickListener(this);
    }

    public final boolean onPreferenceChange(Preference preference, Object obj) {
        if (preference == this.baseThemePref) {
            // The fade override is set around finish() and again before the same intent is
            // started, so closing and relaunching both use fades.
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(getActivity().getIntent());
        }
        // Returning true lets every change, including the base theme, be stored.
        return true;
    }

    public final boolean onPreferenceClick(Preference preference) {
        // Both color rows follow the same pro check; the int passed is 0 for the theme color row
        // and 1 for the accent row.
        if (preference == this.themeColorPref) {
            if (ThemePreferences.getInstance(getActivity()).isProVersion()) {
                ((BaseSettingsActivity) getActivity()).pickAccentColor(0);
            } else {
                ((BaseSettingsActivity) getActivity()).showProDialog(0);
            }
            return true;
        } else if (preference == this.accentColorPref) {
            if (ThemePreferences.getInstance(getActivity()).isProVersion()) {
                ((BaseSettingsActivity) getActivity()).pickAccentColor(1);
            } else {
                ((BaseSettingsActivity) getActivity()).showProDialog(1);
            }
            return true;
        } else if (preference != this.tintedNavigationPref) {
            return false;
        } else {
            ((BaseSettingsActivity) getActivity()).applyNavigationBarColor(ThemeColors.getInstance().getThemeColor());
            return true;
        }
    }
}

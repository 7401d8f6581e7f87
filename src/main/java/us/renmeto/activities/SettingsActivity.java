/*
 * Turns colour picks into saved settings: each pick stores its palette index and colour in
 * ThemePreferences, updates the shared ThemeColors singleton and broadcasts an intent with the
 * colour in its "color" extra so other components can restyle. A theme pick also recolours this
 * activity's action bar and system bars at once, while an accent pick retints the dialog buttons
 * and widgets held in ThemeSingleton.
 */
package us.renmeto.activities;

import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;

import us.renmeto.theme.ThemeColors;
import us.renmeto.theme.ThemePreferences;

public abstract class SettingsActivity extends BaseSettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onThemeColorSelected(int color, int index) {
        // The index is stored next to the colour so the pickers, which read the saved position,
        // reopen on the same swatch.
        ThemePreferences.getInstance(SettingsActivity.this).putInt("theme_color_position", index);
        ThemePreferences.getInstance(SettingsActivity.this).putInt("theme_color", color);
        ThemeColors.getInstance().setThemeColor(color);
        setActionBarColor(color);
        setStatusBarColor(color);
        sendBroadcast(new Intent("theme_color_changed").putExtra("color", color));
    }

    @Override
    protected final void onAccentColorSelected(int color, int index) {
        ThemePreferences.getInstance(SettingsActivity.this).putInt("accent_color_position", index);
        ThemePreferences.getInstance(SettingsActivity.this).putInt("accent_color", color);
        ThemeColors.getInstance().setAccentColor(color);
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().widgetColor = color;
        sendBroadcast(new Intent("accent_color_changed").putExtra("color", color));
    }

    @Override
    protected final void onColorsConfirmed() {
        refreshTheme();
    }
}

/*
 * Settings screens built on the themed base activity get colour pickers, a pro-feature prompt and
 * fragment-aware back navigation from here. pickThemeColor and pickAccentColor read the saved
 * palette position for the chosen type from ThemePreferences, open a picker dialog on the matching
 * colour array, and send each pick to onThemeColorSelected or onAccentColorSelected, whose effect
 * subclasses decide. Type 0 means the theme colour and any other value means the accent colour.
 * Back presses, including the toolbar's home arrow, pop settings fragments before the activity
 * itself is left.
 */
package us.renmeto.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import us.renmeto.ColorPickerDialog;
import us.renmeto.ResourceIds;
import us.renmeto.ThemedColorPickerDialog;
import us.renmeto.theme.ThemePreferences;

public abstract class BaseSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives the picked colour first and its index in the shown array second, once for each
     * theme colour the user picks.
     */
    protected abstract void onThemeColorSelected(int color, int index);

    protected abstract void onAccentColorSelected(int color, int index);

    /**
     * Called only from the confirm action of the ColorPickerDialog opened by pickAccentColor; the
     * themed picker has no confirm step.
     */
    protected abstract void onColorsConfirmed();

    /**
     * Called when the user taps the positive button of the prompt shown by showProDialog.
     */
    protected abstract void onProVersionRequested();

    /**
     * Color picker methods *
     */

    public final void pickThemeColor(final int type) {
        int pos;
        int arrayId;

        // Type 0 selects the theme palette and saved theme position; every other value, not only
        // 1, falls to the accent palette and accent position.
        if (type == 0) {
            pos = ThemePreferences.getInstance(this).getThemeColorPosition();
            arrayId = ResourceIds.ArrayIds.themePalette;
        } else {
            pos = ThemePreferences.getInstance(this).getAccentColorPosition();
            arrayId = ResourceIds.ArrayIds.accentPalette;
        }

        // The saved position lets the dialog start on the current choice; type is captured final
        // so each pick goes to the same kind of colour the dialog was opened for.
        new ThemedColorPickerDialog().show(this, pos, new ThemedColorPickerDialog.ThemedColorPickerCallback() {
            public final void onColorSelected(int position, int color) {
                if (type == 0)
                    onThemeColorSelected(color, position);
                else
                    onAccentColorSelected(color, position);
            }
        }, arrayId);
    }

    public final void pickAccentColor(final int type) {
        int pos;
        int arrayId;

        if (type == 0) {
            pos = ThemePreferences.getInstance(this).getThemeColorPosition();
            // Same type split as pickThemeColor, but over the themeColors and accentColors arrays
            // instead of the two palettes.
            arrayId = ResourceIds.ArrayIds.themeColors;
        } else {
            pos = ThemePreferences.getInstance(this).getAccentColorPosition();
            arrayId = ResourceIds.ArrayIds.accentColors;
        }

        new ColorPickerDialog().show(this, pos, new ColorPickerDialog.ColorPickerCallback() {
            public final void onColorSelected(int position, int color) {
                if (type == 0)
                    onThemeColorSelected(color, position);
                else
                    onAccentColorSelected(color, position);
            }

            @Override
            public final void onConfirm() {
                onColorsConfirmed();
            }
        }, arrayId);
    }

    /**
     * Tells a free user that colour choice is a pro feature; the positive button calls
     * onProVersionRequested.
     *
     * @param type 0 for the theme colour, 1 for the accent colour
     */
    public final void showProDialog(final int type) {
        new AlertDialog.Builder(this)
                .setTitle(type == 0 ? "Theme colour" : "Accent colour")
                .setMessage("Choosing colours is a pro feature. Get the pro version?")
                .setPositiveButton("Get pro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onProVersionRequested();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Handle actionBar back press
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is treated like the back key, and the call still falls through to super,
        // whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The depth is read before popping because popBackStack is asynchronous, so reading it
        // afterwards could still report the old count.
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            super.onBackPressed();
        } else {
            fm.popBackStack();
            // With one entry left, this pop returns to the root settings screen, so the title goes
            // back to the settings title.
            if (count == 1) {
                setTitle(ResourceIds.StringIds.settingsTitle);
            }
        }
    }

    /**
     * Static and taking a Context, so any screen can show it; it is not cancelable, so the user
     * must tap one of the two buttons.
     */
    protected static void showMoreAppsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Want to see more apps by SampleDev?")
                .setTitle("More Apps By SampleDev")
                .setIcon(context.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("See",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // If no app can open the market: URI, ActivityNotFoundException is
                                // caught and a short toast is shown; the dialog is dismissed in
                                // both cases.
                                try {
                                    context
                                            .startActivity(new Intent(
                                                    Intent.ACTION_VIEW, Uri
                                                    .parse("market://search?q=SampleDev")));
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(context, "No app store found", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}

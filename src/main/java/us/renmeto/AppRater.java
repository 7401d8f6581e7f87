/*
 * Counts calls to showRateDialog in the private "apprater" preferences and, from the fifth call
 * on, shows a three-button rating dialog. The "dontshowagain" flag, set by "Rate" or "No thanks",
 * stops all counting and prompting for good. "Later" zeroes "launch_count" instead, so five more
 * calls are needed before the next prompt.
 */
package us.renmeto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Asks for a rating after a few calls, unless the user rated or declined before.
 */
public final class AppRater {
    private static final int CALLS_UNTIL_PROMPT = 5;

    public static void showRateDialog(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Checked before the counter is touched, so once the flag is set the count stays frozen.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // Counts this call, so the first call ever stores 1; commit writes synchronously, so the
        // new count is stored before any dialog appears.
        int count = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", count).commit();
        // With a limit of 5, calls 1 to 4 return here and call 5 onward reaches the dialog. A
        // dialog closed without a button leaves the count at 5 or more, so the very next call
        // prompts again.
        if (count < CALLS_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Set before the store is opened, so the prompt stays off even when no
                        // store app handles the link.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "No app store found", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resets the count rather than setting the flag, which restarts the
                        // five-call wait.
                        prefs.edit().putInt("launch_count", 0).commit();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}

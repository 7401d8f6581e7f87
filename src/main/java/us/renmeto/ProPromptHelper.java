/*
 * Shows a "Go pro" dialog on every third call, but only to users for whom ThemePreferences does
 * not report the pro version. The call count lives in the private "proprompt" preferences. It
 * keeps rising across prompts and is never reset, so the rhythm is fixed by the remainder modulo
 * 3.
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

import us.renmeto.theme.ThemePreferences;

/**
 * Now and then offers free users the pro version.
 */
public final class ProPromptHelper {
    private static final int CALLS_BETWEEN_PROMPTS = 3;

    public static void showProPrompt(final Context context, final String proPackage) {
        // Pro users return before the counter, so their count never changes.
        if (ThemePreferences.getInstance(context).isProVersion()) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("proprompt", Context.MODE_PRIVATE);
        int count = prefs.getInt("count", 0) + 1;
        prefs.edit().putInt("count", count).commit();
        // With 3 calls between prompts, counts 3, 6, 9 and so on show the dialog, while 1, 2, 4
        // and 5 return here.
        if (count % CALLS_BETWEEN_PROMPTS != 0) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Go pro")
                .setMessage("Get the pro version: no ads, colour themes and kill at boot.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The store page is built from proPackage, not from this app's own
                            // package name.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + proPackage)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "No app store found", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}

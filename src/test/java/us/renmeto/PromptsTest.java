/*
 * Tests the call counting of AppRater and ProPromptHelper under Robolectric. It calls each prompt
 * repeatedly against one activity and watches which calls open a new dialog. Button presses then
 * drive what follows: store intents, the toast shown when no store app resolves, and the flags
 * that stop or restart prompting.
 */
package us.renmeto;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.renmeto.materialtaskiller.StandInDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate and pro prompts that follow each load of the running apps.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The counts asserted below start from zero, so each test needs empty "apprater" and
        // "proprompt" preferences at its start.
        StandInDevice.freshProcess();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Calls the prompt n times and returns the dialog shown last, if a new one was shown. */
    private static Dialog after(int n, Runnable prompt) {
        // Compares dialog identity, so the result is null when none of the calls shows a dialog;
        // when several calls each show one, only the last is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < n; i++) {
            prompt.run();
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == before ? null : latest;
    }

    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // AlertDialog buttons deliver their clicks through a main-looper message, so idling the
        // looper runs the listener and the dismiss before the test checks results.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void rateDialogOnTheFifthCallLaterStartsAgainRateOrNoThanksEndIt() {
        Runnable rate = () -> AppRater.showRateDialog(activity);
        // Calls 1 to 4 stay below the limit of 5, the fifth shows the dialog, and "Later" zeroes
        // the count.
        assertNull(after(4, rate));
        press(after(1, rate), DialogInterface.BUTTON_NEUTRAL);
        // After "Later", four more calls stay silent and the fifth prompts again.
        assertNull(after(4, rate));
        press(after(1, rate), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());
        // "Rate" set dontshowagain, so even ten more calls show nothing.
        assertNull(after(10, rate));

        // Clearing the file restarts at count 0 with no flag; five calls then prompt, and "No
        // thanks" sets the flag just as "Rate" did.
        activity.getSharedPreferences("apprater", 0).edit().clear().commit();
        press(after(5, rate), DialogInterface.BUTTON_NEGATIVE);
        assertNull(after(10, rate));

        activity.getSharedPreferences("apprater", 0).edit().clear().commit();
        // From here, startActivity throws ActivityNotFoundException for an intent no activity
        // resolves, which drives the toast branch.
        shadowOf(activity.getApplication()).checkActivities(true);
        press(after(5, rate), DialogInterface.BUTTON_POSITIVE);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proPromptEveryThirdCallForFreeUsersOnly() {
        Runnable prompt = () -> ProPromptHelper.showProPrompt(activity, "com.example.pro");
        // Counts 1 and 2 are not multiples of 3, while count 3 is.
        assertNull(after(2, prompt));
        Dialog dialog = after(1, prompt);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.example.pro"), shadowOf(activity).getNextStartedActivity().getData());
        // Even the positive button closes the dialog.
        assertFalse(dialog.isShowing());
        // Counts 4, 5 and 6 follow, and only 6 prompts.
        assertTrue(after(3, prompt) != null);
        shadowOf(activity.getApplication()).checkActivities(true);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());

        // With the pro flag set, showProPrompt is expected to return early, so six calls, two full
        // cycles, open no new dialog.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("proversion", true).commit();
        Dialog last = ShadowDialog.getLatestDialog();
        after(6, prompt);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}

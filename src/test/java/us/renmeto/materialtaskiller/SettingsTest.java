/*
 * Tests the settings screen, a PreferenceFragment in R.id.container, and the theme screen it
 * opens. Rows are tapped through the fragment's list, and list-preference choices go through their
 * change listeners. The tests then read back alarms, notifications, started intents, dialogs,
 * stored preferences and on-screen colours. Pro-only features depend on the "proversion"
 * preference, which setPro writes before also replacing SettingsPrefs.prefs. Dialog contents are
 * found by walking each dialog's decor view.
 */
package us.renmeto.materialtaskiller;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import us.renmeto.theme.ThemeColors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.materialtaskiller.StandInDevice.app;

/**
 * The settings screen and its theme screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceActivityManager.class)
public class SettingsTest {
    private SettingsActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        StandInDevice.freshProcess();
        new StandInDevice();
    }

    private void start() {
        // Each call builds a new activity, so tests call it again to see what the screen shows
        // after a restart.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private PreferenceFragment fragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return (PreferenceFragment) fragment;
    }

    /** Taps the preference's row, as a user does. */
    private void tap(String key) {
        // The row is found by its preference key in the list adapter. Idling afterwards runs
        // anything the click posted, and a key that is not on the current screen fails the test by
        // name.
        ListView list = fragment().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, 0);
                shadowOf(activity.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    /** Picks a value in a list preference's dialog. */
    private void choose(String key, String value) {
        ListPreference preference = (ListPreference) fragment().findPreference(key);
        // This mirrors the preference's own dialog, where the listener is asked first and the
        // value is stored only if it accepts. The preference must have a change listener set.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static void setPro() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("proversion", true).commit();
        // The static field is replaced as well, so code reading the preferences through
        // SettingsPrefs sees the pro flag written just above.
        SettingsPrefs.prefs = PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Depth-first search that returns the first view of the type, or null when the tree has none.
     * A null grid is how a dialog without the colour picker is recognised.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps swatch n in the colour picker shown last, then OK. */
    private static void pickSwatch(int n) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), GridView.class).performItemClick(null, n, 0);
        ok(dialog);
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the button's click handler run before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a dialog shows. */
    private static String texts(View view) {
        // Any TextView, buttons included, adds its text and a newline. Other leaves add nothing,
        // and groups concatenate their children depth-first.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void intervalSchedulesOrCancelsTheRepeatingClearAlarm() {
        start();
        assertEquals("0", ((ListPreference) fragment().findPreference("autoclear_interval")).getValue());
        long[] periods = {0, AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_HOUR, 2 * AlarmManager.INTERVAL_HOUR};
        // The codes are chosen out of order, and each choice must leave exactly one alarm, so a
        // new interval replaces the old alarm rather than adding another. For example, code 3
        // expects two hours, and every alarm's PendingIntent carries the clear action.
        for (int code : new int[]{1, 3, 2}) {
            choose("autoclear_interval", String.valueOf(code));
            assertEquals(1, alarms().size());
            assertEquals(periods[code], alarms().get(0).interval);
            assertEquals("com.intent.action.clear", shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
        }
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app()).getString("autoclear_interval", null));
        // Choosing "0" cancels the repeating alarm, leaving none scheduled.
        choose("autoclear_interval", "0");
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void notificationIconBoxPostsAndCancelsTheOngoingNotification() {
        start();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        tap("noty_icon");
        Notification notification = shadowOf(manager).getNotification(0);
        // The first tap posts notification id 0 as ongoing, and the second tap removes it, leaving
        // the manager empty.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        tap("noty_icon");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void recommendMoreAppsFeedbackAndIgnoreToggle() {
        start();
        tap("rec");
        // Both rows start choosers. The share text must contain the store link for this package,
        // and the feedback mail must list the expected address first.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + activity.getPackageName()));
        tap("free");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap("more");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("More Apps By SampleDev"));
        // With unresolvable intents now failing, confirming the more-apps dialog shows the
        // no-store toast.
        shadowOf(app()).checkActivities(true);
        ok(ShadowDialog.getLatestDialog());
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        tap("ignore");
        // Tapping the checkbox stores false, and the first broadcast the app sent carries the
        // "refresh_app" action.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("ignore", true));
        assertEquals("refresh_app", shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void proOnlyOptionsAreDisabledForFreeUsers() {
        start();
        // For a free user both rows are disabled. After setPro the screen must be rebuilt before
        // they show as enabled.
        assertFalse(fragment().findPreference("smart_kill").isEnabled());
        assertFalse(fragment().findPreference("startup_kill").isEnabled());
        setPro();
        start();
        assertTrue(fragment().findPreference("smart_kill").isEnabled());
        assertTrue(fragment().findPreference("startup_kill").isEnabled());
    }

    @Test
    public void themeScreenSwitchesLightAndDarkAndNavigationTint() {
        start();
        assertTrue(ThemeColors.getInstance().darkTheme);
        tap("theme");
        // The theme screen is a different SettingsFragment class from the one nested in
        // SettingsActivity, which the back press returns to.
        assertTrue(fragment() instanceof us.renmeto.fragments.SettingsFragment);
        tap("tinted_navigation_bar");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("tinted_navigation_bar", true));
        // Code "0" picks the light theme. The activity finishes and starts itself again so that
        // the new theme applies.
        choose("base_theme", "0");
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        start();
        assertFalse(ThemeColors.getInstance().darkTheme);
        // The rebuilt screen must be light both in ThemeColors and in the theme resource the
        // activity was given.
        assertEquals(R.style.AppTheme_Light, (int) shadowOf(activity).callGetThemeResId());
        activity.onBackPressed();
        assertTrue(fragment() instanceof SettingsActivity.SettingsFragment);
    }

    @Test
    public void colourChoiceIsProOnlyFreeUsersGetTheProDialog() {
        start();
        tap("theme");
        tap("theme_color");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Free users get a dialog without the colour grid, and confirming it opens the pro
        // version's store page.
        assertNull(find(dialog.getWindow().getDecorView(), GridView.class));
        ok(dialog);
        assertEquals(Uri.parse("market://details?id=us.renmeto.materialtaskillerpro"),
                shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(app()).checkActivities(true);
        tap("theme_color");
        ok(ShadowDialog.getLatestDialog());
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedColoursRecolourTheOpenMainScreenAndPersist() throws ReflectiveOperationException {
        // Pro is set and the main screen opened before the settings, so the picked colours must
        // reach an activity that is already showing.
        setPro();
        ActivityController<Taskiller> main = Robolectric.buildActivity(Taskiller.class).setup();
        start();
        tap("theme");
        int[] themeColors = app().getResources().getIntArray(R.array.theme_colors);
        int[] accentColors = app().getResources().getIntArray(R.array.accent_colors);
        tap("theme_color");
        // Swatch 0 is picked for the theme colour and swatch 1 for the accent, so the expected
        // colours are themeColors[0] and accentColors[1].
        pickSwatch(0);
        tap("accent_color");
        pickSwatch(1);
        shadowOf(activity.getMainLooper()).idle();

        // The theme screen stores its defaults on first use, which restarts the main screen.
        assertMainScreenColours(main.get(), themeColors[0], accentColors[1]);
        // The picked swatch positions are what gets stored, not the colour values.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt("theme_color_position", -1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app()).getInt("accent_color_position", -1));

        // After a new process the main screen must rebuild the same colours from the stored
        // positions alone.
        StandInDevice.freshProcess();
        assertMainScreenColours(Robolectric.buildActivity(Taskiller.class).setup().get(), themeColors[0], accentColors[1]);
    }

    private static void assertMainScreenColours(Taskiller main, int themeColor, int accentColor) {
        shadowOf(main.getMainLooper()).idle();
        // Toolbar, status-bar tint and background are compared against the theme colour, and the
        // lock button's text against the accent.
        assertEquals(themeColor, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(themeColor, ((ColorDrawable) main.findViewById(R.id.status_bar_tint).getBackground()).getColor());
        assertEquals(themeColor, ((ColorDrawable) main.findViewById(R.id.background).getBackground()).getColor());
        assertEquals(accentColor, ((Button) main.findViewById(R.id.bkp)).getCurrentTextColor());
    }
}

/*
 * Drives the background clear paths against a faked process table and checks their effects. The
 * table holds two installed example apps, this app and system_server, and the kills are recorded
 * in ShadowDeviceActivityManager.killed. Each test sets preferences or the ignore list, then
 * triggers one entry point: an alarm firing, the boot broadcast, a direct killBackgroundTasks call
 * or a widget tap. It then checks which packages were killed, the toast, the scheduled alarm
 * interval and the widget's RAM text. runStartedService takes the host's part by running whichever
 * service the app asked to start.
 */
package us.renmeto.materialtaskiller;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.renmeto.materialtaskiller.widgets.RamAppWidgetSmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.materialtaskiller.StandInDevice.app;
import static us.renmeto.materialtaskiller.StandInDevice.waitFor;

/**
 * The auto-clear alarm, the boot receiver, the clear service and the RAM widget, each from its own
 * start with host state made for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceActivityManager.class, ShadowDeviceAppWidgetManager.class})
public class BackgroundTest {
    // Formatted size of 1L << 30 bytes. The tests expect this exact text both as the freed amount
    // in the toast and as the widget's available-RAM figure.
    private static final String AVAILABLE = Formatter.formatFileSize(app(), 1L << 30);

    @Before
    public void setUp() throws ReflectiveOperationException {
        StandInDevice.freshProcess();
        // The processes get pids 100 to 103 from the list size plus 100, in the order notes,
        // music, this app, system_server. The expected kill lists contain only the two example
        // apps, in that order, so this app and system_server are never killed.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : new String[]{"com.example.notes", "com.example.music", app().getPackageName(), "system_server"}) {
            processes.add(new ActivityManager.RunningAppProcessInfo(name, processes.size() + 100, null));
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        new StandInDevice().install("com.example.notes", "Notes").install("com.example.music", "Music");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static void setPrefs(String interval, boolean autoStart, boolean startupKill) {
        // commit writes synchronously, so the receiver or service sees these values as soon as it
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("autoclear_interval", interval)
                .putBoolean("auto_start", autoStart).putBoolean("startup_kill", startupKill).commit();
    }

    /** Runs the service that the last start request named, as the host would. */
    private static void runStartedService() {
        // getNextStartedService consumes the start request, and the class check fails the test if
        // anything other than RamClearService was asked for.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RamClearService.class.getName(), started.getComponent().getClassName());
        // The service is built from the same intent and given startId 1. Its toast appears only
        // after the clear finishes, so the helper polls for it before any assertion reads the kill
        // list or the toast.
        Robolectric.buildService(RamClearService.class, started).create().startCommand(0, 1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void alarmStartsTheServiceWhichKillsAllButThisAndIgnoredAppsAndRefreshesTheWidget() {
        // The ignore list is one comma-terminated string of package names under "ignoreall" in the
        // "ignore" preferences. With Music listed, only Notes may be killed.
        app().getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putString("ignoreall", "com.example.music,").commit();
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(RamAppWidgetSmall.class, R.layout.ram_app_widget_small);
        TextView ram = (TextView) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget).findViewById(R.id.ram);
        // createWidget already fills in the RAM text, so blanking it here means the later check
        // proves the clear refreshed the widget.
        ram.setText("");

        AppKiller.scheduleAutoClear(1, app());
        // Firing the first scheduled alarm and idling the main looper delivers its broadcast,
        // which must end in a start request for the clear service.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();

        assertEquals(Collections.singletonList("com.example.notes"), ShadowDeviceActivityManager.killed);
        // The exact text, including the two spaces after the comma, is compared: the kill count,
        // then the freed RAM.
        assertEquals("1 Apps Killed,  Ram Freed:" + AVAILABLE, ShadowToast.getTextOfLatestToast());
        View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
        assertEquals(AVAILABLE, ((TextView) view.findViewById(R.id.ram)).getText().toString());
    }

    @Test
    public void withNoIgnoreListEveryOtherInstalledAppIsKilled() {
        // With no "ignore" preferences written, both example apps are killed and the return value
        // counts them.
        assertEquals(2, AppKiller.killBackgroundTasks(app()));
        assertEquals(Arrays.asList("com.example.notes", "com.example.music"), ShadowDeviceActivityManager.killed);
    }

    @Test
    public void bootReschedulesTheStoredIntervalAndKillsOnceWhenAsked() {
        // Code "2" maps to one hour; with both flags true, the boot must reschedule the alarm and
        // also kill once straight away.
        setPrefs("2", true, true);
        // Sent as a broadcast, so the receiver is reached through its registration rather than
        // called directly as in bootIntervalCodes.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms().getScheduledAlarms().get(0).interval);
        assertEquals(Arrays.asList("com.example.notes", "com.example.music"), ShadowDeviceActivityManager.killed);
    }

    @Test
    public void bootIntervalCodes() {
        // Indexed by interval code: 1 is fifteen minutes, 2 one hour and 3 two hours; index 0 is
        // never read because code 0 schedules nothing.
        long[] periods = {0, AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_HOUR, 2 * AlarmManager.INTERVAL_HOUR};
        // For example, code 3 must leave a scheduled alarm whose interval is two hours.
        // startup_kill stays false throughout, so nothing is killed.
        for (int code = 3; code >= 1; code--) {
            setPrefs(String.valueOf(code), true, false);
            new CleanBootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(periods[code], alarms().getScheduledAlarms().get(0).interval);
        }
        // Code "0" after three scheduled boots must leave no alarm at all, so this boot cancels
        // the alarm already scheduled.
        setPrefs("0", true, false);
        new CleanBootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // With auto_start false no alarm is set even for a valid interval, and since startup_kill
        // was never true the kill list stays empty.
        setPrefs("2", false, false);
        new CleanBootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(ShadowDeviceActivityManager.killed.isEmpty());
    }

    @Test
    public void widgetShowsAvailableRamAndItsTapStartsTheClearService() {
        int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(RamAppWidgetSmall.class, R.layout.ram_app_widget_small);
        View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
        assertEquals(Formatter.formatFileSize(app(), 1L << 30), ((TextView) view.findViewById(R.id.ram)).getText().toString());
        // Nothing has been started before the tap, so the service run next can only come from the
        // widget's image.
        assertNull(shadowOf(app()).peekNextStartedService());
        view.findViewById(R.id.app_widget_small_image).performClick();
        runStartedService();
        assertEquals(2, ShadowDeviceActivityManager.killed.size());
    }
}

/*
 * A per-test fake device built on Robolectric and the host OS. The constructor fixes the memory
 * figures and clears the kill log. The install methods put packages into the shadow package
 * manager, and run starts a real host process named after each package so that the app's process
 * listing can find it. The static helpers drive the main looper, popups, the search view and the
 * resetting of singletons. close ends the started processes and removes the data directories this
 * instance created, so each test should close its device.
 */
package us.renmeto.materialtaskiller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import us.renmeto.imageloader.AppImageLoader;
import us.renmeto.imageloader.ImageLoader;
import us.renmeto.materialtaskiller.widgets.RamAppWidgetSmall;
import us.renmeto.theme.ThemeColors;
import us.renmeto.theme.ThemePreferences;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start example: apps installed in Robolectric's package
 * manager, running as processes in this machine's process table (which android-processes reads),
 * and the device's memory figures.
 */
public final class StandInDevice implements AutoCloseable {
    /**
     * Every fake app points at the same build output file, so that code reading the APK's path
     * finds a real file.
     */
    public static final String APK = new File("target/materialtaskiller.ap_").getAbsolutePath();
    private final List<Process> processes = new ArrayList<>();
    /**
     * Only the directories this instance created are listed here, so close never removes one that
     * already existed.
     */
    private final List<File> dataDirs = new ArrayList<>();

    public StandInDevice() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GB total and 1 GB available means 3 of 4 GB are used, the 75 that the main screen's
        // progress bar shows.
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Clears the kill log that earlier tests in the same JVM left behind.
        ShadowDeviceActivityManager.killed.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a non-system app, with an icon, whose APK file is the build's resource APK. */
    public StandInDevice install(String packageName, String label) {
        // A fixed update time keeps the results of any sort or display that uses it the same on
        // every run.
        return install(packageName, label, 1700000000000L);
    }

    public StandInDevice install(String packageName, String label, long lastUpdateTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.lastUpdateTime = lastUpdateTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = APK;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir;
        shadowOf(app().getPackageManager()).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The alpha is forced to full, so each label gets an opaque colour taken from its hash,
        // and different labels usually get different icons.
        icon.eraseColor(0xFF000000 | label.hashCode());
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app().getResources(), icon));
        return this;
    }

    /** Starts a process whose command line is the package name, as an app process has. */
    public StandInDevice run(String packageName) throws IOException {
        File dataDir = new File("/data/data", packageName);
        // mkdirs is false when the directory exists or cannot be made; either way, close then
        // leaves it alone.
        if (dataDir.mkdirs()) {
            dataDirs.add(dataDir);
        }
        // exec -a replaces bash with cat and sets argv[0] to the package name, so cmdline reads
        // "<package>\0"; cat then waits on its open stdin until it is destroyed.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " cat").start();
        processes.add(process);
        // Polls up to 200 times at 10 ms, about 2 s, because cmdline still shows bash until the
        // exec takes place; on timeout it returns anyway.
        for (int i = 0; i < 200 && !ShadowDeviceActivityManager.read(process.pid(), "cmdline").startsWith(packageName); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return this;
    }

    /** Installs and runs each "package=Label" pair. */
    public StandInDevice installAndRun(String... apps) throws IOException {
        for (String app : apps) {
            // The limit of 2 keeps any further "=" in the label; an entry without "=" throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = app.split("=", 2);
            install(parts[0], parts[1]).run(parts[0]);
        }
        return this;
    }

    /** Runs the clock and the main looper until the condition holds, giving background work time to finish. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round moves the fake clock 20 ms and also sleeps 20 ms of real time for background
        // threads, for at most 500 rounds, about 10 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // One last idle runs work the final sleep let through, and the check is then repeated
        // before it is declared a timeout.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Clicks the item with the given id in the popup menu shown last. */
    public static void clickPopupItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // A null view is passed, so the click listener must work from the position alone.
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such popup item");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test inside the loop condition means a leaf view skips the loop and the
        // method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The toolbar's search view. */
    public static SearchView searchView(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Throws a NullPointerException if the activity has no toolbar with that id.
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
    }

    /** Clears the app's singletons, as a new process of the app would start without them. */
    public static void freshProcess() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{ThemePreferences.class, ThemeColors.class, ImageLoader.class,
                AppImageLoader.class, SettingsPrefs.class, RamAppWidgetSmall.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only non-final static reference fields are set to null; final fields and
                // primitive statics keep the values left by earlier tests.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Override
    public void close() {
        for (Process process : processes) {
            // Destroy and then wait, so no "<package>" process from this test is still in the
            // host's process table when the next test looks.
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                break;
            }
        }
        for (File dataDir : dataDirs) {
            // File.delete only removes an empty directory, so any directory something wrote into
            // stays.
            dataDir.delete();
        }
    }
}

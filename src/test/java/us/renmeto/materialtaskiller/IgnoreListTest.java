/*
 * Exercises the ignore-list screen over three installed apps whose install times differ by a day:
 * Notes first, then Music, then Camera. It checks the row texts and accent colouring, removal on
 * uninstall, the sort codes kept in the activity's own preferences, search filtering, and reload.
 * It also checks multi-select and locking into the "ignoreall" list, the select button's cycle and
 * the per-row popup menu's intents. start() builds the activity and waits for the load, which
 * counts as finished once the swipe-refresh spinner stops; the helpers then read rows back through
 * fragment.adapter.
 */
package us.renmeto.materialtaskiller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import us.renmeto.model.Details;
import us.renmeto.theme.ThemeColors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.materialtaskiller.StandInDevice.app;
import static us.renmeto.materialtaskiller.StandInDevice.waitFor;

/**
 * The ignore list screen: installed apps, sort, filter, reload, select, lock and the row menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceActivityManager.class)
public class IgnoreListTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private StandInDevice device;
    private IgnoreListActivity activity;
    private AppListFragment fragment;

    @Before
    public void setUp() throws ReflectiveOperationException {
        StandInDevice.freshProcess();
        // The distinct install times give the date sort codes a fixed order: Notes oldest, Music
        // one day later, Camera newest.
        device = new StandInDevice()
                .install("com.example.notes", "Notes", 1700000000000L)
                .install("com.example.camera", "Camera", 1700000000000L + 2 * DAY)
                .install("com.example.music", "Music", 1700000000000L + DAY);
    }

    @After
    public void tearDown() {
        // Each test gets its own device from setUp, and it is closed after the test whether it
        // passed or not.
        device.close();
    }

    private void start() {
        // setup() runs the activity up to resumed. The list fragment lives in R.id.container, and
        // the load it starts is awaited before any row is read.
        activity = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        fragment = (AppListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitForLoad();
    }

    private void waitForLoad() {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // Every reload or refresh must be followed by this wait, or names() would read a list that
        // is still loading.
        waitFor(() -> !refresh.isRefreshing());
    }

    /** The stand-in apps' names in list order (Robolectric installs this app too). */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Details details : fragment.adapter.getItems()) {
            // The label carries the package name and getName the display name, so this keeps only
            // the example apps. The result lists their display names, for example "Camera".
            if (details.getLabel().startsWith("com.example.")) {
                names.add(details.getName());
            }
        }
        return names;
    }

    private Details item(String name) {
        for (Details details : fragment.adapter.getItems()) {
            if (name.equals(details.getName())) {
                return details;
            }
        }
        // Failing with the missing name makes a test stop at the app it expected but could not
        // find.
        throw new AssertionError(name);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.appslist);
    }

    private void tapRow(String name) {
        // The click position is the adapter index, which assumes the list has no header rows ahead
        // of the adapter items.
        list().performItemClick(null, fragment.adapter.getItems().indexOf(item(name)), 0);
    }

    private void setSortCode(int code) {
        // Written to the "IgnoreListActivity" preferences file, the same one that
        // activity.getPreferences reads back, because an activity's own preferences are named
        // after its class.
        app().getSharedPreferences("IgnoreListActivity", Context.MODE_PRIVATE).edit().putInt("sortby1", code).commit();
    }

    private View checkButton() {
        // The check button is found as a sibling of the lock button under their shared parent.
        return ((View) activity.findViewById(R.id.bkp).getParent()).findViewById(R.id.check1);
    }

    @Test
    public void listsInstalledAppsWithVersionSizeAndDateIgnoredInAccent() {
        app().getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putString("ignoreall", "com.example.music,").commit();
        start();
        // With no stored sort code, the apps are listed by name ascending.
        assertEquals(Arrays.asList("Camera", "Music", "Notes"), names());
        View row = list().getAdapter().getView(fragment.adapter.getItems().indexOf(item("Notes")), null, list());
        assertEquals("Notes V1.0", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        String size = android.text.format.Formatter.formatFileSize(activity, new File(StandInDevice.APK).length());
        String date = new SimpleDateFormat("MM-dd-yyyy").format(new Date(1700000000000L));
        // The second line is the APK size, three spaces, then the install time in MM-dd-yyyy; the
        // first line is the name followed by " V" and the version.
        assertEquals(size + "   " + date, ((TextView) row.findViewById(R.id.app_size)).getText().toString());
        assertFalse(ThemeColors.getInstance().getAccentColor() == ((TextView) row.findViewById(R.id.app_name)).getCurrentTextColor());
        View music = list().getAdapter().getView(fragment.adapter.getItems().indexOf(item("Music")), null, list());
        // Only the ignored app, Music, is drawn in the accent colour, while Notes must not be.
        assertEquals(ThemeColors.getInstance().getAccentColor(), ((TextView) music.findViewById(R.id.app_name)).getCurrentTextColor());

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.camera"));
        activity.sendBroadcast(removed);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("Music", "Notes"), names());
        // Camera disappears once the removal broadcast is handled. The receiver count of one shows
        // the screen registered for package removal once, not once per load.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(removed).size());
    }

    @Test
    public void sortCodesFromTheMenuAndTheStoredDateCodes() {
        start();
        // Name descending gives Notes, Music, Camera, and the choice is stored as code 5.
        shadowOf(activity).clickMenuItem(R.id.sortbynamed);
        assertEquals(Arrays.asList("Notes", "Music", "Camera"), names());
        assertEquals(5, activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby1", 0));
        // Ratings are set on the items directly, so the status sorts order by them: ascending
        // gives Music 10, Camera 20, Notes 30, and descending reverses that and stores code 6.
        item("Notes").setRating(30);
        item("Music").setRating(10);
        item("Camera").setRating(20);
        shadowOf(activity).clickMenuItem(R.id.sortbystatus);
        assertEquals(Arrays.asList("Music", "Camera", "Notes"), names());
        shadowOf(activity).clickMenuItem(R.id.sortbystatusd);
        assertEquals(Arrays.asList("Notes", "Camera", "Music"), names());
        assertEquals(6, activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby1", 0));

        // Stored codes are read on reload. Code 3 is install time oldest first (Notes, Music,
        // Camera), and code 4 newest first; the swipe path through onRefresh honours the code too.
        setSortCode(3);
        shadowOf(activity).clickMenuItem(R.id.reload);
        waitForLoad();
        assertEquals(Arrays.asList("Notes", "Music", "Camera"), names());
        setSortCode(4);
        fragment.onRefresh();
        waitForLoad();
        assertEquals(Arrays.asList("Camera", "Music", "Notes"), names());
    }

    @Test
    public void searchFiltersAndReloadPicksUpNewApps() {
        start();
        // Of the three names only Music contains "us". Filtering finishes later, so the result is
        // polled for.
        StandInDevice.searchView(activity).setQuery("us", false);
        waitFor(() -> names().equals(Arrays.asList("Music")));
        StandInDevice.searchView(activity).setQuery("", false);
        waitFor(() -> names().size() == 3);
        // An app installed after the first load appears only after a reload, where name order puts
        // Maps between Camera and Music.
        device.install("com.example.maps", "Maps");
        shadowOf(activity).clickMenuItem(R.id.reload);
        waitForLoad();
        assertEquals(Arrays.asList("Camera", "Maps", "Music", "Notes"), names());
    }

    @Test
    public void lockingSelectedAppsIgnoresThemOnTheOpenMainScreen() throws IOException {
        device.run("com.example.notes").run("com.example.camera").run("com.example.music");
        Taskiller main = Robolectric.buildActivity(Taskiller.class).setup().get();
        TaskKillerFragment tasks = (TaskKillerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView running = (ListView) main.findViewById(R.id.appslist);
        // The main screen must already be open and showing all three running apps, with no footer,
        // before the ignore list is changed underneath it.
        waitFor(() -> running.getFooterViewsCount() == 0 && tasks.adapter.getCount() == 3);
        start();
        activity.findViewById(R.id.bkp).performClick();
        // Locking with nothing selected only shows this toast.
        assertEquals("select app first!", ShadowToast.getTextOfLatestToast());

        tapRow("Camera");
        tapRow("Notes");
        activity.findViewById(R.id.bkp).performClick();
        String ignored = app().getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", "");
        // Both selected packages are appended comma-terminated to "ignoreall", and their rows
        // become locked while Music stays unlocked.
        assertTrue(ignored, ignored.contains("com.example.camera,") && ignored.contains("com.example.notes,"));
        assertTrue(item("Camera").isLocked() && item("Notes").isLocked() && !item("Music").isLocked());

        // The already open main screen must drop the two newly ignored apps on its own, leaving
        // only Music.
        waitFor(() -> running.getFooterViewsCount() == 0 && tasks.adapter.getCount() == 1);
        assertEquals("Music", tasks.adapter.getItemAt(0).getName());
    }

    @Test
    public void checkButtonCyclesSomeAllNone() {
        start();
        int count = fragment.adapter.getCount();
        // The button moves from no selection to all selected. After a row tap leaves a partial
        // selection it selects all again, and pressed with all selected it clears the selection.
        checkButton().performClick();
        assertEquals(count, fragment.adapter.countSelected());
        tapRow("Music");
        checkButton().performClick();
        assertEquals(count, fragment.adapter.countSelected());
        checkButton().performClick();
        assertEquals(0, fragment.adapter.countSelected());
    }

    @Test
    public void rowMenuLaunchesViewsUninstallsSharesAndShowsDetails() {
        start();
        int position = fragment.adapter.getItems().indexOf(item("Camera"));
        int[] ids = {R.string.launch, R.string.view, R.string.uninstall, R.string.share, R.string.details};
        // Paired with ids by index. The launch entry is expected to start an intent whose action
        // is the package name itself, and share is wrapped in a chooser.
        String[] actions = {"com.example.camera", Intent.ACTION_VIEW, Intent.ACTION_DELETE, Intent.ACTION_CHOOSER,
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
        for (int i = 0; i < ids.length; i++) {
            // getChildAt counts only visible rows, so the adapter position is offset by the first
            // visible one. The popup is reopened for every entry because each pick closes it.
            list().getChildAt(position - list().getFirstVisiblePosition()).findViewById(R.id.optionbutton).performClick();
            StandInDevice.clickPopupItem(ids[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            if (started.getData() != null) {
                assertTrue(started.getData().toString().endsWith("com.example.camera"));
            }
        }
        // checkActivities(true) makes starting an unresolvable intent fail, so the store-bound
        // actions here fall back to the "No app store found" toast instead of launching.
        shadowOf(app()).checkActivities(true);
        list().getChildAt(position - list().getFirstVisiblePosition()).findViewById(R.id.optionbutton).performClick();
        StandInDevice.clickPopupItem(R.string.view);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.gopro, R.id.rate, R.id.freeapp, R.id.more}) {
            shadowOf(activity).clickMenuItem(id);
            assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        }
    }
}

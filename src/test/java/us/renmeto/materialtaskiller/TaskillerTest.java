/*
 * Drives the main screen's behaviour end to end on a StandInDevice. setUp resets singletons and
 * makes a new device, which also clears the kill log; start then installs and runs apps before the
 * activity is built, so the first load sees them, and waits until the loading footer is gone. The
 * helpers read rows from the fragment adapter's items, so every assertion about order or filtering
 * is about the adapter's current list. Shared preferences persist within a test, so preferences
 * are set before an action when they must shape that action.
 */
package us.renmeto.materialtaskiller;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.batch.android.Offer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.renmeto.model.Details;
import us.renmeto.theme.ThemeColors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.materialtaskiller.StandInDevice.app;
import static us.renmeto.materialtaskiller.StandInDevice.waitFor;

/**
 * The main screen, started as its users start it: running apps, kill, select, filter, sort, row
 * menu, options menu, broadcasts, drawer, back and the pro unlock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceActivityManager.class)
public class TaskillerTest {
    /**
     * Each entry is in the package=Label form that installAndRun splits.
     */
    private static final String[] APPS = {"com.example.notes=Notes", "com.example.camera=Camera", "com.example.music=Music"};
    private StandInDevice device;
    private ActivityController<Taskiller> controller;
    private Taskiller activity;
    private TaskKillerFragment fragment;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Resets the singletons before the device exists, so themes and preferences are rebuilt
        // for this test's application.
        StandInDevice.freshProcess();
        device = new StandInDevice();
    }

    @After
    public void tearDown() {
        device.close();
    }

    private void start(String... apps) throws IOException {
        device.installAndRun(apps);
        controller = Robolectric.buildActivity(Taskiller.class).setup();
        activity = controller.get();
        fragment = (TaskKillerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Every test that calls start begins with the list fully loaded.
        waitForLoad();
    }

    private void waitForLoad() {
        waitFor(() -> list().getFooterViewsCount() == 0);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.appslist);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Details details : fragment.adapter.getItems()) {
            names.add(details.getName());
        }
        return names;
    }

    /**
     * Assumes list positions match adapter indices, with no header rows; an unknown name gives -1.
     */
    private void tapRow(String name) {
        list().performItemClick(null, names().indexOf(name), 0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void drawerRow(int position) {
        ListView rows = (ListView) ((ViewGroup) activity.findViewById(R.id.drawer_frame)).getChildAt(0);
        rows.performItemClick(null, position, 0);
        assertFalse(drawerOpen());
    }

    /** Whether the drawer is open once its slide has run (the draw pass that a device makes). */
    private boolean drawerOpen() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Three 400 ms steps, each followed by computeScroll, give the drawer's slide time to
        // settle before its state is read.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(400));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** The check-all button (row check boxes share its id). */
    private void checkAll() {
        // Searches from the bottom bar that holds the kill button, because a search from the
        // activity could find a row check box first.
        View bar = (View) activity.findViewById(R.id.bkp).getParent();
        bar.findViewById(R.id.check1).performClick();
    }

    /** Taps the row menu button of the named app, then the popup item with the given id. */
    private void rowMenu(String name, int itemId) {
        // Works only while the row is on screen and the first visible child is position 0.
        list().getChildAt(names().indexOf(name)).findViewById(R.id.optionbutton).performClick();
        StandInDevice.clickPopupItem(itemId);
    }

    private static String ignored() {
        return app().getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", null);
    }

    @Test
    public void startShowsToolbarDrawerListAndMemory() throws IOException {
        start(APPS);
        assertSame(activity.findViewById(R.id.toolbar), findToolbar());
        int themeColor = ThemeColors.getInstance().getThemeColor();
        assertEquals(themeColor, ((ColorDrawable) activity.findViewById(R.id.status_bar_tint).getBackground()).getColor());
        assertTrue(drawerOpen());
        assertEquals(3, fragment.adapter.getCount());
        // These are the 4 GB and 1 GB figures set by StandInDevice's constructor; 3 GB used of 4
        // GB gives the progress of 75.
        assertEquals(Formatter.formatFileSize(activity, 4L << 30), ((TextView) activity.findViewById(R.id.tot1)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, 1L << 30), ((TextView) activity.findViewById(R.id.avail1)).getText().toString());
        assertEquals(75, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    private Toolbar findToolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    @Test
    public void listShowsEachRunningAppWithLabelAndMemorySortedByName() throws IOException {
        start(APPS);
        assertEquals(Arrays.asList("Camera", "Music", "Notes"), names());
        for (Details details : fragment.adapter.getItems()) {
            // A positive rating and a version text ending in "B" show that the real dirty memory
            // was read and formatted as a size.
            assertTrue(details.getVersion(), details.getRating() > 0 && details.getVersion().endsWith("B"));
        }
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("Camera", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void listLeavesOutThisAppAndWithIgnoreOnTheIgnoredApps() throws IOException {
        // The ignore list is a comma-terminated string of package names.
        app().getSharedPreferences("ignore", Context.MODE_PRIVATE).edit().putString("ignoreall", "com.example.music,").commit();
        // A process running under the app's own package name must not show up as a row.
        device.run(app().getPackageName());
        start(APPS);
        assertEquals(Arrays.asList("Camera", "Notes"), names());

        // With the "ignore" preference off, ignored apps come back on reload but are marked
        // locked.
        setPref("ignore", false);
        activity.sendBroadcast(new Intent("refresh"));
        waitFor(() -> names().size() == 3);
        assertTrue(fragment.adapter.getItems().get(names().indexOf("Music")).isLocked());
    }

    @Test
    public void storedSortOrderAppliesOnLoad() throws IOException {
        // Sort code 2 is name descending, the same order that the sortbynamed menu item stores.
        app().getSharedPreferences("Taskiller", Context.MODE_PRIVATE).edit().putInt("sortby", 2).commit();
        start(APPS);
        assertEquals(Arrays.asList("Notes", "Music", "Camera"), names());
    }

    @Test
    public void killKillsTheSelectedRowsAndReloads() throws IOException {
        start(APPS);
        tapRow("Camera");
        tapRow("Notes");
        // A second tap clears Notes again, so only Camera is killed.
        tapRow("Notes");
        click(R.id.bkp);
        assertEquals(Collections.singletonList("com.example.camera"), ShadowDeviceActivityManager.killed);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ram freed:"));
        waitForLoad();
        // The Camera host process really ended, so the reload no longer lists it.
        assertEquals(Arrays.asList("Music", "Notes"), names());
        assertEquals(0, fragment.adapter.countSelected());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void killWithNothingSelectedToastsAndWithExitKillCloses() throws IOException {
        start(APPS);
        click(R.id.bkp);
        assertEquals("select process to kill!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDeviceActivityManager.killed.isEmpty());

        // With exit_kill set, a successful kill also finishes the activity.
        setPref("exit_kill", true);
        tapRow("Music");
        click(R.id.bkp);
        assertEquals(Collections.singletonList("com.example.music"), ShadowDeviceActivityManager.killed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingRowTakesNoTaps() throws IOException {
        start(APPS);
        shadowOf(activity).clickMenuItem(R.id.reload);
        // A reload puts the loading footer back, and its position reports itself as disabled.
        assertEquals(1, list().getFooterViewsCount());
        assertFalse(list().getAdapter().isEnabled(list().getAdapter().getCount() - 1));
    }

    @Test
    public void checkAllCyclesSelectAllInvertAndClear() throws IOException {
        start(APPS);
        checkAll();
        assertEquals(3, fragment.adapter.countSelected());
        // After select-all, tapping Music clears it, so the inversion that follows leaves Music as
        // the one selected row.
        tapRow("Music");
        checkAll();
        assertEquals(1, fragment.adapter.countSelected());
        assertTrue(fragment.adapter.getItems().get(names().indexOf("Music")).isSelected());
        checkAll();
        assertEquals(0, fragment.adapter.countSelected());
    }

    @Test
    public void uninstallConfirmsThenDeletesEachSelectedRow() throws IOException {
        start(APPS);
        click(R.id.delete);
        assertEquals("select app first!", ShadowToast.getTextOfLatestToast());

        tapRow("Camera");
        tapRow("Notes");
        click(R.id.delete);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        List<String> deleted = new ArrayList<>();
        // Drains the started-activity queue, one delete intent for each selected row.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            assertEquals(Intent.ACTION_DELETE, intent.getAction());
            deleted.add(intent.getData().toString());
        }
        // Sorting before the comparison keeps the check independent of the order of the intents.
        Collections.sort(deleted);
        assertEquals(Arrays.asList("package:com.example.camera", "package:com.example.notes"), deleted);
    }

    @Test
    public void searchFiltersRowsByName() throws IOException {
        start(APPS);
        SearchView searchView = StandInDevice.searchView(activity);
        // An upper-case query still matches "Camera", so the filter ignores case.
        searchView.setQuery("CAM", false);
        waitFor(() -> names().equals(Collections.singletonList("Camera")));
        searchView.setQuery("", false);
        waitFor(() -> names().size() == 3);
    }

    @Test
    public void menuSortsAreRememberedForTheNextLoad() throws IOException {
        start(APPS);
        shadowOf(activity).clickMenuItem(R.id.sortbynamed);
        assertEquals(Arrays.asList("Notes", "Music", "Camera"), names());
        shadowOf(activity).clickMenuItem(R.id.reload);
        waitForLoad();
        assertEquals(Arrays.asList("Notes", "Music", "Camera"), names());
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby", 0));
    }

    @Test
    public void memorySortsOrderByMemoryBothWays() throws IOException {
        start(APPS);
        // In name order these ratings give Camera 300, Music 100 and Notes 200, so ascending is
        // Music, Notes, Camera.
        double[] ratings = {300, 100, 200};
        for (int i = 0; i < 3; i++) {
            fragment.adapter.getItems().get(i).setRating(ratings[i]);
        }
        shadowOf(activity).clickMenuItem(R.id.sortbystatus);
        assertEquals(Arrays.asList("Music", "Notes", "Camera"), names());
        shadowOf(activity).clickMenuItem(R.id.sortbystatusd);
        assertEquals(Arrays.asList("Camera", "Notes", "Music"), names());
        shadowOf(activity).clickMenuItem(R.id.sortbyname);
        assertEquals(Arrays.asList("Camera", "Music", "Notes"), names());
    }

    @Test
    public void swipeReloadsTheRunningApps() throws IOException {
        start("com.example.notes=Notes");
        // Maps starts after the first load, so only the refresh can show it.
        device.installAndRun("com.example.maps=Maps");
        fragment.onRefresh();
        waitFor(() -> names().size() == 2);
        assertEquals(Arrays.asList("Maps", "Notes"), names());
    }

    @Test
    public void rowMenuOpensStoreShareDetailsAndUninstall() throws IOException {
        start(APPS);
        rowMenu("Music", R.string.view);
        assertEquals(Uri.parse("market://details?id=com.example.music"), nextStarted().getData());
        rowMenu("Music", R.string.share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Name : Music"));
        rowMenu("Music", R.string.details);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", nextStarted().getAction());
        rowMenu("Music", R.string.uninstall);
        assertEquals(Intent.ACTION_DELETE, nextStarted().getAction());
        rowMenu("Music", R.string.launch);
        assertEquals("com.example.music", nextStarted().getAction());
        // From here on, starting an intent that no activity handles fails, which leads to the "No
        // app store found" toast.
        shadowOf(app()).checkActivities(true);
        rowMenu("Music", R.string.view);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowMenuAddsToAndRemovesFromTheIgnoreList() throws IOException {
        start(APPS);
        rowMenu("Music", R.string.ignorec);
        // Adding to the ignore list appends "<package>," and, with "ignore" on by default, removes
        // the row at once.
        assertEquals("com.example.music,", ignored());
        assertEquals(Arrays.asList("Camera", "Notes"), names());

        setPref("ignore", false);
        rowMenu("Notes", R.string.ignorec);
        // With "ignore" off, an ignored app stays in the list, and removing it from the list
        // leaves the earlier entry alone.
        assertTrue(names().contains("Notes"));
        rowMenu("Notes", R.string.ignorer);
        assertEquals("com.example.music,", ignored());
        assertFalse(fragment.adapter.getItems().get(names().indexOf("Notes")).isLocked());
    }

    @Test
    public void optionsMenuOpensSettingsAndTheStore() throws IOException {
        start(APPS);
        String pkg = activity.getPackageName();
        shadowOf(activity).clickMenuItem(R.id.setting);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.gopro);
        // The pro listing is the app's own package id with "pro" appended.
        assertEquals(Uri.parse("market://details?id=" + pkg + "pro"), nextStarted().getData());
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertEquals(Uri.parse("market://details?id=" + pkg), nextStarted().getData());
        shadowOf(activity).clickMenuItem(R.id.freeapp);
        assertEquals(Uri.parse("market://details?id=" + pkg), nextStarted().getData());
        shadowOf(activity).clickMenuItem(R.id.more);
        assertEquals("market", nextStarted().getData().getScheme());
        shadowOf(app()).checkActivities(true);
        // Every store link falls back to the same toast once no activity can take the intent.
        for (int id : new int[]{R.id.gopro, R.id.rate, R.id.freeapp, R.id.more}) {
            shadowOf(activity).clickMenuItem(id);
            assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        }

        setPref("proversion", true);
        shadowOf(activity).clickMenuItem(R.id.gopro);
        // For pro users the gopro item starts nothing and only shows a toast.
        assertNull(nextStarted());
        assertEquals("You Already have all pro features unlocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void broadcastsKillOnScreenOnDropRemovedPackagesReloadAndRecolour() throws IOException {
        start(APPS);
        tapRow("Notes");
        // A screen-on broadcast kills the rows selected at that moment.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Collections.singletonList("com.example.notes"), ShadowDeviceActivityManager.killed);

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.camera")));
        shadowOf(activity.getMainLooper()).idle();
        // A removed package is dropped from the rows without a reload.
        assertEquals(Arrays.asList("Music", "Notes"), names());
        // Exactly one "refresh" receiver is registered, so a refresh is handled once.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent("refresh")).size());
        list().measure(0, 0);
        // Gives the list a real size before the refresh that follows.
        list().layout(0, 0, 320, 480);

        activity.sendBroadcast(new Intent("refresh"));
        // Notes was killed and Camera's process still runs, so the refresh shows Camera and Music.
        waitFor(() -> names().equals(Arrays.asList("Camera", "Music")));

        ThemeColors.getInstance().setAccentColor(0xFF00FF00);
        activity.sendBroadcast(new Intent("accent_color_changed"));
        shadowOf(activity.getMainLooper()).idle();
        // The accent colour broadcast recolours the kill button's text at once.
        assertEquals(0xFF00FF00, ((Button) activity.findViewById(R.id.bkp)).getCurrentTextColor());
    }

    @Test
    public void drawerShowsOnFirstRunAndOpensTheOtherScreens() throws IOException {
        start(APPS);
        View header = activity.findViewById(R.id.background);
        assertEquals(ThemeColors.getInstance().getThemeColor(), ((ColorDrawable) header.getBackground()).getColor());
        // Each row click must also close the drawer, which drawerRow asserts.
        drawerRow(2);
        assertEquals(IgnoreListActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawerRow(3);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawerRow(4);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    @Test
    public void drawerIsShownOnlyUntilTheUserHasOpenedIt() throws IOException {
        start(APPS);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        // Opening the drawer by hand stores navigation_drawer_learned, which stops it from opening
        // by itself later.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("navigation_drawer_learned", false));
        controller.pause().stop().destroy();
        // The new activity reads the stored flag, so its drawer stays shut.
        activity = Robolectric.buildActivity(Taskiller.class).setup().get();
        assertFalse(drawerOpen());
    }

    @Test
    public void closedMainScreenNoLongerFollowsThemeEdits() throws IOException {
        start(APPS);
        controller.pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("tinted_status_bar", false).commit();
        shadowOf(activity.getMainLooper()).idle();
        // After destroy, a theme preference change must not restart the activity or start any
        // other activity.
        assertNull(nextStarted());
    }

    @Test
    public void backClosesTheDrawerFirstForProUsers() throws IOException {
        setPref("proversion", true);
        start(APPS);
        activity.onBackPressed();
        // With pro set, the first back closes the open drawer and the second finishes.
        assertFalse(drawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backForFreeUsersFirstGoesToTheInterstitial() throws IOException {
        start(APPS);
        activity.onBackPressed();
        // For free users the first back leaves both the drawer and the activity open; the second
        // closes the drawer and the third finishes.
        assertTrue(drawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(drawerOpen());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redeemedUnlockOfferSetsProAndCongratulates() throws IOException {
        start(APPS);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("proversion", false));
        // The offer's reward_message becomes the text of the congratulation dialog.
        activity.onRedeemAutomaticOffer(new Offer(Collections.singletonMap("reward_message", "Pro unlocked")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("proversion", false));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Pro unlocked", dialog.getContentView().getText().toString());
    }
}

/*
 * Lists the installed non-system apps in a searchable, sortable list where the user selects apps
 * and locks them onto an ignore list. Setup wires the views, registers a package receiver and
 * starts LoadAppsTask. The task installs a fresh adapter, then reads installed packages in the
 * background and posts each entry to the UI thread. When it finishes, it applies the stored sort
 * order and hides the progress views. The sort choice is kept as a numeric code under sortby1 in
 * the activity's preferences, shared by the menu handler, menu preparation and the loader. Per-row
 * popups launch, view, uninstall, share or open settings for the package, and uninstall broadcasts
 * remove rows.
 */
package us.renmeto.materialtaskiller;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import us.renmeto.adapters.AppListAdapter;
import us.renmeto.listener.AppListListener;
import us.renmeto.model.Details;
import us.renmeto.theme.ThemeColors;

/**
 * The fragment is its own listener for swipe refresh, text changes, button clicks, row clicks and
 * the adapter's row-menu callback, so every UI event lands in this one instance.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class AppListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, AppListListener {
    /**
     * Read once when the class loads; the version branches below compare against it.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;
    /**
     * Comparator last picked from the options menu; the loader rebuilds its own from the stored
     * code after each load instead.
     */
    Comparator<Details> sortComparator;
    int savedScrollPosition;
    View rootView;
    LinearLayout headerProgress;
    /**
     * Most recent load: loadApps checks it so only one load runs at a time, and onDestroy cancels
     * it.
     */
    private AsyncTask<Details, Integer, Void> loadTask;
    private ListView listView;
    /**
     * Replaced by a new instance in LoadAppsTask.onPreExecute on every load, so a reload drops the
     * previous rows and their selections. It is null until the first load starts, hence the null
     * checks in the handlers.
     */
    AppListAdapter adapter;
    private ImageButton checkButton;
    private Button lockButton;
    private SearchView searchView;
    private AppCompatActivity activity;
    private String packageName;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Reset to false at the start of each background load, so system packages are always skipped.
     */
    private boolean includeSystemApps = false;
    /**
     * Registered on the activity in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver packageReceiver = new PackageReceiver();

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Picks the dark or light layout from the theme singleton.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ThemeColors.getInstance().darkTheme) {
            rootView = inflater.inflate(R.layout.fragment_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_layout_light, container, false);
        }
        // initViews needs the activity; when none is attached yet, onActivityCreated runs setup
        // instead.
        if (getActivity() != null) {
            initViews();
        }
        return rootView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        // Assigned first, so a later onActivityCreated sees it non-null and does not run setup a
        // second time.
        activity = (AppCompatActivity) getActivity();
        packageName = activity.getPackageName();
        setHasOptionsMenu(true);

        AdView mAdView = (AdView) rootView.findViewById(R.id.ad);
        // The banner ad is requested only when the proversion flag is false, which is also what
        // SettingsPrefs returns while its preferences are unset.
        final boolean proversion = SettingsPrefs.readBoolean("proversion", false);
        if (!proversion) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        headerProgress = (LinearLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        listView = (ListView) rootView.findViewById(R.id.appslist);
        // Hides row dividers by making the divider drawable fully transparent.
        listView.getDivider().setAlpha(0);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pauses the adapter only while the list is flinging; idle and touch scrolling
                // resume it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    adapter.setPaused(true);
                } else {
                    adapter.setPaused(false);
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.md_material_blue_800, R.color.md_green_700, R.color.md_orange_700, R.color.md_red_700);
        // Shows the spinner at once; LoadAppsTask.onPostExecute is what turns it off.
        refreshLayout.setRefreshing(true);
        lockButton = (Button) rootView.findViewById(R.id.bkp);
        lockButton.setTextColor(ThemeColors.getInstance().getAccentColor());
        checkButton = (ImageButton) rootView.findViewById(R.id.check1);
        // The tag drives the three-state cycle in onClick, starting at 0, the state whose next
        // press selects all.
        checkButton.setTag(0);
        lockButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        listView.setFastScrollEnabled(true);
        registerPackageReceiver();
        // On Honeycomb and later, execute() runs AsyncTasks one after another, so the thread pool
        // lets the load run alongside other tasks. Older releases only offer execute().
        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask = new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask = new LoadAppsTask().execute();
        }
    }

    @Override
    public final void onDestroy() {
        // A cancelled task skips onPostExecute, so no sorting or spinner update touches the
        // destroyed view.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        activity.unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row's selected flag and redraws; the lock button later acts on every
        // selected entry.
        Details app = (Details) parent.getItemAtPosition(position);
        if (app.isSelected()) {
            app.setSelected(false);
        } else {
            app.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Records the first visible row before the fragment leaves the screen.
        savedScrollPosition = listView.getFirstVisiblePosition();
        super.onPause();
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence query, int start,
                                    int before, int count) {

        // Text changes arriving before the first load has created an adapter are ignored.
        if (adapter != null) {
            adapter.getFilter().filter(query.toString());
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs setup only if onCreateView skipped it because no activity was attached then.
        if (activity == null) {
            initViews();
        }
    }

    @Override
    public final void onRefresh() {
        // Swipe gesture handler; loadApps ignores the request while a load is pending or running.
        loadApps();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadApps() {
        // If a load is already pending or running, no new task starts. The spinner a swipe already
        // showed stays up until that task's onPostExecute hides it.
        if (loadTask != null &&
                (loadTask.getStatus() == AsyncTask.Status.PENDING || loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        // Needed for menu-triggered reloads, where no swipe has shown the spinner.
        refreshLayout.setRefreshing(true);

        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask = new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask = new LoadAppsTask().execute();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (sdkInt < Build.VERSION_CODES.FROYO) {
            inflater.inflate(R.menu.home1, menu);
        } else {
            inflater.inflate(R.menu.home, menu);
        }
        // Both menu resources must contain action_search, since the search view is looked up
        // without a version check.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                // Submitting collapses the search box and filters with an empty query so the full
                // list returns; live filtering happens in onQueryTextChange.
                MenuItemCompat.collapseActionView(searchItem);
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
                // Returning false keeps the SearchView's default handling of the event.
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }
        });
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Maps the stored sort code to a menu item and checks it: 1 name, 2 size, 5 reverse name,
        // 6 reverse size. For any other code, such as the default 8, the code itself is passed to
        // findItem, and the null check skips the check mark when no item has that id.
        int sortBy = preferences.getInt("sortby1", 8);
        int id = sortBy;
        switch (sortBy) {
            case 1:
                id = R.id.sortbyname;
                break;
            case 2:
                id = R.id.sortbystatus;
                break;
            case 5:
                id = R.id.sortbynamed;
                break;
            case 6:
                id = R.id.sortbystatusd;
                break;
        }
        if (menu.findItem(id) != null) {
            menu.findItem(id).setChecked(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Each sort choice sorts the current adapter, checks the item and stores its code with
        // commit(), which writes synchronously. The codes 1, 5, 2 and 6 match the switch in
        // LoadAppsTask.onPostExecute, so the order survives a reload.
        switch (id) {
            case R.id.sortbyname:
                sortComparator = new NameComparator();
                sortApps(sortComparator);
                item.setChecked(true);
                preferences.edit().putInt("sortby1", 1).commit();
                break;
            case R.id.sortbynamed:
                sortComparator = new ReverseNameComparator();
                sortApps(sortComparator);
                item.setChecked(true);
                preferences.edit().putInt("sortby1", 5).commit();
                break;
            case R.id.sortbystatus:
                // These comparators order by getRating(), which the loader sets to the APK file
                // size in bytes.
                sortComparator = new SizeComparator();
                sortApps(sortComparator);
                item.setChecked(true);
                preferences.edit().putInt("sortby1", 2).commit();
                break;
            case R.id.sortbystatusd:
                sortComparator = new ReverseSizeComparator();
                sortApps(sortComparator);
                item.setChecked(true);
                preferences.edit().putInt("sortby1", 6).commit();
                break;
            case R.id.setting:
                startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case R.id.gopro:
                // Opens a store listing only when the proversion flag is false; otherwise it only
                // shows a toast.
                boolean proversion = SettingsPrefs.readBoolean("proversion", false);
                if (!proversion) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=us.renmeto.taskillerpro"));
                    // A market: URI has no handler on devices without a store app, and
                    // startActivity then throws ActivityNotFoundException.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "You already have pro version features", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate:
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens this app's own store page, using the package name read in initViews.
                i.setData(Uri.parse("market://details?id=" + packageName));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.quit:
                activity.finish();
                // Calling System.exit after finish ends the whole process, not just this activity.
                System.exit(0);
                break;
            case R.id.freeapp:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + packageName));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reload:
                loadApps();
                break;
            case R.id.more:
                Intent moreApps = new Intent(Intent.ACTION_VIEW);
                moreApps.setData(Uri.parse("market://search?q=pub:samplestudio"));
                try {
                    startActivity(moreApps);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Unhandled ids return false so the activity or other fragments can process them.
                return false;
        }
        return true;
    }

    private void sortApps(Comparator<Details> sortComparator) {
        // Does nothing while no adapter exists yet.
        if (adapter != null) {
            adapter.sortItems(sortComparator);
        }
    }

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry the package as a package: URI, so without this scheme none of
        // the three actions would match.
        intentFilter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    public final void onClick(View v) {
        // Locks every selected app: it sets each app's flag, adds it to the ignore list through
        // AppKiller, redraws, then broadcasts refresh_app. When nothing is selected it only shows
        // a toast.
        if (v == lockButton) {
            if (adapter != null) {
                int selectedCount = adapter.countSelected();
                if (selectedCount == 0) {
                    Toast.makeText(activity, "select app first!", Toast.LENGTH_SHORT).show();
                } else {
                    // Assumes getItems() holds at least getCount() entries in the same order.
                    int count = adapter.getCount();
                    List<Details> objects = adapter.getItems();
                    for (int i = 0; i < count; i++) {
                        Details app = objects.get(i);
                        if (app.isSelected()) {
                            app.setLocked(true);
                            AppKiller.addToIgnoreList(app, activity);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    activity.sendBroadcast(new Intent("refresh_app"));
                }
            }
        } else if (v == checkButton) {
            if (adapter != null) {
                // the tag cycles 0 -> 1 -> 2 -> 0 through the three selection states
                if (checkButton.getTag().equals(0)) {
                    checkButton.setTag(1);
                    // Unlike states 2 and 0, the state-1 icon is the same in both themes.
                    checkButton.setImageResource(R.drawable.btn_check_on_disable_holo_light);
                    adapter.selectAll();
                } else if (checkButton.getTag().equals(1)) {
                    checkButton.setTag(2);
                    if (ThemeColors.getInstance().darkTheme) {
                        checkButton.setImageResource(R.drawable.btn_check_on_holo_dark);
                    } else {
                        checkButton.setImageResource(R.drawable.btn_check_on_holo_light);
                    }
                    adapter.selectEvery();
                } else {
                    checkButton.setTag(0);
                    if (ThemeColors.getInstance().darkTheme) {
                        checkButton.setImageResource(R.drawable.btn_check_off_holo_dark);
                    } else {
                        checkButton.setImageResource(R.drawable.btn_check_off_holo_light);
                    }
                    adapter.deselectAll();
                }
            }
        }
    }

    @Override
    public final void showItemMenu(View view, final Details details) {
        PopupMenu popup = new PopupMenu(activity, view);
        //Adding menu items to PopupMenu
        Menu menu = popup.getMenu();
        menu.add(0, R.string.launch, 0, R.string.launch);
        menu.add(0, R.string.view, 1, R.string.view);
        menu.add(0, R.string.uninstall, 1, R.string.uninstall);
        menu.add(0, R.string.share, 2, R.string.share);
        menu.add(0, R.string.details, 3, R.string.details);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.string.launch:
                        PackageManager manager = activity.getPackageManager();
                        // When the package has no launcher activity, the package name is used as
                        // an intent action; if nothing handles that, the catch shows a toast.
                        Intent i = manager.getLaunchIntentForPackage(details.getLabel());
                        try {
                            if (i != null) {
                                startActivity(i);
                            } else {
                                startActivity(new Intent(details.getLabel()));
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Error launching app", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.string.view:
                        Intent ps = new Intent(Intent.ACTION_VIEW);
                        String url = "market://details?id=%s";
                        String link = String.format(url, details.getLabel());
                        ps.setData(Uri.parse(link));
                        try {
                            startActivity(ps);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.string.uninstall:
                        Uri mUri = Uri.parse("package:" + details.getLabel());
                        // ACTION_DELETE with a package: URI asks the system to uninstall that
                        // package.
                        Intent mIntent = new Intent(Intent.ACTION_DELETE, mUri);
                        startActivity(mIntent);
                        break;
                    case R.string.share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        String shareBody = String.format("Name : %s", details.getName()) + "\n" + String.format("Link : market://details?id=%s", details.getLabel());
                        share.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(share, "Taskiller via"));
                        break;
                    case R.string.details:
                        String pkg = details.getLabel();
                        final int apiLevel = Build.VERSION.SDK_INT;
                        final Intent intent = new Intent();
                        final String packageUri = "package:" + pkg;
                        // Gingerbread and later open the standard app-details screen. Older
                        // releases start the Settings InstalledAppDetails activity directly,
                        // passing the package under the extra key that release expects: pkg on
                        // Froyo, and the longer key before it.
                        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                            Uri uri = Uri.parse(packageUri);
                            Intent i2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivity(i2);
                        } else {
                            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
                                    : "com.android.settings.ApplicationPkgName");
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            intent.putExtra(appPkgName, pkg);
                            startActivity(intent);
                        }
                        break;
                }
                // Returns false for every item, handled or not.
                return false;
            }
        });
    }

    /**
     * Removes a row when its package is uninstalled; added and changed broadcasts also pass the
     * filter but leave the list alone.
     */
    private final class PackageReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();
            String pkgName = "";
            if (data != null) {
                // For package:com.example.app, the encoded scheme-specific part is
                // com.example.app. Without a data URI the name comes from a pkgname extra, and it
                // stays empty when there are no extras.
                pkgName = data.getEncodedSchemeSpecificPart();
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    pkgName = extras.getString("pkgname");
                }
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
                // Ignored until the first load has created an adapter.
                if (adapter != null) {
                    adapter.removeItemByName(pkgName);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // global Helper classes for sorting
    private final class SizeComparator implements Comparator<Details> {
        private SizeComparator() {
        }

        /**
         * Orders by rating, smallest first: a larger first rating sets result to -1 and the
         * negation returns 1. For example, ratings 2000 and 500 give 1, so 500 sorts earlier. A
         * null entry throws ClassCastException.
         */
        @Override
        public final int compare(Details app1, Details app2) {
            int result = 0;
            if (app1 == null || app2 == null) {
                throw new ClassCastException();
            }
            double p1 = app1.getRating();
            double p2 = app2.getRating();
            if (p1 > p2) {
                result = -1;
            } else if (p1 == p2) {
                result = 0;
            } else if (p1 < p2) {
                result = 1;
            }
            return -(result);
        }
    }

    private final class DateComparator implements Comparator<Details> {
        private DateComparator() {
        }

        /**
         * Newest first: a larger timestamp gives -1, so the more recently updated app sorts
         * earlier. The loader uses it for stored code 4.
         */
        @Override
        public final int compare(Details p1, Details p2) {
            int result = 0;

            if (p1.getTimestamp() > p2.getTimestamp()) {
                result = -1;
            } else if (p1.getTimestamp() == p2.getTimestamp()) {
                result = 0;
            } else if (p1.getTimestamp() < p2.getTimestamp()) {
                result = 1;
            }
            return (result);
        }
    }

    private final class ReverseDateComparator implements Comparator<Details> {
        private ReverseDateComparator() {
        }

        /**
         * The same comparison negated, so the oldest come first; the loader uses it for stored
         * code 3.
         */
        @Override
        public final int compare(Details p1, Details p2) {
            int result = 0;
            if (p1.getTimestamp() > p2.getTimestamp()) {
                result = -1;
            } else if (p1.getTimestamp() == p2.getTimestamp()) {
                result = 0;
            } else if (p1.getTimestamp() < p2.getTimestamp()) {
                result = 1;
            }
            return -(result);
        }
    }

    private final class NameComparator implements Comparator<Details> {
        private NameComparator() {
        }

        /**
         * Case-insensitive order by display name, so Zoo sorts after apple; the loader also falls
         * back to it for unknown codes.
         */
        @Override
        public final int compare(Details p1, Details p2) {
            return p1.getName().compareToIgnoreCase(p2.getName());
        }
    }

    private final class ReverseSizeComparator implements Comparator<Details> {
        private ReverseSizeComparator() {
        }

        /**
         * Returns the result without negation, so larger ratings, meaning bigger APKs, come first.
         */
        @Override
        public final int compare(Details app1, Details app2) {
            int result = 0;
            if (app1 == null || app2 == null) {
                throw new ClassCastException();
            }
            double p1 = app1.getRating();
            double p2 = app2.getRating();
            if (p1 > p2) {
                result = -1;
            } else if (p1 == p2) {
                result = 0;
            } else if (p1 < p2) {
                result = 1;
            }
            return result;
        }
    }

    private final class ReverseNameComparator implements Comparator<Details> {
        private ReverseNameComparator() {
        }

        /**
         * Negated case-insensitive name order, from Z to A.
         */
        @Override
        public final int compare(Details p1, Details p2) {
            return -(p1.getName().compareToIgnoreCase(p2.getName()));
        }
    }

    /**
     * Rebuilds the list. onPreExecute installs a new empty adapter on the UI thread, and
     * doInBackground posts one Details per package to the UI thread. onPostExecute then sorts by
     * the stored code and hides the progress views. As a raw AsyncTask, its params and result are
     * plain Objects.
     */
    final class LoadAppsTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            includeSystemApps = false;
            boolean system = includeSystemApps;
            Context context = activity.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            // Flags 0 returns basic package info, which covers every field read below.
            List<PackageInfo> packages = pm.getInstalledPackages(0);

            SharedPreferences sharedPreferences = activity.getSharedPreferences("ignore", Context.MODE_PRIVATE);
            // A single string of entries that each end with a comma; an app counts as locked when
            // its package name is one of them.
            String apps = sharedPreferences.getString("ignoreall", null);

            for (PackageInfo pi : packages) {
                ApplicationInfo ai = pi.applicationInfo;
                if (!system) {
                    // System packages are skipped; because the flag is reset above, this check
                    // runs for every package.
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        continue;
                    }
                }
                final Details prog = new Details();
                prog.setName(ai.loadLabel(pm).toString());
                // The label holds the package name; the popup actions and the ignore-list match
                // below rely on that.
                prog.setLabel(pi.packageName);
                prog.setSummary(pi.versionName);
                prog.setCount(pi.versionCode);
                prog.setPath(pi.applicationInfo.publicSourceDir);
                // lastUpdateTime is used only after Froyo; older releases fall back to the APK
                // file's modification time. Either way, the category becomes that date as
                // month-day-year in the default time zone.
                if (sdkInt > Build.VERSION_CODES.FROYO) {
                    prog.setTimestamp(pi.lastUpdateTime);
                    Date date = new Date(prog.getTimestamp());
                    SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yyyy");
                    String datetext = fmt.format(date);
                    prog.setCategory(datetext);
                } else {
                    prog.setTimestamp(new File(prog.getPath()).lastModified());
                    Date date = new Date(prog.getTimestamp());
                    SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yyyy");
                    String datetext = fmt.format(date);
                    prog.setCategory(datetext);
                }
                // Both fields come from the APK file length: rating as the raw byte count the size
                // sorts use, version as a human-readable size string.
                prog.setRating(new File(prog.getPath()).length());
                prog.setVersion(Formatter.formatFileSize(activity, new File(prog.getPath()).length()));
                prog.setLocked(false);
                if (apps != null) {
                    // Prepending a comma lets the first entry match too. With a stored a.b,c.d,
                    // the text ,a.b,c.d, contains ,c.d, so c.d is locked, while a package named b
                    // does not match because ,b, is absent.
                    if (("," + apps).contains("," + prog.getLabel() + ",")) {
                        prog.setLocked(true);
                    }
                }
                CharSequence description = pi.applicationInfo.loadDescription(pm);
                prog.setUrl(description != null ? description.toString() : "");
                Log.e("new", "app loaded " + prog.getName());
                prog.setSelected(false);
                // Adapter changes happen on the UI thread; the runnable reads the adapter field
                // when it runs, which holds the instance set in onPreExecute.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.addItem(prog);
                    }
                });
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // sort apps according to preference
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            // Codes: 1 name, 2 smallest first, 3 oldest first, 4 newest first, 5 reverse name, 6
            // largest first. Any other code, including the default 8, sorts by name.
            int sortBy = preferences.getInt("sortby1", 8);
            Comparator<Details> comparator;
            switch (sortBy) {
                case 1:
                    comparator = new NameComparator();
                    break;
                case 2:
                    comparator = new SizeComparator();
                    break;
                case 3:
                    comparator = new ReverseDateComparator();
                    break;
                case 4:
                    comparator = new DateComparator();
                    break;
                case 5:
                    comparator = new ReverseNameComparator();
                    break;
                case 6:
                    comparator = new ReverseSizeComparator();
                    break;
                default:
                    comparator = new NameComparator();
                    break;
            }
            adapter.sortItems(comparator);
            adapter.notifyDataSetChanged();

            // The spinner and header progress are cleared only here, so both stay visible until a
            // load completes.
            refreshLayout.setRefreshing(false);
            lockButton.setTextColor(ThemeColors.getInstance().getAccentColor());
            headerProgress.setVisibility(View.GONE);
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // Progress is never published, so this does nothing.
            return;
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before the background work, so the list shows an empty adapter
            // with the theme's row layout while entries stream in.
            int listItemLayout = ThemeColors.getInstance().darkTheme ? R.layout.card_list_item : R.layout.card_list_item_light;
            adapter = new AppListAdapter(activity, AppListFragment.this, listItemLayout);
            listView.setAdapter(adapter);
        }
    }
}

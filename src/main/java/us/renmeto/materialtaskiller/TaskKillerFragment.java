/*
 * Lists running app processes with their RAM use and lets the user select rows to kill, uninstall,
 * ignore, open, inspect or share, while a bar shows used versus total memory. Setup inflates a
 * theme-specific layout, wires the listeners and starts a background loader. The loader reads each
 * process's dirty memory and package label and posts each row to the adapter on the UI thread.
 * When it finishes it refreshes the memory bar, sorts by the saved order and removes the loading
 * footer. The per-row selection flag in the adapter is the shared state that the kill button,
 * uninstall button, three-state check-all button and screen-on receiver act on, and the broadcast
 * receivers registered during setup are unregistered in onDestroy.
 */
package us.renmeto.materialtaskiller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appbrain.d_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import us.renmeto.AppRater;
import us.renmeto.ProPromptHelper;
import us.renmeto.fragments.ActivityFragment;
import us.renmeto.listener.AppListListener;
import us.renmeto.imageloader.Utils;
import us.renmeto.model.Details;
import us.renmeto.theme.ThemeColors;
import us.renmeto.theme.ThemePreferences;

/**
 * The fragment is its own listener for swipe refresh, search text, button clicks, row clicks and
 * row popup menus, so each callback works out which view or row fired it.
 */
public final class TaskKillerFragment extends ActivityFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, AppListListener {

    private static final String logTag = null;
    /**
     * Loading indicator added to the end of the list while a loader runs. reloadProcesses replaces
     * it with a fresh view, and onPostExecute removes whichever view this field holds at that
     * moment.
     */
    private View footerView;
    private ListView listView;
    /**
     * Holds the rows with their selected and locked flags. The kill, uninstall, check-all and
     * screen-on paths read selection from here, and rows are added only from the loader, on the UI
     * thread.
     */
    ProcessAdapter adapter;
    private ImageButton uninstallButton;
    private ImageButton checkAllButton;
    private SearchView searchView;
    /**
     * A single receiver instance that registerReceivers registers under two filters. The one
     * unregisterReceiver call in onDestroy drops both registrations.
     */
    private BroadcastReceiver packageReceiver = new PackageChangeReceiver();
    /**
     * The current loader. reloadProcesses replaces it only when it is not running, and onDestroy
     * cancels it.
     */
    private ProcessLoaderTask loadTask;
    private BroadcastReceiver screenReceiver;
    private ActivityManager activityManager;
    /**
     * Set to true after any kill call, from the kill button or the screen-on receiver, and not
     * reset in this class. Once it is true, every later kill press with items selected refreshes
     * the memory display and the list.
     */
    private boolean hasKilled = false;
    private ProgressBar progressBar;
    private TextView availMemView;
    private TextView totalMemView;
    private Button killButton;
    private View rootView;
    private EditText searchBox;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }
    /**
     * Chooses the dark or light layout from the theme singleton. setupViews runs here when the
     * fragment is already attached, because it needs both rootView and the host activity.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        if (ThemeColors.getInstance().darkTheme) {
            rootView = inflater.inflate(R.layout.taskiller, container, false);
        } else {
            rootView = inflater.inflate(R.layout.taskiller_light, container, false);
        }
        if (getActivity() != null) {
            setupViews();
        }

        return rootView;
    }

    /**
     * Fallback for when setupViews did not run in onCreateView. The inherited activity field is
     * still null in that case, and setupViews is what assigns it.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            setupViews();
        }
    }

    /**
     * Setup the views
     */
    private void setupViews() {
        // Caches the host as an AppCompatActivity. The rest of the class reads this inherited
        // field, including the background loader through TaskKillerFragment.this.
        activity = (AppCompatActivity) getActivity();

        // Without this flag, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // are never called for this fragment.
        setHasOptionsMenu(true);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        // The bar is scaled 0 to 100, so the memory methods can pass the used-memory percentage to
        // setProgress directly.
        progressBar.setMax(100);
        // Clears the framework's private permanent-menu-key flag through reflection, so the device
        // is treated as having no hardware menu key. Any failure, such as the field being absent,
        // is swallowed and setup carries on.
        if (Utils.hasHoneycomb()) {
            try {
                ViewConfiguration config = ViewConfiguration.get(activity);
                Field permanentMenuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (permanentMenuKeyField != null) {
                    permanentMenuKeyField.setAccessible(true);
                    permanentMenuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
            }
        }
        // Kept for the kill calls made by the kill button and the screen-on receiver.
        activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        totalMemView = (TextView)rootView.findViewById(R.id.tot1);
        availMemView = (TextView)rootView.findViewById(R.id.avail1);

        Handler h = new Handler();

        // Posted with zero delay, so the ad loads on a later pass of the main message loop instead
        // of during view setup. No request is made when the "proversion" preference is true.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdView mAdView = (AdView) rootView.findViewById(R.id.ad);
                if(!ThemePreferences.getInstance(activity).getBoolean("proversion", false)){
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView.loadAd(adRequest);
                }
            }
        } , 0);
        // The tag holds the check-all state: 0 none, 1 all selected, 2 inverted. onClick cycles
        // through these values, and reloadProcesses resets the tag to 0.
        checkAllButton = (ImageButton)rootView.findViewById(R.id.check1);
        checkAllButton.setTag(0);
        checkAllButton.setOnClickListener(this);

        // Uses the theme's accent color. The package receiver reapplies it when an
        // accent_color_changed broadcast arrives.
        killButton = (Button)rootView.findViewById(R.id.bkp);
        killButton.setTextColor(ThemeColors.getInstance().getAccentColor());
        killButton.setText(R.string.kill);
        uninstallButton = (ImageButton)rootView.findViewById(R.id.delete);
        killButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);

        // Inline search field used only before Froyo. It stays hidden until the search menu item
        // toggles it, and its text drives the adapter filter through onTextChanged.
        searchBox = (EditText)rootView.findViewById(R.id.inputsearch);
        searchBox.addTextChangedListener(this);

        searchBox.setVisibility(View.GONE);

        listView = (ListView)rootView.findViewById(R.id.appslist);

        listView.setOnItemClickListener(this);

        // Setting the divider drawable fully transparent hides the lines between cards without
        // removing the divider.
        listView.getDivider().setAlpha(0);

        // Pauses the adapter during a fling and resumes it for any other scroll state, so rows are
        // not updated while the list moves fast.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    if (adapter != null) {
                        adapter.setPaused(true);
                    }
                } else {
                    if (adapter != null) {
                        adapter.setPaused(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A pull-down gesture calls onRefresh, which reloads the process list. onPostExecute stops
        // the spinner.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        swipeRefresh.setOnRefreshListener(this);

        listView.setFastScrollEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added as not selectable, so row clicks never reach onItemClick for it. It
        // stays visible until the first load finishes.
        footerView = layoutInflater.inflate(R.layout.footer_layout, listView, false);
        listView.addFooterView(footerView, null, false);

        // The row layout follows the same dark or light theme choice as the page layout.
        int layout = 0;
        if (ThemeColors.getInstance().darkTheme) {
            layout = R.layout.card_list_item;
        } else {
            layout = R.layout.card_list_item_light;
        }
        // Starts with an empty list. onPreExecute clears it again and the loader fills it one row
        // at a time.
        adapter = new ProcessAdapter(activity, this, layout);
        adapter.setItems(new ArrayList<Details>());
        listView.setAdapter(d_2.a().a(activity, adapter));

        loadTask = new ProcessLoaderTask();
        // On Honeycomb and later, AsyncTask.execute runs tasks one after another on a single
        // background thread. The thread-pool executor lets the loader run alongside other tasks.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            loadTask.execute();
        }

        // when screen on always kill background processes selected
        screenReceiver = new BroadcastReceiver() {
            @SuppressLint("NewApi")
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("[BroadcastReceiver]", "MyReceiver");
                // Screen-on arrives each time the display turns on. Rows that are still selected
                // are killed again at that moment, without any button press.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                    // The list holds only rows the loader added, and the loader never adds this
                    // app's own package. So this loop needs no self check, unlike the kill button.
                    if (adapter != null && adapter.getCount() > 0) {
                        List<Details> completeResultList = adapter.getItems();
                        for (Details pinfo : completeResultList) {
                            if (pinfo.isSelected()) {
                                // Before Froyo only restartPackage exists. From Froyo on,
                                // killBackgroundProcesses is used. Both take the package name,
                                // which is stored in the row's label.
                                if (!Utils.hasFroyo())
                                    activityManager.restartPackage(pinfo.getLabel());
                                else
                                    activityManager.killBackgroundProcesses(pinfo.getLabel());
                                hasKilled = true;
                            }
                        }
                    }
                    Log.i("[BroadcastReceiver]", "Screen ON");
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.i("[BroadcastReceiver]", "Screen OFF");
                }
            }
        };

        // Must run after activity is assigned, because both registrations go through the host
        // activity.
        registerReceivers();

        // Screen on and off broadcasts reach only receivers registered at runtime, so they are
        // registered here rather than in a manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        activity.registerReceiver(screenReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        // Both receivers were registered on the host activity in setupViews, so they are
        // unregistered from it here.
        activity.unregisterReceiver(packageReceiver);
        activity.unregisterReceiver(screenReceiver);
        // Cancelling stops the loader's loop at its next isCancelled check, and onPostExecute then
        // skips its UI work.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public final void onRefresh() {
        reloadProcesses();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    /**
     * Filters the adapter by the inline search text on each keystroke. The adapter check guards
     * against text changes before setup finishes.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> listView, View view, int position,long id) {
        // Toggles the tapped row's selection. The row comes from the ListView, which cannot return
        // the footer because the footer is not selectable.
        Details selectedPackage = (Details) listView.getItemAtPosition(position);
        if (selectedPackage.isSelected()) {
            selectedPackage.setSelected(false);
        } else {
            selectedPackage.setSelected(true);
        }
        // Redraws the rows so the tapped row's checked state changes on screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onResume() {
        // Refreshes RAM figures on every return to the screen. This relies on setupViews having
        // already set the views.
        updateMemoryBar();
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void reloadProcesses() {
        // Ignores the request while a load is in progress, so two loaders never add rows to the
        // adapter at the same time.
        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // An AsyncTask can run only once, so a finished or never-started task is replaced with a
        // new instance.
        if (loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask.getStatus() == AsyncTask.Status.PENDING) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Shows a new loading footer for this run. The field now points at it, so
            // onPostExecute removes this one.
            footerView = layoutInflater.inflate(R.layout.footer_layout, listView, false);
            listView.addFooterView(footerView, null, false);
            loadTask = new ProcessLoaderTask();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                loadTask.execute();
            }
            // The new load clears all rows, so the check-all button goes back to its unchecked
            // state 0 to match.
            checkAllButton.setTag(0);
            if (ThemeColors.getInstance().darkTheme) {
                checkAllButton.setImageResource(R.drawable.btn_check_off_holo_dark);
            } else {
                checkAllButton.setImageResource(R.drawable.btn_check_off_holo_light);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final void onClick(View v) {
        // Kill flow: show a toast if nothing is selected. Otherwise kill each selected package
        // other than this app, then either finish the activity or refresh the memory figures and
        // the list.
        if (v == killButton) {
            if (adapter != null ) {
                int selectedCount = adapter.countSelected();
                if (selectedCount == 0) {
                    Toast.makeText(activity,"select process to kill!", Toast.LENGTH_SHORT).show();
                } else {
                    List<Details> allItems = adapter.getItems();
                    for (Details pinfo : allItems) {
                        // Skips this app's own package, compared case-insensitively, so the task
                        // killer never kills itself.
                        if (!pinfo.getLabel().equalsIgnoreCase(activity.getPackageName()) && pinfo.isSelected()) {
                            if(!Utils.hasFroyo())
                                activityManager.restartPackage(pinfo.getLabel());
                            else
                                activityManager.killBackgroundProcesses(pinfo.getLabel());
                            hasKilled = true;
                        }
                    }
                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
                    // The "exit_kill" preference, off by default, closes the screen right after
                    // killing instead of reloading.
                    boolean exitAfterKill = preference.getBoolean("exit_kill", false);
                    if(exitAfterKill)
                        activity.finish();
                    else {
                        // Only refreshes when at least one kill call has been made since the
                        // fragment was created.
                        if (hasKilled) {
                            showMemoryInfo();
                            reloadProcesses();
                            // The host must be a Taskiller activity, or this cast throws
                            // ClassCastException.
                            Taskiller main = (Taskiller) activity;
                            main.showInterstitialAd();
                        }
                    }
                }
            }
        } else if (v == uninstallButton) {
            // Uninstall flow: with at least one selected row, asks for confirmation and then
            // starts one system uninstall request per selected package.
            int selectedCount;
            if (adapter != null ) {
                selectedCount = adapter.countSelected();
            } else {
                selectedCount = 0;
            }
            if (selectedCount == 0) {
                Toast.makeText(activity, "select app first!", Toast.LENGTH_SHORT).show();
            } else {

                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                        .title("Uninstall Apps")
                        .content("Are You sure u want to Uninstall selected Apps?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Walks the adapter by index and sends an ACTION_DELETE intent for
                                // each selected row. Each intent opens its own system uninstall
                                // prompt.
                                int c = adapter.getCount();
                                for(int i=0;i<c;i++)
                                {
                                    if(adapter.getItemAt(i).isSelected())
                                    {
                                        Intent intent = new Intent(Intent.ACTION_DELETE);
                                        intent.setData(Uri.parse("package:" + adapter.getItemAt(i).getLabel()));
                                        startActivity(intent);

                                    }
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        })
                        .build();
                // Tapping outside the dialog or pressing back dismisses it without uninstalling
                // anything.
                dialog.setCancelable(true);
                dialog.show();



            }
        } else if (v == checkAllButton) {


            if (adapter != null) {
                // Three-state cycle on the tag: 0 to 1 selects all, 1 to 2 inverts the selection,
                // and any other value returns to 0 and deselects all. Starting from none selected,
                // the second tap's inversion therefore clears every row.
                if (checkAllButton.getTag().equals(0)) {
                    checkAllButton.setTag(1);
                    checkAllButton.setImageResource(R.drawable.btn_check_on_disable_holo_light);

                    adapter.selectAll();
                } else if (checkAllButton.getTag().equals(1)) {
                    checkAllButton.setTag(2);
                    if (ThemeColors.getInstance().darkTheme) {
                        checkAllButton.setImageResource(R.drawable.btn_check_on_holo_dark);
                    } else {
                        checkAllButton.setImageResource(R.drawable.btn_check_on_holo_light);
                    }
                    adapter.invertSelection();
                } else {
                    checkAllButton.setTag(0);
                    if (ThemeColors.getInstance().darkTheme) {
                        checkAllButton.setImageResource(R.drawable.btn_check_off_holo_dark);
                    } else {
                        checkAllButton.setImageResource(R.drawable.btn_check_off_holo_light);
                    }
                    adapter.deselectAll();
                }
            }
        }
    }

    /**
     * Background loader. onPreExecute clears the rows. doInBackground builds one Details per
     * process and posts each to the UI thread. onPostExecute sorts the list and restores the UI
     * once loading is done.
     */
    private final class ProcessLoaderTask extends AsyncTask<Object, Details , Object> {

        /**
         * Runs on the worker thread and touches views only through runOnUiThread. A process is
         * skipped when its package cannot be resolved, when it is this app, or when it is ignored
         * and hiding is on.
         */
        private Void loadInBackground() {
            AppCompatActivity activity = TaskKillerFragment.this.activity;
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Comma-terminated ignore list from the "ignore" preferences file. It is null when
            // nothing has been stored yet.
            String ignoreData = activity.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", null);
            PackageManager packageManager = activity.getPackageManager();
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
            // Lollipop MR1 and later use the AndroidProcesses library to list running app
            // processes. Earlier releases use ActivityManager directly.
            if(Utils.hasLollipopMR1())
            {
                List<AndroidAppProcess> allProcesses = AndroidProcesses.getRunningAppProcesses();
                // The "ignore" preference defaults to true, which means ignored apps are hidden.
                boolean hideIgnored = preference.getBoolean("ignore", true);
                for (AndroidAppProcess appProcess : allProcesses) {
                    // Checked once per process, so a cancelled load stops before building the next
                    // row.
                    if (isCancelled()) {
                        break;
                    }
                    final Details details = new Details();
                    try {
                        // One pid is passed, so the loop body runs once. Rating is shared plus
                        // private dirty memory in kB, and version is the same amount formatted as
                        // bytes.
                        for(Debug.MemoryInfo memoryInfo : activityManager.getProcessMemoryInfo(new int[]{appProcess.pid}))
                        {
                            // Worked example: 2048 kB shared dirty plus 10240 kB private dirty
                            // gives a rating of 12288. Multiplied by 1024 that is 12582912 bytes,
                            // which formatFileSize renders as about 12 MB.
                            double mem = memoryInfo.getTotalSharedDirty() + memoryInfo.getTotalPrivateDirty();
                            details.setRating(mem);
                            details.setVersion(Formatter.formatFileSize(activity, (long) (details.getRating() * 1024)));
                        }
                        // Looks the package up by the process's package name. If the lookup fails,
                        // the catch below skips the process.
                        PackageInfo packageInfo = (activity.getPackageManager().
                                getPackageInfo(appProcess.getPackageName(), PackageManager.GET_META_DATA));
                        String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        details.setName(name);
                        // Excludes this app, so it can never be listed, selected or killed from
                        // here.
                        if (packageInfo.packageName != null && !packageInfo.packageName.
                                equalsIgnoreCase(activity.getPackageName())) {

                            details.setLabel(packageInfo.packageName);
                            details.setLocked(false);
                            // The ignore list is one string of entries that each end with a
                            // comma. With the "ignore" preference on (default true), ignored apps
                            // are left out of the list entirely.
                            if ((ignoreData != null) && ("," + ignoreData).contains("," + details.getLabel() + ",")) {
                                details.setLocked(true);
                            }
                            // Continuing inside the try skips the runOnUiThread post, so a hidden
                            // ignored app never reaches the adapter.
                            if (hideIgnored && details.isLocked()) {
                                continue;
                            }
                            // The adapter is changed only on the UI thread. details is final, so
                            // each posted runnable adds its own row.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (adapter != null)
                                        adapter.addItem(details);
                                }
                            });

                        }


                    } catch (PackageManager.NameNotFoundException e) {
                        // A process whose name has no matching installed package is logged and
                        // left out, and the loop moves on.
                        e.printStackTrace();
                    } catch (OutOfMemoryError ea) {
                    }
                }
            }
            else
            {
                // Pre-MR1 path. The process name is used as the package name when looking up the
                // label below.
                List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                boolean hideIgnored = preference.getBoolean("ignore", true);
                for (ActivityManager.RunningAppProcessInfo runningAppInfo : procList) {
                    if (isCancelled()) {
                        break;
                    }
                    final Details details = new Details();
                    try {

                        for(Debug.MemoryInfo memoryInfo : activityManager.getProcessMemoryInfo(new int[] { runningAppInfo.pid }))
                        {
                            double mem = memoryInfo.getTotalSharedDirty() + memoryInfo.getTotalPrivateDirty();
                            details.setRating(mem);
                            details.setVersion(Formatter.formatFileSize(activity, (long) (details.getRating() * 1024)));
                        }
                        // A process name with a suffix such as ":remote" is not a package name, so
                        // the lookup throws and the process is skipped.
                        PackageInfo packageInfo = packageManager.getPackageInfo(runningAppInfo.processName, PackageManager.GET_META_DATA);
                        String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        details.setName(name);
                        if (packageInfo.packageName != null && !packageInfo.packageName.
                                equalsIgnoreCase(activity.getPackageName())) {

                            details.setLabel(packageInfo.packageName);
                            details.setLocked(false);
                            // In this branch the lock test is a plain substring search on the raw
                            // stored string, without the leading-comma wrapping used in the other
                            // branch.
                            if ((ignoreData != null) && ignoreData.contains(details.getLabel())) {
                                details.setLocked(true);
                            }
                            if (hideIgnored && details.isLocked()) {
                                continue;
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (adapter != null)
                                        adapter.addItem(details);
                                }
                            });

                        }


                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError ea) {
                    }
                }
            }

            // Every row has already been posted. The Void result only signals that loading is
            // complete.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The work sits in a separate method so that the local activity, preference and ignore
            // values are read once per run.
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread after the row runnables posted earlier in the same message
            // queue, so every row is already in the adapter when it is sorted here.
            if (!isCancelled()) {
                updateMemoryBar();
                // Re-sorts with the order saved in the activity preferences, because rows arrive
                // in process order.
                applySortOrder();
                // Removes the footer that reloadProcesses or setupViews added for this run.
                listView.removeFooterView(footerView);
                AppRater.showRateDialog(activity);
                ProPromptHelper.showProPrompt(activity, "us.renmeto.taskillerpro");
                // Ends the pull-to-refresh spinner, whether the load came from a swipe, the menu
                // or a broadcast.
                swipeRefresh.setRefreshing(false);
            }
        }

        @Override
        protected void onPreExecute() {
            // Clears the old rows before the worker thread starts, so a reload never shows
            // duplicate rows.
            if (adapter != null)
                adapter.clearItems();
        }
    }

    /**
     * Sort code 1: A to Z by display name, ignoring case.
     */
    private final class NameAscComparator implements Comparator<Details> {

        @Override
        public final int compare(Details pro1, Details pro2) {
            return pro1.getName().compareToIgnoreCase(pro2.getName());
        }
    }

    /**
     * Sort code 2: the name comparison with its sign flipped, giving Z to A.
     */
    private final class NameDescComparator implements Comparator<Details> {

        @Override
        public final int compare(Details pro1, Details pro2) {
            return -pro1.getName().compareToIgnoreCase(pro2.getName());
        }
    }

    /**
     * Sort code 3: low to high memory. With ratings 500 and 300, order becomes -1 and the method
     * returns 1, so 500 sorts after 300.
     */
    private final class MemoryAscComparator implements Comparator<Details> {

        @Override
        public final int compare(Details pro1, Details pro2) {
            int order = 0;
            // A null row makes the sort fail with ClassCastException instead of comparing.
            if ((pro1 == null) || (pro2 == null))
                throw new ClassCastException();
            else {
                double first = pro1.getRating();
                double second = pro2.getRating();
                // If either rating is NaN, none of the three tests is true and order stays 0.
                if (first > second) {
                    order = -1;
                } else if (first == second) {
                    order = 0;
                } else if (first < second) {
                    order = 1;
                }

                return -order;
            }
        }
    }

    /**
     * Sort code 4: high to low memory. It returns order without negation, so with ratings 500 and
     * 300 it returns -1 and 500 comes first.
     */
    private final class MemoryDescComparator implements Comparator<Details> {

        @Override
        public final int compare(Details pro1, Details pro2) {
            int order = 0;
            if ((pro1 == null) || (pro2 == null))
                throw new ClassCastException();
            else {
                double first = pro1.getRating();
                double second = pro2.getRating();
                if (first > second) {
                    order = -1;
                } else if (first == second) {
                    order = 0;
                } else if (first < second) {
                    order = 1;
                }

                return order;
            }
        }
    }

    /**
     * Maps the saved "sortby" code to a comparator: 1 name A to Z, 2 name Z to A, 3 memory
     * ascending, 4 memory descending. Code 1 is the default when no code is saved.
     */
    private Comparator<Details> createComparator() {
        Comparator<Details> aSortAlgo = null;
        // getPreferences is private to the host activity, so the sort choice is stored per
        // activity class. onOptionsItemSelected writes it.
        int pIndex = activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby",
                1);
        switch (pIndex) {

            case 1: {
                aSortAlgo = new NameAscComparator();
                break;
            }
            case 2: {
                aSortAlgo = new NameDescComparator();
                break;
            }
            case 3: {
                aSortAlgo = new MemoryAscComparator();
                break;
            }
            case 4: {
                aSortAlgo = new MemoryDescComparator();
                break;
            }
            // Any unexpected stored code falls back to name A to Z.
            default:
                aSortAlgo = new NameAscComparator();

        }
        return aSortAlgo;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the search item already in the menu. If the item is absent, no query listener is
        // attached.
        final MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String query) {
                    // Submitting closes the search view and clears the filter, so every row shows
                    // again.
                    MenuItemCompat.collapseActionView(item);
                    if (adapter != null) {
                        adapter.getFilter().filter("");
                    }
                    // Returning false lets the SearchView run its default handling as well.
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String newText) {
                    if (adapter != null) {
                        adapter.getFilter().filter(newText);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Ticks the menu entry for the saved sort code, using the same code mapping and default as
        // createComparator.
        int id = R.id.sortbyname;
        int pIndex = activity.getPreferences(Context.MODE_PRIVATE).getInt("sortby",
                1);
        switch (pIndex) {
            case 1: {
                id = R.id.sortbyname;
                break;
            }
            case 2: {
                id = R.id.sortbynamed;
                break;
            }
            case 3: {
                id = R.id.sortbystatus;
                break;
            }
            case 4: {
                id = R.id.sortbystatusd;
                break;
            }
            default:
                id = R.id.sortbyname;


        }
        // The menu may not contain the sort entries, so the lookup is checked before setChecked.
        if (menu.findItem(id) != null) {
            menu.findItem(id).setChecked(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids set this to false so the host activity can handle them.
        boolean handled = true;
        SharedPreferences sPref = activity.getPreferences(Context.MODE_PRIVATE);

        switch (item.getItemId()) {
            case R.id.action_search:
                // Before Froyo the action-view SearchView is not used, so the menu item toggles
                // the inline search box. On later releases this case does nothing here.
                if (!Utils.hasFroyo()) {
                    if (searchBox.getVisibility() != View.VISIBLE) {
                        searchBox.setVisibility(View.VISIBLE);
                    } else {
                        searchBox.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.sortbyname:
                sortAdapter(new NameAscComparator());
                item.setChecked(true);
                // commit writes the code to disk before returning, so onPrepareOptionsMenu and
                // later loads see the new order.
                sPref.edit().putInt("sortby", 1).commit();
                break;

            case R.id.sortbynamed: {
                sortAdapter(new NameDescComparator());
                item.setChecked(true);
                sPref.edit().putInt("sortby", 2).commit();
                break;
            }

            case R.id.sortbystatus: {
                sortAdapter(new MemoryAscComparator());
                item.setChecked(true);
                sPref.edit().putInt("sortby", 3).commit();
                break;
            }

            case R.id.sortbystatusd: {
                sortAdapter(new MemoryDescComparator());
                item.setChecked(true);
                sPref.edit().putInt("sortby", 4).commit();
                break;
            }

            case R.id.setting:
                startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case R.id.gopro:
                // The pro store link is this app's package name with "pro" appended, for example
                // "x.y" becomes "x.ypro". It is offered only when "proversion" is false.
                boolean isPaid = SettingsPrefs.readBoolean("proversion",false);

                if(!isPaid){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + activity.getPackageName() + "pro"));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity,"You Already have all pro features unlocked",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rate:
                Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                try {
                    startActivity(rate);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.quit:
                activity.finish();
                // Ends the whole process right after finishing, so no background work or receivers
                // stay alive.
                System.exit(0);
                break;
            case R.id.freeapp:
                Intent more = new Intent(Intent.ACTION_VIEW);
                more.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                try {
                    startActivity(more);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reload:
                // Reloading ends in onPostExecute, which applies the saved sort order through
                // applySortOrder.
                createComparator();
                reloadProcesses();
                break;


            case R.id.more:
                Intent moreApps = new Intent(Intent.ACTION_VIEW);
                moreApps.setData(Uri.parse("market://search?q=Androidrockers"));
                try {
                    startActivity(moreApps);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Sorts the current rows immediately. Callers save the matching sort code themselves.
     */
    private void sortAdapter(Comparator<Details> sortAlgo) {
        if (adapter != null) {
            adapter.sortItems(sortAlgo);
        }
    }

    /**
     * Public so the loader can re-sort once loading is done. It uses the saved code rather than a
     * comparator passed in.
     */
    public final void applySortOrder() {
        if (adapter != null) {
            Comparator<Details> sortAlgo = createComparator();
            adapter.sortItems(sortAlgo);
        }
    }

    /**
     * Handles broadcasts from two filters: removes the row for an uninstalled package, reloads on
     * "refresh" or "refresh_app", and recolors the kill button and bar on "accent_color_changed".
     */
    private final class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            // For "package:com.example.app" the scheme-specific part is "com.example.app". A
            // missing data URI gives an empty name.
            String packageName = uri != null ? uri.getEncodedSchemeSpecificPart() : "";
            if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
                if (adapter != null) {
                    // The package name is matched against the rows, and the view is then redrawn.
                    adapter.removeItemByName(packageName);
                    adapter.notifyDataSetChanged();
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
                // newly installed packages need no update here
            } else if ("refresh".equalsIgnoreCase(action) || "refresh_app".equalsIgnoreCase(action)) {
                // Takes the same path as a swipe refresh and is ignored while a load is already
                // running.
                reloadProcesses();
            } else if ("accent_color_changed".equalsIgnoreCase(action)) {
                if (killButton != null) {
                    killButton.setTextColor(ThemeColors.getInstance().getAccentColor());
                }

                if (progressBar != null) {
                    // Tints the bar's progress drawable with the new accent color, as
                    // updateMemoryBar does on each refresh.
                    progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ThemeColors.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                }
            }
        }
    }


    /**
     * Uses two filters because one with a data scheme matches only intents that carry matching
     * data. The custom refresh and theme actions carry none, so they need a filter without a
     * scheme.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package added, removed and changed broadcasts carry a "package:" URI, so this scheme is
        // required for them to match.
        filter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, filter);
        filter = new IntentFilter("refresh");
        filter.addAction("refresh_app");
        filter.addAction("theme_color_changed");
        filter.addAction("accent_color_changed");
        activity.registerReceiver(packageReceiver, filter);
    }
    /**
     * Same figures as updateMemoryBar, plus a toast showing the current available memory after a
     * kill.
     */
    @SuppressLint("NewApi")
    private void showMemoryInfo() {
        FileReader fileReader;
        long availableBytes = 0;
        long totalBytes = 0L;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memoryInfo);
        availableBytes = memoryInfo.availMem;
        // ActivityManager.MemoryInfo.totalMem exists from Jelly Bean on. Older releases read total
        // RAM from the first line of /proc/meminfo.
        if(Utils.hasJellyBean()){
            totalBytes = memoryInfo.totalMem;

        } else {
            try {
                fileReader = new FileReader("/proc/meminfo");

                BufferedReader reader = new BufferedReader(
                        fileReader, 8192);

                String str = reader.readLine();
                // Worked example: a first line of "MemTotal:  1024000 kB" splits on whitespace
                // into ["MemTotal:", "1024000", "kB"], and fields[1] is the total in kB.
                String[] fields = str.split("\\s+");
                for (String num : fields) {
                    Log.i(str, num + "\t");
                }
                // Converts the kB value to bytes, so 1024000 kB becomes 1048576000 bytes.
                totalBytes = Integer.parseInt(fields[1]) * 1024;
                reader.close();

            } catch (IOException e) {
            }
        }

        totalMemView.setText(Formatter.formatFileSize(activity, totalBytes));
        availMemView.setText(Formatter.formatFileSize(activity, availableBytes));
        // Used share of total memory as a percentage. With a 2000 MB total and 500 MB available,
        // this is 1500 * 100 / 2000 = 75.
        long usedPercent = ((totalBytes-availableBytes)*100/totalBytes);
        Log.e("new", "progress "+usedPercent);
        // The toast shows the available memory now, not how much the kill released.
        Toast.makeText(activity,"Ram freed:"+Formatter.formatFileSize(activity, availableBytes), Toast.LENGTH_SHORT).show();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgress((int)usedPercent);
    }

    /**
     * Long-press menu for one row. The item ids are string resource ids, so the click switch below
     * uses the same R.string constants. The ignore entry shown depends on whether the row is
     * locked.
     */
    @Override
    public final void showItemMenu(final View v, final Details details) {
        if (adapter != null) {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            Menu menu = popupMenu.getMenu();
            menu.add(0, R.string.launch, 0, R.string.launch);
            menu.add(0, R.string.view,1, R.string.view);
            menu.add(0, R.string.uninstall, 1, R.string.uninstall);
            menu.add(0, R.string.share, 2, R.string.share);
            menu.add(0, R.string.details, 3, R.string.details);
            // A locked row gets the entry that removes it from the ignore list. An unlocked row
            // gets the entry that adds it.
            if(details.isLocked())
            {
                menu.add(0, R.string.ignorer,3,R.string.ignorer);
            }
            else
            {
                menu.add(0, R.string.ignorec,3,R.string.ignorec);
            }

            // The listener is set after show(). It is attached before the user can tap anything,
            // so no click is missed.
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.string.launch:
                            PackageManager manager = activity.getPackageManager();
                            // Uses the package's launcher intent. If there is none, it tries an
                            // intent whose action is the package name, and shows a toast if
                            // nothing handles it.
                            Intent i = manager.getLaunchIntentForPackage(details.getLabel());
                            try {
                                if(i!=null) {
                                    startActivity(i);
                                }

                                else {
                                    i = new Intent(details.getLabel());
                                    startActivity(i);
                                }
                            }
                            catch (ActivityNotFoundException e) {
                                Toast.makeText(activity,"Error launching app",Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.string.view:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the package's store listing. A toast reports when no app can
                            // handle market URIs.
                            intent.setData(Uri.parse(String.format(
                                    "market://details?id=%s", details.getLabel())));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, "No app store found", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.string.details: {
                            String pkg = details.getLabel();
                            int apiLevel = Build.VERSION.SDK_INT;
                            Intent settingsIntent = new Intent();
                            // Gingerbread and later have the standard app-details settings action,
                            // which takes a package: URI.
                            if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                                TaskKillerFragment.this.startActivity(new Intent(
                                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.parse("package:" + pkg)));
                            } else {
                                // older releases open the installed app details screen directly
                                final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
                                        : "com.android.settings.ApplicationPkgName");
                                settingsIntent.setAction(Intent.ACTION_VIEW);
                                settingsIntent.setClassName("com.android.settings",
                                        "com.android.settings.InstalledAppDetails");
                                settingsIntent.putExtra(appPkgName, pkg);
                                TaskKillerFragment.this.startActivity(settingsIntent);
                            }
                            break;
                        }
                        case R.string.share:

                            // Shares plain text: the app's display name and a market link built
                            // from its package name.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent
                                    .putExtra(
                                            Intent.EXTRA_TEXT,
                                            String.format("Name : %s", details.getName())
                                                    + "\n"
                                                    + String.format("Link : market://details?id=%s",
                                                    details.getLabel()));
                            startActivity(Intent.createChooser(shareIntent,"Share via"));
                            break;
                        // Starts the system uninstall prompt for this one package, with no
                        // confirmation dialog.
                        case R.string.uninstall:
                            Intent intent2 = new Intent(Intent.ACTION_DELETE);
                            intent2.setData(Uri.parse("package:" + details.getLabel()));
                            startActivity(intent2);
                            break;
                        case R.string.ignorec:
                            // The row is marked locked before it is saved, and is removed from the
                            // list only when the "ignore" hide preference, true by default, is on.
                            details.setLocked(true);
                            AppKiller.addToIgnoreList(details,activity);
                            if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ignore",true))
                            {
                                adapter.removeItem(details);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case R.string.ignorer: {
                            details.setLocked(false);
                            String ignored = activity.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", null);
                            // Worked example: stored "a.b,c.d," with label "c.d" becomes
                            // ",a.b,c.d,", then ",a.b,", then "a.b,". Pattern.quote keeps the dots
                            // literal. If nothing is stored, only the flag changes.
                            if (ignored != null) {
                                // Stored entries end with a comma, so the whole entry is
                                // removed. The row stays in the list, now unlocked.
                                String updated = ("," + ignored).replaceAll(
                                        "(?<=,)" + Pattern.quote(details.getLabel()) + ",", "").substring(1);
                                System.out.println(updated);
                                SharedPreferences.Editor editor = activity.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
                                editor.putString("ignoreall", updated);
                                editor.commit();
                            }
                            // The row is already in the list, so a redraw is enough to show it
                            // unlocked.
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        default:
                            Log.e(logTag, "Unknown menu item pressed");
                    }
                    // Returning false for every item, including those handled above, tells the
                    // popup the click was not consumed.
                    return false;
                }
            });
        }
    }
    /**
     * Refreshes the total and available labels and the used-percentage bar with the same
     * arithmetic as showMemoryInfo. It is called on resume and after each load.
     */
    @SuppressLint("NewApi")
    private void updateMemoryBar() {
        FileReader fileReader;
        long availableBytes = 0;
        long totalBytes = 0L;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memoryInfo);
        availableBytes = memoryInfo.availMem;
        if(Utils.hasJellyBean())
        {
            totalBytes = memoryInfo.totalMem;

        }
        else
        {
            try {
                fileReader = new FileReader("/proc/meminfo");

                BufferedReader reader = new BufferedReader(
                        fileReader, 8192);

                String str = reader.readLine();
                String[] fields = str.split("\\s+");
                for (String num : fields) {
                    Log.i(str, num + "\t");
                }
                totalBytes = Integer.parseInt(fields[1]) * 1024;
                reader.close();
            } catch (IOException e) {
            }
        }
        totalMemView.setText(Formatter.formatFileSize(activity, totalBytes));
        availMemView.setText(Formatter.formatFileSize(activity, availableBytes));
        long usedPercent = ((totalBytes-availableBytes)*100/totalBytes);
        Log.e("new", "progress "+usedPercent);
        // Reapplies the accent tint on each refresh, so the bar matches the current theme color
        // even without a color-change broadcast.
        progressBar.getProgressDrawable().setColorFilter
                (new PorterDuffColorFilter(ThemeColors.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgress((int)usedPercent);
    }

}

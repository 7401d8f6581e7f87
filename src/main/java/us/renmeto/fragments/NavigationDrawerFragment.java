/*
 * Fills the navigation drawer's list and drives the DrawerLayout owned by the host activity.
 * onAttach takes the host as NavigationDrawerCallbacks. onCreateView inflates a dark or light
 * list, and setupListView then setupDrawer bind an adapter with the subclass's titles, icons and
 * selected row and register this fragment as drawer listener. A row click checks the row, closes
 * the drawer, tells the host and marks the row in the adapter. Saved state keeps the checked
 * position, and a shared preference records the first time the drawer is opened, after which it no
 * longer opens by itself.
 */
package us.renmeto.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import us.renmeto.ResourceIds;
import us.renmeto.ResourceIds.DrawableIds;
import us.renmeto.adapters.DrawerItemAdapter;
import us.renmeto.theme.ThemeColors;

/**
 * Drawer list whose titles, icons and selected row come from subclasses. The host must implement
 * NavigationDrawerCallbacks, or onAttach throws.
 */
public abstract class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {
    /**
     * Public so the host can rebind it after an accent change. setupListView creates it empty and
     * setupDrawer fills it.
     */
    public DrawerItemAdapter adapter;
    /**
     * Set by setupListView; onActivityCreated treats null as "setup has not run yet".
     */
    protected Activity activity;
    private ListView listView;
    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    /**
     * Row checked in the ListView. Only clicks and restored state change it, and
     * onSaveInstanceState saves it.
     */
    private int selectedPosition = 0;
    /**
     * True when restoring, which stops setupDrawer from opening the drawer on its own again.
     */
    private boolean fromSavedState;
    /**
     * Mirrors the navigation_drawer_learned preference; once it is true the drawer is not opened
     * automatically.
     */
    private boolean drawerLearned;

    public interface NavigationDrawerCallbacks {
        DrawerLayout getDrawerLayout();

        void onNavigationItemSelected(int position);
    }

    protected abstract String[] getItemTitles();

    protected abstract int[] getItemIcons();

    protected abstract int getSelectedItemPosition();

    public abstract void refreshTheme();

    protected abstract void onListViewCreated(ListView listView);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            this.selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            this.fromSavedState = true;
        }
    }

    /**
     * Fallback path: if onCreateView had no activity, the list is set up here. Otherwise activity
     * is already set and this is skipped.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.activity == null) {
            setupListView();
        }
        setHasOptionsMenu(true);
    }

    /**
     * Picks the list layout by the current dark flag; the cast requires each layout's root to be a
     * ListView.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (ThemeColors.getInstance().darkTheme) {
            this.listView = (ListView) layoutInflater.inflate(ResourceIds.LayoutIds.drawerListDark, viewGroup, false);
        } else {
            this.listView = (ListView) layoutInflater.inflate(ResourceIds.LayoutIds.drawerListLight, viewGroup, false);
        }
        // setupListView needs the host, so it runs here only when the fragment is attached.
        if (getActivity() != null) {
            setupListView();
        }
        // Click order: check the row, close the drawer, notify the host, then mark the row in the
        // adapter. By the time the host is called, selectedPosition already holds the new row.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NavigationDrawerFragment.this.selectedPosition = position;
                if (NavigationDrawerFragment.this.listView != null) {
                    NavigationDrawerFragment.this.listView.setItemChecked(position, true);
                }
                if (NavigationDrawerFragment.this.drawerLayout != null) {
                    NavigationDrawerFragment.this.drawerLayout.closeDrawer(GravityCompat.START);
                }
                if (NavigationDrawerFragment.this.callbacks != null) {
                    NavigationDrawerFragment.this.callbacks.onNavigationItemSelected(position);
                }
                NavigationDrawerFragment.this.selectItem(position);
            }
        });
        return this.listView;
    }

    /**
     * setupDrawer reads callbacks and adapter, so onAttach and setupListView must have run before
     * this point.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupDrawer();
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupListView() {
        this.activity = getActivity();
        // Starts with empty arrays; setupDrawer fills it from getItemTitles and getItemIcons.
        this.adapter = new DrawerItemAdapter(this.activity, new String[0], new int[0]);
        // Subclasses get the list before it has an adapter, so they can adjust it first, for
        // example by adding header views.
        onListViewCreated(this.listView);
        this.listView.setAdapter(this.adapter);
        // Checks the row from selectedPosition, which is 0 unless saved state gave another value.
        this.listView.setItemChecked(this.selectedPosition, true);
        setupDrawer();
    }

    public final boolean isDrawerOpen() {
        return this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Gets the drawer layout from the host each time. The adapter's highlighted row comes from
     * getSelectedItemPosition, not from selectedPosition.
     */
    private void setupDrawer() {
        this.drawerLayout = this.callbacks.getDrawerLayout();
        this.adapter.setData(getItemTitles(), getItemIcons());
        this.adapter.setSelectedPosition(getSelectedItemPosition());
        this.adapter.notifyDataSetChanged();
        this.drawerLayout.setDrawerShadow(DrawableIds.drawerShadow, GravityCompat.START);
        ActionBar actionBar = null;
        if (this.activity != null) {
            // The cast requires the host to be an AppCompatActivity.
            actionBar = ((AppCompatActivity)this.activity).getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(DrawableIds.homeAsUpIndicator);
        }
        // Show the drawer once until the user has opened it themselves
        if (!this.drawerLearned && !this.fromSavedState) {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
        // Registered so that onDrawerOpened can record the first opening and rebuild the menu.
        this.drawerLayout.addDrawerListener(this);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here, rethrown with a clearer
        // message.
        try {
            this.callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException unused) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so that no host callback is made while detached; the click handler checks for
        // null.
        this.callbacks = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", this.selectedPosition);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The home button only opens the drawer and never closes it; other items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * The first completed opening marks the drawer learned and saves that with a synchronous
     * commit(); this includes the automatic opening from setupDrawer, which finishes after the
     * listener has been added. The isAdded check skips calls that come while detached.
     */
    public void onDrawerOpened(View drawerView) {
        if (isAdded()) {
            if (!this.drawerLearned) {
                this.drawerLearned = true;
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("navigation_drawer_learned", true).commit();
            }
            // The options menu is rebuilt on each open and close, so the host's menu can differ
            // with drawer state.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void onDrawerClosed(View drawerView) {
        if (isAdded()) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void onDrawerStateChanged(int newState) {
    }

    public final void closeDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Moves only the adapter's highlight; the list's checked row and selectedPosition stay as they
     * are.
     */
    public void selectItem(int position) {
        if (this.adapter != null) {
            this.adapter.setSelectedPosition(position);
        }
    }
}

/*
 * Base activity for screens made of a toolbar, a content fragment and a navigation drawer
 * fragment; subclasses supply both fragments, and onCreate places them in their frames. It keeps
 * the bars in step with the theme from two sources. Changes to the theme preferences reach
 * onSharedPreferenceChanged, which retints the navigation bar or restarts the activity. The
 * theme_color_changed and accent_color_changed broadcasts reach an inner receiver, which recolors
 * the bars, the drawer and a ThemedTabFragment in the content frame. Batch is told of start, stop,
 * destroy and new intents, and onDestroy releases what onCreate registered.
 */
package us.renmeto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;

import us.renmeto.ResourceIds;
import us.renmeto.adapters.DrawerItemAdapter;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.fragments.ThemedTabFragment;
import us.renmeto.imageloader.Utils;
import us.renmeto.theme.ActivityTransition;
import us.renmeto.theme.ThemeColors;
import us.renmeto.theme.ThemePreferences;

public abstract class ToolbarFragmentDrawerActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, BatchUnlockListener, NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Assigned in onCreate; the null checks in the public helpers cover calls that come before
     * that.
     */
    private NavigationDrawerFragment drawerFragment;
    private ColorChangeReceiver colorChangeReceiver;

    protected abstract Fragment createContentFragment();

    protected abstract NavigationDrawerFragment createDrawerFragment();

    @Override
    public final DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(ResourceIds.ViewIds.drawerLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.toolbarDrawerActivity);
        prepareWindow();
        setupToolbar();
        applyStatusBarPadding(findViewById(ResourceIds.ViewIds.toolbar));
        setActionBarColor(ThemeColors.getInstance().getThemeColor());
        // Each replace is only scheduled by commit(), so neither fragment view exists yet when
        // onCreate returns.
        replaceFragment(ResourceIds.ViewIds.contentFrame, createContentFragment());
        setStatusBarView(findViewById(ResourceIds.ViewIds.statusBarTint));
        this.drawerFragment = createDrawerFragment();
        this.drawerFragment.setArguments(null);
        replaceFragment(ResourceIds.ViewIds.drawerFrame, this.drawerFragment);
        // Listens on the theme preference file, where only the bar and base_theme keys trigger any
        // work.
        ThemePreferences.getInstance(this).getPreferences().registerOnSharedPreferenceChangeListener(this);
        this.colorChangeReceiver = new ColorChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("theme_color_changed");
        intentFilter.addAction("accent_color_changed");
        // One receiver handles both actions and tells them apart by action string. It stays
        // registered until onDestroy, so color broadcasts also arrive while the activity is
        // stopped.
        registerReceiver(this.colorChangeReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);
    }

    /**
     * Automatic offers are accepted with no action.
     */
    @Override
    public void onRedeemAutomaticOffer(Offer offer) {
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration from onCreate. unregisterReceiver throws if the receiver was
        // never registered, so this relies on onCreate having finished.
        Batch.onDestroy(this);
        ThemePreferences.getInstance(this).getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(this.colorChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    private void replaceFragment(int containerId, Fragment fragment) {
        // commit() queues the transaction and throws if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Four keys have an effect. tinted_navigation_bar recolors in place, the status bar and action
     * bar keys rebuild the activity, and base_theme reloads the theme mode before rebuilding.
     * Other keys are ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Intent intent;
        switch (key) {
            case "tinted_navigation_bar":
                applyNavigationBarColor(ThemePreferences.getInstance(this).getThemeColor());
                return;
            case "tinted_status_bar":
            case "solid_action_bar":
                // Restart the activity so the new bar style takes effect
                if (Utils.hasHoneycomb()) {
                    recreate();
                    return;
                }
                // Before Honeycomb there is no recreate(), so the activity finishes and relaunches
                // its own intent with a transition.
                intent = getIntent();
                finish();
                ActivityTransition.startWithTransition(this, intent);
                return;
            case "base_theme":
                loadThemeMode();
                if (Utils.hasHoneycomb()) {
                    recreate();
                    return;
                }
                intent = getIntent();
                finish();
                ActivityTransition.startWithTransition(this, intent);
                return;
            default:
                return;
        }
    }

    /**
     * Called by the receiver on theme_color_changed with the broadcast color. It retints the
     * action bar and status bar, lets the drawer refresh, then broadcasts refresh_app_ui to other
     * listeners.
     */
    public final void applyThemeColor(int color) {
        setActionBarColor(color);
        refreshTheme();
        setStatusBarColor(color);
        if (this.drawerFragment != null) {
            this.drawerFragment.refreshTheme();
        }
        updateStatusBarColor();
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    /**
     * Takes no color: it only makes the drawer adapter rebind its rows, and the receiver recolors
     * the tab indicator separately.
     */
    public final void refreshAccentColor() {
        if (this.drawerFragment != null) {
            DrawerItemAdapter drawerItemAdapter = this.drawerFragment.adapter;
            if (drawerItemAdapter != null) {
                drawerItemAdapter.notifyDataSetChanged();
            }
        }
        sendBroadcast(new Intent("refresh_app_ui"));
    }

    protected final boolean isDrawerOpen() {
        // False while there is no drawer fragment, or while that fragment has no drawer layout
        // yet.
        return this.drawerFragment != null && this.drawerFragment.isDrawerOpen();
    }

    protected final void closeDrawer() {
        if (this.drawerFragment != null) {
            this.drawerFragment.closeDrawer();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the screen.
     */
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    // Applies theme and accent color changes broadcast by the color settings
    private final class ColorChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equals(action)) {
                // Falls back to red when the broadcast carries no "color" extra.
                int color = intent.getIntExtra("color", Color.RED);
                ToolbarFragmentDrawerActivity.this.applyThemeColor(color);
                Fragment fragment = ToolbarFragmentDrawerActivity.this.getSupportFragmentManager()
                        .findFragmentById(ResourceIds.ViewIds.contentFrame);
                // Only a ThemedTabFragment in the content frame is rethemed directly; any other
                // content fragment gets only the refresh_app_ui broadcast.
                if (fragment != null && fragment instanceof ThemedTabFragment) {
                    ((ThemedTabFragment) fragment).applyTheme();
                }
            } else if ("accent_color_changed".equals(action)) {
                // Unlike the theme branch, this passes the broadcast color straight to the tab
                // indicator, so the indicator shows that value even if it differs from the stored
                // accent.
                int color = intent.getIntExtra("color", Color.RED);
                ToolbarFragmentDrawerActivity.this.refreshAccentColor();
                Fragment fragment = ToolbarFragmentDrawerActivity.this.getSupportFragmentManager()
                        .findFragmentById(ResourceIds.ViewIds.contentFrame);
                if (fragment != null && fragment instanceof ThemedTabFragment) {
                    ((ThemedTabFragment) fragment).setIndicatorColor(color);
                }
            }
        }
    }
}

/*
 * Tab screen whose TabLayout, header and ViewPager follow the current theme colors. setupTabs runs
 * once: from onCreateView when the host is already known, otherwise from onActivityCreated. It
 * builds a TabPagerAdapter over this fragment and opens the pager on its last page. applyTheme and
 * setIndicatorColor are public so the host can recolor the tab bar, header and indicator after a
 * theme or accent change.
 */
package us.renmeto.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.renmeto.ResourceIds;
import us.renmeto.adapters.TabPagerAdapter;
import us.renmeto.theme.ThemeColors;
import us.renmeto.theme.ThemePreferences;

public abstract class ThemedTabFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private AppCompatActivity activity;
    private View rootView;
    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIds.LayoutIds.tabFragment, container, false);
        // The background follows the dark flag at the time the view is inflated.
        if (ThemeColors.getInstance().darkTheme) {
            rootView.setBackgroundResource(ResourceIds.ColorIds.darkBackground);
        } else {
            rootView.setBackgroundResource(ResourceIds.ColorIds.lightBackground);
        }
        // A non-null activity afterwards tells onActivityCreated that setup is done.
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            setupTabs();
        }
        return rootView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs setup only if neither onCreate nor onCreateView recorded the activity.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            setupTabs();
        }
        setHasOptionsMenu(true);
    }

    private void setupTabs() {
        this.viewPager = (ViewPager) this.rootView.findViewById(ResourceIds.ViewIds.viewPager);
        this.tabLayout = (TabLayout) this.rootView.findViewById(ResourceIds.ViewIds.tabLayout);
        // Tabs are centred and scroll sideways when they do not fit.
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        this.headerView = this.rootView.findViewById(ResourceIds.ViewIds.tabHeader);
        // Themes the tabs before the adapter is attached; applyTheme needs the tabLayout and
        // headerView found just above.
        applyTheme();
        this.pagerAdapter = new TabPagerAdapter(this.activity, this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Start on the last page
        if (pagerAdapter.getCount() > 0) {
            // With 4 pages the pager opens on index 3; with no pages the current item is left
            // alone.
            this.viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
        }
        this.viewPager.addOnPageChangeListener(this);
        this.tabLayout.addOnTabSelectedListener(this);
        // Called last so the tabs are built from the adapter's pages and stay in step with the
        // pager.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing until setupTabs has found the tab layout. The theme color goes to the tab bar
     * and header, and the accent color to the indicator.
     */
    public final void applyTheme() {
        if (this.tabLayout != null) {
            ThemePreferences.getInstance(this.activity);
            ThemePreferences.isSupportedDevice();
            this.tabLayout.setBackgroundColor(ThemeColors.getInstance().getThemeColor());
            // Unselected text uses tabTextColor, and the selected tab's text is white.
            this.tabLayout.setTabTextColors(ContextCompat.getColor(this.activity, ResourceIds.ColorIds.tabTextColor), Color.WHITE);
            this.headerView.setBackgroundColor(ThemeColors.getInstance().getThemeColor());
            setIndicatorColor(ThemeColors.getInstance().getAccentColor());
        }
    }

    /**
     * Expects setupTabs to have run, since tabLayout is used here without a check.
     */
    public final void setIndicatorColor(int color) {
            this.tabLayout.setSelectedTabIndicatorColor(color);
    }
}

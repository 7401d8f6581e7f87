/*
 * Builds the ignore-list screen: the settings layout, the toolbar and a status bar tinted with the
 * theme colour, then a new AppListFragment in the container.
 */
package us.renmeto.materialtaskiller;

import android.os.Bundle;

import us.renmeto.activities.BaseActivity;
import us.renmeto.theme.ThemeColors;

/**
 * Hosts AppListFragment, the installed apps that can be locked into the ignore list.
 */
public class IgnoreListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        setupToolbar();
        setStatusBarColor(ThemeColors.getInstance().getThemeColor());

        // This runs on every onCreate, including after recreation, so a fragment restored into the
        // container is replaced by a new instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AppListFragment())
                .commit();
    }
}

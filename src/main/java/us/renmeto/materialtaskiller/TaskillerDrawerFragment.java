/*
 * Configures the shared navigation drawer for this app. It adds a header tinted with the current
 * theme colour above the list, takes item titles from a string array, and picks four icons
 * according to whether the theme is dark or light. The highlighted item comes from a preference,
 * and selectItem clamps positions before passing them to the base class. refreshTheme recolours
 * the header, so it works only after onListViewCreated has run.
 */
package us.renmeto.materialtaskiller;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.theme.ThemeColors;

/**
 * Drawer whose list starts with a header view tinted with the theme color.
 */
public final class TaskillerDrawerFragment extends NavigationDrawerFragment {


    /**
     * Set in onListViewCreated and null before that.
     */
    private View headerBackground;


    @Override
    protected final void onListViewCreated(ListView listView) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View header = inflater.inflate(R.layout.navigation_view_header, listView, false);

        headerBackground = header.findViewById(R.id.background);
        // headerBackground must be assigned first; refreshTheme dereferences it without a null
        // check.
        refreshTheme();

        // A ListView header takes list position 0, ahead of the adapter's rows.
        listView.addHeaderView(header);

        // Skipped while the base class has not yet set adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void refreshTheme() {
        headerBackground.setBackgroundColor(ThemeColors.getInstance().getThemeColor());
    }

    @Override
    protected final int getSelectedItemPosition() {
        // Read again from the default preferences on every call, so a changed setting applies the
        // next time the base class asks.
        boolean showAppManager = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_appmgr", false);
        // Depends only on the "show_appmgr" preference: 2 when it is set, 1 otherwise, which is
        // also the default.
        return showAppManager ? 2 : 1;
    }

    @Override
    protected final int[] getItemIcons() {
        int[] itemIcons;
        // Both themes supply four icons in the same slot order; only the variants differ.
        final boolean darkTheme = ThemeColors.getInstance().darkTheme;
        if (darkTheme) {
            // The first slot uses ic_launcher_ in both themes.
            itemIcons = new int[]{
                    R.drawable.ic_launcher_,
                    R.drawable.ic_ignore_white,
                    R.drawable.ic_settings_light,
                    R.drawable.ic_menu_help_white
            };
        } else {
            itemIcons = new int[]{
                    R.drawable.ic_launcher_,
                    R.drawable.ic_ignore_dark,
                    R.drawable.ic_menu_settings,
                    R.drawable.ic_menu_help
            };
        }
        return itemIcons;
    }

    @Override
    protected final String[] getItemTitles() {
        // The titles come from resources, so R.array.action_list sets how many there are, not this
        // class.
        return activity.getResources().getStringArray(R.array.action_list);
    }

    @Override
    public final void selectItem(int position) {
        // positions above 1 are mapped to position 1
        super.selectItem(position > 1 ? 1 : position);
    }
}

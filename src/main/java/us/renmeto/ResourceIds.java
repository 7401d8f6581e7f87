/*
 * Every constant here copies one field of the app's generated R class, or of the framework's
 * android.R, grouped by resource type, so each value is whatever the resource build assigns.
 * Nothing is computed. Several names differ from the resource they point at, and some resources
 * back two names, so searching for one name can miss the other.
 */
package us.renmeto;

import us.renmeto.materialtaskiller.R;

/**
 * The resources that the library code in us.renmeto uses, pointing at the app's R (or at the
 * framework's, where it has the thing).
 */
public final class ResourceIds {

    /**
     * View IDs for inflated layouts; title, icon, summary, checkbox and menuButton point at
     * app-list row views whose resource names differ.
     */
    public static final class ViewIds {
        public static final int toolbar = R.id.toolbar;
        public static final int drawerLayout = R.id.drawer_layout;
        public static final int contentFrame = R.id.content_frame;
        public static final int drawerFrame = R.id.drawer_frame;
        public static final int statusBarTint = R.id.status_bar_tint;
        public static final int itemBackground = R.id.item_background;
        public static final int drawerTitle = R.id.drawer_title;
        public static final int drawerIcon = R.id.drawer_icon;
        /**
         * The row title maps to the app_name view, not to a generic title ID.
         */
        public static final int title = R.id.app_name;
        public static final int icon = R.id.app_icon;
        /**
         * summary points at the row's app_size view.
         */
        public static final int summary = R.id.app_size;
        public static final int checkbox = R.id.check1;
        public static final int menuButton = R.id.optionbutton;
        public static final int viewPager = R.id.view_pager;
        public static final int tabLayout = R.id.tab_layout;
        public static final int tabHeader = R.id.tab_header;
    }

    /**
     * Layout IDs; the drawer list has two separate layouts, a dark one and a light one.
     */
    public static final class LayoutIds {
        public static final int toolbarDrawerActivity = R.layout.toolbar_drawer_activity;
        public static final int drawerItem = R.layout.drawer_item;
        public static final int drawerListDark = R.layout.drawer_list_dark;
        public static final int drawerListLight = R.layout.drawer_list_light;
        public static final int tabFragment = R.layout.tab_fragment;
    }

    /**
     * Styles come in light and dark pairs for the app theme and for popups.
     */
    public static final class StyleIds {
        public static final int appThemeLight = R.style.AppTheme_Light;
        public static final int appThemeDark = R.style.AppTheme_Dark;
        public static final int popupThemeLight = R.style.PopupTheme_Light;
        public static final int popupThemeDark = R.style.PopupTheme_Dark;
    }

    public static final class StringIds {
        public static final int appName = R.string.app_name;
        public static final int settingsTitle = R.string.action_settings;
    }

    /**
     * placeholder and loadingImage name the same drawable, so changing that resource changes both.
     */
    public static final class DrawableIds {
        public static final int appIcon = R.drawable.ic_launcher;
        public static final int placeholder = R.drawable.placeholder;
        public static final int loadingImage = R.drawable.placeholder;
        public static final int drawerShadow = R.drawable.drawer_shadow;
        public static final int homeAsUpIndicator = R.drawable.ic_drawer;
    }

    /**
     * These are colour resource IDs, not colour values, and callers must resolve them through
     * Resources.
     */
    public static final class ColorIds {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int colorAccent = R.color.colorAccent;
        public static final int darkBackground = R.color.dark_background;
        public static final int lightBackground = R.color.light_background;
        public static final int darkColor = R.color.dark_color;
        public static final int lightColor = R.color.light_color;
        public static final int selectedItemBackground = R.color.selected_item_background;
        public static final int tabTextColor = R.color.tab_text_color;
    }

    /**
     * themePalette and accentPalette are second names for themeColors and accentColors. All of
     * them are integer arrays of the kind ColorPickerDialog reads with getIntArray.
     */
    public static final class ArrayIds {
        public static final int themeColors = R.array.theme_colors;
        public static final int accentColors = R.array.accent_colors;
        public static final int themePalette = R.array.theme_colors;
        public static final int accentPalette = R.array.accent_colors;
    }

    public static final class XmlIds {
        public static final int themePreferences = R.xml.theme_preferences;
    }

    /**
     * The fade animations come from the framework's android.R, not from the app's R.
     */
    public static final class AnimationIds {
        public static final int enter = android.R.anim.fade_in;
        public static final int exit = android.R.anim.fade_out;
    }
}

package us.renmeto.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.renmeto.ResourceIds;
import us.renmeto.imageloader.Utils;
import us.renmeto.theme.ThemeColors;
import us.renmeto.theme.ThemePreferences;

/**
 * Base activity that applies the stored light or dark theme and colors the toolbar, status bar,
 * navigation bar and task description.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected View statusBarView;
    protected SystemBarTintManager tintManager;
    public int themeMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and views are created with it.
        applyTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*****************
     * THEME METHODS *
     *****************/

    protected final int loadThemeMode() {
        // The stored base theme mode defaults to "1". Mode 1 is dark and everything else counts as
        // not dark.
        themeMode = ThemePreferences
                .getInstance(this)
                .applyBaseTheme("1");
        // Mirrors the dark flag into the dialog library's theme singleton.
        ThemeSingleton.get().darkTheme = isDarkTheme();
        return themeMode;
    }

    private boolean isDarkTheme() {
        return themeMode == 1;
    }

    protected final int applyTheme(Activity activity) {
        int mode = loadThemeMode();
        // 0 selects the light theme and 1 the dark theme. Any other value keeps the manifest
        // theme, with the dark flag already set false by loadThemeMode.
        switch (mode) {
            case 0:
                ThemeSingleton.get().darkTheme = false;
                activity.setTheme(ResourceIds.StyleIds.appThemeLight);
                break;
            case 1:
                ThemeSingleton.get().darkTheme = true;
                activity.setTheme(ResourceIds.StyleIds.appThemeDark);
                break;
            default:
                break;
        }
        return themeMode;
    }

    /**
     * Apply passed color to action bar
     *
     * @param color      action bar color
     */
    public final void setActionBarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemePreferences.getInstance(this).isSupportedDevice();
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Apply passed color to status bar and navigation bar
     *
     * @param color      status bar color
     */
    public final void setStatusBarColor(int color) {
        if (Utils.hasKitKat()) {

            // Created lazily on the first call and reused afterwards.
            if (tintManager == null) {
                tintManager = new SystemBarTintManager(this);
            }
            ThemePreferences.getInstance(this).isLicensed();
            ThemePreferences.getInstance(this).isSupportedDevice();
            tintManager.setStatusBarTintColor(color);
            tintManager.setStatusBarTintEnabled(true);
            // The navigation bar follows the status bar color.
            applyNavigationBarColor(color);
        }
    }

    /**
     * Apply navigation bar color based on lollipop availability and user preference
     *
     * @param color color to apply to navigation bar
     */
    public final void applyNavigationBarColor(int color) {
        if (Utils.hasLollipop()) {
            // The preference defaults to true. When it is off, the flag is cleared so the system
            // draws its default navigation bar.
            if (ThemePreferences.getInstance(this).getBoolean("tinted_navigation_bar", true)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(color);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    /**
     * Setup the activity's {@link Toolbar} to handle back press and set accordingly colored popupTheme
     */
    protected final void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(ResourceIds.ViewIds.toolbar);
        if (isDarkTheme()) {
            toolbar.setPopupTheme(ResourceIds.StyleIds.popupThemeDark);
        } else {
            toolbar.setPopupTheme(ResourceIds.StyleIds.popupThemeLight);
        }
        applyStatusBarPadding(toolbar);
        setSupportActionBar(toolbar);
        final int color = ThemeColors.getInstance().getThemeColor();
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarColor(color);
    }

    /**
     * Apply additional layout margin to view, for custom actionBar to work in fullscreen mode
     *
     * @param view action bar
     */
    protected final void applyStatusBarPadding(View view) {
        if (Utils.hasKitKat()) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Replaces all four margins: only the top keeps a value, the status bar height.
                layoutParams.setMargins(0, Utils.getStatusBarHeight(this), 0, 0);
                view.requestLayout();
            }
        }
    }

    /**
     * Set statusBarView and apply theme color to it
     *
     * @param view view to use as statusBar replacement
     */
    protected final void setStatusBarView(View view) {
        statusBarView = view;
        if (Utils.hasKitKat()) {
            if (statusBarView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) statusBarView.getLayoutParams();
                // The view's height becomes the status bar height. Its color is applied only on
                // KitKat and later.
                layoutParams.height = Utils.getStatusBarHeight(this);
                statusBarView.requestLayout();
            }

            updateStatusBarColor();
        }
    }

    /**
     * Apply themeColor to statusBarView
     */
    protected final void updateStatusBarColor() {
        statusBarView.setBackgroundColor(ThemeColors.getInstance().getThemeColor());
        if (tintManager != null) {
            // A zero color on the tint manager lets the color of statusBarView show instead.
            tintManager.setStatusBarTintColor(0);
        }
    }

    /**
     * Makes the status bar translucent so the tinted status-bar view under it shows, and loads the
     * stored theme and accent colours before the toolbar is coloured.
     */
    protected final void prepareWindow() {
        if (Utils.hasKitKat()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        applyThemeColors();
    }

    /**
     * Initiate storing ThemePreferences into {@link ThemeColors} instance
     */
    protected final void applyThemeColors() {
        // The task description takes the stored theme color. The stored accent color feeds
        // ThemeColors and the dialog button and widget colors.
        setTaskDescriptionColor(ThemePreferences.getInstance(this).getThemeColor());
        int color = ThemeColors.getInstance().setAccentColor(
                ThemePreferences.getInstance(this).getInt("accent_color", ThemePreferences.accentColor));
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(this, color);
        ThemeSingleton.get().widgetColor = color;
    }

    /**
     * Reapply theme colors
     */
    protected final void refreshTheme() {
        applyThemeColors();
    }

    /**
     * Apply color to the task description shown in recent apps
     * @param color task description color
     */
    protected final void setTaskDescriptionColor(int color) {
        if (Utils.hasLollipop()) {
            try {
                // Any failure, including an app icon that is not a BitmapDrawable, is caught and
                // printed, leaving the default task description.
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                        getString(ResourceIds.StringIds.appName),
                        ((BitmapDrawable) ContextCompat.getDrawable(this, ResourceIds.DrawableIds.appIcon)).getBitmap(),
                        color);
                setTaskDescription(taskDescription);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

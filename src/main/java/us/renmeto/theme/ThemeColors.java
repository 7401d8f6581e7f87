package us.renmeto.theme;

/**
 * For caching primary and accent color of this project.
 *
 * Class for tracking the base application color and accent color.
 */
public final class ThemeColors{
    private static ThemeColors instance;

    /**
     * Holds current status of dark theme usage
     */
    public boolean darkTheme = false;

    /**
     * Copied from the ThemePreferences statics when this singleton is built. These are the
     * resource colors only if ThemePreferences.getInstance(context) ran first; otherwise they are
     * Color.BLUE and Color.CYAN.
     */
    private int themeColor = ThemePreferences.primaryColor;
    private int accentColor = ThemePreferences.accentColor;

    /**
     * Returns app main color.
     * @return current app main color.
     */
    public final int getThemeColor(){
        return themeColor;
    }

    /**
     * Sets app main color.
     * @param themeColor
     *     New theme color to update
     * @return
     *     The new color that was set.
     */
    public final int setThemeColor(int themeColor){
        // Returns the argument so a caller can store and use it in one expression, as
        // ThemePreferences.getThemeColor does.
        this.themeColor = themeColor;
        return themeColor;
    }

    /**
     * Returns accent color.
     * @return current accent color.
     */
    public final int getAccentColor(){
        return accentColor;
    }

    /**
     * Sets accent color.
     * @param accentColor
     *      New accent color to update
     * @return
     *      The new color that was set.
     */
    public final int setAccentColor(int accentColor){
        this.accentColor = accentColor;
        return accentColor;
    }

    /**
     * Gets current instance of {@link us.renmeto.theme.ThemeColors} which has method for
     * getting theme colors.
     * @return
     *      New Instance or current instance of this class.
     */
    public static ThemeColors getInstance(){
        // Created on the first call; every later call returns that same object.
        if (instance == null){
            instance = new ThemeColors();
        }
        return instance;
    }
}

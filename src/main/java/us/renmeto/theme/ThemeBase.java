package us.renmeto.theme;

/**
 * Empty base class of {@link ThemePreferences}.
 */
public class ThemeBase{}

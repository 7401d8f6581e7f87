/*
 * Has a single constant, DEFAULT, and no fields or methods.
 */
package us.renmeto.theme;

/**
 * The default theme set.
 */
public enum ThemeDefaults {
    DEFAULT
}

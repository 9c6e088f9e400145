package com.galnono.android;

/** Content descriptions that mark the app's own floating windows, so the accessibility service skips them. */
public class Constants {
    /** The floating main window. */
    public static final String DESC_PRIMARY = "*FV_MAIN_WINDOW*";
    /** The app's other overlay windows (toolbar, cover, result panels). */
    public static final String DESC_SECONDARY = "*FV_FLOAT_WINDOW*";
}

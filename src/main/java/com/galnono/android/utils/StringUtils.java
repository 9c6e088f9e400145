package com.galnono.android.utils;

public class StringUtils {
    /**
     * Text read from another app, made fit to type: line ends become \n, no-break and zero-width
     * spaces are dropped or made plain, and the ends are trimmed.
     */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\r\n", "\n").replace('\r', '\n').replace('\u00a0', ' ')
                .replace("\u200b", "").replace("\ufeff", "").trim();
    }
}

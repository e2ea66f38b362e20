/*
 * Null-tolerant string helpers: null trims to empty text and counts as blank, as does text made
 * only of whitespace.
 */
package com.taltanix.daijia.consumer.client99.utils;

public class StringUtils {
    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}

/*
 * Hands out one shared ApiAdapter whose only job is to commit SharedPreferences edits with apply,
 * which updates memory at once and writes to disk in the background.
 */
package com.taltanix.daijia.consumer.client99.utils;

import android.content.SharedPreferences;

public class ApiAdapterFactory {
    private static final ApiAdapter apiAdapter = new ApiAdapter();

    public static ApiAdapter getApiAdapter() {
        return apiAdapter;
    }

    public static class ApiAdapter {
        public void applyPreferenceChanges(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}

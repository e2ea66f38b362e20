/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.android.log;

public class Log {
    public static int d(String tag, Object msg) {
        return android.util.Log.d(tag, String.valueOf(msg));
    }
}

/* Stand-in for the umeng update service (discontinued): there is never an update. Only the members the app calls. */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Runnable NO_UPDATE = () -> {
        if (listener != null) {
            listener.onUpdateReturned(1, null);
        }
    };

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    /** As from the service, "no update" (1) comes later on the main looper to the listener set by then; checks still waiting share one answer. */
    private static void check() {
        MAIN.removeCallbacks(NO_UPDATE);
        MAIN.post(NO_UPDATE);
    }
}

/*
 * Installs itself as the process-wide handler for uncaught exceptions as soon as it is
 * constructed. It logs each crash with the package name and thread name, then passes the exception
 * to the handler that was installed before it.
 */
package com.taltanix.daijia.consumer.client99.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常：记录后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If a CrashHandler is already installed, its saved handler is reused, so a second
        // instance does not chain to the first and log each crash twice.
        defaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).defaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
        // With no earlier handler, the crash is only logged and the thread then ends.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

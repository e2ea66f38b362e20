/*
 * Keeps one process-wide stack of activities that callers register with addActivity, so that
 * finishAllActivity can finish every registered activity and then empty the stack.
 */
package com.taltanix.daijia.consumer.client99.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面堆栈管理：退出时关闭所有界面
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    /**
     * Entries stay until finishAllActivity runs, because nothing here removes a single activity.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}

/*
 * Exposes back() to page JavaScript, which finishes the given Activity; with a null Activity the
 * call does nothing.
 */
package com.taltanix.daijia.consumer.client99.connector;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 连接H5页面
 */

public class JavaScriptBridge {
    private Activity activity;

    public JavaScriptBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void back() {
        if (activity != null) {
            activity.finish();
        }
    }
}

/*
 * Shows a short toast with the given message in the given context.
 */
package com.taltanix.daijia.consumer.client99.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

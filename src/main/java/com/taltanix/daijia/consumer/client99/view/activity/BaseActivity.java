/*
 * Common base for the app's screens. It registers each screen with AppManager, builds a
 * CrashHandler, and exposes the private preferences store. While the activity is started it
 * listens for four push broadcasts. Receivers are created and registered in onStart and
 * unregistered in onStop, so only a started screen shows push dialogs, and a subclass overriding
 * either method must call super to keep the pairing. Notice and activity broadcasts open a dialog
 * whose confirm button routes by the stored "isAgreed" and "login" flags. Order broadcasts open
 * the order detail screen for the pushed orderId.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taltanix.daijia.consumer.client99.Application;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.utils.CrashHandler;

public class BaseActivity extends FragmentActivity {

    /**
     * Application instance taken from Application.getContext() and cast to the app's own
     * Application type.
     */
    protected Application mApp;

    /**
     * Action strings, each matched by exactly one receiver's IntentFilter in onStart.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.client99.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.client99.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.client99.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.client99.view.activity.ORDER_ARRIVE";
    /** 推送广播的发送方须持有的权限（签名级，只有本应用的签名才有） */
    public static final String PUSH_PERMISSION = "com.taltanix.daijia.consumer.client99.permission.PUSH";
    /**
     * These are replaced with new instances on every onStart and released in the following onStop.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getAppManager().addActivity(this);

        mApp = (Application) Application.getContext();
        // A CrashHandler is built with the application on every activity creation, and the
        // reference is not kept.
        new CrashHandler(mApp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter filter = new IntentFilter(NEW_NOTICE_ARRIVED);
        // Passing PUSH_PERMISSION means only broadcasts from senders holding that permission are
        // delivered. The null scheduler makes onReceive run on the main thread, which the dialog
        // code needs.
        registerReceiver(newNoticeReceiver, filter, PUSH_PERMISSION, null);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter filter1 = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, filter1, PUSH_PERMISSION, null);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter filter2 = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, filter2, PUSH_PERMISSION, null);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter filter3 = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, filter3, PUSH_PERMISSION, null);
    }

    /**
     * Every subclass reads and writes its settings through this single private store.
     */
    public SharedPreferences getMyPreferences() {
        return this.getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor that the caller must apply or commit itself, which is why the
     * commit lint warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering a receiver that was never registered throws, so these calls depend on
        // onStart having registered all four.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class NewNoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    // Routing on confirm: without the agreement flag, the agreement screen opens.
                    // Otherwise a user who is not logged in goes to login, and a logged-in user
                    // goes to the message screen with "message" set to true.
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, ActiveMessageActivity.class);
                            intent.putExtra("message", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, ServiceAgreementActivity.class);
                        BaseActivity.this.startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * Same dialog and routing as the notice receiver. The only difference is that it passes
     * "message" as false to ActiveMessageActivity.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, ActiveMessageActivity.class);
                            intent.putExtra("message", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, ServiceAgreementActivity.class);
                        BaseActivity.this.startActivity(intent);
                    }
                }
            }).show();
        }
    }

    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The orderId defaults to 0 when the extra is absent. It is held in a final local so
            // the button listener can pass it on.
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, CurrentOrderDetailActivity.class);
                    intent.putExtra("orderId", orderID);
                    startActivity(intent);
                }
            }).show();
        }
    }

    /**
     * Same flow as the accept receiver for the arrive action: the dialog's confirm button opens
     * the detail screen for the pushed orderId.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, CurrentOrderDetailActivity.class);
                    intent.putExtra("orderId", orderID);
                    startActivity(intent);
                }
            }).show();
        }
    }
}

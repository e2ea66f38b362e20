/*
 * Sends the app's push broadcasts while MainActivity is started and follows where each one leads.
 * push sends an intent with a title and message under PUSH_PERMISSION, checks the dialog that
 * shows them, clicks its positive button and returns the activity started next. open asserts that
 * the intent names the expected screen and builds that screen from it. Message pushes open the
 * service agreement until it is accepted, then LoginActivity until a member logs in, then
 * ActiveMessageActivity on the page matching the push. Order pushes open that order's detail, and
 * the same broadcast from a package without the permission shows no dialog.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class PushBroadcastTest extends AppTestBase {
    /**
     * These two intents are shared by both tests; push puts the same title and message extras on
     * them each time, so reusing them changes nothing.
     */
    private static final Intent NOTICE = new Intent(BaseActivity.NEW_NOTICE_ARRIVED);
    private static final Intent ACTIVITY = new Intent(BaseActivity.NEW_ACTIVITY_ARRIVED);

    /** Sends the push, as the app's own push service does, to the started screens, checks its dialog and taps OK: the screen that opens. */
    private static Intent push(Intent push) {
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("title", "推送").putExtra("message", "新消息"), BaseActivity.PUSH_PERMISSION);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("推送 新消息", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Strips everything up to the last dot, so ".view.activity.LoginActivity" becomes
        // "LoginActivity", which can be compared with getSimpleName().
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getSimpleName(), screen(intent));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void messagePushesLeadToAgreementThenLoginThenTheMatchingTab() {
        Robolectric.buildActivity(MainActivity.class).setup();
        open(ServiceAgreementActivity.class, push(ACTIVITY)).findViewById(R.id.refused).performClick();
        assertFalse(prefs().getBoolean("isAgreed", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ServiceAgreementActivity agreement = open(ServiceAgreementActivity.class, push(NOTICE));
        agreement.findViewById(R.id.agreed).performClick();
        assertTrue(prefs().getBoolean("isAgreed", false));
        assertTrue(agreement.isFinishing());
        // Agreeing finishes the agreement screen and starts LoginActivity from it.
        assertEquals("LoginActivity", screen(shadowOf(agreement).getNextStartedActivity()));

        // With the agreement accepted but no member logged in, both kinds of message push lead to
        // LoginActivity.
        assertEquals("LoginActivity", screen(push(NOTICE)));
        assertEquals("LoginActivity", screen(push(ACTIVITY)));
        login("13800000001");
        for (Intent push : new Intent[]{NOTICE, ACTIVITY}) {
            ActiveMessageActivity messages = open(ActiveMessageActivity.class, push(push));
            assertEquals(push == NOTICE ? 1 : 0, ((ViewPager) messages.findViewById(R.id.viewpager)).getCurrentItem());
        }
    }

    @Test
    public void orderPushesOpenTheOrderSent() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // the same broadcast from another installed app, which lacks the push permission, shows nothing
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT).putExtra("orderId", 1005L));
        ShadowLooper.idleMainLooper();
        // No alert dialog has been shown yet in this test, so any dialog here could only come from
        // the other package's broadcast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (String action : new String[]{BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE}) {
            // Accept carries order 1005 and arrive carries 1006; the detail's number line must
            // read, for example, 订单号：DJ00001005.
            long orderId = action.equals(BaseActivity.ORDER_ACCEPT) ? 1005L : 1006L;
            CurrentOrderDetailActivity detail = open(CurrentOrderDetailActivity.class, push(new Intent(action).putExtra("orderId", orderId)));
            TextView number = (TextView) detail.findViewById(R.id.current_order_numeber);
            waitFor(() -> ("订单号：DJ0000" + orderId).equals(number.getText().toString()));
        }
    }
}

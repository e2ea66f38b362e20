/*
 * Tests the set-up tab of the main screen: the version, the city hotline and its call intent, the
 * items that start their screens, the about screen with its image and cooperation call, and the
 * exit dialog. setUpTab waits for three stored app-phone records and for the city preference
 * before it opens the tab. In the exit test the neutral button leaves the login in place, while
 * the positive one clears the login and isAgreed flags and finishes both the main screen and the
 * about screen.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.db.AppTelsInfoEntityManager;
import com.taltanix.daijia.consumer.client99.view.activity.AboutUsActivity;
import com.taltanix.daijia.consumer.client99.view.activity.DaijiaAgreementActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;
import com.taltanix.daijia.consumer.client99.view.activity.RecommendFriendsActivity;
import com.taltanix.daijia.consumer.client99.view.activity.ServicePriceActivity;
import com.taltanix.daijia.consumer.client99.view.activity.TwoDimensionCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SetUpFragmentTest extends AppTestBase {

    /** Logs in once the app information is loaded, and opens the set-up tab once the city is known. */
    private static MainActivity setUpTab() {
        AppTelsInfoEntityManager tels = new AppTelsInfoEntityManager(RuntimeEnvironment.getApplication());
        waitFor(() -> tels.findAll().size() == 3);
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs().contains("city"));
        main.findViewById(R.id.main_set_up).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void showsVersionAndTheHotlineOfTheMembersCityWhichCalls() {
        MainActivity main = setUpTab();
        assertEquals("1.0", ((TextView) main.findViewById(R.id.versions_code)).getText().toString());
        // Joins the stored city with the hotline text, so one assertion covers both the city and
        // the number shown for it.
        assertEquals("北京市 010-80000001", prefs().getString("city", "") + " "
                + ((TextView) main.findViewById(R.id.service_phone)).getText());
        main.findViewById(R.id.service_hotline).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each check reads
        // the intent started by the click just before it.
        assertCall(shadowOf(main).getNextStartedActivity(), "010-80000001");
    }

    @Test
    public void itemsOpenTheirScreens() {
        MainActivity main = setUpTab();
        int[] items = {R.id.service_price, R.id.driving_agreement, R.id.share_friends, R.id.two_dimension_code, R.id.about_us};
        Class<?>[] screens = {ServicePriceActivity.class, DaijiaAgreementActivity.class, RecommendFriendsActivity.class,
                TwoDimensionCodeActivity.class, AboutUsActivity.class};
        // Declared outside the loop so the last intent, for AboutUsActivity, can build that screen
        // afterwards.
        Intent next = null;
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the QR screen is also built inside the loop, to check that it loads the
            // getQrCode URL with its fixed suffix.
            if (screens[i] == TwoDimensionCodeActivity.class) {
                WebView qr = (WebView) Robolectric.buildActivity(TwoDimensionCodeActivity.class, next).setup().get().findViewById(R.id.webView);
                assertEquals(HttpSender.getTargetV3URL("getQrCode") + "/1?acKey=", shadowOf(qr).getLastLoadedUrl());
            }
        }
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        assertEquals("www.service.example", ((TextView) about.findViewById(R.id.web_site)).getText().toString());
        ImageView image = (ImageView) about.findViewById(R.id.about_us_image);
        // The about image arrives asynchronously; it counts as loaded once its drawable is a
        // BitmapDrawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        about.findViewById(R.id.business_cooperation).performClick();
        assertCall(shadowOf(about).getNextStartedActivity(), "400-000-0000");
    }

    @Test
    public void exitAsksFirstThenLogsOutAndClosesEveryScreen() {
        MainActivity main = setUpTab();
        // isAgreed is set to true first, so the exit can be seen clearing it.
        prefs().edit().putBoolean("isAgreed", true).commit();
        main.findViewById(R.id.about_us).performClick();
        // Builds the about screen from the started intent, so it is open when exit runs and can be
        // checked as closed.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出系统吗?", shadowOf(dialog).getMessage().toString());
        // The neutral button cancels: the login stays and the main screen is not finishing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(prefs().getBoolean("login", false));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the logout and the closing of screens complete before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean("login", true));
        // Both reads default to true, so these checks pass only if exit stores false for these
        // keys, not if it removes them.
        assertFalse(prefs().getBoolean("isAgreed", true));
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }

    private static void assertCall(Intent intent, String phone) {
        // Expects an ACTION_CALL intent whose data is a tel: URI for exactly the given number.
        assertNotNull(intent);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:" + phone, intent.getDataString());
    }
}

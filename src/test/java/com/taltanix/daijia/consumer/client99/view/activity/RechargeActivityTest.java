/*
 * Opens the recharge screen from the personal-center item of a member's main screen. It checks
 * that the WebView loaded the page HttpSender builds for recharge/1, then calls back() on the
 * interface registered as "android" and expects the activity to be finishing.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.connector.JavaScriptBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** 充值中心: a WebView screen opened from the personal center. */
public class RechargeActivityTest extends AppTestBase {

    @Test
    public void personalCenterOpensTheMembersRechargePageWhoseBackLinkClosesIt() {
        MainActivity main = personalCenter("13800000001");
        main.findViewById(R.id.item_recharge).performClick();
        RechargeActivity screen = next(main, RechargeActivity.class).get();
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webView));
        // The shadow reports only the last URL loaded, so any later load on this WebView would
        // replace the one checked here.
        assertEquals(HttpSender.getTargetV3URL("recharge/1"), web.getLastLoadedUrl());
        ((JavaScriptBridge) web.getJavascriptInterface("android")).back();
        assertTrue(screen.isFinishing());
    }
}

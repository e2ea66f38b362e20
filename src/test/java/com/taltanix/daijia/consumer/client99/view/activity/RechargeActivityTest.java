package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.connector.JavaScriptBriage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** 充值中心 and VIP申请: WebView screens opened from the personal center. */
public class RechargeActivityTest extends AppTestBase {

    /** Taps the item; checks the page loaded is the member's and returns its text; the page's back link closes the screen. */
    private static String page(int item, Class<? extends WebPageActivity> cls, int webViewId, String page) throws Exception {
        MainActivity main = personalCenter("13800000001");
        main.findViewById(item).performClick();
        WebPageActivity screen = next(main, cls).get();
        ShadowWebView web = shadowOf((WebView) screen.findViewById(webViewId));
        assertEquals(HttpSender.getTargetV3URL(page), web.getLastLoadedUrl());
        ((JavaScriptBriage) web.getJavascriptInterface("android")).back();
        assertTrue(screen.isFinishing());
        try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void rechargePageOfTheMemberAnswersUnpaid() throws Exception {
        String html = page(R.id.item_recharge, RechargeActivity.class, R.id.webView, "recharge/1");
        assertTrue(html.contains("会员：张伟（13800000001）</p><p>当前余额：374.00 元"));
        assertTrue(html.contains("在线支付暂不可用"));
    }

    @Test
    public void vipApplicationPageOfTheMember() throws Exception {
        String html = page(R.id.item_vip_application, VipApplicationActivity.class, R.id.vip_application, "vipApplication/1");
        assertTrue(html.contains("会员：张伟</p><p>当前类型：VIP用户"));
    }
}

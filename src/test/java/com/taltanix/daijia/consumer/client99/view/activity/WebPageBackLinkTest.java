/*
 * Walks seven WebView screens, each built directly by Robolectric with an intent carrying a
 * "favourable" extra of 2. For each screen it checks the loaded page URL and fetches that page
 * over HTTP to confirm it contains a link calling window.android.back(). It then invokes back() on
 * the registered bridge and expects the screen to be finishing.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.connector.JavaScriptBridge;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPageBackLinkTest extends AppTestBase {

    @Test
    public void backLinkClosesEachWebViewScreen() throws Exception {
        login("13800000001");
        // The three arrays are parallel: index i pairs a screen class with its WebView id and the
        // page path it should load, so they must keep the same length and order.
        Class<?>[] screens = {ServiceAgreementActivity.class, ServicePriceActivity.class, DaijiaAgreementActivity.class,
                RecommendFriendsActivity.class, RechargeActivity.class, VipApplicationActivity.class, FavourableActiveActivity.class};
        int[] views = {R.id.service_agreement, R.id.web_service_price, R.id.daijia_agreement,
                R.id.webView, R.id.webView, R.id.vip_application, R.id.favourable_active_web};
        String[] pages = {"serviceAgreement", "servicePrice", "daijiaAgreement",
                "recommend/1", "recharge/1", "vipApplication/1", "activityDetail/2"};
        for (int i = 0; i < screens.length; i++) {
            // Every screen gets the same extra; the value 2 matches the activityDetail/2 page
            // expected for the last screen.
            Intent intent = new Intent().putExtra("favourable", 2L);
            Activity screen = (Activity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            WebView webView = (WebView) screen.findViewById(views[i]);
            String url = shadowOf(webView).getLastLoadedUrl();
            assertEquals(HttpSender.getTargetV3URL(pages[i]), url);
            // java.net.http sends a plain GET to the same URL outside Robolectric, so a server
            // must answer it or send throws.
            String html = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(pages[i], html.contains("href=\"javascript:window.android.back()\""));
            ((JavaScriptBridge) shadowOf(webView).getJavascriptInterface("android")).back();
            assertTrue(pages[i], screen.isFinishing());
        }
    }
}

/*
 * Checks HttpSender's URL building and request handling against the JDK HttpServer that
 * serverAnswers sets up. One test clears the daijia.scheme, host and port properties to see the
 * default target and restores them afterwards. The other sends a GET and a POST to an answering
 * server, then a GET to one that drops the connection. It then checks the query encoding and that
 * every callback thread has ended.
 */
package com.taltanix.daijia.consumer.client99.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taltanix.daijia.consumer.client99.AppTestBase;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class HttpSenderTest extends AppTestBase {

    @Test
    public void memberApiIsReachedOverHttpsUnlessTheSettingsPointElsewhere() {
        // A clone is kept so that the finally block can put back the scheme, host and port that
        // startServer set; without it, later tests in the class would not reach the
        // MemberApiServer.
        Properties settings = (Properties) System.getProperties().clone();
        try {
            System.clearProperty("daijia.scheme");
            System.clearProperty("daijia.host");
            System.clearProperty("daijia.port");
            // With none of the three properties set, the expected URL uses https, port 443 and the
            // /member/api/rest/v3/ prefix before the method name.
            assertEquals("https://service.example:443/member/api/rest/v3/memberInfo", HttpSender.getTargetV3URL("memberInfo"));
        } finally {
            System.setProperties(settings);
        }
    }

    @Test
    public void getSendsItsParametersInTheQueryAndEveryRequestThreadEndsAfterItsCallback() throws Exception {
        // Callbacks add from the request threads while waitFor reads the size on the test thread,
        // hence the copy-on-write list.
        List<Thread> answered = new CopyOnWriteArrayList<>();
        HttpSender.HttpCallback callback = new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                answered.add(Thread.currentThread());
            }

            @Override
            public void onException(Exception e) {
                answered.add(Thread.currentThread());
            }
        };
        // The non-ASCII value checks the query encoding: 张三 must arrive as its UTF-8
        // percent-escapes.
        List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("phone", "13800000001"), new BasicNameValuePair("name", "张三"));
        // With status 200 and an empty body, the handler sends a length of -1, meaning no body. It
        // records each request as its URI, a space and the body.
        List<String> asked = serverAnswers(200, "");
        HttpSender.me().httpGet(HttpSender.getTargetV3URL("echo"), params, callback);
        // Waiting after each call keeps the requests in order, so asked.get(0) is the GET.
        waitFor(() -> answered.size() == 1);
        HttpSender.me().httpPost(HttpSender.getTargetV3URL("echo"), params, callback);
        waitFor(() -> answered.size() == 2);
        // Status 0 makes the handler close the exchange without sending headers, so the next
        // request ends in onException.
        serverAnswers(0, null);
        HttpSender.me().httpGet(HttpSender.getTargetV3URL("echo"), params, callback); // dropped: the failure callback
        waitFor(() -> answered.size() == 3);

        // The GET carries no body, so the recorded entry ends with the separating space.
        assertEquals("/member/api/rest/v3/echo?phone=13800000001&name=%E5%BC%A0%E4%B8%89 ", asked.get(0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // a toast of the callback has shown and gone
        for (Thread thread : answered) {
            // Each entry is the thread that ran a callback. Joining for up to five seconds and
            // then asserting it is dead shows that the thread ends after its callback.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }
}

/*
 * Sends HTTP GET and POST requests through one shared client, each on a new background thread, and
 * passes the response or exception to an HttpCallback on that same thread. The constructor builds
 * one thread-safe connection manager and client, and every request uses them. Before a callback
 * runs, the thread prepares a Looper. After the callback, quitAfterToasts schedules that Looper to
 * quit five seconds later, so Looper.loop() keeps the thread alive that long. getTargetV3URL
 * builds endpoint URLs from system properties with fixed defaults.
 */
package com.taltanix.daijia.consumer.client99.connector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpSender {
    private HttpParams httpParams;
    private ClientConnectionManager conMgr;
    private HttpClient httpClient;

    /**
     * Created eagerly when the class loads; me() always returns this one instance, so all callers
     * share its client and connection pool.
     */
    private final static HttpSender instance = new HttpSender();

    private HttpSender() {
        httpParams = new BasicHttpParams();
        // Times are in milliseconds: up to 1 s waiting for a pooled connection, 2 s to connect,
        // and 4 s without data on the socket while reading.
        ConnManagerParams.setTimeout(httpParams, 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
        HttpConnectionParams.setSoTimeout(httpParams, 4000);

        // Maps http to plain sockets on port 80 and https to the default SSL socket factory on
        // port 443.
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // A thread-safe manager is needed because each request runs on its own thread while they
        // all share httpClient.
        conMgr = new ThreadSafeClientConnManager(httpParams,
                schReg);

        httpClient = new DefaultHttpClient(conMgr, httpParams);
    }

    public static HttpSender me() {
        return instance;
    }

    /**
     * params must be non-null here; it is logged and encoded as a UTF-8 form body.
     */
    public void httpPost(final String url, final List<NameValuePair> params,
                         final HttpCallback callback) {
        // Runs on the caller's thread before the worker starts, dropping pooled connections whose
        // keep-alive has expired.
        conMgr.closeExpiredConnections();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getClass() here is the anonymous Runnable, so this tag carries its class name
                // rather than HttpSender.
                Log.d(getClass().getName() + "#httpPost", "URL:" + url
                        + ", params:" + params.toString());

                try {
                    HttpPost httpPost = new HttpPost(url);

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            params, "utf-8");
                    httpPost.setEntity(entity);
                    HttpResponse httpResponse = HttpSender.this.httpClient
                            .execute(httpPost);
                    if (callback != null) {
                        // The worker thread has no Looper yet; preparing one lets the callback
                        // create Handlers or show Toasts on this thread.
                        Looper.prepare();
                        callback.onResponse(httpResponse);
                        quitAfterToasts();
                        // Blocks until the quit posted by quitAfterToasts runs, then the thread
                        // ends.
                        Looper.loop();
                    }
                } catch (Exception e) {
                    Log.e(HttpSender.class.getName() + "#httpPost", e.toString());
                    if (callback != null) {
                        Looper.prepare();
                        callback.onException(e);
                        quitAfterToasts();
                        Looper.loop();
                    }
                }

            }
        }).start();
    }

    /**
     * Unlike httpPost, params may be null, in which case the URL is requested unchanged.
     */
    public void httpGet(final String url, final List<NameValuePair> params,
                        final HttpCallback callback) {
        conMgr.closeExpiredConnections();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(getClass().getName() + "#httpGet", "URL:" + url
                        + ", params:" + String.valueOf(params));
                // For example, params a=1 and b="x y" turn "u" into "u?a=1&b=x+y"; an empty list
                // gives "u?".
                HttpGet httpGet = new HttpGet(params == null ? url
                        : url + "?" + URLEncodedUtils.format(params, "utf-8"));
                try {
                    HttpResponse httpResponse = HttpSender.this.httpClient.execute(httpGet);
                    if (callback != null) {
                        Looper.prepare();
                        callback.onResponse(httpResponse);
                        quitAfterToasts();
                        Looper.loop();
                    }
                } catch (Exception e) {
                    Log.e(HttpSender.class.getName() + "#httpGet", e.toString());
                    if (callback != null) {
                        Looper.prepare();
                        callback.onException(e);
                        quitAfterToasts();
                        Looper.loop();
                    }
                }
            }
        }).start();

    }

    /**
     * 回调可能在本线程弹出 Toast，它要靠本线程的消息循环显示和隐藏；
     * 等 Toast 显示完再退出消息循环，线程随之结束
     */
    private static void quitAfterToasts() {
        // This is the Looper the caller prepared just before, on the current worker thread.
        final Looper looper = Looper.myLooper();
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Quitting makes the pending Looper.loop() in httpPost or httpGet return.
                looper.quit();
            }
        }, 5000);
    }

    public static String getTargetV3URL(String apiUri) {
        return String.format(Locale.CHINESE, "%s://%s:%d/%s/%s", System.getProperty("daijia.scheme", "https"),
                System.getProperty("daijia.host", "service.example"),
                Integer.getInteger("daijia.port", 443), "member/api/rest/v3", apiUri);
    }

    /**
     * Both methods are called on the request's worker thread, not the main thread, while that
     * thread has a prepared Looper.
     */
    public static interface HttpCallback {
        void onResponse(HttpResponse response);

        void onException(Exception e);
    }

}

/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

public class HttpAsyncExecutor {
    private final LiteHttpClient client;

    private HttpAsyncExecutor(LiteHttpClient client) {
        this.client = client;
    }

    public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
        return new HttpAsyncExecutor(client);
    }

    /** Runs the request on its own thread; the handler is called on the main thread. */
    public <T> void execute(final Request request, final HttpModelHandler<T> handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                HttpException error = null;
                try {
                    response = client.execute(request);
                    if (response.getStatusCode() != 200) {
                        error = new HttpException("HTTP " + response.getStatusCode());
                    }
                } catch (Exception e) {
                    error = new HttpException(e.toString());
                }
                final Response res = response;
                final HttpException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handle(res, failure);
                    }
                });
            }
        }).start();
    }
}

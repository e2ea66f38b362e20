package com.taltanix.daijia.consumer.client99;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.MemberApiServer;

/**
 * Starts the server stand-in for each test class, before the app starts, and points the app
 * and the Baidu location stand-in at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MemberApiServer server;

    @BeforeClass
    public static void startServer() {
        server = MemberApiServer.start(0, Paths.get("stubs/server/seed.json"));
        System.setProperty("daijia.host", "127.0.0.1");
        System.setProperty("daijia.port", String.valueOf(server.getPort()));
        System.setProperty("baidu.lat", "39.915");
        System.setProperty("baidu.lng", "116.404");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** HttpSender answers on its own thread: idle the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.taltanix.daijia.consumer.client99;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.taltanix.daijia.consumer.client99.view.activity.LoginActivity;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    /** Logs in through LoginActivity with the code the server stand-in sent. */
    protected static void login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ShadowToast.reset();
        login.findViewById(R.id.login_code_btn).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.login_code)).setText(server.lastCode(phone));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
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

package com.taltanix.daijia.consumer.client99;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.view.activity.LoginActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /** Logs in, starts MainActivity and taps the personal-center tab. */
    protected static MainActivity personalCenter(String phone) {
        login(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_personal_center).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Starts, as the app would, the activity that {@code from} started last; it must be a {@code cls}. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts MainActivity and waits until the near-driver tab has located and listed the drivers. */
    protected static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drivers = (ListView) main.findViewById(R.id.driver_list);
        waitFor(() -> drivers.getAdapter().getCount() > 0);
        return main;
    }

    /** Hands what a picking screen chose back to the screen that started it for a result. */
    protected static void deliver(Activity to, Activity picker) {
        shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens a screen through its item on the personal-center tab. */
    protected static <T extends Activity> T openFromPersonalCenter(int item, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_personal_center).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(item).performClick();
        return next(main, type).get();
    }

    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String textOf(Activity activity, int id) {
        return textOf(activity.getWindow().getDecorView(), id);
    }

    /** The drawable resource an ImageView (a star) shows. */
    protected static int imageOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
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

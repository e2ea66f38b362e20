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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListView;

import stubserver.MemberApiServer;

/**
 * Starts the server stand-in for each test class, before the app starts, and points the app
 * and the Baidu location stand-in at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test of a class; reseed replaces it with a server on a new port.
     */
    protected static MemberApiServer server;
    /**
     * Activities in running are resumed; activities in stopped sit under another screen. next and
     * back move controllers between the two maps.
     */
    private static final Map<Activity, ActivityController<?>> running = new HashMap<>(), stopped = new HashMap<>();
    /**
     * Servers started by serverAnswers; backToTheStandIn stops them all after each test.
     */
    private static final List<HttpServer> others = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port, so the app's port setting must be read back
        // from the server.
        server = MemberApiServer.start(0, Paths.get("stubs/server/seed.json"));
        System.setProperty("daijia.scheme", "http");
        System.setProperty("daijia.host", "127.0.0.1");
        System.setProperty("daijia.port", String.valueOf(server.getPort()));
        System.setProperty("baidu.lat", "39.915");
        System.setProperty("baidu.lng", "116.404");
    }

    /** Starts the server stand-in anew on the seed as {@code change} alters it. */
    protected static void reseed(Consumer<JsonObject> change) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        change.accept(seed);
        Path data = Files.createTempFile("seed", ".json");
        // The file goes when the JVM exits, not when the test class ends.
        data.toFile().deleteOnExit();
        Files.writeString(data, seed.toString());
        // The old server stops before the new one starts. The new port differs, so the setting
        // below must follow it.
        server.stop();
        server = MemberApiServer.start(0, data);
        System.setProperty("daijia.port", String.valueOf(server.getPort()));
    }

    /**
     * From now until the test ends the app reaches, instead of the stand-in, a server that answers every request
     * with {@code status} and {@code body}, or, for status 0, drops the connection unanswered. Returns the
     * requests it gets, each as its path, query and body.
     */
    protected static List<String> serverAnswers(int status, String body) throws IOException {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            // A request without a body is recorded with a trailing space, as in "/path?query ".
            requests.add(exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // For status 0 no headers are sent, so closing the exchange drops the connection
            // unanswered.
            if (status > 0) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // -1 means no body. A length of 0 would make the server send a chunked body of
                // unknown length.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        other.start();
        others.add(other);
        // The server started last wins. Earlier ones keep running until the test ends.
        System.setProperty("daijia.port", String.valueOf(other.getAddress().getPort()));
        return requests;
    }

    @After
    public void backToTheStandIn() {
        // stop(0) closes at once, without waiting for exchanges under way.
        others.forEach(other -> other.stop(0));
        others.clear();
        System.setProperty("daijia.port", String.valueOf(server.getPort()));
    }

    /**
     * The user pulls the list down while the server answers {@code status} and {@code body} (status 0: no answer),
     * then pulls again until the list asks anew: a refresh that was never stopped lets no new one start.
     */
    protected static void refreshMeets(XListView list, int status, String body) throws IOException {
        serverAnswers(status, body);
        list.refresh();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Every request from now on meets a 503, and is counted so the loop can see when the list
        // asks again.
        List<String> again = serverAnswers(503, "");
        // If the first refresh never stopped, no new request comes, and waitFor fails after its
        // ten seconds.
        waitFor(() -> {
            list.refresh();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            return !again.isEmpty();
        });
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
        // Otherwise a toast left from an earlier step could satisfy the wait below.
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
        // Activities opened through launch can later be passed to next, back and leaveAndReturn.
        MainActivity main = launch(MainActivity.class, null).get();
        main.findViewById(R.id.main_personal_center).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Sets up an activity and keeps its controller, so that it can stop and start again as Android runs it. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        running.put(controller.get(), controller);
        return controller;
    }

    /**
     * Starts, as the app would, the activity that {@code from} started last; it must be a {@code cls}.
     * As on Android, {@code from} pauses first and stops once the new one shows.
     */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // An activity not opened through launch has no controller here; it then stays as it is,
        // and back cannot return to it.
        ActivityController<?> under = running.remove(from);
        if (under != null) {
            under.pause();
        }
        ActivityController<T> over = launch(cls, intent);
        if (under != null) {
            // Stopped only after the new activity is set up, in the same order as on Android.
            stopped.put(from, under.stop());
        }
        return over;
    }

    /** Starts MainActivity and waits until the near-driver tab has located and listed the drivers. */
    protected static MainActivity main() {
        MainActivity main = launch(MainActivity.class, null).get();
        ListView drivers = (ListView) main.findViewById(R.id.driver_list);
        waitFor(() -> drivers.getAdapter().getCount() > 0);
        return main;
    }

    /**
     * Closes {@code from} and returns to {@code to} as Android does: {@code from} pauses, {@code to} restarts,
     * starts, gets the result that {@code from} set, if any, and resumes; then {@code from} stops and goes.
     */
    protected static void back(Activity to, Activity from) {
        ActivityController<?> over = running.remove(from);
        if (over != null) {
            over.pause();
        }
        // to must have been left through next; otherwise there is no controller and restart
        // throws.
        ActivityController<?> under = stopped.remove(to);
        under.restart();
        if (shadowOf(from).getResultIntent() != null) {
            // from's own intent stands in for the request intent the result answers.
            shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        running.put(to, under.resume());
        if (over != null) {
            // from stops and is destroyed only after to has resumed.
            over.stop().destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The user leaves the screen and comes back to it: it pauses, stops, restarts, starts and resumes. */
    protected static void leaveAndReturn(Activity activity) {
        // The activity must have been opened through launch and must still be running.
        running.get(activity).pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a screen through its item on the personal-center tab. */
    protected static <T extends Activity> T openFromPersonalCenter(int item, Class<T> type) {
        // A new MainActivity each call. The caller logs in first if the screen needs it.
        MainActivity main = launch(MainActivity.class, null).get();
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
        // Compares by the drawable resource id the image was created from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** HttpSender answers on its own thread: idle the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked after each idle, and the 20 ms sleep
        // leaves time to the sender's threads.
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

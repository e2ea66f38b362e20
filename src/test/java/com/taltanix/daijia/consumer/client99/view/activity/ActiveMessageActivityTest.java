package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.MemberApiServer;

public class ActiveMessageActivityTest extends AppTestBase {

    /** Nine more notices and activities, older than the seeded ones: twelve of each, two pages. */
    @BeforeClass
    public static void twelveOfEach() throws Exception {
        Path seed = Paths.get("stubs/server/seed.json");
        JsonObject data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        JsonArray notices = data.getAsJsonArray("notices"), activities = data.getAsJsonArray("activities");
        for (int i = 0; i < 9; i++) {
            JsonObject notice = notices.get(2).getAsJsonObject().deepCopy();
            JsonObject activity = activities.get(2).getAsJsonObject().deepCopy();
            notice.addProperty("id", 10 + i);
            notice.addProperty("created", "@-" + (40 + i) + " 08:00");
            activity.addProperty("activityId", 10 + i);
            activity.addProperty("startTime", "@-" + (90 + i) + " 00:00");
            notices.add(notice);
            activities.add(activity);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, data.toString());
        file.toFile().deleteOnExit();
        server.stop();
        server = MemberApiServer.start(0, file);
        System.setProperty("daijia.port", String.valueOf(server.getPort()));
    }

    @Test
    public void personalCenterOpensActivitiesNoticesAndAnActivityPage() {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_personal_center).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.item_activce_message).performClick();
        ActiveMessageActivity messages = Robolectric.buildActivity(ActiveMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) messages.findViewById(R.id.viewpager);
        XListView activities = (XListView) messages.findViewById(R.id.favourable_activity_list);
        waitFor(() -> activities.getAdapter().getCount() == 10);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("新用户首单立减 即将开始 新注册用户首单立减20元。 活动时间:" + day(3) + " 00:00~" + day(33) + " 23:59",
                row(activities, 0, R.id.favourable_title, R.id.favourable_statue, R.id.favourable_content, R.id.favourable_time));
        assertEquals("春节代驾八折 进行中", row(activities, 1, R.id.favourable_title, R.id.favourable_statue));
        assertEquals("国庆畅行 已结束", row(activities, 2, R.id.favourable_title, R.id.favourable_statue));

        messages.findViewById(R.id.tvTag2).performClick();
        XListView notices = (XListView) messages.findViewById(R.id.message_notice_list);
        waitFor(() -> notices.getAdapter().getCount() == 10);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(day(-2) + " 09:00 春节期间代驾服务照常，欢迎预约。", row(notices, 0, R.id.notice_data, R.id.notice_content));

        activities.getAdapter().getView(1, null, activities).performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(FavourableActiveActivity.class.getName(), page.getComponent().getClassName());
        FavourableActiveActivity detail = Robolectric.buildActivity(FavourableActiveActivity.class, page).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.favourable_active_web)).getLastLoadedUrl();
        assertEquals(HttpSender.getTargetV3URL("activityDetail/1"), url);
    }

    @Test
    public void eachTabLoadsMoreUpToItsLastPage() throws Exception {
        login("13800000001");
        for (boolean message : new boolean[]{false, true}) {
            ActivityController<ActiveMessageActivity> controller = Robolectric.buildActivity(ActiveMessageActivity.class,
                    new Intent().putExtra("message", message)).setup();
            ActiveMessageActivity messages = controller.get();
            XListView list = (XListView) messages.findViewById(message ? R.id.message_notice_list : R.id.favourable_activity_list);
            waitFor(() -> list.getAdapter().getCount() == 10 && list.isPullLoadEnable());
            Thread.sleep(300); // the screen asks for the first page three times: let every answer arrive
            ShadowLooper.idleMainLooper();
            list.loadMore();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            waitFor(() -> list.getAdapter().getCount() == 12);
            assertFalse(list.isPullLoadEnable());

            controller.pause().stop().restart().start().resume(); // back from another screen: reloaded from the first page
            Thread.sleep(300);
            waitFor(() -> list.getAdapter().getCount() == 10);
        }
    }

    private static String day(int days) {
        return LocalDate.now().plusDays(days).toString();
    }

    private static String row(XListView list, int position, int... ids) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }
}

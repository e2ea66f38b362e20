/*
 * Exercises ActiveMessageActivity, whose ViewPager holds an activity list and a notice list,
 * against a MemberApiServer reseeded with twelve of each, so each list has a first page of ten and
 * a second of two. The first test opens the screen from the personal-center tab and checks row
 * texts on both tabs. It also checks that tapping an activity opens FavourableActiveActivity at
 * that activity's detail URL. The second test runs once per starting tab: it loads to the end,
 * pages the other list after a swipe and after a tab tap, and checks that leaving and returning
 * reloads both lists from page one.
 */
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
import com.litesuits.http.async.HttpAsyncExecutor;
import com.google.gson.JsonObject;
import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class ActiveMessageActivityTest extends AppTestBase {

    /** Nine more notices and activities, older than the seeded ones: twelve of each, two pages. */
    @BeforeClass
    public static void twelveOfEach() throws Exception {
        // reseed restarts the server on a temporary copy of the seed. Each pass copies the third
        // notice and the third activity and gives them ids 10 through 18. It also sets a time
        // offset that grows per copy, from 40 for notices and 90 for activities at i = 0.
        reseed(data -> {
            JsonArray notices = data.getAsJsonArray("notices"), activities = data.getAsJsonArray("activities");
            for (int i = 0; i < 9; i++) {
                // deepCopy is needed because adding one object nine times and changing it would
                // leave nine references to a single entry.
                JsonObject notice = notices.get(2).getAsJsonObject().deepCopy();
                JsonObject activity = activities.get(2).getAsJsonObject().deepCopy();
                notice.addProperty("id", 10 + i);
                notice.addProperty("created", "@-" + (40 + i) + " 08:00");
                activity.addProperty("activityId", 10 + i);
                activity.addProperty("startTime", "@-" + (90 + i) + " 00:00");
                notices.add(notice);
                activities.add(activity);
            }
        });
    }

    @Test
    public void personalCenterOpensActivitiesNoticesAndAnActivityPage() {
        login("13800000001");
        ActiveMessageActivity messages = openFromPersonalCenter(R.id.item_activce_message, ActiveMessageActivity.class);
        ViewPager pager = (ViewPager) messages.findViewById(R.id.viewpager);
        XListView activities = (XListView) messages.findViewById(R.id.favourable_activity_list);
        // Ten rows is a full first page; the default tab is pager item 0.
        waitFor(() -> activities.getAdapter().getCount() == 10);
        assertEquals(0, pager.getCurrentItem());
        // The dates come from day(), which counts from today's date, so the expectation follows
        // the day the test runs: day(3) is three days after today.
        assertEquals("新用户首单立减 即将开始 新注册用户首单立减20元。 活动时间:" + day(3) + " 00:00~" + day(33) + " 23:59",
                row(activities, 0, R.id.favourable_title, R.id.favourable_statue, R.id.favourable_content, R.id.favourable_time));
        assertEquals("春节代驾八折 进行中", row(activities, 1, R.id.favourable_title, R.id.favourable_statue));
        assertEquals("国庆畅行 已结束", row(activities, 2, R.id.favourable_title, R.id.favourable_statue));

        // Tapping the second tab label moves the pager to item 1, which the next assertion checks.
        messages.findViewById(R.id.tvTag2).performClick();
        XListView notices = (XListView) messages.findViewById(R.id.message_notice_list);
        waitFor(() -> notices.getAdapter().getCount() == 10);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(day(-2) + " 09:00 春节期间代驾服务照常，欢迎预约。", row(notices, 0, R.id.notice_data, R.id.notice_content));

        // Row 1 is the activity 春节代驾八折. Its click must start the detail screen, whose web view
        // loads activityDetail/1.
        activities.getAdapter().getView(1, null, activities).performClick();
        // next asserts that the started intent targets FavourableActiveActivity, then pauses and
        // stops the message screen as Android would.
        FavourableActiveActivity detail = next(messages, FavourableActiveActivity.class).get();
        String url = shadowOf((WebView) detail.findViewById(R.id.favourable_active_web)).getLastLoadedUrl();
        assertEquals(HttpSender.getTargetV3URL("activityDetail/1"), url);
    }

    @Test
    public void eachTabLoadsMoreUpToItsLastPageAndStartsAgainFromTheFirst() {
        login("13800000001");
        // The extra selects the starting tab: false starts on activities, true on notices, and
        // each pass swaps the roles of list and other.
        for (boolean message : new boolean[]{false, true}) {
            ActiveMessageActivity messages = launch(ActiveMessageActivity.class, new Intent().putExtra("message", message)).get();
            XListView list = (XListView) messages.findViewById(message ? R.id.message_notice_list : R.id.favourable_activity_list);
            XListView other = (XListView) messages.findViewById(message ? R.id.favourable_activity_list : R.id.message_notice_list);
            // Counting rows is not enough here: the three first-page requests answer at different
            // times, and a late one could replace a count already checked.
            waitForAnswers(); // the screen asks for the first page three times
            assertEquals(10, list.getAdapter().getCount());
            // Loading more brings the list to 12, its last page. The list then turns off
            // pull-to-load, which the next line checks.
            loadMore(list);
            assertFalse(list.isPullLoadEnable());

            // a swipe to the other tab keeps that list's own page: loading more there brings its second page
            ((ViewPager) messages.findViewById(R.id.viewpager)).setCurrentItem(message ? 0 : 1);
            // The other list still holds its own first page after the swipe, so its load more
            // reaches 12 as well.
            loadMore(other);

            // a tap on the other tab shows its first page, and its later pages can be reached
            messages.findViewById(message ? R.id.tvTag1 : R.id.tvTag2).performClick();
            waitForAnswers();
            // The tap reloads the other list, so it is back at 10 before paging again.
            assertEquals(10, other.getAdapter().getCount());
            loadMore(other);

            leaveAndReturn(messages); // back from another screen: both lists reloaded from the first page
            waitForAnswers();
            assertEquals("10 10", list.getAdapter().getCount() + " " + other.getAdapter().getCount());
        }
    }

    /**
     * The three-second idle lets XListView's delayed load work run, then waitFor polls until the
     * second page's two rows are added to the first ten.
     */
    private static void loadMore(XListView list) {
        list.loadMore();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    /** Waits until no request of the screen is on its way, then lets the main looper handle the answers. */
    private static void waitForAnswers() {
        // Scans every live thread's stack for a frame whose class name starts with
        // HttpAsyncExecutor's name, which also matches its nested classes. When none is found, the
        // final idle handles answers posted as the last request ended.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(HttpAsyncExecutor.class.getName()))));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives the date a number of days from today in LocalDate's yyyy-MM-dd form; day(-2) is two
     * days before today.
     */
    private static String day(int days) {
        return LocalDate.now().plusDays(days).toString();
    }

    /**
     * Builds a fresh row for the position and joins the texts of the given views with single
     * spaces, with no leading space.
     */
    private static String row(XListView list, int position, int... ids) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }
}

/*
 * Drives the driver detail screen, which is opened by tapping a row of the near-driver list on the
 * main screen, against seed data that the class setup extends with extra ratings. The tests check
 * the driver's header texts and star images, and the rating list with its paging and its reload
 * when the screen returns. The add-to-favourites and appoint buttons each finish the detail
 * screen, and each test then follows into the favourites or current-orders screen to see the
 * result. List contents arrive asynchronously, so each check on them first polls with waitFor.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.data.Driver;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class TheDriverDetailActivityTest extends AppTestBase {

    /** Serves the seed with eleven ratings of 周杰, one more than a page holds. */
    @BeforeClass
    public static void elevenRatingsOfOneDriver() throws IOException {
        // Runs once before any test of the class. Ids run from 101 to 111 (100 + i for i from 1 to
        // 11), so the added ratings stay distinct from each other.
        reseed(seed -> {
            for (int i = 1; i <= 11; i++) {
                // Element 0 stays the original template because new ratings are appended at the
                // end. deepCopy keeps the edits below from changing that template, so every copy
                // starts from the same fields.
                JsonObject rate = seed.getAsJsonArray("rates").get(0).getAsJsonObject().deepCopy();
                rate.addProperty("id", 100 + i);
                rate.addProperty("driverId", 5);
                // Only the copy with id 101 gets an empty content; the other copies keep the
                // template's text. The check for a rating without a remark uses that empty
                // content.
                rate.addProperty("content", i == 1 ? "" : rate.get("content").getAsString());
                seed.getAsJsonArray("rates").add(rate);
            }
        });
    }

    /** Taps a driver of the near-driver tab. */
    static TheDriverDetailActivity openNearDriver(int position) {
        MainActivity main = main();
        ((ListView) main.findViewById(R.id.driver_list)).performItemClick(null, position, position);
        return next(main, TheDriverDetailActivity.class).get();
    }

    @Test
    public void showsTheDriverAndHisRatings() {
        TheDriverDetailActivity detail = openNearDriver(0);
        XListView ratings = (XListView) detail.findViewById(R.id.detail_driver_customer_eva);
        // Two ratings are expected for the driver at position 0, the same count the heading shows
        // below.
        waitFor(() -> ratings.getAdapter().getCount() == 2);

        assertEquals("刘洋", textOf(detail, R.id.detail_driver_name));
        assertEquals("326次 12年 611米", textOf(detail, R.id.t01) + " " + textOf(detail, R.id.t02) + " " + textOf(detail, R.id.t03));
        assertEquals(R.drawable.map_info_bright_star, imageOf(detail.getWindow().getDecorView(), R.id.detail_driver_star_04));
        assertEquals(R.drawable.map_info_ban_star, imageOf(detail.getWindow().getDecorView(), R.id.detail_driver_star_05));
        assertEquals("客户评价（2）", textOf(detail, R.id.detail_driver_eva));
        View row = ratings.getAdapter().getView(0, null, ratings);
        assertEquals("司机很专业，开车很稳", textOf(row, R.id.eva_content));
        // With only two ratings the list offers no load-more.
        assertFalse(ratings.isPullLoadEnable());
        ratings.getAdapter().getView(1, row, ratings); // the 5.0 row, reused as ListView does for the 3.0 rating
        assertEquals(R.drawable.map_info_bright_star, imageOf(row, R.id.detail_driver_star_03));
        assertEquals(R.drawable.map_info_dark_star, imageOf(row, R.id.detail_driver_star_04));
    }

    @Test
    public void ratingsLoadMoreAndShowTheFirstPageAgainWhenTheScreenStartsAgain() {
        // The driver at position 4 shows the eleven added ratings: ten on the first page and the
        // eleventh after loadMore.
        TheDriverDetailActivity detail = openNearDriver(4);
        XListView ratings = (XListView) detail.findViewById(R.id.detail_driver_customer_eva);
        waitFor(() -> ratings.getAdapter().getCount() == 10);
        View row = ratings.getAdapter().getView(1, null, ratings);
        ratings.getAdapter().getView(0, row, ratings); // the rating without a remark, on a reused row
        assertEquals("", textOf(row, R.id.eva_content));
        ratings.loadMore();
        // Advances the main looper by three seconds of virtual time, so delayed work posted by
        // loadMore runs before the wait for the eleventh row.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> ratings.getAdapter().getCount() == 11);

        leaveAndReturn(detail);
        // After the screen returns, the list is back at the first ten with load-more enabled
        // again, so the appended page is not kept.
        waitFor(() -> ratings.getAdapter().getCount() == 10 && ratings.isPullLoadEnable());
    }

    @Test
    public void addingPutsHimAmongTheFavourites() {
        // This member ends with exactly one favourite, the driver just added.
        login("13800000003");
        TheDriverDetailActivity detail = openNearDriver(3);
        detail.findViewById(R.id.detail_driver_add).performClick();
        waitFor(detail::isFinishing);

        assertEquals("收藏司机成功", ShadowToast.getTextOfLatestToast());
        ListView favourites = (ListView) next(detail, CommonlyUsedDriverActivity.class).get().findViewById(R.id.comm_used_driver_list);
        waitFor(() -> favourites.getAdapter().getCount() == 1);
        assertEquals("孙浩", ((Driver) favourites.getAdapter().getItem(0)).driverName);
    }

    @Test
    public void addingAFavouriteAgainSaysHeIsThereAlready() {
        // This member already has the driver at position 0 as a favourite, so the add shows the
        // already-there toast and the list stays at two entries.
        login("13800000001");
        TheDriverDetailActivity detail = openNearDriver(0);
        detail.findViewById(R.id.detail_driver_add).performClick();
        waitFor(detail::isFinishing);

        assertEquals("该司机已在收藏列表", ShadowToast.getTextOfLatestToast());
        ListView favourites = (ListView) next(detail, CommonlyUsedDriverActivity.class).get().findViewById(R.id.comm_used_driver_list);
        waitFor(() -> favourites.getAdapter().getCount() == 2);
    }

    @Test
    public void appointingHimOrdersAndShowsTheOrderAmongTheCurrentOnes() {
        login("13800000002");
        TheDriverDetailActivity detail = openNearDriver(0);
        detail.findViewById(R.id.detail_driver_appoint).performClick();
        // The order button also finishes the detail screen once the request completes; the
        // current-orders screen it started is then built through next.
        waitFor(detail::isFinishing);

        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        ListView orders = (ListView) next(detail, CurrentOrderActivity.class).get().findViewById(R.id.current_order_list);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals("司机：刘洋", textOf(orders.getAdapter().getView(0, null, orders), R.id.item_order_driver));
    }
}

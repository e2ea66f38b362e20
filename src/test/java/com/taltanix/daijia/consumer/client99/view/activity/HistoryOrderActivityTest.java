/*
 * Covers the past-orders list reached from the personal center, paging through it, the order
 * detail, and rating a driver from that detail. A class-level reseed adds eleven unrated orders
 * for one member so that paging has a second page. openHistory logs in, opens the list and waits
 * for an exact row count; openOrder clicks a row and builds the detail screen; evaluate goes on
 * from a detail to the rating screen. The tests chain these helpers in that order, then call back
 * with the earlier and the later screen before checking what the earlier one shows.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HistoryOrderActivityTest extends AppTestBase {

    /** Serves the seed with eleven more past orders of member 13800000003, one more than a page holds. */
    @BeforeClass
    public static void elevenMorePastOrders() throws IOException {
        reseed(seed -> {
            // orderId runs from 2001 to 2011 and orderNumber is DJ0000 plus that id. So i = 11
            // gives DJ00002011, the row the paging test expects at index 10.
            for (int i = 1; i <= 11; i++) {
                JsonObject order = JsonParser.parseString("{\"phone\": \"13800000003\", \"status\": 3, \"orderIsRate\": false}").getAsJsonObject();
                order.addProperty("orderId", 2000 + i);
                order.addProperty("orderNumber", "DJ0000" + (2000 + i));
                // Each added order gets its own book-time string; i = 3 yields "@-3 20:00".
                order.addProperty("orderBookTime", "@-" + i + " 20:00");
                seed.getAsJsonArray("orders").add(order);
            }
        });
    }

    private static XListView openHistory(String phone, int count) {
        login(phone);
        HistoryOrderActivity history = openFromPersonalCenter(R.id.item_history_order, HistoryOrderActivity.class);
        XListView list = (XListView) history.findViewById(R.id.history_order_list);
        // The count must be the exact number of rows the first load reaches: 10 for the reseeded
        // member, 4 for member 13800000001.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static HistoryOrderDetailActivity openOrder(XListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
        // The list's context is the history activity, which is the screen that started the detail
        // screen.
        return next((HistoryOrderActivity) list.getContext(), HistoryOrderDetailActivity.class).get();
    }

    private static EvaluationDriverActivity evaluate(HistoryOrderDetailActivity detail) {
        detail.findViewById(R.id.history_eva_btn).performClick();
        return next(detail, EvaluationDriverActivity.class).get();
    }

    @Test
    public void pagesThroughThePastOrders() {
        // Ten rows with pull-load on means this member has more orders than the first page shows.
        XListView list = openHistory("13800000003", 10);
        assertTrue(list.isPullLoadEnable());
        list.loadMore();
        // Advances the main looper's clock by three seconds so that delayed work queued by
        // loadMore can run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        waitFor(() -> list.getAdapter().getCount() == 11);
        assertFalse(list.isPullLoadEnable());
        // Row index 10 is the eleventh row, the single order on the second page.
        assertEquals("订单号： DJ00002011", textOf(list.getAdapter().getView(10, null, list), R.id.item_history_order_number));

        HistoryOrderDetailActivity detail = openOrder(list, 10);
        // backAction is called directly with null instead of clicking a back view.
        detail.backAction(null);
        back((HistoryOrderActivity) list.getContext(), detail); // started again, the list shows the first page anew
        waitFor(() -> list.getAdapter().getCount() == 10 && list.isPullLoadEnable());
    }

    @Test
    public void evaluatingAnUnratedOrderShowsItRatedAndAmongTheDriversRatings() {
        XListView list = openHistory("13800000001", 4);
        // Position 2 of this member's four orders is the unrated one.
        HistoryOrderDetailActivity detail = openOrder(list, 2);
        // The detail fields are joined with spaces so that one assertion checks the number,
        // driver, both addresses and rating state together.
        assertEquals("订单号：  DJ00001002 赵磊 西城区金融街15号 → 海淀区中关村大街27号 未评价", textOf(detail, R.id.order_number) + " "
                + textOf(detail, R.id.serving_driver_name) + " " + textOf(detail, R.id.appointment_address_detail) + " → "
                + textOf(detail, R.id.destination_detail) + " " + textOf(detail, R.id.evaluation_detail));

        EvaluationDriverActivity evaluation = evaluate(detail);
        assertEquals("赵磊", textOf(evaluation, R.id.eva_driver_name));
        ((RatingBar) evaluation.findViewById(R.id.eva_driver_bar)).setRating(4);
        // Four stars plus a click on eva_linearlayout_03 make up the rating. The remark text later
        // checked among the driver's ratings is expected to come from that click.
        evaluation.findViewById(R.id.eva_linearlayout_03).performClick();
        evaluation.findViewById(R.id.eva_driver_btn).performClick();
        waitFor(evaluation::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        back((HistoryOrderActivity) list.getContext(), evaluation);
        // The row is redrawn from reloaded data after the return, so the test waits on its text
        // instead of asserting at once.
        waitFor(() -> textOf(list.getAdapter().getView(2, null, list), R.id.item_eva_detail).equals("已评价"));
        // openNearDriver(2) comes from the other test class; the ratings list of the driver it
        // opens must end up with exactly this one entry.
        XListView ratings = (XListView) TheDriverDetailActivityTest.openNearDriver(2).findViewById(R.id.detail_driver_customer_eva);
        waitFor(() -> ratings.getAdapter().getCount() == 1);
        assertEquals("驾驶平稳，很安全", textOf(ratings.getAdapter().getView(0, null, ratings), R.id.eva_content));
    }

    @Test
    public void aRatedOrderOffersNoEvaluation() {
        // Position 3 is the member's already rated order.
        HistoryOrderDetailActivity detail = openOrder(openHistory("13800000001", 4), 3);

        assertEquals("已评价", textOf(detail, R.id.evaluation_detail));
        assertEquals(View.GONE, detail.findViewById(R.id.history_eva_btn).getVisibility());
    }

    @Test
    public void evaluatingWithAnEmptyTypedRemarkAsksForOneAndAServerErrorSaysSo() throws IOException {
        EvaluationDriverActivity evaluation = evaluate(openOrder(openHistory("13800000001", 4), 1));
        // Focusing eva_driver_text_07 without typing into it is the case under test: submitting
        // then raises the remark alert.
        evaluation.findViewById(R.id.eva_driver_text_07).requestFocus();
        evaluation.findViewById(R.id.eva_driver_btn).performClick();

        assertEquals("请输评论内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((RatingBar) evaluation.findViewById(R.id.eva_driver_bar)).setRating(4);
        // Rating and remark are filled in again so that this submit gets past the client checks
        // and reaches the server.
        evaluation.findViewById(R.id.eva_linearlayout_03).performClick();
        // From here the server answers 503 with an empty body; the toast must report it and the
        // screen must stay open.
        serverAnswers(503, "");
        evaluation.findViewById(R.id.eva_driver_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("内部服务器错误", ShadowToast.getTextOfLatestToast());
        assertFalse(evaluation.isFinishing());
    }
}

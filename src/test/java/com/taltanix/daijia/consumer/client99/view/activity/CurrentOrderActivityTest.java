/*
 * Exercises the current-order screens: today's order list, the order detail with its driver,
 * times, route overlay, refresh and call buttons, and cancelling through CancelTheOrderActivity.
 * Further cases cover a dropped connection, a detail answer with missing fields, a finished order
 * and an empty typed reason. The tests that log in move between screens with next, so each
 * screen's controller pauses and stops as on a device. The last three build their activity
 * directly with an orderId extra and need no login.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CurrentOrderActivityTest extends AppTestBase {

    /**
     * Each call builds a new view with a null convertView, so two calls for one position give two
     * separate rows.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The driver name is filled only after the detail answer arrives, so waiting for it means the
     * screen has loaded.
     */
    private static CurrentOrderDetailActivity openDetail(CurrentOrderActivity current, View row) {
        row.performClick();
        CurrentOrderDetailActivity detail = next(current, CurrentOrderDetailActivity.class).get();
        waitFor(() -> textOf(detail, R.id.accept_order_driver_name).length() > 0);
        return detail;
    }

    @Test
    public void listsTodaysOrdersAndShowsTheDriverOfOne() {
        login("13800000001");
        CurrentOrderActivity current = openFromPersonalCenter(R.id.item_current_order, CurrentOrderActivity.class);
        ListView list = (ListView) current.findViewById(R.id.current_order_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The first order has no driver yet; its row shows the waiting text and the booking time.
        assertEquals("司机：请等待司机接单 预约时间： 00:10", textOf(row(list, 0), R.id.item_order_driver) + " " + textOf(row(list, 0), R.id.item_order_time));
        row(list, 0).performClick();
        // Clicking an order with no driver starts no activity.
        assertNull(shadowOf(current).getNextStartedActivity());

        CurrentOrderDetailActivity detail = openDetail(current, row(list, 1));
        assertEquals("刘洋(BJ1001) 订单号：DJ00001005 距离：0.61KM 预约地址：东城区东长安街1号",
                textOf(detail, R.id.accept_order_driver_name) + textOf(detail, R.id.accept_order_driver_number) + " "
                        + textOf(detail, R.id.current_order_numeber) + " " + textOf(detail, R.id.current_distance) + " "
                        + textOf(detail, R.id.current_order_address));
        // The accept time is shown and the arrival time stays empty, so the string ends with a
        // bare separator.
        assertEquals(" 00:05| 00:07|", textOf(detail, R.id.current_order_time) + "|" + textOf(detail, R.id.current_accept_time)
                + "|" + textOf(detail, R.id.current_arrive_time));
        BaiduMap map = ((MapView) detail.findViewById(R.id.current_service_driver_map)).getMap();
        // The route overlay appears only after the route search answers. Its start is the driver's
        // position and its end is 39.915,116.404, the location that startServer puts in baidu.lat
        // and baidu.lng.
        waitFor(() -> !map.overlays.isEmpty());
        DrivingRouteLine route = (DrivingRouteLine) map.overlays.get(0);
        // Locale.ROOT keeps the decimal point a dot whatever the default locale is.
        assertEquals("39.918,116.410 -> 39.915,116.404", String.format(Locale.ROOT, "%.3f,%.3f -> %.3f,%.3f",
                route.start.latitude, route.start.longitude, route.end.latitude, route.end.longitude));

        detail.findViewById(R.id.current_order_refresh).performClick();
        // The loading dialog is taken right after the click. It being dismissed marks the end of
        // the refresh.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        detail.findViewById(R.id.call_appoint_driver).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13700000001", call.getAction() + " " + call.getData());
        // CALL_PHONE needs a run-time grant, which the app never asks for, from target SDK 23 on
        assertTrue(detail.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M);
    }

    @Test
    public void cancellingWithAChosenReasonTakesTheOrderOffTheCurrentOnes() {
        login("13800000002");
        TheDriverDetailActivity driver = TheDriverDetailActivityTest.openNearDriver(0);
        driver.findViewById(R.id.detail_driver_appoint).performClick();
        waitFor(driver::isFinishing);
        // Appointing finishes the driver screen; next then checks that it started
        // CurrentOrderActivity, which for member 13800000002 lists only the new order.
        CurrentOrderActivity current = next(driver, CurrentOrderActivity.class).get();
        XListView list = (XListView) current.findViewById(R.id.current_order_list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        CurrentOrderDetailActivity detail = openDetail(current, row(list, 0));
        detail.findViewById(R.id.cancle_current_oreder).performClick();
        CancelTheOrderActivity cancel = next(detail, CancelTheOrderActivity.class).get();
        // Picks the second preset reason before confirming.
        cancel.findViewById(R.id.cancle_linearLayoutn_02).performClick();
        cancel.findViewById(R.id.sure_cancle).performClick();
        waitFor(cancel::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // A refresh with three seconds of idling lets the list ask again; the cancelled order is
        // no longer among the current ones, so the count falls to zero.
        list.refresh();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aRefreshWithoutNetworkStopsSoThatTheListCanBePulledAgain() throws IOException {
        login("13800000001");
        XListView list = (XListView) openFromPersonalCenter(R.id.item_current_order, CurrentOrderActivity.class)
                .findViewById(R.id.current_order_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Status 0 drops the connection, and refreshMeets then needs a later pull to reach the
        // server again.
        refreshMeets(list, 0, null);
        waitFor(() -> list.getAdapter().getCount() == 2); // the orders kept from the last load
    }

    @Test
    public void detailWithoutAddressOrLaterTimesShowsWhatItHas() throws IOException {
        // This answer has no address and no accept or arrival times, so the detail can show only
        // the order number and driver position.
        serverAnswers(200, "{\"code\":0,\"data\":{\"orderId\":1006,\"orderStatus\":0,\"orderNumber\":\"DJ00001006\","
                + "\"orderDriverLat\":39.917,\"orderDriverLng\":116.418}}");
        CurrentOrderDetailActivity detail = Robolectric.buildActivity(CurrentOrderDetailActivity.class,
                new Intent().putExtra("orderId", 1006L)).setup().get();
        waitFor(() -> textOf(detail, R.id.current_order_numeber).equals("订单号：DJ00001006"));
        // The address label shows with nothing after it, and the arrival time stays empty.
        assertEquals("预约地址：|", textOf(detail, R.id.current_order_address) + "|" + textOf(detail, R.id.current_arrive_time));
    }

    @Test
    public void cancellingAFinishedOrderSaysWhyAndStays() {
        // Order 1001 is refused with a toast, and the screen stays open instead of finishing.
        CancelTheOrderActivity cancel = Robolectric.buildActivity(CancelTheOrderActivity.class,
                new Intent().putExtra("orderId", 1001L)).setup().get();
        cancel.findViewById(R.id.cancle_linearLayoutn_01).performClick();
        cancel.findViewById(R.id.sure_cancle).performClick();
        waitFor(() -> "订单已结束，不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cancel.isFinishing());
    }

    @Test
    public void cancellingWithAnEmptyTypedReasonAsksForOne() {
        CancelTheOrderActivity cancel = Robolectric.buildActivity(CancelTheOrderActivity.class,
                new Intent().putExtra("orderId", 1005L)).setup().get();
        // Focusing the typed-reason field with nothing in it makes confirming show a dialog
        // instead of sending a request.
        cancel.findViewById(R.id.cancle_order_text_04).requestFocus();
        cancel.findViewById(R.id.sure_cancle).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请自定义输入或选择取消订单缘由", shadowOf(dialog).getMessage().toString());
    }
}

/*
 * Exercises the one-key order tab of the main screen. A destination is chosen in
 * AppointDestinationActivity by search, from the narrowed drop-down or from the current position,
 * then the order is placed. After each return through back, the tab's address text and the stored
 * "orderLat" preference show which place was taken. One test clears the baidu.lat system property
 * so the order has no position, and restores it to 39.915, the latitude the current-position pick
 * is checked against.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.view.activity.AppointDestinationActivity;
import com.taltanix.daijia.consumer.client99.view.activity.CurrentOrderActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;
import com.taltanix.daijia.consumer.client99.view.activity.WaitAcceptOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class OneKeyOrderFragmentTest extends AppTestBase {

    private static MainActivity oneKeyTab(String phone) {
        login(phone);
        MainActivity main = main();
        main.findViewById(R.id.main_one_key).performClick();
        // Runs pending main-looper tasks so the tab switch has taken effect before the caller
        // looks up the tab's views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens AppointDestinationActivity from the tab; the caller picks there. */
    private static AppointDestinationActivity openDestination(MainActivity main) {
        main.findViewById(R.id.edit_destination).performClick();
        return next(main, AppointDestinationActivity.class).get();
    }

    /** Types a name and taps the first place the drop-down suggests. */
    private static void chooseSearched(MainActivity main, String name) {
        AppointDestinationActivity appoint = openDestination(main);
        AutoCompleteTextView search = (AutoCompleteTextView) appoint.findViewById(R.id.appoint_search);
        search.setText(name);
        // Waits for at least one suggestion; the first one is taken however many arrive.
        waitFor(() -> search.getAdapter().getCount() > 0);
        // Calls the listener directly with position 0, in place of a tap on the popup.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        back(main, appoint);
    }

    @Test
    public void orderingAtASearchedPlaceShowsAmongTheCurrentOrders() {
        MainActivity main = oneKeyTab("13800000002");
        // Before any pick, the tab shows the member's phone and the current position's address.
        assertEquals("13800000002 东长安街1号", textOf(main, R.id.one_key_phone_number) + " " + textOf(main, R.id.order_address));
        chooseSearched(main, "前门");
        assertEquals("前门大街", textOf(main, R.id.order_address));

        main.findViewById(R.id.onekey_order).performClick();
        waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        next(main, WaitAcceptOrderActivity.class).get();
        ListView orders = (ListView) openFromPersonalCenter(R.id.item_current_order, CurrentOrderActivity.class).findViewById(R.id.current_order_list);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        // The current order gives its address as coordinates with four decimals, 39.9000 and
        // 116.4040, rather than the searched name.
        assertEquals("预约地址：北纬39.9000 东经116.4040附近", textOf(orders.getAdapter().getView(0, null, orders), R.id.item_order_destination));
    }

    @Test
    public void thePlaceTappedInTheNarrowedDropDownIsTheOneTaken() {
        MainActivity main = oneKeyTab("13800000001");
        AppointDestinationActivity appoint = openDestination(main);
        AutoCompleteTextView search = (AutoCompleteTextView) appoint.findViewById(R.id.appoint_search);
        search.setText("景");
        waitFor(() -> search.getAdapter().getCount() == 2); // 故宫博物院 (景山前街) and 景山公园
        // typing on narrows the drop-down to the names that start so, before the next search answers
        ((ArrayAdapter<?>) search.getAdapter()).getFilter().filter("景山");
        waitFor(() -> search.getAdapter().getCount() == 1);
        // Position 0 now refers to the narrowed list's single entry, so the pick follows the
        // filtered list and not the earlier two-item one.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        back(main, appoint);
        assertEquals("景山公园", textOf(main, R.id.order_address));
    }

    @Test
    public void leavingWithoutAPickKeepsThePlaceAndTheCurrentPositionTakesItsPlace() {
        MainActivity main = oneKeyTab("13800000001");
        chooseSearched(main, "前门");
        AppointDestinationActivity left = openDestination(main);
        waitFor(() -> textOf(left, R.id.appoint_position).equals("当前位置：东长安街1号"));
        // backAction(null) leaves without picking, so the place searched earlier and its latitude
        // 39.9 stay.
        left.backAction(null);
        back(main, left);
        assertEquals("前门大街", textOf(main, R.id.order_address));
        // A delta of 0 demands an exact float match; the default -1 would mean orderLat was never
        // stored.
        assertEquals(39.9f, prefs().getFloat("orderLat", -1), 0);

        AppointDestinationActivity appoint = openDestination(main);
        waitFor(() -> textOf(appoint, R.id.appoint_position).equals("当前位置：东长安街1号"));
        appoint.findViewById(R.id.appoint_position).performClick();
        back(main, appoint);

        assertEquals("东长安街1号", textOf(main, R.id.order_address));
        // The current-position pick replaces both the address and orderLat, which is now 39.915.
        assertEquals(39.915f, prefs().getFloat("orderLat", -1), 0);
    }

    @Test
    public void orderingWithoutAPositionSaysSo() {
        // Without this property there is no latitude, so the order button answers with the
        // no-position toast.
        System.clearProperty("baidu.lat");
        try {
            login("13800000003");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_one_key).performClick();
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.onekey_order).performClick();
            assertEquals("未获得位置信息", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("baidu.lat", "39.915");
        }
    }
}

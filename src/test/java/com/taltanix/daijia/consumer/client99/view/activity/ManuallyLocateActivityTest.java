/*
 * Each test opens MainActivity through main(), records the first driver object shown, and opens
 * the manual-locate screen, which must show the current address and one nearby place. A place is
 * then chosen, either by typed search or by dragging the map and clicking the current position.
 * After back returns to the main screen, nearDrivers waits for the new address and a reloaded
 * list, then returns the names in list order. The two expected name orders differ from each other
 * and from the start order.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.data.Driver;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * Manual locate from the near-driver tab: the chosen place becomes the address and the drivers follow it,
 * and stays when the tab starts again.
 */
public class ManuallyLocateActivityTest extends AppTestBase {

    private static ManuallyLocateActivity openManualLocate(MainActivity main) {
        main.findViewById(R.id.loc_by_hand).performClick();
        ManuallyLocateActivity locate = next(main, ManuallyLocateActivity.class).get();
        ListView places = (ListView) locate.findViewById(R.id.listposition);
        waitFor(() -> textOf(locate, R.id.current_position).equals("当前位置：东长安街1号") && places.getAdapter().getCount() == 1);
        assertEquals("天安门广场", ((PoiInfo) places.getAdapter().getItem(0)).name);
        return locate;
    }

    /** The drivers listed anew for the address the tab shows. */
    private static String nearDrivers(MainActivity main, String address, Object before) {
        ListView list = (ListView) main.findViewById(R.id.driver_list);
        // Comparing the first item by identity with the one recorded earlier tells a reloaded list
        // from the old one, even when the same driver comes first, as with 王府井大街255号.
        waitFor(() -> textOf(main, R.id.near_list_address).equals(address) && list.getAdapter().getItem(0) != before);
        // Runs the remaining main-looper tasks so the address is checked again after any later
        // update.
        ShadowLooper.idleMainLooper();
        assertEquals(address, textOf(main, R.id.near_list_address));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((Driver) list.getAdapter().getItem(i)).driverName).append(' ');
        }
        return names.toString();
    }

    @Test
    public void aPlaceSearchedByNameBecomesTheAddress() {
        MainActivity main = main();
        Object before = ((ListView) main.findViewById(R.id.driver_list)).getAdapter().getItem(0);
        ManuallyLocateActivity locate = openManualLocate(main);
        ((EditText) locate.findViewById(R.id.location_search)).setText("大剧院");
        ListView places = (ListView) locate.findViewById(R.id.listposition);
        waitFor(() -> places.getAdapter().getCount() == 1);
        // Only the row position matters here, so the clicked view is passed as null.
        places.performItemClick(null, 0, 0);
        back(main, locate);

        assertEquals("陈明 刘洋 赵磊 孙浩 周杰 ", nearDrivers(main, "国家大剧院", before));
    }

    @Test
    public void theCurrentPositionAfterDraggingTheMapBecomesTheAddress() {
        MainActivity main = main();
        Object before = ((ListView) main.findViewById(R.id.driver_list)).getAdapter().getItem(0);
        ManuallyLocateActivity locate = openManualLocate(main);
        // refreshlight is clicked and its queued work is run before the map is dragged.
        locate.findViewById(R.id.refreshlight).performClick();
        ShadowLooper.idleMainLooper();
        ((MapView) locate.findViewById(R.id.bmapView)).getMap().dragTo(new LatLng(39.9180, 116.4178));
        // The address awaited here is what the map's lookup must give for the dragged coordinate.
        waitFor(() -> textOf(locate, R.id.current_position).equals("当前位置：王府井大街255号"));
        // Clicking the current-position line, not a list row, is what picks the dragged place.
        locate.findViewById(R.id.current_position).performClick();
        back(main, locate);

        assertEquals("刘洋 赵磊 陈明 周杰 孙浩 ", nearDrivers(main, "王府井大街255号", before));
    }
}

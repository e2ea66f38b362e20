/*
 * Checks the near-driver tab of a freshly started MainActivity. It waits until five drivers are
 * listed and the address view is filled, then checks the address, the driver names in list order,
 * and the message line of the first row.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.data.Driver;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void nearDriverTabListsSeededDriversNearestFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.driver_list);
        TextView address = (TextView) activity.findViewById(R.id.near_list_address);
        // Both conditions are awaited together because the address and the list can be filled at
        // different times.
        waitFor(() -> list.getAdapter().getCount() == 5 && address.length() > 0);

        assertEquals("东长安街1号", address.getText().toString());
        ListAdapter adapter = list.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((Driver) adapter.getItem(i)).driverName).append(' ');
        }
        assertEquals("刘洋 陈明 赵磊 孙浩 周杰 ", names.toString());
        TextView message = (TextView) adapter.getView(0, null, list).findViewById(R.id.near_driver_message);
        // The first row's message gives order count, driving years and distance, in that order.
        assertEquals("代驾:326次    驾龄:12    距离:611米", message.getText().toString());
    }
}

/*
 * Builds MainActivity directly through Robolectric rather than through the base class's launch, so
 * its controller is not kept for later lifecycle steps. It then waits until the near-driver list
 * has rows and the address view has text, and prints the tab title, the location and one line per
 * driver.
 */
package com.taltanix.daijia.consumer.client99;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): launches MainActivity under Robolectric against the server stand-in
 * and prints what the near-driver tab shows. Run with `mvn -q test -Dtest=StartApp`.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.driver_list);
        TextView address = (TextView) activity.findViewById(R.id.near_list_address);
        // Both views fill from answers that arrive on another thread; waitFor idles the main
        // looper for up to ten seconds until both hold.
        waitFor(() -> list.getAdapter().getCount() > 0 && address.length() > 0);
        System.out.println("== " + activity.getString(R.string.near_driver) + " ==");
        System.out.println("位置: " + address.getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes the adapter build a new row for position i, so
            // reading it reflects that driver's data.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.near_name) + text(row, R.id.near_number) + "  "
                    + text(row, R.id.near_state) + "  " + text(row, R.id.near_driver_message));
        }
    }

    /**
     * Casts the found view to TextView, so the id must belong to a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

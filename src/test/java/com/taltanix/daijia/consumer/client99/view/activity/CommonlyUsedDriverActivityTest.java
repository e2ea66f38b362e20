/*
 * Exercises CommonlyUsedDriverActivity's favourite-driver list, opened from the personal-center
 * tab after logging in, against a MemberApiServer reseeded so that member 13800000002 has a second
 * favourite. It checks row texts and star images, that a failed or refused refresh leaves the list
 * able to refresh again, and that deleting a favourite shrinks the list while a reused row shows
 * the remaining driver's data.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.io.IOException;

import me.maxwin.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommonlyUsedDriverActivityTest extends AppTestBase {

    /** Serves the seed with 孙浩 (4.2) after 陈明 (4.5) among the favourites of member 13800000002. */
    @BeforeClass
    public static void twoFavouritesOfMemberTwo() throws IOException {
        // Appends the entry 4 to the end of that member's favourites array, so it is listed
        // second.
        reseed(seed -> seed.getAsJsonObject("favourites").getAsJsonArray("13800000002").add(4));
    }

    private static XListView openFavourites(String phone, int count) {
        login(phone);
        CommonlyUsedDriverActivity screen = openFromPersonalCenter(R.id.item_comm_driver, CommonlyUsedDriverActivity.class);
        XListView list = (XListView) screen.findViewById(R.id.comm_used_driver_list);
        // Both a set refresh time and the expected count must hold within waitFor's ten seconds.
        waitFor(() -> list.getRefreshTime() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void listsTheFavouritesWithStatusAndStars() {
        XListView list = openFavourites("13800000001", 2);
        View row = list.getAdapter().getView(0, null, list);

        assertEquals("刘洋(BJ1001) 空闲中", textOf(row, R.id.item_comm_driver_name) + textOf(row, R.id.item_comm_driver_number)
                + " " + textOf(row, R.id.item_comm_driver_stste));
        assertEquals("代驾:326次    驾龄:12    距离:611米", textOf(row, R.id.item_comm_driver_message));
        assertEquals(R.drawable.map_info_ban_star, imageOf(row, R.id.item_comm_driver_star_05));
        assertEquals("赵磊", textOf(list.getAdapter().getView(1, null, list), R.id.item_comm_driver_name));
    }

    @Test
    public void aFailedOrRefusedRefreshStopsSoThatTheListCanBePulledAgain() throws IOException {
        XListView list = openFavourites("13800000001", 2);
        // The first call gets an HTTP 503; the second gets a 200 whose body carries an error code.
        // Each passes only once a later pull sends a new request.
        refreshMeets(list, 503, "");
        refreshMeets(list, 200, "{\"code\":-3,\"message\":\"会员不存在\"}");
    }

    @Test
    public void deletingOneRemovesItFromTheListAndItsRowShowsTheNextOnesStars() {
        // Member 13800000002 now has two favourites: 陈明 first, busy, and 孙浩 second.
        XListView list = openFavourites("13800000002", 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("忙碌中", textOf(row, R.id.item_comm_driver_stste));
        row.findViewById(R.id.item_comm_driver_delete).performClick();

        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Passing the old row as convertView makes the adapter refill that same view. The fifth
        // star must therefore be redrawn dark for the 4.2 rating instead of keeping the deleted
        // driver's image.
        list.getAdapter().getView(0, row, list); // ListView reuses the row for 孙浩 (4.2)
        assertEquals("孙浩", textOf(row, R.id.item_comm_driver_name));
        assertEquals(R.drawable.map_info_dark_star, imageOf(row, R.id.item_comm_driver_star_05));
    }
}

package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CommonlyUsedDriverActivityTest extends AppTestBase {

    private static XListView openFavourites(String phone, int count) {
        login(phone);
        CommonlyUsedDriverActivity screen = openFromPersonalCenter(R.id.item_comm_driver, CommonlyUsedDriverActivity.class);
        XListView list = (XListView) screen.findViewById(R.id.comm_used_driver_list);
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
    public void deletingOneRemovesItFromTheList() {
        XListView list = openFavourites("13800000002", 1);
        assertEquals("忙碌中", textOf(list.getAdapter().getView(0, null, list), R.id.item_comm_driver_stste));
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_comm_driver_delete).performClick();

        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshingShowsADriverAddedMeanwhile() {
        XListView list = openFavourites("13800000003", 0);
        TheDriverDetailActivity detail = TheDriverDetailActivityTest.openNearDriver(1);
        detail.findViewById(R.id.detail_driver_add).performClick();
        waitFor(detail::isFinishing);
        assertEquals(0, list.getAdapter().getCount());

        list.refresh();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("陈明", textOf(list.getAdapter().getView(0, null, list), R.id.item_comm_driver_name));
    }
}

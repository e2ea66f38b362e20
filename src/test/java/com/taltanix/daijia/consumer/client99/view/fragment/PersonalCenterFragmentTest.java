package com.taltanix.daijia.consumer.client99.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.view.activity.ActiveMessageActivity;
import com.taltanix.daijia.consumer.client99.view.activity.CommonlyUsedDriverActivity;
import com.taltanix.daijia.consumer.client99.view.activity.CurrentOrderActivity;
import com.taltanix.daijia.consumer.client99.view.activity.HistoryOrderActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MyAccountActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MyCouponListActivity;
import com.taltanix.daijia.consumer.client99.view.activity.RechargeActivity;
import com.taltanix.daijia.consumer.client99.view.activity.ThePersonalDataActivity;
import com.taltanix.daijia.consumer.client99.view.activity.VipApplicationActivity;

import org.junit.Test;

public class PersonalCenterFragmentTest extends AppTestBase {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsTheMembersInfo() {
        MainActivity main = personalCenter("13800000001");
        assertEquals(2, ((ViewPager) main.findViewById(R.id.content)).getCurrentItem());
        waitFor(() -> text(main, R.id.personal_name_item).length() > 0);

        assertEquals("张伟", text(main, R.id.personal_name_item));
        assertEquals("先生", text(main, R.id.personal_gender_item));
        assertEquals("余额  :374.00", text(main, R.id.personal_balance));
        assertEquals("优惠券  :20.00", text(main, R.id.personal_coupons));
        assertEquals("(签单用户)", text(main, R.id.personal_paytype));
        ImageView type = (ImageView) main.findViewById(R.id.personal_type);
        assertEquals(R.drawable.personal_vip, shadowOf(type.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachItemOpensItsScreen() {
        MainActivity main = personalCenter("13800000002");
        int[] items = {R.id.item_my_account, R.id.item_comm_driver, R.id.item_my_coupon, R.id.item_current_order,
                R.id.item_history_order, R.id.item_vip_application, R.id.item_recharge, R.id.item_activce_message,
                R.id.personal_photo};
        Class<?>[] screens = {MyAccountActivity.class, CommonlyUsedDriverActivity.class, MyCouponListActivity.class,
                CurrentOrderActivity.class, HistoryOrderActivity.class, VipApplicationActivity.class,
                RechargeActivity.class, ActiveMessageActivity.class, ThePersonalDataActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            next(main, screens[i].asSubclass(Activity.class));
        }
    }
}

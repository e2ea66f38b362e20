/*
 * Tests the coupon list reached from the personal center, and binding a coupon from it. The
 * class-level reseed copies the first seeded coupon eleven times for member 13800000003, giving
 * that member a first page of ten and one more row on the next page. coupons opens the list for a
 * phone and waits for a given count. row renders one adapter row as a string of title, amount,
 * code and the resource id of the state icon. bind goes from the list to the binding screen, types
 * a code and password, and submits. The tests check the success toast and new row, the server's
 * error message, the two blank-field alerts, and refreshes that fail or are refused.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MyCouponListActivityTest extends AppTestBase {

    /** Serves the seed with eleven usable coupons of member 13800000003, one more than a page holds. */
    @BeforeClass
    public static void elevenCoupons() throws IOException {
        reseed(seed -> {
            for (int i = 1; i <= 11; i++) {
                // deepCopy keeps each added coupon separate from the seeded one and from the
                // others, so setting its code and phone leaves the original untouched.
                JsonObject coupon = seed.getAsJsonArray("coupons").get(0).getAsJsonObject().deepCopy();
                // The added codes run from YH3011 to YH3021; i = 1 gives "YH30" + 11.
                coupon.addProperty("couponCode", "YH30" + (10 + i));
                coupon.addProperty("phone", "13800000003");
                seed.getAsJsonArray("coupons").add(coupon);
            }
        });
    }

    /** Personal center, then 我的优惠券, once it shows {@code count} coupons. */
    private static ActivityController<MyCouponListActivity> coupons(String phone, int count) {
        MainActivity main = personalCenter(phone);
        main.findViewById(R.id.item_my_coupon).performClick();
        ActivityController<MyCouponListActivity> list = next(main, MyCouponListActivity.class);
        // count must be the exact first-load size: 3, 1 or 10 in these tests.
        waitFor(() -> adapter(list).getCount() == count);
        return list;
    }

    private static ListAdapter adapter(ActivityController<MyCouponListActivity> list) {
        return ((ListView) list.get().findViewById(R.id.item_coupon_detail)).getAdapter();
    }

    /** Row i as shown: title, amount, code and the state icon (0 when hidden). */
    private static String row(ActivityController<MyCouponListActivity> list, int i) {
        // The row is inflated with no parent list and is only read, never attached.
        View row = adapter(list).getView(i, null, null);
        ImageView state = (ImageView) row.findViewById(R.id.coupon_state);
        // An icon is read by its drawable's resource id only when visible, so a row without a
        // state gives 0 and can be compared with R.drawable constants.
        int icon = state.getVisibility() == View.VISIBLE ? shadowOf(state.getDrawable()).getCreatedFromResId() : 0;
        return text(row, R.id.coupon_title) + " " + text(row, R.id.coupon_amount) + " "
                + text(row, R.id.coupon_code) + " " + icon;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps 绑定优惠券, fills in the code and password and taps 绑定. */
    private static BindingCouponActivity bind(ActivityController<MyCouponListActivity> list, String code, String key) {
        // In the blank-field test this is called twice on one list, so each call opens a new
        // binding screen.
        list.get().findViewById(R.id.binding_btn).performClick();
        BindingCouponActivity bind = next(list.get(), BindingCouponActivity.class).get();
        ((EditText) bind.findViewById(R.id.binding_coupon_account)).setText(code);
        ((EditText) bind.findViewById(R.id.binding_coupon_password)).setText(key);
        bind.findViewById(R.id.binding_coupon_btn).performClick();
        return bind;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsTheMembersCouponsWithTheirStates() {
        ActivityController<MyCouponListActivity> list = coupons("13800000001", 3);
        // Row 0's icon is hidden and gives 0, while rows 1 and 2 show the used and overdue icons.
        assertEquals("新用户立减券 20 优惠券号：YH1001 0", row(list, 0));
        assertEquals("周末代驾券 10 优惠券号：YH1002 " + R.drawable.coupon_used, row(list, 1));
        assertEquals("国庆代驾券 15 优惠券号：YH1003 " + R.drawable.coupon_overdue, row(list, 2));
    }

    @Test
    public void boundCouponIsAddedToTheList() {
        ActivityController<MyCouponListActivity> list = coupons("13800000002", 1);
        BindingCouponActivity bind = bind(list, "YH2001", "888888");
        waitFor(bind::isFinishing);
        assertEquals("优惠券绑定成功", ShadowToast.getTextOfLatestToast());

        back(list.get(), bind);
        waitFor(() -> adapter(list).getCount() == 2);
        // Member 13800000002 starts with one coupon; the bound one is expected first among the
        // two.
        assertEquals("节日代驾券 30 优惠券号：YH2001 0", row(list, 0));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndBackShowsTheFirstPageAgain() {
        ActivityController<MyCouponListActivity> list = coupons("13800000003", 10);
        ((XListView) list.get().findViewById(R.id.item_coupon_detail)).loadMore();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The second page is loaded first, so the later count of ten shows the list went back to
        // page one on return.
        waitFor(() -> adapter(list).getCount() == 11);
        BindingCouponActivity bind = bind(list, "YH2002", "000000");
        waitFor(() -> "优惠券号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        // The screen stays open after a wrong password, so it is left through backAction.
        bind.backAction(null);
        back(list.get(), bind);
        waitFor(() -> adapter(list).getCount() == 10);
    }

    @Test
    public void aFailedOrRefusedRefreshStopsSoThatTheListCanBePulledAgain() throws IOException {
        XListView list = (XListView) coupons("13800000001", 3).get().findViewById(R.id.item_coupon_detail);
        // A 503 with an empty body is the failed case and HTTP 200 with code -3 the refused one;
        // both run on the same list, one after the other.
        refreshMeets(list, 503, "");
        refreshMeets(list, 200, "{\"code\":-3,\"message\":\"会员不存在\"}");
    }

    @Test
    public void blankCodeOrPasswordGetsAnAlert() {
        ActivityController<MyCouponListActivity> list = coupons("13800000003", 10);
        // A code made only of a space must count as blank, and an empty password gets its own
        // alert.
        bind(list, " ", "666666");
        assertEquals("请输入优惠券账号", alert());
        bind(list, "YH2002", "");
        assertEquals("请输入优惠券密码", alert());
    }
}

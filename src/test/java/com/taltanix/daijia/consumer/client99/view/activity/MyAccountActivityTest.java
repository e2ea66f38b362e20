/*
 * Tests the account-records list reached from the personal center as member 13800000001, and the
 * record detail screen. account opens the list and waits for a first page of ten rows. The paging
 * test loads a second page of two rows, checks the last row and that pull-load turns off, then
 * checks that going back shows only the first page again. detail clicks a row and joins nine
 * detail fields with '|', so one string shows the labels and values a recharge and a payment each
 * get.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.AppTestBase;
import com.taltanix.daijia.consumer.client99.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MyAccountActivityTest extends AppTestBase {

    /** Personal center, then 我的账户, once its first page is shown. */
    private static MyAccountActivity account() {
        MainActivity main = personalCenter("13800000001");
        main.findViewById(R.id.item_my_account).performClick();
        MyAccountActivity account = next(main, MyAccountActivity.class).get();
        // Ten is the first page; this member's records total twelve, as the paging test shows.
        waitFor(() -> list(account).getAdapter().getCount() == 10);
        return account;
    }

    private static XListView list(MyAccountActivity account) {
        return (XListView) account.findViewById(R.id.item_account_detail);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps row i: the detail screen's number title and number, type, amount and time titles. */
    private static String detail(MyAccountActivity account, int i) {
        XListView list = list(account);
        list.getAdapter().getView(i, null, list).performClick();
        MyAccountDetailActivity detail = next(account, MyAccountDetailActivity.class).get();
        int[] ids = {R.id.account_detail_number_title, R.id.account_detail_number, R.id.account_detail_type_title,
                R.id.account_detail_type, R.id.account_detail_amount_title, R.id.account_detail_amount,
                R.id.account_detail_time_title, R.id.account_detail_balance, R.id.account_detail_memo};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            // Every id is looked up in the whole window; an id missing from the layout makes
            // findViewById return null and the getText call fail.
            shown.append(text(detail.getWindow().getDecorView(), id)).append('|');
        }
        return shown.toString();
    }

    @Test
    public void listsRecordsAndLoadsMoreUntilTheLastPage() {
        MyAccountActivity account = account();
        XListView list = list(account);
        // Row 0 is a recharge of 100.0 shown with a balance of 374.00.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("支付宝", text(first, R.id.item_account_operation));
        assertEquals("+100.0", text(first, R.id.item_account_amount));
        assertEquals("余额：374.00", text(first, R.id.item_account_balance));
        assertTrue(list.isPullLoadEnable());

        list.loadMore();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertFalse(list.isPullLoadEnable());
        // After loading, row 11 is the last of the twelve records.
        assertEquals("余额：100.00", text(list.getAdapter().getView(11, null, list), R.id.item_account_balance));

        list.getAdapter().getView(11, null, list).performClick();
        MyAccountDetailActivity detail = next(account, MyAccountDetailActivity.class).get();
        // backAction is called directly with null instead of clicking a back view.
        detail.backAction(null);
        back(account, detail); // started again, the list shows the first page anew
        waitFor(() -> list.getAdapter().getCount() == 10 && list.isPullLoadEnable());
    }

    @Test
    public void aRefusedRefreshStopsSoThatTheListCanBePulledAgain() throws IOException {
        // The refresh is answered with HTTP 200 but code -3 and a message, which is the refused
        // case.
        refreshMeets(list(account()), 200, "{\"code\":-3,\"message\":\"会员不存在\"}");
    }

    @Test
    public void detailShowsPaymentAndRechargeEachWithItsLabels() {
        MyAccountActivity account = account();
        // Row 0 adds 100.0 and shows 374.00, while row 1 shows 274.00, which equals 374.00 −
        // 100.0.
        assertEquals("流  水 号:|ZF0003|充值方式：|支付宝|充值金额：|100.0|充值时间：|374.00|账户充值|", detail(account, 0));
        assertEquals("订  单 号:|DJ00001003|支付方式：|余额支付|支付金额：|-72.0|支付时间：|274.00|代驾费|", detail(account, 1));
    }
}

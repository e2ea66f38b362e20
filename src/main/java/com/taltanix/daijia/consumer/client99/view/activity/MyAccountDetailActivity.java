/*
 * Shows one account record handed over by the list screen, with titles and colours chosen by the
 * record's type. onCreate looks up the views, reads the record from the "record" extra and fills
 * the views once through showRecord; nothing reloads it afterwards. Type 0 is laid out as a
 * payment with an order number, and type 1 as a recharge with a serial number. Any other type
 * leaves every view with its layout text.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.data.AccountRecord;
import com.taltanix.daijia.consumer.client99.utils.DateFormatUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的账户详情
 */
public class MyAccountDetailActivity extends BaseActivity {

    private TextView account_detail_number_title;
    private TextView account_detail_number;
    private TextView account_detail_type_title;
    private TextView account_detail_type;
    private TextView account_detail_amount_title;
    private TextView account_detail_amount;
    private TextView account_detail_time_title;
    private TextView account_detail_time;
    private TextView account_detail_balance;
    private TextView account_detail_memo;
    /**
     * Set once in onCreate from the launching intent; showRecord dereferences it without a null
     * check, so the intent must carry it.
     */
    private AccountRecord record;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_detail);
        // Registers the activity with AppManager before any view is bound.
        AppManager.getAppManager().addActivity(MyAccountDetailActivity.this);
        account_detail_number_title = (TextView) findViewById(R.id.account_detail_number_title);
        account_detail_number = (TextView) findViewById(R.id.account_detail_number);
        account_detail_type_title = (TextView) findViewById(R.id.account_detail_type_title);
        account_detail_type = (TextView) findViewById(R.id.account_detail_type);
        account_detail_amount_title = (TextView) findViewById(R.id.account_detail_amount_title);
        account_detail_amount = (TextView) findViewById(R.id.account_detail_amount);
        account_detail_time_title = (TextView) findViewById(R.id.account_detail_time_title);
        account_detail_time = (TextView) findViewById(R.id.account_detail_time);
        account_detail_balance = (TextView) findViewById(R.id.account_detail_balance);
        account_detail_memo = (TextView) findViewById(R.id.account_detail_memo);

        // The key must match the one MyAccountActivity uses when it starts this screen; a missing
        // extra yields null here.
        record = (AccountRecord) getIntent().getSerializableExtra("record");

        showRecord();
    }


    public void backAction(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 显示交易记录详情
     */
    private void showRecord() {
        // Both branches fill the same four titles and six value views. They differ only in which
        // number field is read, the title wording ("订单号"/"支付" for type 0, "流水号"/"充值" for type 1)
        // and the amount colour.
        if (record.recordType == 0) {
            account_detail_number_title.setText("订  单 号:");
            if (!TextUtils.isEmpty(record.recirdOrderNo)) {
                // Type 0 reads its number from the field named recirdOrderNo.
                account_detail_number.setText(record.recirdOrderNo);
            } else {
                // "无" ("none") stands in when the record has no number, while the other empty
                // fields are shown blank.
                account_detail_number.setText("无");
            }
            account_detail_type_title.setText("支付方式：");
            if (!TextUtils.isEmpty(record.recordPayType)) {
                account_detail_type.setText(record.recordPayType);
            } else {
                account_detail_type.setText("");
            }
            account_detail_amount_title.setText("支付金额：");
            // The amount is shown without a sign in either branch, whereas the list row prefixes
            // positive type-1 amounts with "+".
            account_detail_amount.setText(record.recordMoney + "");
            account_detail_amount.setTextColor(getResources().getColor(R.color.uneva));
            account_detail_time_title.setText("支付时间：");
            if (record.recordCreated != null) {
                // Unlike the list row, which keeps only the date, the timestamp here includes
                // hours and minutes.
                String time= DateFormatUtils.format(record.recordCreated,"yyyy-MM-dd HH:mm");
                account_detail_time.setText(time);
            }else{
                account_detail_time.setText("");
            }
            // The balance is shown bare here; the list row puts the "余额：" label in front of it.
            if (!TextUtils.isEmpty(record.recordBalance)) {
                account_detail_balance.setText(record.recordBalance);
            } else {
                account_detail_balance.setText("");
            }
            if (!TextUtils.isEmpty(record.recordMemo)) {
                account_detail_memo.setText(record.recordMemo);
            } else {
                account_detail_memo.setText("");
            }
        } else if (record.recordType == 1) {
            account_detail_number_title.setText("流  水 号:");
            // Type 1 takes its number from recordFollowNo instead of the order number.
            if (!TextUtils.isEmpty(record.recordFollowNo)) {
                account_detail_number.setText(record.recordFollowNo);
            } else {
                account_detail_number.setText("无");
            }
            account_detail_type_title.setText("充值方式：");
            if (!TextUtils.isEmpty(record.recordPayType)) {
                account_detail_type.setText(record.recordPayType);
            } else {
                account_detail_type.setText("");
            }
            account_detail_amount_title.setText("充值金额：");
            account_detail_amount.setText(record.recordMoney + "");
            // The dri_state colour matches the one the list uses for positive recharge amounts.
            account_detail_amount.setTextColor(getResources().getColor(R.color.dri_state));
            account_detail_time_title.setText("充值时间：");
            if (record.recordCreated != null) {
                String time= DateFormatUtils.format(record.recordCreated,"yyyy-MM-dd HH:mm");
                account_detail_time.setText(time);
            }else{
                account_detail_time.setText("");
            }
            if (!TextUtils.isEmpty(record.recordBalance)) {
                account_detail_balance.setText(record.recordBalance);
            } else {
                account_detail_balance.setText("");
            }

            if (!TextUtils.isEmpty(record.recordMemo)) {
                account_detail_memo.setText(record.recordMemo);
            } else {
                account_detail_memo.setText("");
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page name must match the one given to onPageEnd in onPause.
        MobclickAgent.onPageStart("MyAccountDetailActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyAccountDetailActivity");
        MobclickAgent.onPause(this);
    }


}

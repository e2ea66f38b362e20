/*
 * Shows the signed-in member's account records as a paged list that reloads from the first page
 * each time the screen starts, with pull-down refresh and pull-up paging. onLoad posts a signed
 * request for page `start`. onResponse then replaces or extends `records` according to the page's
 * first flag and posts messages to `handler`. Those messages stop the list's indicators and turn
 * paging on or off according to the page's last flag. The adapter reads the shared `records` field
 * directly, so changes to it reach the screen only when message 0 calls notifyDataSetChanged.
 * Tapping a row opens MyAccountDetailActivity with that record.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.AccountRecord;
import com.taltanix.daijia.consumer.client99.data.Page;
import com.taltanix.daijia.consumer.client99.params.ApiResult;
import com.taltanix.daijia.consumer.client99.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAccountActivity extends BaseActivity implements HttpSender.HttpCallback, XListView.IXListViewListener {

    private XListView accountList;
    private AccountRecordAdapter adapter;
    /**
     * Rows read by the adapter: replaced by a new list when a first page arrives, appended to for
     * any later page.
     */
    private List<AccountRecord> records = new ArrayList<AccountRecord>();
    /**
     * Page index sent as "page": reset to 0 in onStart and onRefresh, raised by one per load-more,
     * lowered by one when a request ends in onException.
     */
    private int start = 0;//从接口中获取数据的起始位置
    /**
     * Used only to delay refresh and load-more by two seconds; the separate `handler` field
     * handles the result messages.
     */
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        accountList = (XListView) findViewById(R.id.item_account_detail);
        // The adapter holds no copy of its own; it reads the outer `records` field on every call.
        adapter = new AccountRecordAdapter(this);
        //设置adapter
        accountList.setAdapter(adapter);

        // This activity receives the refresh and load-more callbacks; pull-up loading starts off
        // and is switched on only after a response reports a page that is not the last.
        accountList.setXListViewListener(this);

        //不能上啦加载，当数据加载完的时候，关闭上拉加载
        accountList.setPullLoadEnable(false);

        mHandler = new Handler();

    }

    public void backAction(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, for example after coming back from a record's
        // detail screen, so the list is rebuilt from page 0 rather than appended to.
        start = 0;
        onLoad();
    }

    private void onLoad() {

        // Phone number stored in the "em" preferences; an empty string is sent when none is
        // stored.
        String user_phone = getSharedPreferences("em", MODE_PRIVATE).getString("phone", "");
        String url = HttpSender.getTargetV3URL("pagePaymentsByMember");
        List<NameValuePair> nvps = new LinkedList<>();
        nvps.add(new BasicNameValuePair("phone", user_phone));
        // `start` advances by one per load-more and is sent under the name "page", with a fixed
        // limit of 10.
        nvps.add(new BasicNameValuePair("page", String.valueOf(start)));
        nvps.add(new BasicNameValuePair("limit", "10"));
        nvps.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));//APP_KEY
        nvps.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // getToken is given the list as it stands at this point, so the other parameters are added
        // before it and the token itself after.
        String token = SecurityUtils.getToken(nvps);
        nvps.add(new BasicNameValuePair("token", token));
        // The activity is passed as the callback, so the outcome arrives in onResponse or
        // onException below.
        HttpSender.me().httpPost(url, nvps, this);
    }

    @Override
    public void onResponse(HttpResponse response) {
        // A non-200 status, a non-zero result code or an exception while reading or parsing only
        // sends message 0. The indicators stop, the list keeps its rows and `start` is not rolled
        // back.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                String strResult = IoUtils.readInputStream(response.getEntity().getContent());
                ApiResult result = Json.get().toObject(strResult, ApiResult.class);
                if (result.code == 0) {
                    Page page = result.getData(Page.class);
                    List<AccountRecord> temp = page.getContent(AccountRecord.class);
                    // A first page replaces the list, so a refresh drops earlier pages. Later
                    // pages are appended: page 0 gives 10 rows, then a load-more with start 1 adds
                    // 10 more for 20.
                    if (page.first) {
                        records = temp;
                    } else {
                        records.addAll(temp);
                    }

                    // The paging switch (1 = last page, 2 = more to come) is queued before message
                    // 0 here, so it takes effect before the rows are redrawn.
                    if (page.last) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Created as the activity is constructed, so its messages run on the main thread. Message 0
     * redraws the rows, stops both indicators and stamps the refresh time; 1 disables pull-up
     * loading and 2 enables it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    // The displayed refresh time is the moment this message is handled, not a time
                    // taken from the server.
                    String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    accountList.stopRefresh();
                    accountList.stopLoadMore();
                    accountList.setRefreshTime(time);
                    break;
                case 1:
                    accountList.setPullLoadEnable(false);
                    break;
                case 2:
                    accountList.setPullLoadEnable(true);
                    break;
            }
            return true;
        }
    });


    @Override
    public void onException(Exception ex) {
        // 加载更多失败时退回当前页，下次重新加载这一页
        if (start > 0) {
            start--;
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onRefresh() {
        // The reset and the reload both run two seconds after the gesture, so `start` changes only
        // when the request is actually sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 0;
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incremented inside the delayed task, so `start` still holds the previous page
                // during the two-second wait.
                start++;
                onLoad();
            }
        }, 2000);
    }


    // viewHolder 设计模式
    final class ViewHolder {
        /**
         * Holds a row's four text views so that a recycled row skips the findViewById lookups.
         */
        public TextView account_timeTextView;
        public TextView account_typeTextView;
        public TextView account_amountTextView;
        public TextView account_balanceTextView;
    }

    /**
     * Rows are disabled and opened through a per-row click listener set in getView.
     */
    class AccountRecordAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        AccountRecordAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public boolean isEnabled(int position) {
            // Every row reports itself disabled, so the ListView's item-click handling does not
            // apply. Opening the detail screen relies on the listener that getView sets on each
            // row view.
            return false;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Inflated only when no recycled view is offered; the holder rides along as the
                // view's tag for reuse.
                view = inflater.inflate(R.layout.item_my_account, null);
                holder = new ViewHolder();
                /*得到控件*/
                holder.account_timeTextView = (TextView) view.findViewById(R.id.item_account_time);
                holder.account_typeTextView = (TextView) view.findViewById(R.id.item_account_operation);
                holder.account_amountTextView = (TextView) view.findViewById(R.id.item_account_amount);
                holder.account_balanceTextView = (TextView) view.findViewById(R.id.item_account_balance);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            final AccountRecord record = records.get(i);
            /*设置数据*/

            /*操作*/
            if (!TextUtils.isEmpty(record.recordPayType)) {
                holder.account_typeTextView.setText(record.recordPayType);
            } else {
                holder.account_typeTextView.setText("");
            }

            /*金额*/
            if (record.recordType == 0) {
                // Type 0 shows the amount as is in the uneva colour. Type 1 prefixes a positive
                // amount with "+" in the dri_state colour, and a zero or negative one uses uneva.
                // Any other type sets neither text nor colour here.
                holder.account_amountTextView.setText(record.recordMoney + "");
                holder.account_amountTextView.setTextColor(getResources().getColor(R.color.uneva));
            } else if (record.recordType == 1) {
                if (record.recordMoney > 0) {
                    holder.account_amountTextView.setText("+" + record.recordMoney);
                    holder.account_amountTextView.setTextColor(getResources().getColor(R.color.dri_state));
                } else {
                    holder.account_amountTextView.setText(record.recordMoney + "");
                    holder.account_amountTextView.setTextColor(getResources().getColor(R.color.uneva));
                }
            }

            /*余额*/
            if (!TextUtils.isEmpty(record.recordBalance)) {
                // The balance label is always written, followed by the balance text or by nothing
                // when it is empty.
                holder.account_balanceTextView.setText("余额：" + record.recordBalance);
            } else {
                holder.account_balanceTextView.setText("余额：");
            }

            /*日期*/
            if (record.recordCreated != null) {
                // recordCreated is taken as epoch milliseconds. The pattern keeps only the date,
                // with a trailing space, unlike the detail screen, which also shows hours and
                // minutes.
                Long recordTime = record.recordCreated;
                Date date = new Date(recordTime);
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ",
                        Locale.CHINESE);
                String time = dateFormat.format(date);
                holder.account_timeTextView.setText(time);
            } else {
                holder.account_timeTextView.setText("");
            }

            // A new listener is set on every bind, so a recycled view opens the record it
            // currently shows. The detail screen reads this extra back with getSerializableExtra
            // under the same "record" key.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent recordIntent = new Intent();
                    recordIntent.putExtra("record", record);
                    recordIntent.setClass(MyAccountActivity.this, MyAccountDetailActivity.class);
                    startActivity(recordIntent);
                }
            });


            return view;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics pair
        // up.
        MobclickAgent.onPageStart("MyAccountActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyAccountActivity");
        MobclickAgent.onPause(this);
    }


}

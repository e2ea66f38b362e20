/*
 * Lists the member's coupons page by page and offers a button that opens BindingCouponActivity.
 * loadMyCoupons posts a signed request for page `start` with an inline callback. That callback
 * replaces or extends `myCoupons` according to the page's first flag, then messages `handler` to
 * redraw rows, stop the indicators and toggle pull-up paging from the last flag. Because onStart
 * resets `start` and reloads, coming back from the binding screen shows the first page afresh.
 * Each row shows a title, the validity window, the code, the amount without a trailing ".00" and a
 * stamp picked by status.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.MyCoupon;
import com.taltanix.daijia.consumer.client99.data.Page;
import com.taltanix.daijia.consumer.client99.params.ApiResult;
import com.taltanix.daijia.consumer.client99.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.litesuits.android.log.Log;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的优惠券
 */
public class MyCouponListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /*我的优惠券*/
    private List<MyCoupon> myCoupons = new ArrayList<MyCoupon>();
    // viewHolder 设计模式
    final class ViewHolder {
        /**
         * Holds a row's views so a recycled row skips findViewById; the stamp is an ImageView and
         * the other five are text.
         */
        TextView couponTitle;
        TextView couponStartDate;
        TextView couponEndDate;
        TextView couponAmount;
        TextView couponCode;
        ImageView couponState;
    }

    /**
     * Reads the outer `myCoupons` field on each call, so the list that replaces it after a first
     * page is seen without rebuilding the adapter.
     */
    class MyCouponAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled and, unlike the account list, no click listener is set on row
            // views, so tapping a coupon does nothing.
            return false;
        }

        MyCouponAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myCoupons.size();
        }

        @Override
        public Object getItem(int i) {
            return myCoupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_coupon, null);
                holder = new ViewHolder();
                holder.couponTitle = (TextView) view.findViewById(R.id.coupon_title);
                holder.couponStartDate = (TextView) view.findViewById(R.id.coupon_start_date);
                holder.couponEndDate = (TextView) view.findViewById(R.id.coupon_end_date);
                holder.couponState = (ImageView) view.findViewById(R.id.coupon_state);
                holder.couponAmount = (TextView) view.findViewById(R.id.coupon_amount);
                holder.couponCode = (TextView) view.findViewById(R.id.coupon_code);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            MyCoupon myCoupon = myCoupons.get(i);

            if (!TextUtils.isEmpty(myCoupon.couponTitle)) {
                holder.couponTitle.setText(myCoupon.couponTitle);
            } else {
                // An empty title falls back to the app's name followed by "优惠券" ("coupon").
                holder.couponTitle.setText(getResources().getString(R.string.app_name) + "优惠券");
            }

            // Both ends of the validity window are formatted to the minute and prefixed with their
            // labels.
            String startDate = DateFormatUtils.format(myCoupon.startTime, "yyyy-MM-dd HH:mm");

            holder.couponStartDate.setText("开始时间：" + startDate);

            String endDate = DateFormatUtils.format(myCoupon.endTime, "yyyy-MM-dd HH:mm");

            holder.couponEndDate.setText("结束时间：" + endDate);

            if (!TextUtils.isEmpty(myCoupon.couponCode)) {
                holder.couponCode.setText("优惠券号：" + myCoupon.couponCode);
            } else {
                holder.couponCode.setText("");
            }

            if (!TextUtils.isEmpty(myCoupon.couponMoney)) {
                // Strips ".00" so whole amounts read as integers: "20.00" becomes "20", while
                // "12.50" is shown unchanged.
                String amount = myCoupon.couponMoney.replace(".00", "");
                holder.couponAmount.setText(amount);
            } else {
                holder.couponAmount.setText("");
            }


            /*状态*/
            if (myCoupon.couponStatus == 1) {
                // Status 1 hides the stamp, 2 shows the coupon_used image, 3 shows coupon_overdue,
                // and any other value hides it. Each branch sets visibility explicitly, so a
                // recycled row never keeps a stamp from a previous coupon.
                holder.couponState.setVisibility(View.GONE);
            } else if (myCoupon.couponStatus == 2) {
                holder.couponState.setVisibility(View.VISIBLE);
                holder.couponState.setImageResource(R.drawable.coupon_used);
            } else if (myCoupon.couponStatus == 3) {
                holder.couponState.setVisibility(View.VISIBLE);
                holder.couponState.setImageResource(R.drawable.coupon_overdue);
            } else {
                holder.couponState.setVisibility(View.GONE);
            }

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_list);

        // Pull-up loading stays off until a response reports a page that is not the last.
        listView = (XListView) findViewById(R.id.item_coupon_detail);
        listView.setXListViewListener(this);
        //不能上啦加载，当数据加载完的时候，关闭上拉加载
        listView.setPullLoadEnable(false);


        adapter = new MyCouponAdapter(this);

        listView.setAdapter(adapter);

        // The activity is the button's listener, and onClick tells the binding button apart by
        // comparing the view reference.
        bindingButton = (Button) findViewById(R.id.binding_btn);
        bindingButton.setOnClickListener(this);
        mHandler = new Handler();

    }


    /**
     * Page index sent as "page": reset to 0 in onStart and onRefresh, raised by one per load-more,
     * lowered by one after a failed request.
     */
    private int start = 0;//从接口中获取数据的起始位置
    private XListView listView;
    private MyCouponAdapter adapter;
    private Button bindingButton;
    private Handler mHandler;

    @Override
    protected void onStart() {
        super.onStart();
        // Every return to the foreground, including coming back from BindingCouponActivity,
        // reloads from page 0, so the first page replaces whatever was shown.
        start = 0;
        loadMyCoupons();
    }


    public void backAction(View v) {
        finish();
    }

    /**
     * 加载我的优惠券
     */
    private void loadMyCoupons() {
        // Phone number from the preferences returned by getMyPreferences; an empty string is sent
        // when none is stored.
        String user_phone = getMyPreferences().getString("phone", "");
        String url = HttpSender.getTargetV3URL("queryCoupons");
        List<NameValuePair> nvps = new LinkedList<>();
        nvps.add(new BasicNameValuePair("phone", user_phone));
        nvps.add(new BasicNameValuePair("page", String.valueOf(start)));
        nvps.add(new BasicNameValuePair("limit", "10"));
        nvps.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));//APP_KEY
        nvps.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        // getToken receives the parameters gathered so far, so the token is computed first and
        // appended last.
        String token = SecurityUtils.getToken(nvps);
        nvps.add(new BasicNameValuePair("token", token));
        // The callback is an anonymous class that updates the outer `start` and `myCoupons` and
        // reports only through `handler`.
        HttpSender.me().httpPost(url, nvps, new HttpSender.HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {
                int status = response.getStatusLine().getStatusCode();

                try {
                    // The status check sits inside the try, so a failure while reading the body or
                    // parsing JSON also ends in message 0.
                    if (status == HttpStatus.SC_OK) {
                        String strResult = IoUtils.readInputStream(response.getEntity().getContent());
                        // Logs the entity object and the raw response body at debug level.
                        Log.d("entity", response.getEntity());
                        Log.d("content", strResult);
                        ApiResult result = Json.get().toObject(strResult, ApiResult.class);
                        if (result.code == 0) {
                            Page page = result.getData(Page.class);
                            Log.d("totalElements", page.totalElements + "");
                            // A first page replaces the list and a later one is appended: 10
                            // coupons from page 0 plus 10 from page 1 show 20 rows. Here message 0
                            // is queued before the paging switch, the reverse of the account
                            // screen's order.
                            if (page.first) {
                                myCoupons = page.getContent(MyCoupon.class);
                                handler.sendEmptyMessage(0);
                            } else {
                                myCoupons.addAll(page.getContent(MyCoupon.class));
                                handler.sendEmptyMessage(0);
                            }

                            if (page.last) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            // A non-zero result code, a non-200 status or an exception only stops
                            // the indicators; the rows stay as they were and `start` is not rolled
                            // back.
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }


            @Override
            public void onException(Exception ex) {
                // 加载更多失败时退回当前页，下次重新加载这一页
                if (start > 0) {
                    // Example: at start 1, a load-more raises it to 2; a failed request brings it
                    // back to 1, so the next load-more asks for 2 again. At 0 it stays at 0.
                    start--;
                }
                handler.sendEmptyMessage(0);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the binding button is handled; any other clicked view is ignored.
        if (v == bindingButton) {
            Intent intent = new Intent();
            intent.setClass(MyCouponListActivity.this, BindingCouponActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Created as the activity is constructed, so messages run on the main thread. Message 0
     * redraws the rows, stops both indicators and stamps the current time; 1 disables pull-up
     * loading and 2 enables it.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(time);
                    break;
                case 1:
                    listView.setPullLoadEnable(false);
                    break;
                case 2:
                    listView.setPullLoadEnable(true);
                    break;
            }
            return true;
        }
    });


    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset happens inside the task that runs two seconds after the gesture,
                // together with the request.
                start = 0;
                loadMyCoupons();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incremented only when the delayed task runs, so `start` keeps the previous page
                // during the wait.
                start++;
                loadMyCoupons();

            }
        }, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page name must match the one given to onPageEnd in onPause.
        MobclickAgent.onPageStart("MyCouponListActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCouponListActivity");
        MobclickAgent.onPause(this);
    }


}

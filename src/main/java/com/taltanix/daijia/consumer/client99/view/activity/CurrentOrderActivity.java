/*
 * Shows the orders fetched from the todayOrder endpoint for the phone number saved in preferences,
 * in a pull-to-refresh list. Each start, and each pull to refresh, calls onLoad to post a signed
 * request, and the reply arrives in onResponse or onException. A successful reply replaces every
 * order in the local store with the parsed ones. Every outcome, failures included, ends by
 * messaging handler, which reloads orders from the store, refreshes the adapter and stops the
 * spinner, so the list always shows what is stored. Tapping a row opens the detail screen once the
 * order has a driver.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.CurrentOrder;
import com.taltanix.daijia.consumer.client99.db.CurrentOrderEntityManager;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentOrderActivity extends BaseActivity implements
		HttpSender.HttpCallback, XListView.IXListViewListener {

	/**
	 * Backing list for OrderAdapter; handler swaps in a whole new list from the store rather than
	 * editing this one, and onRefresh clears it before reloading.
	 */
	private List<CurrentOrder> orders = new ArrayList<CurrentOrder>();
	/**
	 * Local store of orders; the list is always read from here, never straight from a response.
	 */
	private CurrentOrderEntityManager orderEntityManager;

	/**
	 * Used only to delay refresh work; made in onCreate, so it posts to the thread that created
	 * the activity.
	 */
	private Handler mHandler;
	private XListView currentOrderList;
	private OrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_order);
		AppManager.getAppManager().addActivity(this);
		orderEntityManager = new CurrentOrderEntityManager(this);
		currentOrderList = (XListView) findViewById(R.id.current_order_list);
		currentOrderList.setPullLoadEnable(false);
		adapter = new OrderAdapter(this);
		currentOrderList.setAdapter(adapter);
		currentOrderList.setPullLoadEnable(false);
		currentOrderList.setXListViewListener(this);
		mHandler = new Handler();
	}

	public void backAction(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the list is fetched again each time the activity becomes
		// visible, including on return from the detail screen.
		onLoad();
	}
	
	private void onLoad(){
		
		SharedPreferences preferences = getSharedPreferences("em", MODE_PRIVATE);
		// A missing phone falls back to an empty string and the request is still sent.
		String phone = preferences.getString("phone", "");

		String url = HttpSender.getTargetV3URL("todayOrder");

		// 准备参数
		List<NameValuePair> params = new LinkedList<NameValuePair>();

		params.add(new BasicNameValuePair("phone", phone));

		// 签名
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System
				.currentTimeMillis())));
		// The token covers only phone, appKey and timestamp, so it must be computed before token
		// and acKey are appended.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));

		params.add(new BasicNameValuePair("acKey", ""));

		// The reply comes back through onResponse or onException on this activity.
		HttpSender.me().httpPost(url, params, this);
	}

	@Override
	public void onResponse(HttpResponse hr) {
		// 请求返回

		if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				String result = IoUtils.readInputStream(hr.getEntity()
						.getContent());

				JSONObject jo = new JSONObject(result);
				int code = jo.optInt("code");
				// Only code 0 touches the store; any other code leaves the saved orders untouched
				// and the list shows them again.
				if (code == 0) {
					// 清空后解析加入
					orderEntityManager.delete().execute();

					// The store was already cleared, so a missing or empty data array leaves no
					// orders and the list shows empty.
					JSONArray ja = jo.optJSONArray("data");

					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jsonObject = ja.optJSONObject(i);
							CurrentOrder order = CurrentOrder.fromJson(
									jsonObject, getApplicationContext());
							
							// Entries that fromJson cannot turn into an order are skipped, so one
							// bad element does not drop the rest.
							if (order != null) {
								orderEntityManager.create(order);
							}

						}
					}

					// 刷新订单列表
					Message message = handler.obtainMessage();
					message.sendToTarget();

				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				// A read or parse failure still messages handler so the spinner stops; if it comes
				// after the store was cleared, the list shows only the orders inserted before the
				// failure.
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onException(Exception ex) {
		// 请求异常：停止刷新，列表显示已保存的订单
		handler.sendEmptyMessage(0);
	}

	/**
	 * Holds a row's four text views in the row's tag so a reused row skips the findViewById
	 * lookups.
	 */
	final class ViewHolder {
		public TextView driver_nameTextView;
		public TextView order_timeTextView;
		public TextView order_numberTextView;
		public TextView order_destinationTextView;
	}

	class OrderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		OrderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are not selectable list items; taps go to the click listener getView sets on
			// each row view.
			return false;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int i) {
			return orders.get(i);
		}

		@Override
		public long getItemId(int i) {
			return orders.get(i).orderID;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = inflater.inflate(R.layout.item_current_order,
						null);
				ViewHolder holder = new ViewHolder();
				holder.driver_nameTextView = (TextView) view
						.findViewById(R.id.item_order_driver);
				holder.order_timeTextView = (TextView) view
						.findViewById(R.id.item_order_time);
				holder.order_numberTextView = (TextView) view
						.findViewById(R.id.item_order_number);
				holder.order_destinationTextView = (TextView) view
						.findViewById(R.id.item_order_destination);

				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			final CurrentOrder order = orders.get(i);

			if (!TextUtils.isEmpty(order.orderDriverName)) {
				holder.driver_nameTextView.setText("司机：" + order.orderDriverName);
				// 复用的行可能是等待接单的颜色，恢复为同行其他文字的颜色
				holder.driver_nameTextView.setTextColor(holder.order_timeTextView.getTextColors());

			} else {
				holder.driver_nameTextView.setText("司机：请等待司机接单");
				holder.driver_nameTextView.setTextColor(getResources().getColor(R.color.uneva));
			}
			holder.order_destinationTextView.setText("预约地址："
					+ order.orderBookAddress);
			holder.order_numberTextView.setText("订单号：" + order.orderNumber);

			Date time = order.orderBookTime;

			// The leading space and HH:mm give for example " 14:30", so only the hour and minute
			// of the booked time appear, after a gap following the label.
			DateFormat format2 = new SimpleDateFormat(" HH:mm",
					Locale.CHINESE);

			String Datestr2 = format2.format(time);

			if (!TextUtils.isEmpty(Datestr2)) {
				holder.order_timeTextView.setText("预约时间："
						+ Datestr2);
			} else {
				holder.order_timeTextView.setText("预约时间：");
			}

			// A new listener is set on every bind, so a reused row opens the order it now shows,
			// not the one it held before.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 仅已有司机接单的订单可查看详情
					if (order.orderDriverId != null) {
						Intent currentOrderIntent = new Intent();
						// The detail screen gets only the order id, under the key orderId.
						currentOrderIntent.putExtra("orderId", order.orderID);
						currentOrderIntent.setClass(CurrentOrderActivity.this,
								CurrentOrderDetailActivity.class);
						startActivity(currentOrderIntent);
					}
				}
			});
			return view;

		}

	}

	/**
	 * Created during field initialisation, so it is bound to the thread building the activity; the
	 * store read and adapter update run there whichever thread delivered the HTTP callback. Every
	 * message, whatever its what value, does the same reload.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			orders = orderEntityManager.findAll();
			adapter.notifyDataSetChanged();
			// 停止刷新
			long currentTime = System.currentTimeMillis();
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINESE);
			// The refresh time shown under the header has minute precision.
			String Datestr = format.format(currentTime);
			currentOrderList.stopRefresh();
			currentOrderList.stopLoadMore();
			currentOrderList.setRefreshTime(Datestr);
			// Returning false lets Handler's own handleMessage run after this callback as well.
			return false;
		}
	});

	@Override
	public void onRefresh() {
		// After a 2000 ms delay the in-memory list is emptied and a new request is sent; the
		// spinner keeps turning until handler runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				orders.clear();

				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 2000);
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CurrentOrderActivity"); // 统计页面
		MobclickAgent.onResume(this);          // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the page start and
		// end pair up.
		MobclickAgent.onPageEnd("CurrentOrderActivity");
		MobclickAgent.onPause(this);
	}
}

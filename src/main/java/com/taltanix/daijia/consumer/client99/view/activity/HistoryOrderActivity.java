/*
 * Shows the stored phone number's past orders in a pull-to-refresh list, ten per page. onStart and
 * the list's refresh and load-more callbacks set the page index in start and call onLoad, which
 * posts a signed request. onResponse replaces or extends orders from the reply. It then sends
 * message codes to handler, which updates the list views. OrderAdapter renders orders, and tapping
 * a row opens HistoryOrderDetailActivity with that order.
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
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Order;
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

public class HistoryOrderActivity extends BaseActivity implements HttpSender.HttpCallback,
		XListView.IXListViewListener {

	/**
	 * Backing list for OrderAdapter. The first page replaces it wholesale and later pages are
	 * appended to it.
	 */
	private List<Order> orders = new ArrayList<>();
	private XListView historyOrderList;
	private OrderAdapter adapter;
	private Handler mHandler;

	/**
	 * Zero-based page index sent as "page". It is reset to 0 for a fresh load, incremented for
	 * load-more, and decremented again when a request throws.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_history_order);
		// Add activity to activity management class
		AppManager.getAppManager().addActivity(HistoryOrderActivity.this);
		historyOrderList = (XListView) findViewById(R.id.history_order_list);
		historyOrderList.setXListViewListener(this);
		// Load-more stays off until a reply reports a page that is not the last.
		historyOrderList.setPullLoadEnable(false);
		adapter = new OrderAdapter(this);
		historyOrderList.setAdapter(adapter);
		// mHandler only delays the refresh and load-more runs; view updates go through handler.
		mHandler = new Handler();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads from page 0 each time the activity becomes visible, so coming back to it
		// refetches and replaces the list.
		start = 0;
		onLoad();
	}

	public void backAction(View v) {
		finish();
	}

	/**
	 * A non-200 status, a parse failure or any exception still sends message 0, so the refresh and
	 * load-more indicators stop. With result code 0, a first page replaces orders and a later page
	 * appends; for example, page 1 adds its ten orders after page 0's ten. Message 1 or 2 is
	 * queued before 0, so load-more availability is set before the list redraws.
	 */
	@Override
	public void onResponse(HttpResponse response) {
		int code = response.getStatusLine().getStatusCode();

		try {
			if (code == HttpStatus.SC_OK) {
				String json = IoUtils.readInputStream(response.getEntity()
						.getContent());
				Log.d("message",json);

				ApiResult result = Json.get().toObject(json, ApiResult.class);
				// A nonzero result code leaves orders untouched and only sends 0.
				if (result.code == 0) {
					Page page = result.getData(Page.class);
					if (page.first){
						orders = page.getContent(Order.class);
					}else {
						orders.addAll(page.getContent(Order.class));
					}
					// last decides whether the footer may ask for another page.
					if (page.last){
						handler.sendEmptyMessage(1);
					}else {
						handler.sendEmptyMessage(2);
					}
				}

				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onException(Exception e) {
		// 加载更多失败时退回当前页，下次重新加载这一页
		if (start > 0) {
			start--;
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Builds the parameters, signs them and posts; the reply arrives in onResponse or onException.
	 */
	private void onLoad() {
		String telNumber = getMyPreferences().getString("phone", "");
		String url = HttpSender.getTargetV3URL("historyOrder");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", telNumber));
		params.add(new BasicNameValuePair("page", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", "10"));

		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System
				.currentTimeMillis())));
		// The token is computed over the five parameters added so far, so token and acKey are not
		// covered by it. Any parameter added above this line changes the signature input.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("acKey", ""));

		HttpSender.me().httpPost(url, params, this);
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread constructing the
	 * activity. Code 0 ends both pull indicators, stamps the refresh time and redraws; 1 disables
	 * load-more; 2 enables it.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String time = DateFormatUtils.format(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm");
				historyOrderList.stopRefresh();
				historyOrderList.stopLoadMore();
				historyOrderList.setRefreshTime(time);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				historyOrderList.setPullLoadEnable(false);
				break;
			case 2:
				historyOrderList.setPullLoadEnable(true);
				break;
			}
			return true;
		}
	});

	@Override
	public void onRefresh() {
		// Runs two seconds later, restarting from page 0.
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
				// Advances to the next page before requesting it; onException undoes this if the
				// request throws.
				start++;
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Holds a row's text views in the row's tag so recycled rows skip findViewById.
	 */
	final class ViewHolder {
		public TextView order_numberTextView;
		public TextView consumption_amountTextView;
		public TextView order_destinationTextView;
		public TextView evaluationTextView;
	}

	class OrderAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * Rows are not selectable through the list itself; each row's own click listener set in
		 * getView handles taps instead.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		OrderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			// The position doubles as the id.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflated without a parent, so the layout params of the XML root are not applied
				// to the row.
				convertView = inflater.inflate(R.layout.item_history_order,null);
				holder = new ViewHolder();
				holder.order_numberTextView = (TextView) convertView.findViewById(R.id.item_history_order_number);
				holder.consumption_amountTextView = (TextView) convertView.findViewById(R.id.item_consumption_detail);
				holder.order_destinationTextView = (TextView) convertView.findViewById(R.id.item_des_detail);
				holder.evaluationTextView = (TextView) convertView.findViewById(R.id.item_eva_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Order order = orders.get(position);
			if (!TextUtils.isEmpty(order.orderNumber)) {
				holder.order_numberTextView.setText("订单号： " + order.orderNumber);
			} else {
				holder.order_numberTextView.setText("订单号： ");
			}
			// The total cost is shown raw, with no label or formatting.
			holder.consumption_amountTextView.setText("" + order.orderTotalCost);
			if (!TextUtils.isEmpty(order.orderBookAddress)) {
				holder.order_destinationTextView.setText("目的地："+ order.orderBookAddress);
			} else {
				holder.order_destinationTextView.setText("目的地：");
			}

			// orderIsRate selects both the label and its color.
			if (order.orderIsRate) {
				holder.evaluationTextView.setText("已评价");
				holder.evaluationTextView.setTextColor(HistoryOrderActivity.this
						.getResources().getColor(R.color.evaed));
			} else {
				holder.evaluationTextView.setText("未评价");
				holder.evaluationTextView.setTextColor(HistoryOrderActivity.this
						.getResources().getColor(R.color.uneva));
			
			}


			// A new listener is set on every bind, so a recycled row opens the order it currently
			// shows. The order travels as a Serializable extra that HistoryOrderDetailActivity
			// reads back.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					Intent intent = new Intent();
					intent.putExtra("order", order);
					intent.setClass(HistoryOrderActivity.this,HistoryOrderDetailActivity.class);

					startActivity(intent);
				}
			});

			return convertView;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so page time is tracked only while this screen is in
		// front.
		MobclickAgent.onPageStart("HistoryOrderActivity"); // 统计页面
		MobclickAgent.onResume(HistoryOrderActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryOrderActivity");
		MobclickAgent.onPause(HistoryOrderActivity.this);
	}
}

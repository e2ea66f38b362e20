/*
 * Shows one order passed in the "order" extra, which must be present because its fields are read
 * at once in onCreate. The views are bound once there. The evaluate button is shown only for
 * unrated orders with a non-null driver name. Tapping it opens EvaluationDriverActivity with the
 * same order and closes this screen.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.data.Order;
import com.taltanix.daijia.consumer.client99.utils.DateFormatUtils;
import com.umeng.analytics.MobclickAgent;

public class HistoryOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read from the intent in onCreate and reused by onClick for the evaluation screen.
	 */
	private Order order;
	private Button evaButton;
	private TextView orderNumberTextView;
	private TextView consumptionTextView;
	private TextView serviceDriverTextView;
	private TextView fromplaceTextView;
	private TextView toplaceTextView;
	private TextView appointTimeTextView;
	private TextView evaluationTextView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_history_detail);
		// Add activity to activity management class
		AppManager.getAppManager().addActivity(
				HistoryOrderDetailActivity.this);
		orderNumberTextView = (TextView) findViewById(R.id.order_number);
		consumptionTextView = (TextView) findViewById(R.id.consumption_detail);
		serviceDriverTextView = (TextView) findViewById(R.id.serving_driver_name);
		fromplaceTextView = (TextView) findViewById(R.id.appointment_address_detail);
		toplaceTextView = (TextView) findViewById(R.id.destination_detail);
		appointTimeTextView = (TextView) findViewById(R.id.appointment_time_detail);
		evaluationTextView = (TextView) findViewById(R.id.evaluation_detail);
		evaButton = (Button) findViewById(R.id.history_eva_btn);

		order = (Order) getIntent().getSerializableExtra("order");

		// Only a null name hides the button; an empty name leaves it visible while the driver
		// field shows blank.
		if (order.orderIsRate||order.orderDriverName==null) {
			evaButton.setVisibility(View.GONE);
		
		} else {
			// The listener is attached only in this branch, so a hidden button never reaches
			// onClick.
			evaButton.setOnClickListener(this);
		}
		orderNumberTextView.setText("订单号：  " + order.orderNumber);
        consumptionTextView.setText(""+order.orderTotalCost);
		// Empty or null text fields are set to an empty string rather than left showing stale or
		// "null" text.
		if (!TextUtils.isEmpty(order.orderDriverName)) {
			serviceDriverTextView.setText(order.orderDriverName);
		} else {
			serviceDriverTextView.setText("");
		}
		if (!TextUtils.isEmpty(order.orderBookAddress)) {
			fromplaceTextView.setText(order.orderBookAddress);
		} else {
			fromplaceTextView.setText("");
		}
		
		if (!TextUtils.isEmpty(order.orderTargetAddress)) {
			toplaceTextView.setText(order.orderTargetAddress);
		} else {
			toplaceTextView.setText("");
		}
		
		// orderBookTime is shown as the appointment time, to the minute.
		String time=DateFormatUtils.format(order.orderBookTime,"yyyy-MM-dd HH:mm");
		appointTimeTextView.setText(time);
		
		if (order.orderIsRate){
			evaluationTextView.setText("已评价");
			evaluationTextView.setTextColor(getResources().getColor(R.color.evaed));
		}else{
			evaluationTextView.setText("未评价");
			evaluationTextView.setTextColor(getResources().getColor(R.color.uneva));
		}
		
	}
	public void backAction(View v) {
		finish();
	}

	/**
	 * Only delegates; unlike the list screen, nothing reloads here when the screen returns.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_eva_btn:
			Intent evaIntent = new Intent();
			evaIntent.setClass(this, EvaluationDriverActivity.class);
			evaIntent.putExtra("order", order);
			startActivity(evaIntent);
			// Closes this screen, so going back from the evaluation screen lands on whatever was
			// beneath it rather than on this detail view.
			finish();
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Same pairing as the list screen: page time is counted between onResume and onPause.
		MobclickAgent.onPageStart("HistoryOrderDetailActivity"); // 统计页面
		MobclickAgent.onResume(HistoryOrderDetailActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryOrderDetailActivity");
		MobclickAgent.onPause(HistoryOrderDetailActivity.this);
	}
}

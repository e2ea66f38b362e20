/*
 * Shows the order phone and address from preferences and places a one-key order for the stored
 * order position. The display is drawn in onStart and kept current by a preference listener
 * registered only between onStart and onStop, so any write to the order keys, including from
 * NearDriverFragment or a destination picked in AppointDestinationActivity, redraws it. order
 * posts a customerOrder request; onResponse and onException hand every outcome to handler, which
 * dismisses the progress dialog, toasts and on success opens WaitAcceptOrderActivity.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.view.activity.AppointDestinationActivity;
import com.taltanix.daijia.consumer.client99.view.activity.MainActivity;
import com.taltanix.daijia.consumer.client99.view.activity.WaitAcceptOrderActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 一键下单fragment
 */
public class OneKeyOrderFragment extends BaseFragment implements View.OnClickListener, HttpSender.HttpCallback,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private TextView phoneTextView;
	private TextView addressTextView;
	/**
	 * Shown only while an order request runs; handler dismisses it on each outcome.
	 */
	private ProgressDialog progressDialog;

	public static OneKeyOrderFragment newInstance() {
		return new OneKeyOrderFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root layout params from the XML are not applied.
		View view = inflater.inflate(R.layout.one_key_order_fragment, null);
		phoneTextView = (TextView) view.findViewById(R.id.one_key_phone_number);
		addressTextView = (TextView) view.findViewById(R.id.order_address);
		view.findViewById(R.id.edit_destination).setOnClickListener(this);
		view.findViewById(R.id.onekey_order).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Drawn once here because the listener only reports later changes.
		showOrderInfo();
		// Registered only while started; onStop unregisters it, so no redraw runs while the
		// fragment is stopped.
		getMyPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		getMyPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * 下单电话和地址改变时更新显示
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any changed key triggers a redraw, not only orderPhone or orderAddress.
		showOrderInfo();
	}

	private void showOrderInfo() {
		SharedPreferences sp = getMyPreferences();
		// Both fields show blank when their key was never stored.
		phoneTextView.setText(sp.getString("orderPhone", ""));
		addressTextView.setText(sp.getString("orderAddress", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_destination:// 选择预约地址
				startActivityForResult(new Intent(getActivity(), AppointDestinationActivity.class),
						MainActivity.ONE_KEY_REQUESTCODE);
				break;
			case R.id.onekey_order:// 一键下单
				order();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing lat or lng is stored as -1, which order treats as no position; the new address
		// is redrawn by the listener or by the next onStart.
		if (requestCode == MainActivity.ONE_KEY_REQUESTCODE && resultCode == Activity.RESULT_OK && data != null) {
			SharedPreferences.Editor editor = getPreferencesEditor();
			editor.putFloat("orderLat", (float) data.getDoubleExtra("lat", -1));
			editor.putFloat("orderLng", (float) data.getDoubleExtra("lng", -1));
			editor.putString("orderAddress", data.getStringExtra("address"));
			ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
		}
	}

	private void order() {
		SharedPreferences prefs = getMyPreferences();
		// -1 marks a missing position, so order is only sent once both keys hold a saved fix or a
		// picked destination.
		float lat = prefs.getFloat("orderLat", -1);
		float lng = prefs.getFloat("orderLng", -1);
		if (lat != -1 && lng != -1) {
			// The dialog cannot be cancelled by the user; handler dismisses it once the reply or
			// failure arrives.
			progressDialog = ProgressDialog.show(getActivity(), "提示", "正在下单", true, false);
			String url = HttpSender.getTargetV3URL("customerOrder");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", prefs.getString("orderPhone", "")));
			// Coordinates go out as the float values read from preferences, not the full-precision
			// doubles from the location fix.
			params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
			params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
			// The token is computed from the phone, coordinates, key and timestamp before it is
			// added.
			String token = SecurityUtils.getToken(params);
			params.add(new BasicNameValuePair("token", token));
			HttpSender.me().httpPost(url, params, this);
		} else {
			Toast.makeText(getActivity(), "未获得位置信息", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResponse(HttpResponse response) {
		try {
			JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
			// optInt reads a missing code as 0, so a body without it counts as success.
			if (jo.optInt("code") == 0) {
				handler.obtainMessage(1, "下单成功").sendToTarget();
			} else {
				// Shows the server's message on rejection; optString gives an empty string when it
				// is absent.
				handler.obtainMessage(0, jo.optString("message")).sendToTarget();
			}
		} catch (Exception e) {
			// An unreadable or non-JSON body shows a generic failure text.
			handler.obtainMessage(0, "下单失败").sendToTarget();
		}
	}

	@Override
	public void onException(Exception e) {
		handler.obtainMessage(0, "网络异常，请稍后再试").sendToTarget();
	}

	/**
	 * Runs on the thread that created the fragment; what 1 means the order went through, any other
	 * value only toasts msg.obj.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Skips the toast and navigation if the fragment was detached before the reply, but
			// the dialog is still dismissed first.
			Activity activity = getActivity();
			if (activity != null) {
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
				if (msg.what == 1) {
					startActivity(new Intent(activity, WaitAcceptOrderActivity.class));
				}
			}
			return true;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		// Tracked under MainScreen, the same page name NearDriverFragment uses.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}

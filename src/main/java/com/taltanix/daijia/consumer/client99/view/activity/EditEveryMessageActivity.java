/*
 * Lets the member edit their car plate number and save it to the server. onCreate loads the member
 * by the id saved under "memberID" and prefills the field with memberCarId. The save button posts
 * the trimmed text with phone, appKey, timestamp and a token computed over those fields. One
 * CarNumberCallBack, created in onCreate, handles every reply: it closes the progress dialog, then
 * closes the page on code 0, or otherwise shows the server message or a network error.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Member;
import com.taltanix.daijia.consumer.client99.db.MemberEntityManager;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditEveryMessageActivity extends BaseActivity implements
		View.OnClickListener {
	// 车牌号输入框
	private EditText edit_the_information;
	private Button saveBtn;
	private Member member;
	private MemberEntityManager memberEntityManager;
	// 进度条
	private ProgressDialog progressDialog;
	// 车牌接口回调
	private CarNumberCallBack carNumberCallBack;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_every_message);
		AppManager.getAppManager().addActivity(this);
		memberEntityManager = new MemberEntityManager(this);
		carNumberCallBack = new CarNumberCallBack();
		edit_the_information = (EditText) findViewById(R.id.edit_the_information);
		saveBtn = (Button) findViewById(R.id.save_message_btn);
		saveBtn.setOnClickListener(this);

		SharedPreferences sp = getSharedPreferences("em", MODE_PRIVATE);
		Long memberId = sp.getLong("memberID", 0);
		member = memberEntityManager.findOne(memberId);
		if (null != member) {
			// The stored value may be the literal text "null", which is treated as no value.
			if (null != member.memberCarId && !"null".equals(member.memberCarId)) {
				// 直接开启线程无法进行更新ui故将线程放在主线程中
				runOnUiThread(new Runnable() {
					public void run() {
						// onCreate runs on the UI thread, so runOnUiThread executes this at once.
						edit_the_information.setText(member.memberCarId);
					}
				});
			}
		}
	}

	public void backAction(View view) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_message_btn:
			carNumber();
			break;
		default:
			break;
		}
	}

	// 上传车牌号
	private void carNumber() {
		String information = edit_the_information.getText().toString();
		// There is no blank check: an empty trimmed value is still sent.
		information = StringUtils.trimToEmpty(information);
		SharedPreferences preferences = getSharedPreferences("em", MODE_PRIVATE);
		String phone = preferences.getString("phone", "");
		// The dialog can't be cancelled by the user; it stays until the callback dismisses it.
		progressDialog = ProgressDialog.show(EditEveryMessageActivity.this, "提示",
				"正在保存车牌号", true, false);
		String url = HttpSender.getTargetV3URL("updateCarNumber");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("carNumber", information));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String
				.valueOf(System.currentTimeMillis())));
		// The token is computed over the four params added so far and then appended last.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpPost(url, params,carNumberCallBack);
	}

	// 车牌接口回调
	class CarNumberCallBack implements HttpSender.HttpCallback {
		@Override
		public void onResponse(HttpResponse response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					String content = IoUtils.readInputStream(response
							.getEntity().getContent());
					JSONObject jsonObject = new JSONObject(content);
					int code = jsonObject.optInt("code");
					// optInt returns 0 when "code" is missing, so a 200 reply without it counts as
					// success.
					if (code == 0) {
						Toast.makeText(EditEveryMessageActivity.this,
								"车牌号保存成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// optString gives an empty string when "message" is missing, so the toast
						// is then blank.
						Toast.makeText(EditEveryMessageActivity.this,
								jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(EditEveryMessageActivity.this,
							"网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any HTTP status other than 200 shows the generic network message.
				Toast.makeText(EditEveryMessageActivity.this,
						"网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onException(Exception ex) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, under the same page name.
		MobclickAgent.onPageStart("EditEveryMessageActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditEveryMessageActivity");
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows the logged-in member's phone, name and gender, plate number and usual destination. onStart
 * first draws what is already in the database, then posts a memberInfo request with the stored
 * phone; a successful reply is saved as a Member and the screen is drawn again. handler always
 * renders from the database and preferences, never from the reply directly. The edit rows open
 * other screens, and returning to this one runs onStart again, which refetches and redraws.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.data.Member;
import com.taltanix.daijia.consumer.client99.db.MemberEntityManager;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 个人资料：手机号、称谓、车牌号、常用目的地
 */
public class ThePersonalDataActivity extends BaseActivity implements View.OnClickListener, HttpSender.HttpCallback {
	private TextView phoneTextView;
	private TextView nameTextView;
	private TextView carNumberTextView;
	private TextView destinationTextView;
	private MemberEntityManager memberEntityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_personal_data);
		AppManager.getAppManager().addActivity(this);
		memberEntityManager = new MemberEntityManager(this);
		phoneTextView = (TextView) findViewById(R.id.personal_date_phone);
		nameTextView = (TextView) findViewById(R.id.personal_gender);
		carNumberTextView = (TextView) findViewById(R.id.plate_number_detail);
		destinationTextView = (TextView) findViewById(R.id.customer_common_destination);
		findViewById(R.id.item_personal_phone_edit).setOnClickListener(this);
		findViewById(R.id.item_personal_plate_number_edit).setOnClickListener(this);
		findViewById(R.id.item_personal_common_destination_edit).setOnClickListener(this);
	}

	public void backAction(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Draws stored data before the reply, so the screen is filled even if the request fails.
		handler.sendEmptyMessage(0);
		String url = HttpSender.getTargetV3URL("memberInfo");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// The phone saved by LoginActivity identifies the member; with no saved phone an empty
		// string is sent.
		params.add(new BasicNameValuePair("phone", getMyPreferences().getString("phone", "")));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
		// The token is computed before it is added, from the phone, key and timestamp only.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpPost(url, params, this);
	}

	@Override
	public void onResponse(HttpResponse response) {
		try {
			JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
			// A nonzero code or any failure leaves the screen as first drawn; errors are only
			// printed.
			if (jo.optInt("code") == 0) {
				Member member = Member.fromJson(jo.optJSONObject("data"), getApplicationContext());
				Member dbM = memberEntityManager.findOne(member.memberID);
				if (dbM == null) {
					memberEntityManager.create(member);
				} else {
					member.id = dbM.id;
					memberEntityManager.update(member);
				}
				// Redraws from the database, not from member, so handler has one source for the
				// screen.
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onException(Exception e) {
	}

	private static String text(String value) {
		// Fields may hold the literal text null as well as a real null; both show as blank, e.g. a
		// null name with gender F displays as " F".
		return value == null || "null".equals(value) ? "" : value;
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// memberID defaults to 0 when none was saved; if no member is found only the phone
			// line is set and the other views keep their current text.
			Member member = memberEntityManager.findOne(getMyPreferences().getLong("memberID", 0));
			phoneTextView.setText(getMyPreferences().getString("phone", ""));
			if (member != null) {
				// Name and gender share one view, joined by a space.
				nameTextView.setText(text(member.memberName) + " " + text(member.memberGender));
				carNumberTextView.setText(text(member.memberCarId));
				destinationTextView.setText(text(member.memberUsual));
			}
			return true;
		}
	});

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.item_personal_phone_edit:
				startActivity(new Intent(this, YourRespectfulNameActivity.class));
				break;
			case R.id.item_personal_plate_number_edit:
				startActivity(new Intent(this, EditEveryMessageActivity.class));
				break;
			case R.id.item_personal_common_destination_edit:
				startActivity(new Intent(this, DestinationUploadActivity.class));
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with onPageEnd in onPause for Umeng page tracking.
		MobclickAgent.onPageStart("ThePersonalDataActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThePersonalDataActivity");
		MobclickAgent.onPause(this);
	}
}

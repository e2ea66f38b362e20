/*
 * Lets the member edit their name and pick one of two appellations, then saves both to the server.
 * On create, the form is prefilled from the locally stored member whose id is read as memberID
 * from the "em" preferences. The appellation field is shared by the prefill, the two toggle
 * buttons and the save request. Saving posts phone, name, gender, app key, timestamp and a token
 * to the updateNameGender endpoint. onResponse or onException then closes the progress dialog, and
 * a response code of 0 closes the screen.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.AlertDialog;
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

/**
 * 称谓
 */
public class YourRespectfulNameActivity extends BaseActivity implements
View.OnClickListener,HttpSender.HttpCallback{
	private EditText respectful_name;
	private Button save_respectful_name;
	private ProgressDialog progressDialog;
	private MemberEntityManager memberEntityManager;
	private Button mrButton;
	private Button msButton;
	private Member member;
	
	/**
	 * Sent as the gender parameter on save. This default stays when the stored gender is missing
	 * or matches neither value, and in that case neither button is highlighted.
	 */
	private String appellation = "先生";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_your_respectful_name);
		AppManager.getAppManager().addActivity(this);
		
		
		memberEntityManager = new MemberEntityManager(this);
		save_respectful_name = (Button)findViewById(R.id.save_respectful_name);
		save_respectful_name.setOnClickListener(this);
		respectful_name = (EditText)findViewById(R.id.respectful_name);
		
		mrButton = (Button)findViewById(R.id.personal_name_mr);
		mrButton.setOnClickListener(this);
		
		msButton = (Button)findViewById(R.id.personal_name_ms);
		msButton.setOnClickListener(this);
		
		// memberID falls back to 0 when it was never saved. If no member is found, the form keeps
		// an empty name and the default appellation.
		SharedPreferences sp = this.getSharedPreferences("em", MODE_PRIVATE);
		final Long memberId = sp.getLong("memberID", 0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				member = memberEntityManager.findOne(memberId);
				if(member != null){
					// The literal string "null" is treated like a missing value. Any gender other
					// than the two known values leaves both the appellation and the button
					// backgrounds unchanged.
					if(member.memberGender != null && !"null".equals(member.memberGender)){
						if(member.memberGender.equals("先生")){
							backGround();
							appellation = "先生";
							mrButton.setBackgroundResource(R.drawable.mr_onclick);
						}else if(member.memberGender.equals("女士")){
							backGround();
							appellation = "女士";
							msButton.setBackgroundResource(R.drawable.ms_onclick);
						}
					}
					if(member.memberName != null && !"null".equals(member.memberName)){
						respectful_name.setText(member.memberName);
					}
				}
			}
		});
	}
	
	public void backAction(View view) {
		finish();
	}
	
	/**
	 * 修改称谓
	 */
	private void updateMessage(){
		String phoneNumber = getSharedPreferences("em", MODE_PRIVATE)
				.getString("phone", "");
		String name = respectful_name.getText().toString();
		// Trimming comes before the blank check, so input that is only whitespace shows the alert
		// and sends nothing. The trimmed value is what gets sent.
		name = StringUtils.trimToEmpty(name);
		if (StringUtils.isBlank(name)) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("请输入您的称谓")
					.setPositiveButton("确定", null).show();
		} else {
			// The dialog is indeterminate and cannot be cancelled by the user. Only onResponse and
			// onException dismiss it.
			progressDialog = ProgressDialog.show(this, "提示", "正在保存称谓", true, false);
			String url = HttpSender.getTargetV3URL("updateNameGender");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phoneNumber));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("gender", appellation));

			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			params.add(new BasicNameValuePair("timestamp", String
					.valueOf(System.currentTimeMillis())));
			// getToken sees only the five parameters added so far. The token itself is appended
			// afterwards.
			String token = SecurityUtils.getToken(params);
			params.add(new BasicNameValuePair("token", token));
			HttpSender.me().httpPost(url, params, this);
		}
	}

	@Override
	public void onResponse(HttpResponse response) {
		if(progressDialog != null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode == HttpStatus.SC_OK){
			try {
				String d = IoUtils.readInputStream(response.getEntity().getContent());
				JSONObject data = new JSONObject(d);
				// optInt returns 0 when "code" is absent, so a body without a code is treated as
				// success.
				if(data.optInt("code") == 0 ){
					Toast.makeText(this, "称谓修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, data.optString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onException(Exception ex) {
		// Only the dialog is closed and no message is shown, so the screen stays open and Save can
		// be pressed again.
		if(progressDialog != null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		// The toggles only change the highlight and the appellation field. Nothing is sent until
		// Save is pressed.
		switch (view.getId()) {
			case R.id.save_respectful_name: updateMessage(); break;
			case R.id.personal_name_mr:
				backGround();
				mrButton.setBackgroundResource(R.drawable.mr_onclick);
				appellation = "先生";
				break;
			case R.id.personal_name_ms:
				backGround();
				msButton.setBackgroundResource(R.drawable.ms_onclick);
				appellation = "女士";
				break;
		}
	}
	
	/**
	 * 恢复背景
	 */
	private void backGround(){
		msButton.setBackgroundResource(R.drawable.ms_unonclick);
		mrButton.setBackgroundResource(R.drawable.mr_unonclick);
	}
	
	public void onResume() {
		super.onResume();
		// Page start and session timing are paired with the matching calls in onPause.
		MobclickAgent.onPageStart("YourRespectfulNameActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("YourRespectfulNameActivity");
		MobclickAgent.onPause(this);
	}
}

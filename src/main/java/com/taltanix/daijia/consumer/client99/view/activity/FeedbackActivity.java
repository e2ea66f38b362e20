/*
 * Collects free-text feedback and posts it to the server along with the stored phone number.
 * nextStep trims and checks the text, shows a blocking progress dialog and sends a signed form;
 * onResponse and onException turn the outcome into handler messages, where 0 only closes the
 * dialog and 1 closes it and finishes the activity.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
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

public class FeedbackActivity extends BaseActivity implements HttpSender.HttpCallback {
	private EditText feedbackText;
	private ProgressDialog progressDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		/**
		 * 将此Activity放入到AppManger的堆栈中
		 */
		AppManager.getAppManager().addActivity(this);
		feedbackText = (EditText) findViewById(R.id.feedback);
	}
	/**
	 * 返回事件
	 * @param view
	 */
	public void backAction(View view){
		this.finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * 下一步，提交反馈意见
	 * @param view
	 */
	public void nextStep(View view){
		// The phone number is read from the private "em" preferences, as in the rating screen; if
		// it is missing, an empty string is sent.
		SharedPreferences sharedPreferences = this.getSharedPreferences("em", Context.MODE_PRIVATE);
		String phone= sharedPreferences.getString("phone", "");
		String content = feedbackText.getText().toString();
		// Trimming first means whitespace-only input counts as blank, and leading or trailing
		// spaces are never sent.
		content = StringUtils.trimToEmpty(content);
		if(StringUtils.isBlank(content)){
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("请输入反馈意见")
					.setPositiveButton("确定", null)
					.show();
		}else{
			progressDialog = ProgressDialog.show(this, "提示", "正在提交反馈意见", true, false);
			String url = HttpSender.getTargetV3URL("feedback");
			List<NameValuePair> params = new LinkedList<NameValuePair>();  
	        params.add(new BasicNameValuePair("phone", phone));
	        params.add(new BasicNameValuePair("content", content));
	        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
	        params.add(new BasicNameValuePair("timestamp",String.valueOf(System.currentTimeMillis())));
	        // The token covers phone, content, appKey and timestamp, because it is computed before
	        // it is appended.
	        String token = SecurityUtils.getToken(params);
	        params.add(new BasicNameValuePair("token", token));
	        HttpSender.me().httpPost(url, params, this);
		}
	}
	/**
	 * 反馈提交返回数据
	 */
	public void onResponse(HttpResponse response) {
		
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			try {
				String content = IoUtils.readInputStream(response.getEntity().getContent());
				JSONObject jo = new JSONObject(content);
				// Only code 0 counts as success, and a missing code also reads as 0 through
				// optInt; any other code, a non-200 status or an exception sends message 0, which
				// keeps the typed text so it can be resubmitted.
				if(jo.optInt("code") == 0){
					// The toast is shown before message 1 finishes the activity, so the
					// confirmation still appears after the screen closes.
					Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}else{
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * 服务器Or网络异常
	 */
	public void onException(Exception ex) {
		handler.sendEmptyMessage(0);
	}
	/**
	 * umeng统计页面数据
	 */
	 public void onResume() {
		    super.onResume();
		    //友盟统计页面
		    MobclickAgent.onPageStart("FeedbackActivity");
		    //友盟统计activity时长
		    MobclickAgent.onResume(this);
		   }
	 /**
	  * umeng统计页面数据
	  */
	 public void onPause() {
		    super.onPause();
		    MobclickAgent.onPageEnd("FeedbackActivity");
		    MobclickAgent.onPause(this);
		   }
	 /**
	  * Built on the main thread together with the activity, so dismissing the dialog and finishing
	  * run there; message 0 is failure and 1 is success.
	  */
	 Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				break;
			case 1:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				FeedbackActivity.this.finish();
				break;
			}
			return false;
		}
	});
}

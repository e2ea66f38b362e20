/*
 * Logs a user in with phone number and SMS code. onClick checks the fields and calls post, which
 * signs the parameters and sends either the getCode or the login request with its callback. Both
 * callbacks pass the response through readData, which reports any failure to handler; on login
 * success the member is saved to the database and login, phone and memberID go to preferences. All
 * toasts and the progress dialog are handled in handler, which closes the screen after a
 * successful login.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.taltanix.daijia.consumer.client99.data.Member;
import com.taltanix.daijia.consumer.client99.db.MemberEntityManager;
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.client99.utils.IoUtils;
import com.taltanix.daijia.consumer.client99.utils.SecurityUtils;
import com.taltanix.daijia.consumer.client99.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录：手机号 + 短信验证码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private ProgressDialog progressDialog;
	private MemberEntityManager memberEntityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppManager.getAppManager().addActivity(this);
		memberEntityManager = new MemberEntityManager(this);
		phoneEdit = (EditText) findViewById(R.id.login_phone);
		codeEdit = (EditText) findViewById(R.id.login_code);
		findViewById(R.id.login_code_btn).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	public void backAction(View view) {
		finish();
	}

	@Override
	public void onClick(View view) {
		// Both buttons read and trim both fields; a blank phone stops either action before any
		// request is sent.
		String phone = StringUtils.trimToEmpty(phoneEdit.getText().toString());
		String code = StringUtils.trimToEmpty(codeEdit.getText().toString());
		if (StringUtils.isBlank(phone)) {
			alert("请输入手机号码");
		} else if (view.getId() == R.id.login_code_btn) {
			// Requesting a code sends no code parameter and shows no progress dialog.
			post("getCode", phone, null, new CodeCallBack());
		} else if (StringUtils.isBlank(code)) {
			alert("请输入验证码");
		} else {
			// The dialog cannot be cancelled by the user; only handler dismisses it, so each login
			// outcome must end in a handler message.
			progressDialog = ProgressDialog.show(this, "提示", "正在登录", true, false);
			post("login", phone, code, new LoginCallBack(phone));
		}
	}

	private void alert(String message) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	private void post(String api, String phone, String code, HttpSender.HttpCallback callback) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		// code is null only for getCode, which leaves the parameter out.
		if (code != null) {
			params.add(new BasicNameValuePair("code", code));
		}
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
		// The token is computed from the parameters gathered so far, so it must follow the
		// timestamp and come before the token itself is added.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpPost(HttpSender.getTargetV3URL(api), params, callback);
	}

	/**
	 * 读取返回数据，失败时显示服务器的提示
	 */
	private JSONObject readData(HttpResponse response) {
		try {
			// Returns the body only when its code field is 0; optInt also reads a missing code as
			// 0. Otherwise the server's message, or a network text on any read or parse failure,
			// goes to handler as a what-0 toast and null is returned, so callers act only on
			// non-null.
			JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
			if (jo.optInt("code") == 0) {
				return jo;
			}
			handler.obtainMessage(0, jo.optString("message")).sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(0, "网络异常，请稍后再试").sendToTarget();
		}
		return null;
	}

	class CodeCallBack implements HttpSender.HttpCallback {
		@Override
		public void onResponse(HttpResponse response) {
			// readData has already reported any failure, so only success needs a message here.
			if (readData(response) != null) {
				handler.obtainMessage(0, "验证码已发送").sendToTarget();
			}
		}

		@Override
		public void onException(Exception e) {
			handler.obtainMessage(0, "网络异常，请稍后再试").sendToTarget();
		}
	}

	class LoginCallBack implements HttpSender.HttpCallback {
		/**
		 * The phone as typed when login was pressed; it is saved to preferences on success instead
		 * of a value from the response.
		 */
		private final String phone;

		LoginCallBack(String phone) {
			this.phone = phone;
		}

		@Override
		public void onResponse(HttpResponse response) {
			JSONObject jo = readData(response);
			if (jo != null) {
				// The response's data object becomes a Member; if one with this memberID is
				// already stored it is updated, otherwise a new record is created.
				Member member = Member.fromJson(jo.optJSONObject("data"), getApplicationContext());
				Member dbM = memberEntityManager.findOne(member.memberID);
				if (dbM == null) {
					memberEntityManager.create(member);
				} else {
					member.id = dbM.id;
					memberEntityManager.update(member);
				}
				// These keys are what other screens read, for example ThePersonalDataActivity
				// finds the member by memberID and shows phone.
				SharedPreferences.Editor editor = getPreferencesEditor();
				editor.putBoolean("login", true);
				editor.putString("phone", phone);
				editor.putLong("memberID", member.memberID);
				ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
				// what 1 is the success signal: handler toasts and closes this screen.
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onException(Exception e) {
			handler.obtainMessage(0, "网络异常，请稍后再试").sendToTarget();
		}
	}

	/**
	 * Created with the activity, so messages run on its thread whichever thread the callbacks use;
	 * what 0 carries a String to toast, any other value means login succeeded.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Code requests never show the dialog, so it is checked before dismissing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			return true;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with onPageEnd in onPause for Umeng page tracking.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows the service agreement page in a WebView with JavaScript on and a JavaScriptBridge exposed
 * to page scripts as android. Agreeing stores isAgreed in preferences and, if the user has not
 * logged in, opens LoginActivity; either button then closes the screen.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.connector.JavaScriptBridge;
import com.taltanix.daijia.consumer.client99.utils.ApiAdapterFactory;

/**
 * 服务协议：同意后才能使用，未登录时转到登录
 */
public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener {

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);
		AppManager.getAppManager().addActivity(this);
		WebView webView = (WebView) findViewById(R.id.service_agreement);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
		webView.loadUrl(HttpSender.getTargetV3URL("serviceAgreement"));
		findViewById(R.id.agreed).setOnClickListener(this);
		findViewById(R.id.refused).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.agreed) {
			SharedPreferences.Editor editor = getPreferencesEditor();
			editor.putBoolean("isAgreed", true);
			ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
			// login is the flag LoginActivity sets on success, so a logged-in user is not sent to
			// login again.
			if (!getMyPreferences().getBoolean("login", false)) {
				startActivity(new Intent(this, LoginActivity.class));
			}
		}
		// Runs for both buttons; refusing closes without recording anything.
		finish();
	}
}

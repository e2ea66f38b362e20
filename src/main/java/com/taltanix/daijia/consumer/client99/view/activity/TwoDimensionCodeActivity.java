/*
 * Shows the signed-in member's QR code by loading a server page into a WebView, with JavaScript
 * enabled.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.litesuits.android.log.Log;

/**
 * Description: 二维码
 */
public class TwoDimensionCodeActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_two_dimension_code);
		webView = (WebView) findViewById(R.id.webView);
		initView();
	}

	private void initView() {
		SharedPreferences sp = getSharedPreferences("em", MODE_PRIVATE);
		Long memberID = sp.getLong("memberID", 0L);
		// memberID comes from the "em" preferences and is 0 when absent; the id is sent as a path
		// segment, and acKey is left empty.
		String qrcodeApi = HttpSender.getTargetV3URL("getQrCode") + "/" + memberID + "?acKey=";
		Log.d("urltwo",qrcodeApi);
		webView.loadUrl(qrcodeApi);
		WebSettings setting = webView.getSettings();
		// JavaScript is enabled on the same WebView right after the load is requested.
		setting.setJavaScriptEnabled(true);
	}

	/**
	 * 返回键点击事件
	 */
	public void backAction(View view) {
		this.finish();
	}
}

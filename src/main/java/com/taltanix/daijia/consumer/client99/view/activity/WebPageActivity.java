/*
 * Base for screens that show a server page: showPage registers the activity, sets the given
 * layout, turns on JavaScript with a JavaScriptBridge named android and loads the page's URL from
 * HttpSender.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taltanix.daijia.consumer.client99.adapter.AppManager;
import com.taltanix.daijia.consumer.client99.connector.HttpSender;
import com.taltanix.daijia.consumer.client99.connector.JavaScriptBridge;

/**
 * 显示H5页面，页面的返回链接通过JavaScriptBridge关闭界面
 */
public class WebPageActivity extends Activity {
	/**
	 * Null until showPage runs, so subclasses must call it before touching webView.
	 */
	protected WebView webView;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	protected void showPage(int layoutId, int webViewId, String page) {
		AppManager.getAppManager().addActivity(this);
		setContentView(layoutId);
		webView = (WebView) findViewById(webViewId);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptBridge(this), "android");
		webView.loadUrl(HttpSender.getTargetV3URL(page));
	}

	protected long getMemberID() {
		// Reads memberID from the private preferences file em; 0 when none was saved.
		return getSharedPreferences("em", MODE_PRIVATE).getLong("memberID", 0L);
	}

	/**
	 * 返回键点击事件
	 */
	public void backAction(View view) {
		this.finish();
	}
}

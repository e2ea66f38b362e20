/*
 * After the base setup, passes showPage the recharge layout, the webView id and the path recharge/
 * followed by the value of getMemberID.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;

import com.taltanix.daijia.consumer.client99.R;

/**
 * 充值中心
 */
public class RechargeActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_recharge, R.id.webView, "recharge/" + getMemberID());
	}
}

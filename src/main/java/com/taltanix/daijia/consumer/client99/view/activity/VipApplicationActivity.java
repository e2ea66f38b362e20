/*
 * After the base setup, passes showPage the layout, its web view id and the path vipApplication/
 * followed by the value of getMemberID.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;

import com.taltanix.daijia.consumer.client99.R;

/**
 * VIP申请
 */
public class VipApplicationActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_vip_application, R.id.vip_application, "vipApplication/" + getMemberID());
	}
}

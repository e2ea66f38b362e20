/*
 * After the base setup, passes showPage the agreement layout, its web view id and the fixed page
 * path daijiaAgreement.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;

import com.taltanix.daijia.consumer.client99.R;

/**
 * 代驾协议
 */
public class DaijiaAgreementActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_daijia_agreement, R.id.daijia_agreement, "daijiaAgreement");
	}
}

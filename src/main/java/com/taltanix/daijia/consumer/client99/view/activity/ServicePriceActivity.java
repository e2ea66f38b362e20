/*
 * After the base setup, passes showPage the price layout, its web view id and the fixed page path
 * servicePrice.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;

import com.taltanix.daijia.consumer.client99.R;

/**
 * 收费标准
 */
public class ServicePriceActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_service_price, R.id.web_service_price, "servicePrice");
	}
}

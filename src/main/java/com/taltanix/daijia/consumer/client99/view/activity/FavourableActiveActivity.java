/*
 * After the base setup, passes showPage the layout, its web view id and the path activityDetail/
 * followed by the intent's long extra "favourable", which is 0 when that extra is absent.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;

import com.taltanix.daijia.consumer.client99.R;

/**
 * 优惠活动详情
 */
public class FavourableActiveActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_favourable_active, R.id.favourable_active_web, "activityDetail/" + getIntent().getLongExtra("favourable", 0));
	}
}

/*
 * After the base setup, passes showPage the layout, the webView id and the path recommend/
 * followed by the value of getMemberID.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;

import com.taltanix.daijia.consumer.client99.R;

/**
 * 推荐好友
 */
public class RecommendFriendsActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.activity_recommend_friends, R.id.webView, "recommend/" + getMemberID());
	}
}

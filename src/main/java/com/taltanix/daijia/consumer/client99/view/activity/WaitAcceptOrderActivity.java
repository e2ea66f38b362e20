/*
 * Shows the activity_wait_accept_order layout and registers the activity with the shared
 * AppManager instance when it is created.
 */
package com.taltanix.daijia.consumer.client99.view.activity;

import android.os.Bundle;

import com.taltanix.daijia.consumer.client99.R;
import com.taltanix.daijia.consumer.client99.adapter.AppManager;

public class WaitAcceptOrderActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_accept_order);
		AppManager.getAppManager().addActivity(this);
	}
}

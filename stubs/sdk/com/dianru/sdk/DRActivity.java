// Stand-in for the dianru offer-wall SDK: its wall screen, a plain page titled 积分墙 with no offers.
package com.dianru.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class DRActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("积分墙");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setPadding(0, 24, 0, 24);
		setContentView(title);
	}
}

/*
 * Sets up two TabsActivity tabs, one for applying to cash out and one for the cash-out history,
 * with titles and fragments in the same order.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 提现：申请提现和提现记录
 */
public class EncashActivity extends TabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs("提现", new String[] { "申请提现", "提现记录" },
				new Fragment[] { new EncashOrderFragment(), new EncashListFragment() });
	}
}

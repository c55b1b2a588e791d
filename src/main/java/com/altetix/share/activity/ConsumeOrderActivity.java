/*
 * Sets up the consumption order tabs through TabsActivity.initTabs; each tab is a
 * ConsumeListFragment built with its status code, and titles and fragments pair up by array index.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 消费订单，按状态分页：0 全部，1 待使用，2 已使用，4 已取消
 */
public class ConsumeOrderActivity extends TabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs("消费订单", new String[] { "全部", "待使用", "已使用", "已取消" },
				new Fragment[] { new ConsumeListFragment(0), new ConsumeListFragment(1),
						new ConsumeListFragment(2), new ConsumeListFragment(4) });
	}
}

/*
 * Sets up two TabsActivity tabs, merchants first and ads second, each backed by its own favorites
 * fragment.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 我的收藏：收藏的商家和广告
 */
public class FavoritesActivity extends TabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs("我的收藏", new String[] { "商家", "广告" },
				new Fragment[] { new FavoritesCustomerFragment(), new FavoritesMediaFragment() });
	}
}

/*
 * Sets up two TabsActivity tabs: recharge orders from ExchangeListFragment (type 1) and goods
 * orders from its subclass (type 2).
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 兑换订单：充值订单和商品兑换订单
 */
public class ExchangeOrderActivity extends TabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs("兑换订单", new String[] { "充值订单", "商品订单" },
				new Fragment[] { new ExchangeListFragment(), new ExchangeGoodsListFragment() });
	}
}

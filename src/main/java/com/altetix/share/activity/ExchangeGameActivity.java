/*
 * Reuses the mobile top-up host activity and overrides only the page title and the fragment it
 * adds.
 */
package com.altetix.share.activity;

import android.support.v4.app.Fragment;

/**
 * 游戏充值：标题栏下放一个 ExchangeGameOrderFragment。
 */
public class ExchangeGameActivity extends ExchangeMobileActivity {

	@Override
	protected String getPageTitle() {
		return "游戏充值";
	}

	@Override
	protected Fragment newFragment() {
		return new ExchangeGameOrderFragment();
	}
}

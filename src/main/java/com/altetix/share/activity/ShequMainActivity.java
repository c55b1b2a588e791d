/*
 * Gives its WebActivity base the page title 社区 and the address held in Constants.ADDR_shequ,
 * through two overrides.
 */
package com.altetix.share.activity;

import com.altetix.share.utils.Constants;

/** 社区页面 */
public class ShequMainActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "社区";
	}

	@Override
	protected String getPageUrl() {
		return Constants.ADDR_shequ;
	}
}

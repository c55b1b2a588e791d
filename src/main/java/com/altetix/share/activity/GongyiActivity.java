/*
 * Supplies the title and address that WebActivity uses to show the charity page.
 */
package com.altetix.share.activity;

import com.altetix.share.utils.Constants;

/** 公益页面 */
public class GongyiActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "公益";
	}

	@Override
	protected String getPageUrl() {
		return Constants.ADDR_gongyi;
	}
}

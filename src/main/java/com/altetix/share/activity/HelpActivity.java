/*
 * Supplies the title and address that WebActivity uses to show the help page.
 */
package com.altetix.share.activity;

import com.altetix.share.utils.Constants;

/** 帮助页面 */
public class HelpActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "帮助";
	}

	@Override
	protected String getPageUrl() {
		return Constants.ADDR_help;
	}
}

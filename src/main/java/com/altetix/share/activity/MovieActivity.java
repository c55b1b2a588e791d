/*
 * Gives WebActivity a fixed title and the Constants.ADDR_movie address, so the WebView loads that
 * page instead of intent extras.
 */
package com.altetix.share.activity;

import com.altetix.share.utils.Constants;

/** 电影票页面 */
public class MovieActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "电影票";
	}

	@Override
	protected String getPageUrl() {
		return Constants.ADDR_movie;
	}
}

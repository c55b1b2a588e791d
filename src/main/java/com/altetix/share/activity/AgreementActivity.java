/*
 * Supplies the title and the agreement address that WebActivity uses to show the user agreement
 * page.
 */
package com.altetix.share.activity;

import com.altetix.share.utils.Constants;

/** 用户协议页面 */
public class AgreementActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "用户协议";
	}

	@Override
	protected String getPageUrl() {
		return Constants.ADDR_agreement;
	}
}

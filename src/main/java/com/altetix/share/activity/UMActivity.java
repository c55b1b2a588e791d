/*
 * Base Activity that reports every resume and pause of its subclasses to MobclickAgent, each after
 * the framework's own handling.
 */
package com.altetix.share.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/** 带统计的 Activity 基类 */
public class UMActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

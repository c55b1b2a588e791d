/*
 * Hosts a single order fragment under a title bar with a back arrow; subclasses choose the title
 * and the fragment through getPageTitle and newFragment. It reports resume and pause to
 * MobclickAgent in its own lifecycle methods.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 手机充值：标题栏下放一个 ExchangeMobileOrderFragment。游戏充值沿用本页，只换标题和碎片。
 */
public class ExchangeMobileActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_host);
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(getPageTitle());
		// 重建时 FragmentManager 会自己恢复碎片
		if (savedInstanceState == null) {
			// Adding the fragment only on first creation keeps a second copy from being placed
			// over the restored one.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, newFragment()).commit();
		}
	}

	/**
	 * This is called from onCreate, so an override must not depend on state that is set later.
	 */
	protected String getPageTitle() {
		return "手机充值";
	}

	protected Fragment newFragment() {
		return new ExchangeMobileOrderFragment();
	}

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		}
	}
}

/*
 * Base screen with a back button, a title and a ViewPager whose tabs are drawn by
 * PagerSlidingTabStrip. onCreate only sets the layout, so a subclass must call initTabs after
 * super.onCreate. initTabs finds the views, installs MyPagerAdapter over the given arrays, binds
 * the strip to the pager and then styles it. Resume and pause are reported to MobclickAgent here
 * as in UMActivity, because this class extends FragmentActivity instead.
 */
package com.altetix.share.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;
import com.altetix.share.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

/**
 * 带标题栏和滑动标签页的界面基类，子类在 onCreate 中调用 initTabs 提供标题、标签和页面。
 */
public class TabsActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private DisplayMetrics dm;
	/**
	 * Both arrays are indexed by the same page position, so tabTitles needs at least as many
	 * entries as fragments; the page count comes from fragments.
	 */
	private String[] tabTitles;
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tabs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void initTabs(String title, String[] tabTitles, Fragment[] fragments) {
		this.tabTitles = tabTitles;
		this.fragments = fragments;
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(title);

		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		// setTabsValue needs tabs and dm to be assigned, so it runs last.
		setTabsValue();
	}

	/**
	 * Sizes go through TypedValue.applyDimension with the screen metrics and are truncated to int;
	 * for example, at density 2.0 the 3dp heights become 6px, and 16sp becomes 32px when
	 * scaledDensity is also 2.0.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#FD7227"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#FD7227"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			this.finish();
			break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built by the subclass; FragmentPagerAdapter calls getItem only
			// when the manager does not yet hold a fragment for that position.
			return fragments[position];
		}
	}
}

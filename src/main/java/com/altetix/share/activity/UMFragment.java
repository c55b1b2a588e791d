/*
 * Fragment base that reports each resume and pause to MobclickAgent, passing the host activity
 * from getActivity().
 */
package com.altetix.share.activity;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/** 带统计的 Fragment 基类 */
public class UMFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}

/*
 * Lists five entries, each of which opens a different third-party offer wall for the logged-in
 * user. A user who is not logged in is sent to LoginActivity instead, with no extra naming this
 * screen. Each SDK is set up at click time with the stored user id turned into text by appending
 * "". Only the AppConnect instance is kept in a field. onDestroy closes that instance and records
 * an app close through YjfSDK.
 */
package com.altetix.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.aow.android.DAOW;

import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.datouniao.AdPublisher.ReceiveNotifier;
import com.dianru.sdk.DRSdk;
import com.dianru.sdk.DRActivity;
import com.dlnetwork.DevInit;
import com.eadver.offer.scorewall.ScoreWallSDK;
import com.eadver.offer.sdk.YjfSDK;
import com.altetix.share.R;
import com.altetix.share.utils.PreferenceHelper;

public class JifenqiangFragment extends UMFragment implements View.OnClickListener {

	private View fragmentLayout;
	
	private RelativeLayout gameLayout, movieLayout, duomenLayout, yijifenLayout, dianruLayout;
	/**
	 * Set only when the movie entry is tapped, so it stays null if that entry is never used, which
	 * the null check in onDestroy allows for.
	 */
	private com.datouniao.AdPublisher.AppConnect appConnectInstance;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(appConnectInstance!=null)
			appConnectInstance.close();
		// This runs on every destroy, even if the yijifen entry was never opened, and it is the
		// only cleanup besides the AppConnect close above.
		YjfSDK.getInstance(getActivity(),null).recordAppClose();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentLayout = inflater.inflate(R.layout.activity_jifenqiang,
				container, false);
		initView();
		return fragmentLayout;
	}

	private void initView() {
		gameLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.gameLayout);
		movieLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.movieLayout);
		duomenLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.duomenLayout);
		yijifenLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.yijifenLayout);
		dianruLayout = (RelativeLayout) fragmentLayout.findViewById(R.id.dianruLayout);
		
		gameLayout.setOnClickListener(this);
		movieLayout.setOnClickListener(this);
		duomenLayout.setOnClickListener(this);
		yijifenLayout.setOnClickListener(this);
		dianruLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dianruLayout:
			if (!PreferenceHelper.getLogin(getActivity())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				// Concatenating "" turns whatever getUserId returns into a string, so an id of 42
				// is passed as "42". DRActivity is then opened with a "type" extra of 1.
				DRSdk.initialize(getActivity(), true, PreferenceHelper.getUserId(getActivity()) + "");
				Intent drIntent = new Intent(getActivity(), DRActivity.class);
		        drIntent.putExtra("type", 1);
		        startActivity(drIntent);
			}
			
			break;
		case R.id.gameLayout:
			if (!PreferenceHelper.getLogin(getActivity())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				// The user id is set before showOffers, so the offer list opens for that user.
				DevInit.setCurrentUserID(getActivity(), PreferenceHelper.getUserId(getActivity()) + "");
				DevInit.showOffers(getActivity());
			}
			
			break;
		case R.id.movieLayout:
			if (!PreferenceHelper.getLogin(getActivity())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				AppConfig config = new AppConfig();
		        config.setAppID("YOUR_DATOUNIAO_APP_ID");
		        config.setSecretKey("YOUR_DATOUNIAO_SECRET_KEY");
		        config.setCtx(getActivity());
		        config.setClientUserID(PreferenceHelper.getUserId(getActivity()) + "");
		        // The notifier only writes a log line. No amount or total is stored here.
		        config.setReceiveNotifier(new  ReceiveNotifier(){
							@Override
							public void GetReceiveResponse(String currencyName,
									float receiveAmount, float totalAmount,
									String serverOrderID, String appName) {
								Log.e("demo test", "获得积分通知");
							}
		        });
		        // Each tap replaces the field with the instance from getInstance, so onDestroy
		        // closes only the latest one.
		        appConnectInstance = AppConnect.getInstance(config);
		        appConnectInstance.ShowAdsOffers();
			}
			
			break;
		case R.id.duomenLayout:
			if (!PreferenceHelper.getLogin(getActivity())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				// init and show each call getInstance separately with the same activity, and the
				// user id is passed as the third argument to init.
				DAOW.getInstance(getActivity()).init(getActivity(), 
						"YOUR_DUOMENG_PUBLISHER_ID", PreferenceHelper.getUserId(getActivity()) + "");
				DAOW.getInstance(getActivity()).show(getActivity());
			}

			break;
		case R.id.yijifenLayout:
			if (!PreferenceHelper.getLogin(getActivity())) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				// initInstance, setDoNotify(false) and setCoopInfo are applied, in that order,
				// through repeated getInstance calls before the score wall is shown.
				YjfSDK.getInstance(getActivity(),null).initInstance("YOUR_YJF_APP_ID","YOUR_YJF_APP_KEY", "YOUR_YJF_DEV_ID", "sdk 5.0.0");
				YjfSDK.getInstance(getActivity(),null).setDoNotify(false);
				YjfSDK.getInstance(getActivity(),null).setCoopInfo(PreferenceHelper.getUserId(getActivity()) + "");
				ScoreWallSDK.getInstance(getActivity()).showScoreWall();
			}
			
			break;
		default:
			break;
		}
	}

}

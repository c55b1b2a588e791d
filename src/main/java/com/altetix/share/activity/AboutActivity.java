/*
 * Shows the about screen: a back arrow that finishes the activity, a fixed title, the app name
 * from the string resources and the installed version name read from the package manager. The
 * lookup asks for this app's own package. If it throws NameNotFoundException, the stack trace is
 * only printed and the version view keeps whatever text the layout gave it.
 */
package com.altetix.share.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetix.share.R;

/**
 * 关于：应用名称和版本号。
 */
public class AboutActivity extends UMActivity implements View.OnClickListener {

	private ImageView backImg;
	private TextView titleTxt;
	private TextView appNameTxt;
	private TextView versionTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("关于");
		appNameTxt = (TextView) findViewById(R.id.appNameTxt);
		appNameTxt.setText(R.string.app_name);
		versionTxt = (TextView) findViewById(R.id.versionTxt);
		try {
			// Flags 0 asks for no extra package details, since only versionName is read.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTxt.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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

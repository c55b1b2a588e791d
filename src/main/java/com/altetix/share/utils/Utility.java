/*
 * Holds small device and view helpers: a device id with a fallback, the app's version code, a
 * compact number format, and a fix that gives a ListView its full height.
 */
package com.altetix.share.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	/** 设备号：取不到时用 ANDROID_ID */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw SecurityException without phone-state permission. It is caught
			// so the ANDROID_ID fallback below still runs.
			imei = manager.getDeviceId();
		} catch (SecurityException e) {
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 if the package lookup fails, so callers get a number below any real
			// version code.
			return 0;
		}
	}

	/** 一万以上以“万”为单位显示 */
	public static String formatNum(int num) {
		if (num >= 10000) {
			// For example, 12345 gives "1.2万", while 9999 falls through and stays "9999".
			return String.format("%.1f万", num / 10000.0);
		}
		return String.valueOf(num);
	}

	/** 让嵌在 ScrollView 中的 ListView 显示全部子项 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measuring with 0 in both directions (unspecified) makes each row report its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
		// divider give 300 + 2×2 = 304.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}

// Stand-in for the duomeng offer-wall SDK: shows no wall.
package cn.aow.android;

import android.content.Context;

public class DAOW {

	private static final DAOW instance = new DAOW();

	public static DAOW getInstance(Context context) {
		return instance;
	}

	public void init(Context context, String publisherId, String userId) {
	}

	public void show(Context context) {
	}
}

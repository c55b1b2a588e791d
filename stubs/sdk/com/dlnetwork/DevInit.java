// Stand-in for the dlnetwork (game) offer-wall SDK: shows no wall.
package com.dlnetwork;

import android.content.Context;

public class DevInit {

	public static void initGoogleContext(Context context, String appKey) {
	}

	public static void setCurrentUserID(Context context, String userId) {
	}

	public static void showOffers(Context context) {
	}
}

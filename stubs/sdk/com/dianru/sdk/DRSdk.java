// Stand-in for the dianru offer-wall SDK: initializes nothing; DRActivity is its wall.
package com.dianru.sdk;

import android.content.Context;

public class DRSdk {

	public static void initialize(Context context, boolean debug, String userId) {
	}
}

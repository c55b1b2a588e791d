// Stand-in for the yijifen score-wall SDK: shows no wall.
package com.eadver.offer.scorewall;

import android.content.Context;

public class ScoreWallSDK {

	private static final ScoreWallSDK instance = new ScoreWallSDK();

	public static ScoreWallSDK getInstance(Context context) {
		return instance;
	}

	public void showScoreWall() {
	}
}

// Stand-in for the datouniao (movie) offer-wall SDK: shows no wall.
package com.datouniao.AdPublisher;

public class AppConnect {

	public static AppConnect getInstance(AppConfig config) {
		return new AppConnect();
	}

	public void ShowAdsOffers() {
	}

	public void close() {
	}
}

// Stand-in for the datouniao (movie) offer-wall SDK: the points notifier, which the stand-in never calls.
package com.datouniao.AdPublisher;

public interface ReceiveNotifier {
	void GetReceiveResponse(String currencyName, float receiveAmount, float totalAmount,
			String serverOrderID, String appName);
}

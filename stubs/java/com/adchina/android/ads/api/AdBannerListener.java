/*
 * The stub AdView only ever calls onFailedToReceiveAd.
 */
package com.adchina.android.ads.api;

/**
 * Stand-in for the AdChina banner listener (the SDK is not served).
 */
public interface AdBannerListener {
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onClickBanner(AdView adView);
}

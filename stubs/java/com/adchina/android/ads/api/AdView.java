package com.adchina.android.ads.api;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AdChina banner view (the ad network is not served): an empty view that serves
 * no ad, so each start reports a failed load to its listener.
 */
public class AdView extends View {

	private AdBannerListener mListener;

	public AdView(Activity activity, String bannerId, boolean test, boolean fullScreen) {
		super(activity);
	}

	public void setAdRefreshTime(int seconds) {
	}

	public void setAdReferenceSize(int width, int height) {
	}

	public void setAdBannerListener(AdBannerListener listener) {
		mListener = listener;
	}

	/**
	 * Never loads an ad: each call reports a failure at once to the listener, if one is set.
	 */
	public void start() {
		if (mListener != null) {
			mListener.onFailedToReceiveAd(this);
		}
	}

	public void stop() {
	}
}

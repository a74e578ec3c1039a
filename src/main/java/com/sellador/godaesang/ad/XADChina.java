/*
 * Shows an AdChina banner ad: the constructor builds the AdView, adds it to the given container
 * and sets global AdManager options, then start and stop forward to the view.
 */
package com.sellador.godaesang.ad;

import android.app.Activity;
import android.widget.LinearLayout;

import com.adchina.android.ads.AdManager;
import com.adchina.android.ads.api.AdBannerListener;
import com.adchina.android.ads.api.AdView;
import com.sellador.godaesang.AppLog;

public class XADChina {

	private final static String TAG = XADChina.class.getSimpleName();
	private final String BANNER_ID = "YOUR_BANNER_ID";
	private AdView mAdView;
	/**
	 * Only a failed ad load is logged; received ads and banner clicks are ignored.
	 */
	private final AdBannerListener mListener = new AdBannerListener() {

		@Override
		public void onReceiveAd(AdView adView) {
		}

		@Override
		public void onFailedToReceiveAd(AdView adView) {
			AppLog.w(TAG, "onFailedToReceiveAd(...)");

		}

		@Override
		public void onClickBanner(AdView adView) {
		}
	};

	public XADChina(Activity activity, LinearLayout container) {
		mActivity = activity;
		// mActivity is assigned first because the view is built from it.
		mAdView = new AdView(mActivity, BANNER_ID, false, false);
		// 设置广告自动刷新时间
		mAdView.setAdRefreshTime(30);
		// 设置应用希望获取的广告尺寸大小
		mAdView.setAdReferenceSize(640,100 );
		// 设置mAdView监听，监听广告是否成功接收或者打开.
		mAdView.setAdBannerListener(mListener);
		
		// The banner spans the container's full width and takes its height from its own content.
		LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(mAdView, _lp);
		
		// 是否开启定位功能
		AdManager.setEnableLbs(true);
		// 设置屏幕旋转状态 (
		// activity : 当前活动的Activity
		// bRelateScreenRotate : 是否跟随系统设置屏幕方向
		// )
		AdManager.setRelateScreenRotate(mActivity, true);
		// 是否开启过渡动画(true:开启,其他参数:关闭)
		AdManager.setAnimation(true);
		// 是否开启LOG
		AdManager.setLogMode(false);
		AdManager.setCanHardWare(true);
		// 设置LocationManager
		AdManager.setLocationManager(null);
		// 是否开启扩展工具栏
		AdManager.setExpandToolBar(true);
	}

	private Activity mActivity;

	/**
	 * start and stop only forward to the AdView; this class keeps no running state of its own.
	 */
	public void start() {
		mAdView.start();
	}
	
	public void stop() {
		mAdView.stop();
	}
}

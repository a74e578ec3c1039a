/*
 * Signs in and shares through the social library for one activity. It maps a platform index to the
 * platform name the library takes, and reports each result to the listener with RSP_SUCCESS.
 */
package com.sellador.godaesang.social;

import android.app.Activity;
import android.content.Intent;

import com.sellador.godaesang.R;
import com.umeng.socialize.SnsStandIn;

/**
 * SNS sign-in and share through Umeng's social service.
 */
public class XUmengSocial {

	public interface OnActionListener {
		void onActionSignin(int rsp, String share, String uid);

		void onActionShare(int rsp);

		void onActionSignout(int rsp);
	}

	/** rsp of a finished sign-in or share */
	public static final int RSP_SUCCESS = 3;

	/** Index 0 sina, 1 weixin, 2 qq, 3 tencent, 4 renren, named as ItemUser spells them */
	private static final String[] PLATFORM = { "sina", "weixin", "qq", "tencent", "renren" };

	private final Activity mActivity;
	private final OnActionListener mListener;

	public XUmengSocial(Activity activity, OnActionListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/** The service needs no session of its own, so open and close have nothing to do. */
	public void open() {
	}

	public void close() {
	}

	public void signin(int idx) {
		// idx must be between 0 and 4, or PLATFORM[idx] throws ArrayIndexOutOfBoundsException. The
		// listener hears back only when the library calls onSignin.
		SnsStandIn.signin(mActivity, PLATFORM[idx], new SnsStandIn.OnSigninListener() {
			@Override
			public void onSignin(String platform, String uid) {
				if (mListener != null) {
					mListener.onActionSignin(RSP_SUCCESS, platform, uid);
				}
			}
		});
	}

	public void openShare(int idx) {
		// Shares the app's name. Success is reported as soon as share returns, without any result
		// from the library.
		SnsStandIn.share(mActivity, PLATFORM[idx], mActivity.getString(R.string.app_name));
		if (mListener != null) {
			mListener.onActionShare(RSP_SUCCESS);
		}
	}

	/** The service returns no result through the activity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

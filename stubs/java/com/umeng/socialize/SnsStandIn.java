package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Umeng's social sign-in and share service (the SDK and the SNS platforms are not
 * served): a sign-in on a platform always succeeds with the one account id kept for this device
 * and platform, and a share is handed to Android as a plain ACTION_SEND of the text.
 */
public class SnsStandIn {

	public interface OnSigninListener {
		void onSignin(String platform, String uid);
	}

	private static final String PREFS = "umeng_sns";

	/**
	 * Calls the listener at once with a random 16-character hex uid, stored in shared preferences
	 * under the platform name, so each platform keeps one uid per install.
	 */
	public static void signin(Context context, String platform, OnSigninListener listener) {
		SharedPreferences _prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String _uid = _prefs.getString(platform, null);
		if (_uid == null) {
			_uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			_prefs.edit().putString(platform, _uid).apply();
		}
		listener.onSignin(platform, _uid);
	}

	/**
	 * No platform is contacted: the text goes out as a plain-text ACTION_SEND through a system
	 * chooser titled with the platform name.
	 */
	public static void share(Activity activity, String platform, String text) {
		Intent _intent = new Intent(Intent.ACTION_SEND);
		_intent.setType("text/plain");
		_intent.putExtra(Intent.EXTRA_SUBJECT, platform);
		_intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(_intent, platform));
	}
}

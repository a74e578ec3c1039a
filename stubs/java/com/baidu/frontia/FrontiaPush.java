package com.baidu.frontia;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Baidu push service (not served): binding registers this device once and hands
 * back the one push user id it keeps for it. No message is ever pushed.
 */
public class FrontiaPush {

	public interface OnBindListener {
		void onBind(String userId);
	}

	private static final String PREFS = "frontia_push";
	private static final String KEY_USER_ID = "user_id";

	/**
	 * Calls the listener at once, on the calling thread, with a random id kept in shared
	 * preferences; later binds on the same install get that same id.
	 */
	public static void bind(Context context, OnBindListener listener) {
		SharedPreferences _prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String _id = _prefs.getString(KEY_USER_ID, null);
		if (_id == null) {
			_id = UUID.randomUUID().toString().replace("-", "");
			_prefs.edit().putString(KEY_USER_ID, _id).apply();
		}
		listener.onBind(_id);
	}
}

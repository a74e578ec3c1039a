/*
 * Binds the device to the push service and keeps the user id the service returns in the "push"
 * preferences. When that id changes, it raises updateToken so the new id can be sent to the
 * server.
 */
package com.sellador.godaesang.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.frontia.FrontiaPush;
import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;

/**
 * Push registration: keeps the push user id the service gives this device, which the server
 * gets as the push token.
 */
public class XPushMessage {
	private static final String TAG = XPushMessage.class.getSimpleName();

	private static final String PREFS = "push";
	private static final String KEY_STR_USER_ID = "user_id";

	/** True once an id arrives that differs from the one kept before; Work then sends it. */
	public static boolean updateToken = false;

	public static void bind() {
		final Context _context = App.getContext();
		FrontiaPush.bind(_context, new FrontiaPush.OnBindListener() {
			@Override
			public void onBind(String userId) {
				AppLog.i(TAG, "onBind(" + userId + ")");
				SharedPreferences _prefs = _context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				// The stored default is "", so the first non-empty id always counts as changed;
				// receiving the same id again leaves the flag alone.
				if (!userId.equals(_prefs.getString(KEY_STR_USER_ID, ""))) {
					// apply writes to disk in the background, but getUserId sees the new value at
					// once through the same in-memory preferences.
					_prefs.edit().putString(KEY_STR_USER_ID, userId).apply();
					updateToken = true;
				}
			}
		});
	}

	/** "" before the first bind */
	public static String getUserId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_STR_USER_ID, "");
	}
}

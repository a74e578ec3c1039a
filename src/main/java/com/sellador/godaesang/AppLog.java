package com.sellador.godaesang;

import android.util.Log;

/**
 * 로그 Wrapping 객체
 **/

public class AppLog {
	/** * LogCat On/Off */
	private static boolean mOn = true;
	/** * LogCat set */
	public static void set(boolean on) {
		// One flag for the whole process. Until set is called, logging stays on.
		mOn = on;
	}
	/** * LogCat d        */
	public static void d(String tag, String msg) {
		// When the flag is off, the message is dropped, but the caller has already built its
		// string.
		if (mOn) {
			Log.d(tag, msg);
		}
	}
	/** * LogCat i	    */
	public static void i(String tag, String msg) {
		if (mOn) {
			Log.i(tag, msg);
		}
	}
	/** * LogCat w		*/
	public static void w(String tag, String msg) {
		if (mOn) {
			Log.w(tag, msg);
		}
	}
	/** * LogCat e		*/
	public static void e(String tag, String msg) {
		if (mOn) {
			Log.e(tag, msg);
		}
	}
}

/*
 * Every setter has an empty body, so no setting takes effect.
 */
package com.adchina.android.ads;

import android.app.Activity;
import android.location.LocationManager;

/**
 * Stand-in for the AdChina ad network's settings (the SDK is not served): the settings are taken
 * and have no effect.
 */
public class AdManager {

	public static void setEnableLbs(boolean enable) {
	}

	public static void setRelateScreenRotate(Activity activity, boolean relate) {
	}

	public static void setAnimation(boolean animation) {
	}

	public static void setLogMode(boolean log) {
	}

	public static void setCanHardWare(boolean hardware) {
	}

	public static void setLocationManager(LocationManager manager) {
	}

	public static void setExpandToolBar(boolean expand) {
	}
}

/*
 * Runs the app once under Robolectric, starting from its launcher activity against the replacement
 * server, and prints the texts of the first screen it reaches.
 */
package com.sellador.godaesang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): starts the replacement server and the app through the manifest's
 * launcher intent, and prints the screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TestSupport.reset();
		Intent _intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class comes from the manifest, so it is loaded by name; the unchecked cast
		// assumes it is an Activity.
		Class<? extends Activity> _class = (Class<? extends Activity>) Class.forName(_intent.getComponent().getClassName());
		// setup drives the activity through its start-up lifecycle until it is visible.
		ActivityController<? extends Activity> _controller = Robolectric.buildActivity(_class, _intent).setup();
		final Activity _activity = _controller.get();
		// Start-up has ended once either intro button, close or retry, is showing.
		TestSupport.waitFor("the first screen", () ->
				_activity.findViewById(R.id.btn_intro_close).getVisibility() == View.VISIBLE
				|| _activity.findViewById(R.id.btn_intro_retry).getVisibility() == View.VISIBLE);
		System.out.println(TestSupport.screen(_activity));
	}
}

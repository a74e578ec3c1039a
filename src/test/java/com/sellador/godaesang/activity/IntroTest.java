/*
 * Launches Intro as the launcher does and follows its start-up through App and the server: the
 * start requests, the popups shown in turn (notice page, then event and ad images), the error and
 * Retry state, and the exit dialog. popup() waits for a popup view and its close button, then
 * checks the logo has gone. click() idles the main looper so work posted by the click has run
 * before assertions. RequestLog holds let tests delay an answer to check what pause, resume or an
 * early exit does in the meantime, and tearDown stops them so they never reach another test.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.push.XPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

/** J1 start and J2 start-up popups, through the real App and Intro against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		RequestLog.stop();
	}

	private static ActivityController<Intro> start() {
		Intent _intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the start requests are already under way when
		// this returns.
		return Robolectric.buildActivity(Intro.class, _intent).setup();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits for the popup with this view (web_intro_notice or img_intro_ad). */
	private static void popup(Activity activity, int id) {
		TestSupport.waitFor("popup " + id, () -> shown(activity, id) && shown(activity, R.id.btn_intro_close));
		assertFalse(shown(activity, R.id.layout_intro_logo));
	}

	/** Whether the popup shows a downloaded image rather than the bundled img_ad. */
	private static boolean downloaded(Activity activity) {
		BitmapDrawable _drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_intro_ad)).getDrawable();
		// A bitmap not made from img_ad means the popup shows the downloaded image.
		return shadowOf(_drawable.getBitmap()).getCreatedFromResId() != R.drawable.img_ad;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main thread before the caller checks views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void startReachesTheFirstPopupOrRetry() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		// signed out: regions, settings and launch info, then the notice page
		Intro _intro = start().get();
		popup(_intro, R.id.web_intro_notice);
		// Signed out, the first popup is the server's notice page, with no ad image.
		assertTrue(shadowOf((android.webkit.WebView) _intro.findViewById(R.id.web_intro_notice)).getLastLoadedUrl().endsWith("/srv/app/notice.html"));
		assertFalse(shown(_intro, R.id.img_intro_ad));
		assertFalse(XPushMessage.getUserId(_intro).isEmpty());

		// signed in: get_my_information fills the account (an ad pressed on the server gives 10 points,
		// the full profile 100), its region selected in the region list on a cold start
		TestSupport.reset();
		ItemUser _user = TestSupport.signIn();
		TestSupport.get("/gw/v100/set_pressed_ad.html?uid=" + _user.mUID + "&site=sina&dtype=a&adid=A2");
		TestSupport.get("/gw/v100/set_user_additional_info.html?uid=" + _user.mUID + "&site=sina&nickname=" + _user.mUName
				+ "&dtype=a&region=13&sex=f&birthday=1988-11-23");
		_intro = start().get();
		popup(_intro, R.id.web_intro_notice);
		assertEquals(110, _user.mPoint);
		// The region 13 sent with the profile comes back as both the code and its name from the
		// region list.
		assertEquals("13", _user.getRegionCode());
		assertEquals("Guangzhou", _user.getRegionName());

		// an account the server doesn't know: the error text and Retry; Retry once the account exists
		_user.mUID = "x" + _user.mUID.substring(1);
		_user.signin();
		_intro = start().get();
		// A separate, effectively final copy for the lambda, since _intro is reassigned later.
		Intro _failed = _intro;
		TestSupport.waitFor("retry", () -> shown(_failed, R.id.btn_intro_retry));
		assertTrue(shown(_intro, R.id.txt_intro_error));
		assertTrue(shown(_intro, R.id.layout_intro_logo));
		assertFalse(shown(_intro, R.id.btn_intro_close));
		// Registers that uid on the server, so Retry now succeeds and hides the error views.
		TestSupport.get("/gw/v100/set_signin.html?uid=" + _user.mUID + "&site=sina&dtype=a&nickname=r" + _user.mUID.substring(0, 8));
		click(_intro, R.id.btn_intro_retry);
		popup(_intro, R.id.web_intro_notice);
		assertFalse(shown(_intro, R.id.btn_intro_retry));
		assertFalse(shown(_intro, R.id.txt_intro_error));
	}

	@Test
	public void popupsInTurn() {
		Intro _intro = start().get();
		popup(_intro, R.id.web_intro_notice);
		// Open on the notice: the notice screen
		click(_intro, R.id.btn_intro_open_ad);
		// Open on the notice popup starts the notice screen.
		assertEquals(App.ACTION_NOTICE, shadowOf(_intro).getNextStartedActivity().getAction());
		// Close: the event image, downloaded into .res
		click(_intro, R.id.btn_intro_close);
		// Close moves on to the event image, whose file and both ad files are saved in
		// FileFactory.
		popup(_intro, R.id.img_intro_ad);
		assertFalse(shown(_intro, R.id.web_intro_notice));
		TestSupport.waitFor("popup images", () -> FileFactory.getInstance().isFile("ev_E1.jpg")
				&& FileFactory.getInstance().isFile("ad_A1.jpg") && FileFactory.getInstance().isFile("ad_A2.jpg"));
		assertTrue(downloaded(_intro));
		// Open signed out: the sign-in dialog
		click(_intro, R.id.btn_intro_open_ad);
		// Signed out, Open on an image popup asks for sign-in, and confirming starts the sign-in
		// screen.
		Dialog _dialog = ShadowDialog.getLatestDialog();
		assertEquals(_intro.getString(R.string.dialog_message_signin),
				((TextView) _dialog.findViewById(R.id.txt_dialog_x_message)).getText().toString());
		_dialog.findViewById(R.id.btn_dialog_x_left).performClick();
		assertFalse(_dialog.isShowing());
		assertEquals(App.ACTION_SIGNIN, shadowOf(_intro).getNextStartedActivity().getAction());
		// Not today: kept for the day (the next Intro skips the event)
		click(_intro, R.id.btn_intro_off_today);

		// signed in, Open: the browser, and on return set_pressed_ad credits the reward, then the next ad
		ItemUser _user = TestSupport.signIn();
		ActivityController<Intro> _controller = start();
		_intro = _controller.get();
		popup(_intro, R.id.web_intro_notice);
		click(_intro, R.id.btn_intro_close);
		popup(_intro, R.id.img_intro_ad);
		assertTrue(downloaded(_intro));
		click(_intro, R.id.btn_intro_open_ad);
		Intent _browser = shadowOf(_intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _browser.getAction());
		// the event is off for today: this is the first ad
		assertTrue(_browser.getDataString().endsWith("/ad/A1.html"));
		// Pause and resume stand for coming back from the browser, which presses the ad on the
		// server and credits 10 points.
		_controller.pause().resume();
		String _me = "/gw/v100/get_my_information.html?uid=" + _user.mUID + "&site=sina&dtype=a";
		TestSupport.waitFor("reward", () -> TestSupport.get(_me).contains("\"point\":10"));
		// Waits until no dialog is showing and the app's account holds the 10 points before
		// expecting the next ad popup.
		TestSupport.waitFor("next ad", () -> !ShadowDialog.getLatestDialog().isShowing() && _user.mPoint == 10);
		popup(_intro, R.id.img_intro_ad);
		// Back: the exit dialog, whose Close keeps the intro
		_intro.onBackPressed();
		// Back shows the exit dialog, and its close button keeps the intro running.
		_dialog = ShadowDialog.getLatestDialog();
		assertEquals(_intro.getString(R.string.dialog_app_close),
				((TextView) _dialog.findViewById(R.id.txt_dialog_x_message)).getText().toString());
		_dialog.findViewById(R.id.btn_dialog_x_close).performClick();
		assertFalse(_intro.isFinishing());
		// Close on the last ad: Work, and the intro ends
		click(_intro, R.id.btn_intro_close);
		// Close on the last ad starts Work and finishes the intro.
		assertEquals(App.ACTION_WORK, shadowOf(_intro).getNextStartedActivity().getAction());
		assertTrue(_intro.isFinishing());

		// Back, then the exit dialog's confirm button finishes
		_intro = start().get();
		// A fresh intro, where back followed by the exit dialog's confirm button finishes it.
		popup(_intro, R.id.web_intro_notice);
		_intro.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_x_left).performClick();
		assertTrue(_intro.isFinishing());
	}

	/** While the start's requests run: a pause and resume sends them once; an exit confirmed meanwhile shows nothing from their answer. */
	@Test
	public void startRunningSentOnceAndExitEndsIt() {
		RequestLog _log = RequestLog.start();
		// The launch-info answer is held until the latch is counted down.
		CountDownLatch _answer = RequestLog.hold("get_app_launch_info?", false);
		ActivityController<Intro> _controller = start();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A pause and resume while the answer is held must not send a second request, which the
		// count of 1 below checks.
		_controller.pause().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		_answer.countDown();
		popup(_controller.get(), R.id.web_intro_notice);
		// Waits for Intro's background workers, so the log holds every request before it is
		// counted.
		RequestLog.workersDone(Intro.class);
		assertEquals(1, _log.of("get_app_launch_info").size());

		_answer = RequestLog.hold("get_app_launch_info?", false);
		Intro _intro = start().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		_intro.onBackPressed();
		// The exit is confirmed before the held answer is released. Once it arrives, no popup
		// controls appear and the logo stays.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_x_left).performClick();
		_answer.countDown();
		RequestLog.workersDone(Intro.class);
		assertFalse(shown(_intro, R.id.btn_intro_close));
		assertTrue(shown(_intro, R.id.layout_intro_logo));
	}
}

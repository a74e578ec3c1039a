/*
 * Drives the settings activity's panels (account, profile, push, version, support) against the
 * test server, and checks both what the screen shows and what the server stores, by reading the
 * account back through get_my_information. Each test starts from TestSupport.reset and opens
 * Setting on the menu or directly on the profile panel. The local click helper waits on the newest
 * dialog, because menu actions that send a request show one until the answer arrives. tearDown
 * clears any request log or hold that a test installed as the JVM default.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.push.XPushMessage;
import com.sellador.godaesang.rest.ServiceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5–J8: the settings screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		RequestLog.stop();
	}

	private static Setting start(boolean onlyProfile) {
		// true opens the activity directly on the profile panel, and false opens it on the menu.
		Intent _intent = new Intent(App.ACTION_SETTING).putExtra(App.KEY_EXT_BOOL_SET_PROFILE, onlyProfile);
		return Robolectric.buildActivity(Setting.class, _intent).setup().get();
	}

	/** Clicks, then runs the looper until the request it started has answered (progress gone). */
	private static void click(Setting setting, int id) {
		setting.findViewById(id).performClick();
		// Unlike Reading.settle, only the newest dialog is checked, of any type, so a newest
		// dialog that stays showing keeps the wait going.
		TestSupport.waitFor("the request", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Setting setting, int id) {
		return ((TextView) setting.findViewById(id)).getText().toString();
	}

	private static String myInformation(ItemUser user) {
		// Reads the account back from the server directly, so assertions see what a save actually
		// wrote.
		return TestSupport.get("/gw/v100/get_my_information.html?uid=" + user.mUID + "&site=sina&dtype=a");
	}

	/** J5: the account panel shows the network and sign-in date; Sign out (dialog) clears the account. */
	@Test
	public void accountPanelAndSignout() {
		ItemUser _user = TestSupport.signIn();
		// Taken while signed in, because sign-out later clears the account the assertions compare
		// with.
		String _uid = _user.mUID, _date = _user.mUDate;
		Setting _setting = start(false);
		// When an account is signed in, the menu's sign-in entry opens the account panel.
		click(_setting, R.id.btn_setting_menu_signin);
		assertEquals(View.VISIBLE, _setting.findViewById(R.id.setting_signout).getVisibility());
		assertEquals(_uid, text(_setting, R.id.txt_setting_signout_sns));
		assertEquals(_date, text(_setting, R.id.txt_setting_signout_time));
		assertEquals(R.drawable.ic_sns_sina, shadowOf(((ImageView) _setting.findViewById(R.id.img_setting_signout_sns)).getDrawable()).getCreatedFromResId());

		_setting.findViewById(R.id.btn_setting_signout).performClick();
		// The left button of the confirm dialog signs out, and Setting finishes once that is done.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_x_left).performClick();
		TestSupport.waitFor("sign-out", _setting::isFinishing);
		assertFalse(ItemUser.getInstance().isSignin());
	}

	/** J6: opened directly for the profile (Work's menu), region, birthday and sex are saved; it closes. */
	@Test
	public void profileOpenedDirectlyIsSaved() {
		// Loads the region list before the screen opens, so the spinner has the entries that
		// setSelection(2) needs.
		ServiceAPI.getInstance().reqGET_REGIONS(ItemUser.getInstance());
		ItemUser _user = TestSupport.signIn();
		Setting _setting = start(true);
		assertEquals(View.VISIBLE, _setting.findViewById(R.id.setting_profile).getVisibility());
		assertEquals(_user.mUName, text(_setting, R.id.txt_profile_uname));

		((Spinner) _setting.findViewById(R.id.spinner_profile_region)).setSelection(2);
		_setting.findViewById(R.id.btn_profile_yyyy).performClick();
		DatePickerDialog _picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 11 shows as "12" and is saved as the twelfth
		// month.
		_picker.updateDate(1988, 11, 31);
		_picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12", text(_setting, R.id.btn_profile_mm));
		// Chooses the sex that the server later reports as "f".
		_setting.findViewById(R.id.btn_profile_femail).performClick();
		click(_setting, R.id.btn_profile_save);

		// When opened only for the profile, a successful save finishes the activity.
		assertTrue(_setting.isFinishing());
		String _info = myInformation(_user);
		assertTrue(_info, _info.contains("\"fulljoin\":true"));
		assertTrue(_info, _info.contains("\"region_code\":\"13\""));
		assertTrue(_info, _info.contains("\"birthday\":\"1988-12-31\""));
		assertTrue(_info, _info.contains("\"sex_code\":\"f\""));
	}

	/** A profile save the server refuses (account unknown to it) toasts its message; back returns to the menu. */
	@Test
	public void refusedProfileToastsAndBackReturnsToMenu() {
		// Signed in on the device only, with a fresh uid the server does not know, so the server
		// refuses the save.
		ItemUser _user = TestSupport.signInLocally("gone" + System.nanoTime(), "ghost");
		Setting _setting = start(false);
		click(_setting, R.id.btn_setting_menu_profile);
		click(_setting, R.id.btn_profile_save);

		// The server's message reaches the toast unchanged, and the profile panel stays open for
		// another try.
		assertEquals("Unknown user. Please sign in again.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, _setting.findViewById(R.id.setting_profile).getVisibility());
		// The title's left button goes back. Because the activity was opened on the menu, it
		// returns there and does not finish.
		click(_setting, R.id.btn_title_l01);
		assertEquals(View.GONE, _setting.findViewById(R.id.setting_profile).getVisibility());
		assertEquals(View.VISIBLE, _setting.findViewById(R.id.setting_base).getVisibility());
		assertFalse(_setting.isFinishing());
	}

	/** J7: the push switch sends set_allow_alarm (then the token); the icon and the server flag follow. */
	@Test
	public void pushSwitch() {
		// Push is bound first, so the switch has a token to send after set_allow_alarm.
		XPushMessage.bind();
		ItemUser _user = TestSupport.signIn();
		Setting _setting = start(false);
		ImageButton _push = (ImageButton) _setting.findViewById(R.id.btn_setting_menu_push);
		// The switch starts off for a freshly signed-in account.
		assertEquals(R.drawable.ic_check_off_01, shadowOf(_push.getDrawable()).getCreatedFromResId());

		click(_setting, R.id.btn_setting_menu_push);
		assertEquals(R.drawable.ic_check_on_01, shadowOf(_push.getDrawable()).getCreatedFromResId());
		assertTrue(myInformation(_user).contains("\"allow_push\":true"));
		click(_setting, R.id.btn_setting_menu_push);
		assertEquals(R.drawable.ic_check_off_01, shadowOf(_push.getDrawable()).getCreatedFromResId());
		// The local flag follows the icon as well, not only the server.
		assertFalse(ItemUser.getInstance().mPushAlarm);
		assertTrue(myInformation(_user).contains("\"allow_push\":false"));
	}

	/** J8: the version panel shows current/recent; the update link opens the browser; e-mail support a mailto. */
	@Test
	public void versionUpdateAndEmail() {
		// The installed version is set below the server's recent one, so the update button shows.
		ItemUser.getInstance().mVersionName = "1.0.2";
		Setting _setting = start(false);
		click(_setting, R.id.btn_setting_menu_version);
		assertEquals("1.0.2", text(_setting, R.id.txt_version_curr));
		assertEquals("1.0.3", text(_setting, R.id.txt_version_recent));
		assertEquals(View.VISIBLE, _setting.findViewById(R.id.btn_setting_update).getVisibility());
		click(_setting, R.id.btn_setting_update);
		Intent _browser = shadowOf(_setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _browser.getAction());
		// Only the path is checked; the host comes from the app's settings.
		assertTrue(_browser.getDataString(), _browser.getDataString().endsWith("/app/update.html"));

		// Back to the menu first, since the e-mail entry is on the menu.
		click(_setting, R.id.btn_title_l01);
		click(_setting, R.id.btn_setting_menu_email);
		Intent _mail = shadowOf(_setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, _mail.getAction());
		assertEquals("mailto:support@example.com", _mail.getDataString());
	}

	/** Up to date: the update button is hidden, the menu's version entry stays (first check and cached reopen). */
	@Test
	public void upToDateHidesUpdateButtonOnly() {
		Setting _setting = start(false);
		// The second pass reopens the panel and must show the same state.
		for (int i = 0; i < 2; i++) {
			click(_setting, R.id.btn_setting_menu_version);
			assertEquals("1.0.3", text(_setting, R.id.txt_version_recent));
			// INVISIBLE and not GONE, so the button keeps its place in the layout.
			assertEquals(View.INVISIBLE, _setting.findViewById(R.id.btn_setting_update).getVisibility());
			assertEquals(View.VISIBLE, _setting.findViewById(R.id.btn_setting_menu_version).getVisibility());
			click(_setting, R.id.btn_title_l01);
		}
		assertEquals(View.VISIBLE, _setting.findViewById(R.id.setting_base).getVisibility());
	}

	/** The version check fails (no network): no recent version, the update button hidden, the menu's version entry stays. */
	@Test
	public void failedVersionCheckHidesUpdateButtonOnly() {
		// The latch opens at once, so the version request fails with no wait. No log was started,
		// so the wrapper only fails the request and notes nothing; tearDown removes it.
		RequestLog.hold("get_last_app_version?", true).countDown();
		Setting _setting = start(false);
		click(_setting, R.id.btn_setting_menu_version);
		// With the check failed, the recent version stays empty.
		assertEquals("", text(_setting, R.id.txt_version_recent));
		assertEquals(View.INVISIBLE, _setting.findViewById(R.id.btn_setting_update).getVisibility());
		assertEquals(View.VISIBLE, _setting.findViewById(R.id.btn_setting_menu_version).getVisibility());
	}
}

/*
 * Drives the Signin activity under Robolectric against the server reached through TestSupport.get.
 * Each test builds the activity from App.ACTION_SIGNIN, clicks its buttons and waits for each
 * request's progress dialog to close before asserting. Accounts are set up directly with
 * set_signin requests. Results are read back with get_my_information, so the checks cover both the
 * screen (step layouts, toasts, isFinishing) and what the server stored. The ItemUser singleton
 * carries sign-in state between the activity and the assertions, which is why every test begins
 * from TestSupport.reset().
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.push.XPushMessage;
import com.sellador.godaesang.rest.ServiceAPI;
import com.umeng.socialize.SnsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** J3, J4: the sign-in screen, through the Sina stand-in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

	/**
	 * The tests expect to start signed out; nicknameRefusalsThenSkip asserts isSignin is false
	 * after a refusal, which only holds if no earlier test's sign-in survives.
	 */
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Builds "n" plus the first 8 characters of a UUID string, which are hex digits because the
	 * first dash sits at index 8. That gives 9 characters, inside the 2-to-12 range the server
	 * enforces, and makes a clash with an earlier run's taken nickname unlikely.
	 */
	private static String name() {
		return "n" + UUID.randomUUID().toString().substring(0, 8);
	}

	private static Signin start() {
		// setup() takes the activity through create, start and resume, so its views and click
		// handlers exist when get() returns it.
		return Robolectric.buildActivity(Signin.class, new Intent(App.ACTION_SIGNIN)).setup().get();
	}

	/** Runs the looper until the request in flight has answered (its progress dialog is gone). */
	private static void settle() {
		// Precondition: a dialog must have been shown since the test began, because
		// getLatestDialog is read without a null check. After a click, the latest dialog is that
		// request's progress dialog.
		TestSupport.waitFor("the request", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void click(Signin signin, int id) {
		// Every click made through this helper waits on settle, so it suits only buttons that
		// start a request. Clicks that only switch views, such as the step-3 and date buttons,
		// call performClick directly.
		signin.findViewById(id).performClick();
		settle();
	}

	/** Sina button, then a nickname (the lookup must have failed: an unknown account). */
	private static void signUp(Signin signin, String nickname) {
		// For an account the server does not know, the Sina lookup fails and the screen moves to
		// step 2. The next line checks this before the nickname is typed.
		click(signin, R.id.btn_signin_sns_sina);
		assertEquals(View.VISIBLE, signin.findViewById(R.id.layout_signin_step_2).getVisibility());
		((EditText) signin.findViewById(R.id.input_signin_uname)).setText(nickname);
		// Submits the nickname. Whether this signs in or toasts a refusal is for the caller to
		// assert.
		click(signin, R.id.btn_signin_01);
	}

	private static String myInformation() {
		ItemUser _user = ItemUser.getInstance();
		// Only meaningful after a sign-in has set mUID. site=sina and dtype=a match the accounts
		// these tests create.
		return TestSupport.get("/gw/v100/get_my_information.html?uid=" + _user.mUID + "&site=sina&dtype=a");
	}

	/** J3: an account the server knows signs in at once and the screen closes. */
	@Test
	public void existingAccountSignsInAndCloses() {
		String _name = name();
		// The one-element array lets the lambda hand the uid out. Reading it on the next line
		// relies on the callback having run before SnsStandIn.signin returns.
		final String[] _uid = new String[1];
		SnsStandIn.signin(RuntimeEnvironment.getApplication(), "sina", (p, uid) -> _uid[0] = uid);
		// Registers that uid on the server under a fresh nickname, so the Sina button's lookup
		// finds a known account.
		TestSupport.get("/gw/v100/set_signin.html?uid=" + _uid[0] + "&site=sina&dtype=a&nickname=" + _name);

		Signin _signin = start();
		// One click suffices: a known account skips the nickname step, so the screen finishes and
		// ItemUser holds the nickname registered above.
		click(_signin, R.id.btn_signin_sns_sina);

		assertTrue(_signin.isFinishing());
		assertTrue(ItemUser.getInstance().isSignin());
		assertEquals(_name, ItemUser.getInstance().mUName);
	}

	/** J4: unknown account → nickname → set_signin → profile (region, birthday, sex) saved → closes. */
	@Test
	public void newAccountSignsUpAndSavesProfile() {
		// Loads the region list into ItemUser before the activity starts, so the profile's region
		// spinner has entries to select.
		ServiceAPI.getInstance().reqGET_REGIONS(ItemUser.getInstance());
		XPushMessage.bind();
		String _name = name();
		Signin _signin = start();
		signUp(_signin, _name);

		assertTrue(ItemUser.getInstance().isSignin());
		// After set_signin alone the account exists but is incomplete (fulljoin false). The
		// profile save below turns it true.
		assertTrue(myInformation().contains("\"fulljoin\":false"));
		assertEquals(View.VISIBLE, _signin.findViewById(R.id.layout_signin_step_3).getVisibility());
		// A plain performClick, because moving from step 3 to the profile form sends no request
		// and so shows no progress dialog.
		_signin.findViewById(R.id.btn_signin_01).performClick();
		assertEquals(View.VISIBLE, _signin.findViewById(R.id.setting_profile).getVisibility());

		((Spinner) _signin.findViewById(R.id.spinner_profile_region)).setSelection(1);
		// The birth-month button opens a DatePickerDialog, which is then fetched as the latest
		// dialog.
		_signin.findViewById(R.id.btn_profile_mm).performClick();
		DatePickerDialog _picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 shows on the button as "3" and is saved as
		// month 03.
		_picker.updateDate(1995, 2, 7);
		_picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's date-set callback before the button text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", ((TextView) _signin.findViewById(R.id.btn_profile_mm)).getText().toString());
		_signin.findViewById(R.id.btn_profile_femail).performClick();
		// The save request sends region, birthday and sex together. The assertions below find
		// spinner position 1 stored as region code 12 and the female button as sex_code f.
		click(_signin, R.id.btn_profile_save);

		assertTrue(_signin.isFinishing());
		String _info = myInformation();
		assertTrue(_info, _info.contains("\"fulljoin\":true"));
		assertTrue(_info, _info.contains("\"region_code\":\"12\""));
		assertTrue(_info, _info.contains("\"birthday\":\"1995-03-07\""));
		assertTrue(_info, _info.contains("\"sex_code\":\"f\""));
	}

	/** Nickname refusals: empty (client), taken and out of range (server message); then Skip closes. */
	@Test
	public void nicknameRefusalsThenSkip() {
		String _taken = name();
		// Registers the nickname under a different uid ("x" + name), so the screen's own Sina
		// account collides with it later.
		TestSupport.get("/gw/v100/set_signin.html?uid=x" + _taken + "&site=sina&dtype=a&nickname=" + _taken);
		Signin _signin = start();

		// The empty nickname is refused on the client with a toast, and step 2 stays visible.
		signUp(_signin, "");
		assertEquals("Please enter a nickname.", ShadowToast.getTextOfLatestToast());
		((EditText) _signin.findViewById(R.id.input_signin_uname)).setText(_taken.toUpperCase());
		// The upper-cased name is still refused as taken, so the server compares nicknames
		// regardless of case. The account remains signed out.
		click(_signin, R.id.btn_signin_01);
		assertEquals("This nickname is already taken.", ShadowToast.getTextOfLatestToast());
		assertFalse(ItemUser.getInstance().isSignin());
		((EditText) _signin.findViewById(R.id.input_signin_uname)).setText("a");
		// One character is below the 2-to-12 range. The server's message is toasted and step 2
		// stays.
		click(_signin, R.id.btn_signin_01);
		assertEquals("A nickname must be 2 to 12 characters long.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, _signin.findViewById(R.id.layout_signin_step_2).getVisibility());

		((EditText) _signin.findViewById(R.id.input_signin_uname)).setText(_taken + "b");
		// The taken name plus a suffix is accepted, which brings up step 3.
		click(_signin, R.id.btn_signin_01);
		// btn_signin_02 on step 3 skips the profile. The screen closes while the new account stays
		// signed in.
		_signin.findViewById(R.id.btn_signin_02).performClick();
		assertTrue(_signin.isFinishing());
		assertTrue(ItemUser.getInstance().isSignin());
	}

	/** A profile the server refuses (a region it no longer has) toasts its message; the screen stays. */
	@Test
	public void refusedProfileToastsAndStays() {
		ServiceAPI.getInstance().reqGET_REGIONS(ItemUser.getInstance());
		// Adds a region code the server does not have to the client's list, so the spinner offers
		// it.
		ItemUser.getInstance().addRegion("99", "Atlantis");
		Signin _signin = start();
		signUp(_signin, name());
		_signin.findViewById(R.id.btn_signin_01).performClick();
		((Spinner) _signin.findViewById(R.id.spinner_profile_region)).setSelection(3);
		// Spinner position 3 selects the added entry, which the server refuses with "Unknown
		// region."
		click(_signin, R.id.btn_profile_save);

		assertEquals("Unknown region.", ShadowToast.getTextOfLatestToast());
		assertFalse(_signin.isFinishing());
		// The refused save leaves the account incomplete on the server.
		assertTrue(myInformation().contains("\"fulljoin\":false"));
	}
}

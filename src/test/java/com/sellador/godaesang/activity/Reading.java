/*
 * Drives the app from a Robolectric test the way a user would: it loads a work from the server and
 * stores it as the app's current work and volume, sends touch streams (drags, taps, pinches) into
 * views, and clicks or reads views in an activity or in the newest shown dialog that holds an id.
 * Every step that may start a request ends in settle, which runs the main looper until no progress
 * dialog shows, so the next assertion sees the answer already bound. Gesture times start at
 * SystemClock.uptimeMillis, which advances here only when the looper is idled for a duration.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** Shared steps of the viewer and comment tests (not a test class). */
final class Reading {

	private Reading() {
	}

	/** What Detail does before it opens a viewer: get_work, then the volume index and the current work. */
	static ItemWork work(String wid, int type, int volumeIdx) {
		ItemWork _work = new ItemWork(wid, type);
		// The request fills _work in place and its boolean result is asserted, so a failed load
		// stops the test here and not in a later viewer step.
		assertTrue("get_work " + wid, ServiceAPI.getInstance().reqGET_WORK(ItemUser.getInstance(), _work, null));
		_work.setVolumeIndex(volumeIdx);
		// Both values are set on App, where the comment above says Detail leaves them before a
		// viewer opens.
		App.setItemWork(_work);
		App.setItemVolume(_work.getVolume());
		return _work;
	}

	/** Runs the main looper until no progress dialog shows (the app's request has finished). */
	static void settle() {
		// Only a ProgressDialog still showing counts as a request in flight, so an open score or
		// confirm dialog does not hold the wait; with no dialog shown at all the condition is true
		// at once.
		TestSupport.waitFor("the request", () -> {
			for (Dialog _dialog : ShadowDialog.getShownDialogs()) {
				if (_dialog instanceof ProgressDialog && _dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** Lets time pass on the main looper (layout, delayed messages). */
	static void pass(int millis) {
		// idleFor moves the looper clock forward and runs every message due within that span, so
		// postDelayed work of up to millis fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Drags across the open score dialog's stars to the given score (40 px a star) and confirms. */
	static void score(int score) {
		// The same id finds the dialog and then, inside it, the star strip that receives the drag.
		View _stars = dialog(R.id.layout_dialog_score).findViewById(R.id.layout_dialog_score);
		long _down = SystemClock.uptimeMillis();
		// The drag runs from x 0 to 40 * score at y 10. For example, score 3 ends at x 120, which
		// the assertion below expects to show as "3".
		_stars.dispatchTouchEvent(MotionEvent.obtain(_down, _down, MotionEvent.ACTION_DOWN, 0, 10, 0));
		_stars.dispatchTouchEvent(MotionEvent.obtain(_down, _down + 50, MotionEvent.ACTION_MOVE, 40 * score, 10, 0));
		_stars.dispatchTouchEvent(MotionEvent.obtain(_down, _down + 60, MotionEvent.ACTION_UP, 40 * score, 10, 0));
		assertEquals(String.valueOf(score), dialogText(R.id.txt_dialog_score));
		clickDialog(R.id.btn_dialog_left);
		settle();
	}

	/** The newest shown dialog that holds the view id, or null. */
	static Dialog dialog(int id) {
		List<Dialog> _dialogs = ShadowDialog.getShownDialogs();
		// Walks from the end of the shown list, so the first match is the newest dialog; a
		// dismissed dialog that still holds the id is skipped by isShowing.
		for (int i = _dialogs.size() - 1; i >= 0; i--) {
			Dialog _dialog = _dialogs.get(i);
			if (_dialog.isShowing() && _dialog.findViewById(id) != null) {
				return _dialog;
			}
		}
		// dialogText and clickDialog turn this null into an assertion failure that names the id.
		return null;
	}

	/** The text of a view in the newest shown dialog that holds it. */
	static String dialogText(int id) {
		Dialog _dialog = dialog(id);
		assertNotNull("no dialog with " + id, _dialog);
		// The view must be a TextView or a subclass, otherwise the cast throws ClassCastException.
		return ((TextView) _dialog.findViewById(id)).getText().toString();
	}

	static void clickDialog(int id) {
		Dialog _dialog = dialog(id);
		assertNotNull("no dialog with " + id, _dialog);
		// performClick runs the listener on this thread; settle then waits for any request it
		// started.
		_dialog.findViewById(id).performClick();
		settle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// Searching from the decor view also finds ids outside the content view.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** One-finger gesture from (x0, y0) to (x1, y1) over the given steps, 10 ms apart. */
	static void swipe(View view, float x0, float y0, float x1, float y1, int steps) {
		long _down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(_down, _down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Moves lie on the straight line at equal steps. For example, x0 0, x1 300 and steps 3
		// give moves at x 100, 200 and 300, 10, 20 and 30 ms after the down event. With steps 0 no
		// move is sent and the up event shares the down time.
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(_down, _down + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(_down, _down + 10 * steps, MotionEvent.ACTION_UP, x1, y1, 0));
		// idle runs only messages already due, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A single tap, confirmed once the double-tap time has passed. */
	static void tap(View view, float x, float y) {
		long _down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(_down, _down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(_down, _down + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 500 ms is longer than Android's default double-tap timeout, so a gesture detector
		// reports a single tap and not the start of a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Two fingers on a line at height y, moved apart from span0 to span1 around x. */
	static void pinch(View view, float x, float y, float span0, float span1) {
		long _down = SystemClock.uptimeMillis();
		long _t = _down;
		view.dispatchTouchEvent(event(_down, _t, MotionEvent.ACTION_DOWN, x - span0 / 2, y));
		// Putting pointer index 1 into the action's index bits marks the second finger as the one
		// going down; without it the event would name pointer 0.
		int _pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(_down, _t += 10, _pointerDown, x - span0 / 2, y, x + span0 / 2, y));
		for (int i = 1; i <= 10; i++) {
			// For example, span0 100 and span1 300 give a span of 200 at i = 5, so the fingers are
			// at x - 100 and x + 100.
			float _span = span0 + (span1 - span0) * i / 10;
			view.dispatchTouchEvent(event(_down, _t += 10, MotionEvent.ACTION_MOVE, x - _span / 2, y, x + _span / 2, y));
		}
		int _pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(_down, _t += 10, _pointerUp, x - span1 / 2, y, x + span1 / 2, y));
		// The last up event carries only the first finger, since the second already lifted.
		view.dispatchTouchEvent(event(_down, _t + 10, MotionEvent.ACTION_UP, x - span1 / 2, y));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MotionEvent event(long down, long time, int action, float... xy) {
		// Coordinates come as x, y pairs, and an odd trailing value is dropped by the integer
		// division. Pointer ids equal their indexes, which matches the index put into POINTER_DOWN
		// and POINTER_UP above.
		int _count = xy.length / 2;
		MotionEvent.PointerProperties[] _props = new MotionEvent.PointerProperties[_count];
		MotionEvent.PointerCoords[] _coords = new MotionEvent.PointerCoords[_count];
		for (int i = 0; i < _count; i++) {
			_props[i] = new MotionEvent.PointerProperties();
			_props[i].id = i;
			_props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			_coords[i] = new MotionEvent.PointerCoords();
			_coords[i].x = xy[2 * i];
			_coords[i].y = xy[2 * i + 1];
			_coords[i].pressure = 1f;
			_coords[i].size = 1f;
		}
		// No meta or button state, a precision of 1 on both axes, and device, edge flags, source
		// and flags all 0.
		return MotionEvent.obtain(down, time, action, _count, _props, _coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	/** Gold for the account, as a Station purchase would credit it on the server and in the app. */
	static void buyGold(ItemUser user) {
		// A random order id makes each call a new order on the server.
		String _body = TestSupport.get("/gw/v100/confirm_purchase_android.html?uid=" + user.mUID + "&site=" + user.mShare
				+ "&dtype=a&prod_pay_code=30000812345601&orderid=" + UUID.randomUUID() + "&tradeid=t&ordertype=1");
		// The body is the failure message, so an unexpected server answer shows in the test
		// report.
		assertTrue(_body, _body.contains("9100"));
		// Only the in-memory user is changed, so later checks of mGold agree with the server
		// without reloading the account.
		user.mGold += 100;
	}
}

/*
 * Exercises the search screen with a request log. setUp starts the log and builds a fresh
 * activity, and tearDown removes the log from the JVM default. Tests type a key, tap Go, and
 * compare the list's ids with what the server itself returns for the same request, so assertions
 * follow the server's data and not fixed rows. RequestLog.hold stalls or fails chosen page
 * requests to cover a failed later page and an activity destroyed while loading.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ResponseCache;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Search (J15) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private RequestLog mLog;
	private Search mSearch;
	private EditText mInput;
	private ListView mList;

	@Before
	public void setUp() {
		TestSupport.reset();
		mLog = RequestLog.start();
		mSearch = Robolectric.buildActivity(Search.class, new Intent(App.ACTION_SEARCH)).setup().get();
		mInput = mSearch.findViewById(R.id.input_search);
		mList = mSearch.findViewById(R.id.list_search);
	}

	@After
	public void tearDown() {
		RequestLog.stop();
	}

	@Test
	public void searchLoadsPagesClearsAndOpensDetail_J15() {
		// Resolving the action through the package manager shows that the intent used in setUp
		// reaches Search.
		assertEquals(Search.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(new Intent(App.ACTION_SEARCH), 0).activityInfo.name);
		List<String> _all = search("o", "get_works_search?search=o&page=1&rows_per_limit=15&dtype=a");
		// 15 rows, the rows_per_limit of page 1.
		assertEquals(15, mList.getCount());

		WorkTest.scrollToEnd(mList);
		String _page2 = "get_works_search?search=o&page=2&rows_per_limit=15&dtype=a";
		// serverIds asks the server from the test thread, which the log leaves out, so mLog still
		// holds only the app's requests.
		_all.addAll(WorkTest.serverIds(_page2));
		TestSupport.waitFor("page 2", () -> WorkTest.ids(mList).equals(_all));
		// 21 rows: 15 from page 1 plus 6 from page 2.
		assertEquals(21, _all.size());
		assertEquals(_page2, mLog.last());
		WorkTest.scrollToEnd(mList);	// page 2 of 2 was the last
		// Scrolling past the last page opened no progress dialog, and the next line confirms that
		// no third request was made.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, mLog.of("get_works_search").size());

		mSearch.findViewById(R.id.btn_search_delete).performClick();
		// Delete clears only the key; the rows stay, and the next step taps one of them.
		assertEquals("", mInput.getText().toString());

		mList.getChildAt(0).performClick();
		assertEquals(App.ACTION_DETAIL, shadowOf(mSearch).getNextStartedActivity().getAction());
		// The tapped work becomes App's current work before Detail starts.
		assertEquals(mList.getAdapter().getItem(mList.getFirstVisiblePosition()), App.getItemWork());
	}

	@Test
	public void anEmptyKeyAsksNothingAndNoMatchShowsTheEmptyText() {
		mSearch.findViewById(R.id.btn_search_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With an empty key Go sets no adapter and sends no request.
		assertNull(mList.getAdapter());
		assertTrue(mLog.names().isEmpty());

		assertEquals(List.of("101"), search("dragon gate", "get_works_search?search=dragon+gate&page=1&rows_per_limit=15&dtype=a"));
		mSearch.findViewById(R.id.btn_search_delete).performClick();
		mSearch.findViewById(R.id.btn_search_go).performClick();	// the results stay
		shadowOf(Looper.getMainLooper()).idle();
		// Still one request, because Go with the emptied key asked nothing.
		assertEquals(1, mLog.names().size());
		assertEquals(List.of("101"), WorkTest.ids(mList));

		mInput.setText("zzz");
		mSearch.findViewById(R.id.btn_search_go).performClick();
		View _empty = mSearch.findViewById(R.id.txt_search_empty);
		// A key with no match hides the list and shows the empty text in its place.
		TestSupport.waitFor("the empty text", () -> _empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mList.getVisibility());
		assertEquals("get_works_search?search=zzz&page=1&rows_per_limit=15&dtype=a", mLog.last());
	}

	/** A later page that fails (no network) keeps the rows shown, and the next scroll asks for it again. */
	@Test
	public void aFailedLaterPageKeepsTheRowsAndIsAskedAgain() {
		String _page1 = "get_works_search?search=o&page=1&rows_per_limit=15&dtype=a";
		List<String> _all = search("o", _page1);
		String _page2 = "get_works_search?search=o&page=2&rows_per_limit=15&dtype=a";
		// The latch opens at once, so page 2 fails without any wait.
		RequestLog.hold(_page2, true).countDown();
		WorkTest.scrollToEnd(mList);
		Reading.settle();
		assertEquals(View.VISIBLE, mList.getVisibility());
		assertEquals(View.GONE, mSearch.findViewById(R.id.txt_search_empty).getVisibility());
		// The page 1 rows are unchanged after the failure.
		assertEquals(_all, WorkTest.ids(mList));

		// Setting the plain log back removes the hold wrapper, so the next page 2 request reaches
		// the server. The wrapper had also noted the failed try through mLog, which is why page 2
		// appears twice below.
		ResponseCache.setDefault(mLog);
		WorkTest.scrollToEnd(mList);
		_all.addAll(WorkTest.serverIds(_page2));
		TestSupport.waitFor("page 2", () -> WorkTest.ids(mList).equals(_all));
		assertEquals(List.of(_page1, _page2, _page2), mLog.of("get_works_search"));
	}

	/** Destroyed (as by a rotation) while a search runs: the spinner closes, and the late answer binds nothing. */
	@Test
	public void destroyedWhileSearching() {
		// A second activity, separate from the one in setUp, so its lifecycle can be driven
		// through the controller.
		ActivityController<Search> _controller = Robolectric.buildActivity(Search.class, new Intent(App.ACTION_SEARCH)).setup();
		Search _search = _controller.get();
		// The trailing "&" limits the hold to the key "o" and not to longer keys such as "oo".
		CountDownLatch _answer = RequestLog.hold("get_works_search?search=o&", false);
		((EditText) _search.findViewById(R.id.input_search)).setText("o");
		_search.findViewById(R.id.btn_search_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog _progress = ShadowDialog.getLatestDialog();
		assertTrue(_progress.isShowing());
		// Destroying closes the spinner before any answer has arrived.
		_controller.pause().stop().destroy();
		assertFalse(_progress.isShowing());
		// Released only after destroy, so the answer reaches a destroyed activity.
		_answer.countDown();
		RequestLog.workersDone(Search.class);
		// Checked after the workers end, so a null adapter shows the late answer was dropped and
		// not merely still pending.
		assertNull(((ListView) _search.findViewById(R.id.list_search)).getAdapter());
	}

	/** Types the key, taps Go, and waits for page 1 of the server's answer to the request. */
	private List<String> search(String key, String request) {
		mInput.setText(key);
		mSearch.findViewById(R.id.btn_search_go).performClick();
		List<String> _ids = WorkTest.serverIds(request);
		// Waits for both visibility and the exact ids, because rows from an earlier search can
		// show until the new answer binds.
		TestSupport.waitFor(request, () -> mList.getVisibility() == View.VISIBLE && WorkTest.ids(mList).equals(_ids));
		// Tests later click getChildAt(0), which exists only after this layout pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));	// lays the rows out
		assertEquals(request, mLog.last());
		return _ids;
	}
}

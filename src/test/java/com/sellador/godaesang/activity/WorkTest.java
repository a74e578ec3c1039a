/*
 * Robolectric tests for the Work home activity, run against the replacement server. Before each
 * test, TestSupport.reset restores the shared app state and RequestLog starts recording outgoing
 * API requests; the log is stopped after the test. start() builds the activity and blocks until
 * the popular grid has cells, so every test begins after the Today page has loaded. The lists on
 * screen are checked against work ids taken from the server's own JSON answer (serverIds), and
 * waitForList also checks that the last logged request is the one expected. Timers such as the
 * banner slide run only when a test moves the main looper forward with idleFor.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adchina.android.ads.api.AdView;
import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemCategory;
import com.sellador.godaesang.data.item.ItemImage;
import com.sellador.godaesang.data.item.ItemObject;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.push.XPushMessage;
import com.sellador.godaesang.widget.AdapterBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The home screen (Work): J9–J14 against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {
	/**
	 * Query tail for page 1 with 15 rows per page; the category test expects exactly 15 rows after
	 * loading it.
	 */
	private static final String PAGE_1 = "page=1&rows_per_limit=15&dtype=a";

	/**
	 * The push-token test replaces this after signing in, so only the second start's requests are
	 * counted.
	 */
	private RequestLog mLog;

	@Before
	public void setUp() {
		TestSupport.reset();
		mLog = RequestLog.start();
	}

	@After
	public void tearDown() {
		RequestLog.stop();
	}

	@Test
	public void homeLoadsBannersAndGridsAndOpensDetail_J9() {
		// Checks that App.ACTION_WORK resolves to Work, so the intent used by start() reaches this
		// activity.
		assertEquals(Work.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(new Intent(App.ACTION_WORK), 0).activityInfo.name);
		Work _work = start();
		// Genres first, then the banners, then one get_works_today request for each of the three
		// grids.
		assertEquals(List.of("get_genres", "get_works_banner", "get_works_today", "get_works_today", "get_works_today"),
				mLog.names());

		// The banner pager slides every 3 s once the covers are in, and a tap opens Detail.
		ViewPager _pager = _work.findViewById(R.id.view_pager);
		assertEquals(3, _pager.getAdapter().getCount());
		// When the first slide happens depends on when the covers finish loading, so the looper is
		// moved one second at a time until page 1 shows, instead of waiting a fixed time.
		TestSupport.waitFor("the banners to slide", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return _pager.getCurrentItem() == 1;
		});
		// The cover must be stored before the fixed 3 s steps below are timed.
		assertTrue(FileFactory.getInstance().isFile("101", "banner.jpg.jpg"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// With 3 pages the slides go 1 → 2 → 0, so the pager wraps back to the first page.
		assertEquals(2, _pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, _pager.getCurrentItem());
		// Only pages attached to the pager are its children, so the loop looks through them for
		// the banner with this title; that banner must open work 109.
		for (int i = 0; i < _pager.getChildCount(); i++) {
			View _page = _pager.getChildAt(i);
			if (((TextView) _page.findViewById(R.id.txt_work_title)).getText().toString().equals("龙之门")) {
				_page.findViewById(R.id.imgBanner).performClick();
			}
		}
		assertDetail(_work, "109");

		// Each grid shows its list (titles cut to 6 characters), and a cell opens its work.
		int[] _grids = { R.id.gridToday, R.id.recommend_gridView, R.id.popular_gridView };
		String[] _cats = { "T", "R", "P" };
		// For each grid, the number of cells must equal the number of works in the server's answer
		// for its catid, and a tap on the second cell must open that work.
		for (int i = 0; i < 3; i++) {
			List<String> _ids = serverIds("get_works_today?dtype=a&catid=" + _cats[i]);
			GridView _grid = _work.findViewById(_grids[i]);
			assertEquals(_ids.size(), _grid.getChildCount());
			_grid.getChildAt(1).performClick();
			assertDetail(_work, _ids.get(1));
		}
		assertEquals("Dragon", ((TextView) ((GridView) _work.findViewById(R.id.gridToday)).getChildAt(0)
				.findViewById(R.id.txt_work_title)).getText().toString());
		TestSupport.waitFor("the covers", () -> FileFactory.getInstance().isFile("116", "cover.jpg.jpg"));

		// The "more" buttons open Weekly (Monday), Recommend and Ranking.
		ListView _list = _work.findViewById(R.id.list_work);
		// Each "more" button must bring up the list of its request; waitForList also checks that
		// this request was the last one sent.
		_work.findViewById(R.id.today_more).performClick();
		waitForList(_list, "get_works_week?weekid=1&" + PAGE_1);
		_work.findViewById(R.id.recommend_more).performClick();
		waitForList(_list, "get_works_series?" + PAGE_1 + "&cat=s");
		_work.findViewById(R.id.popular_more).performClick();
		waitForList(_list, "get_works_series?" + PAGE_1 + "&cat=r");
	}

	@Test
	public void aTapOnTheBannersDelaysTheNextSlideOnce_J9() {
		Work _work = start();
		ViewPager _pager = _work.findViewById(R.id.view_pager);
		TestSupport.waitFor("the banners to slide", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return _pager.getCurrentItem() == 1;
		});
		// A tap without a drag: the next slide comes 4 s later, and only that one.
		View.OnTouchListener _touch = shadowOf(_pager).getOnTouchListener();
		// Both events have the same time and position, so the pager sees a tap with no drag.
		long _t = SystemClock.uptimeMillis();
		_touch.onTouch(_pager, MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		_touch.onTouch(_pager, MotionEvent.obtain(_t, _t, MotionEvent.ACTION_UP, 10, 10, 0));
		// At 3.9 s after the tap the page is still 1, and by 4.1 s it is 2. The next step takes
		// the normal 3 s and wraps to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(1, _pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2, _pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, _pager.getCurrentItem());
	}

	@Test
	public void aBannerPageShowsItsCoverOnceItIsStored_J9() {
		Work _work = start();
		FileFactory.getInstance().delete();	// the covers are not stored yet
		ViewPager _pager = _work.findViewById(R.id.view_pager);
		// A new adapter builds its pages while the files are deleted, so they start on the
		// img_banner_cover placeholder until startWorkLoader stores the covers.
		AdapterBanner _adapter = new AdapterBanner(_work, App.getItemBanners());
		_pager.setAdapter(_adapter);
		assertTrue(_pager.getChildCount() > 0);
		_adapter.startWorkLoader();
		// This passes only once no attached page still shows the placeholder resource.
		TestSupport.waitFor("the covers on the pages", () -> {
			for (int i = 0; i < _pager.getChildCount(); i++) {
				ImageView _cover = _pager.getChildAt(i).findViewById(R.id.imgBanner);
				if (shadowOf(_cover.getDrawable()).getCreatedFromResId() == R.drawable.img_banner_cover) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void backOnTodayTheGridsReloadAndTheBannersLoadAgain_J9() throws Exception {
		Work _work = start();
		ViewGroup _tabs = _work.findViewById(R.id.layout_category);
		// Tab 0 leaves Today for the list of genre 1.
		_tabs.getChildAt(0).performClick();
		waitForList(_work.findViewById(R.id.list_work), "get_works_genre?genreid=1&" + PAGE_1);
		FileFactory.getInstance().delete();	// the banner covers are not stored yet
		// After the clear, only the requests of the reload are counted.
		mLog.clear();

		_tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();	// the reload starts
		// While the main thread waits, a grid still bound to its adapter counts what its list holds.
		long _end = System.currentTimeMillis() + 20000;
		// Waits in real time, for up to 20 s, until all three today requests have been logged. The
		// main looper is not moved during this wait.
		while (mLog.of("get_works_today").size() < 3 && System.currentTimeMillis() < _end) {
			Thread.sleep(10);
		}
		for (int _id : new int[] { R.id.gridToday, R.id.recommend_gridView, R.id.popular_gridView }) {
			GridView _grid = _work.findViewById(_id);
			// A grid with no adapter passes. Otherwise the count the grid holds must match its
			// adapter's count.
			assertTrue(_grid.getAdapter() == null || _grid.getCount() == _grid.getAdapter().getCount());
		}
		GridView _popular = _work.findViewById(R.id.popular_gridView);
		TestSupport.waitFor("the Today page", () -> _popular.getChildCount() > 0);
		TestSupport.waitFor("the banner covers", () -> FileFactory.getInstance().isFile("101", "banner.jpg.jpg"));
	}

	@Test
	public void categoryListLoadsMoreUpToTheLastPageAndOpensDetail_J10() {
		Work _work = start();
		ListView _list = _work.findViewById(R.id.list_work);
		((ViewGroup) _work.findViewById(R.id.layout_category)).getChildAt(0).performClick();
		waitForList(_list, "get_works_genre?genreid=1&" + PAGE_1);
		// Page 1 holds exactly one page of 15 rows.
		assertEquals(15, _list.getCount());

		// Reaching the last row makes the list ask for page 2.
		scrollToEnd(_list);
		List<String> _all = serverIds("get_works_genre?genreid=1&" + PAGE_1);
		_all.addAll(serverIds("get_works_genre?genreid=1&page=2&rows_per_limit=15&dtype=a"));
		// The list must then hold page 1 followed by page 2, in the server's order.
		TestSupport.waitFor("page 2", () -> ids(_list).equals(_all));
		// 16 works at 15 rows per page give ceil(16/15) = 2 pages, so page 2 is the last one.
		assertEquals(16, _all.size());

		// Page 2 of 2 is the last: scrolling to the end again asks for nothing.
		scrollToEnd(_list);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Still only the two requests, for pages 1 and 2.
		assertEquals(2, mLog.of("get_works_genre").size());

		// The last row is the 16th work, which must be 117.
		_list.getChildAt(_list.getChildCount() - 1).performClick();
		assertDetail(_work, "117");
		assertEquals("Storm Riders", App.getItemWork().getTitle());
	}

	@Test
	public void categoryTabsAndSubCategoriesRouteToTheirLists() {
		ItemCategory.getInstance("today", true);	// launch info with show_excat, as Intro keeps it
		try {
			Work _work = start();
			ListView _list = _work.findViewById(R.id.list_work);
			ViewGroup _tabs = _work.findViewById(R.id.layout_category);
			ListView _subs = _work.findViewById(R.id.list_substance);
			// Each route is either a tab of layout_category or the button of a sub-category row in
			// list_substance, given with the index of that tab or row and paired with the request
			// it must send.
			String[][] _routes = {	// tab or sub-category, its request
				{ "tab 0", "get_works_genre?genreid=1&" + PAGE_1 },
				{ "sub 2", "get_works_genre?genreid=3&" + PAGE_1 },
				{ "tab 2", "get_works_series?" + PAGE_1 + "&cat=s" },
				{ "sub 1", "get_works_finish?" + PAGE_1 + "&cat=s" },
				{ "tab 3", "get_works_week?weekid=1&" + PAGE_1 },
				{ "sub 6", "get_works_week?weekid=7&" + PAGE_1 },
				{ "sub 7", "get_works_recent?" + PAGE_1 + "&cat=w" },
				{ "tab 4", "get_works_series?" + PAGE_1 + "&cat=r" },
				{ "sub 1", "get_works_finish?" + PAGE_1 + "&cat=r" },
				{ "tab 5", "get_works_recommend?" + PAGE_1 },
				{ "sub 1", "get_works_score?" + PAGE_1 },
				{ "sub 2", "get_works_recent?" + PAGE_1 + "&cat=c" },
			};
			for (String[] _route : _routes) {
				// substring(4) drops "tab " or "sub " and leaves the index, as in "sub 7" → 7.
				int _idx = Integer.parseInt(_route[0].substring(4));
				if (_route[0].startsWith("tab")) {
					_tabs.getChildAt(_idx).performClick();
				} else {
					_subs.getChildAt(_idx).findViewById(R.id.btn_substance).performClick();
				}
				waitForList(_list, _route[1]);
			}
		} finally {
			// Resets in finally, so the show_excat launch info does not carry over into later
			// tests, even when an assertion fails.
			TestSupport.reset();
			ItemCategory.getInstance("today", false);
		}
	}

	@Test
	public void menuShowsTheUserAndRecentWorksAndOpensItsScreens_J11() {
		ItemObject _history = App.readItemObject();
		String[][] _read = { { "101", "Dragon Gate" }, { "102", "Blue Summer" }, { "103", "Iron Mountain" } };
		// Three works are added in the order 101, 102, 103, each with a cover URL on the test
		// server's host.
		for (String[] _item : _read) {
			ItemWork _w = new ItemWork(_item[0], "1");
			_w.setTitle(_item[1]);
			_w.setCover(new ItemImage());
			_w.mItemCover.mUrl = "http://" + TestSupport.host() + "/img/w/" + _item[0] + "/cover.jpg";
			_history.add(_w);
		}
		// Writes the history to disk, so it is still there after the reset below.
		App.writeItemObject();
		TestSupport.reset();	// a new process: history.obj is read again
		ItemUser _user = TestSupport.signIn();
		_user.mGold = 7;	// as Intro leaves them after get_my_information
		_user.mPoint = 30;
		_user.mUDate = "2013-1-1";
		Work _work = start();

		assertEquals(View.GONE, _work.findViewById(R.id.txt_menu_login).getVisibility());
		assertEquals(_user.mUName, text(_work, R.id.txt_menu_user_name));
		assertEquals("7", text(_work, R.id.txt_menu_user_gold));
		assertEquals("30", text(_work, R.id.txt_menu_user_point));
		assertEquals(View.GONE, _work.findViewById(R.id.btn_menu_top_signin).getVisibility());
		openMenu(_work);
		// The menu shows the work added last first: 103, then 102.
		assertEquals("Iron Mountain", text(_work, R.id.txt_menu_work_title_01));
		assertEquals("Blue Summer", text(_work, R.id.txt_menu_work_title_02));
		_work.findViewById(R.id.layout_menu_recent_work_01).performClick();
		assertDetail(_work, "103");
		_work.findViewById(R.id.layout_menu_recent_work_02).performClick();
		assertDetail(_work, "102");

		// Each row holds a menu entry, the action it must start and the _archive_tab extra it must
		// carry, with -1 meaning the extra is not set.
		Object[][] _entries = {	// entry, action, archive tab
			{ R.id.btn_menu_top_history, App.ACTION_HISTORY, -1 },
			{ R.id.btn_menu_top_setting, App.ACTION_SETTING, -1 },
			{ R.id.btn_menu_recent, App.ACTION_ARCHIVE, 0 },
			{ R.id.btn_menu_bookmark, App.ACTION_ARCHIVE, 1 },
			{ R.id.btn_menu_alarm, App.ACTION_ARCHIVE, 2 },
			{ R.id.btn_menu_notice, App.ACTION_NOTICE, -1 },
			{ R.id.btn_menu_faq, App.ACTION_FAQ, -1 },
			{ R.id.btn_work_search, App.ACTION_SEARCH, -1 },
		};
		for (Object[] _entry : _entries) {
			_work.findViewById((Integer) _entry[0]).performClick();
			Intent _intent = shadowOf(_work).getNextStartedActivity();
			assertEquals(_entry[1], _intent.getAction());
			// getIntExtra falls back to -1, so entries that start an intent without the extra
			// match -1.
			assertEquals(_entry[2], _intent.getIntExtra("_archive_tab", -1));
		}
		// Profile: a signed-in user goes straight to the profile, and the saved sign-in is left alone.
		_work.findViewById(R.id.btn_menu_setting).performClick();
		Intent _intent = shadowOf(_work).getNextStartedActivity();
		assertEquals(App.ACTION_SETTING, _intent.getAction());
		assertTrue(_intent.getBooleanExtra("key_set_profile", false));
		assertEquals("2013-1-1", _user.mUDate);

		_work.onBackPressed();	// Back closes the open menu first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the 1 s close animation, the close button is INVISIBLE again.
		assertEquals(View.INVISIBLE, _work.findViewById(R.id.btn_work_menu_close).getVisibility());
		// No exit toast was shown, so this Back press did not count toward closing the app.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void menuAsksASignedOutUserToSignIn_J11() {
		Work _work = start();
		assertEquals(View.VISIBLE, _work.findViewById(R.id.txt_menu_login).getVisibility());
		assertEquals(View.GONE, _work.findViewById(R.id.btn_menu_top_history).getVisibility());
		openMenu(_work);
		assertEquals(View.GONE, _work.findViewById(R.id.layout_menu_recent_work_01).getVisibility());
		_work.findViewById(R.id.btn_menu_top_signin).performClick();
		assertEquals(App.ACTION_SIGNIN, shadowOf(_work).getNextStartedActivity().getAction());

		// Profile and alarms need a sign-in. Each shows the sign-in dialog instead of starting an
		// activity, and the dialog's left button leads to the sign-in screen.
		for (int _id : new int[] { R.id.btn_menu_setting, R.id.btn_menu_alarm }) {
			_work.findViewById(_id).performClick();
			View _dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertEquals(_work.getString(R.string.dialog_message_signin),
					((TextView) _dialog.findViewById(R.id.txt_dialog_x_message)).getText().toString());
			assertNull(shadowOf(_work).getNextStartedActivity());
			_dialog.findViewById(R.id.btn_dialog_x_left).performClick();
			assertEquals(App.ACTION_SIGNIN, shadowOf(_work).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void backTwiceClosesTheAppAndWipesTheImageCache_J12() {
		Work _work = start();
		FileFactory _files = FileFactory.getInstance();
		// Waits until a cover is stored, so that there is something in the image cache to wipe.
		TestSupport.waitFor("the covers", () -> _files.isFile("101", "cover.jpg.jpg"));
		// Stores history.obj so that the test can show it survives the wipe.
		App.writeItemObject();
		assertTrue(_files.isFile("history.obj"));

		_work.onBackPressed();
		// The first Back press only shows the toast and keeps the activity open.
		assertEquals(_work.getString(R.string.toast_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(_work.isFinishing());
		// Waits until the activity's mFinshCnt shows the first press was counted, so that the
		// second press closes the app.
		TestSupport.waitFor("the exit window", () -> _work.mFinshCnt > 0);
		_work.onBackPressed();
		TestSupport.waitFor("the app to close", _work::isFinishing);
		// The cached cover is deleted and history.obj is kept.
		assertFalse(_files.isFile("101", "cover.jpg.jpg"));
		assertTrue(_files.isFile("history.obj"));
	}

	@Test
	public void pushTokenIsSentOnlyForASignedInUser_J13() {
		XPushMessage.bind();	// as Intro does: a new push id, so the token changed
		String _token = XPushMessage.getUserId(RuntimeEnvironment.getApplication());
		assertTrue(XPushMessage.updateToken);
		start();
		// While signed out, no token is sent even though updateToken is set.
		assertTrue(mLog.of("set_push_token").isEmpty());

		// signed in: the home still loads, and the token is sent once, after it
		ItemUser _user = TestSupport.signIn();
		// A new log, so the requests of the first start are not counted.
		mLog = RequestLog.start();
		Work _work = start();
		TestSupport.waitFor("the token", () -> !mLog.of("set_push_token").isEmpty());
		// The token request comes after the five home-page requests, never before them.
		assertEquals(List.of("get_genres", "get_works_banner", "get_works_today", "get_works_today", "get_works_today",
				"set_push_token"), mLog.names());
		assertEquals("set_push_token?uid=" + _user.mUID + "&site=sina&dtype=a&token=" + _token,
				mLog.of("set_push_token").get(0));
		// Waits until the dialog shown for the request has closed.
		TestSupport.waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, _work.findViewById(R.id.btn_menu_top_setting).getVisibility());
	}

	@Test
	public void adBannerSitsInItsContainer_J14() {
		Work _work = start();
		ViewGroup _container = _work.findViewById(R.id.container_adview);
		// The container holds exactly one child, the AdView.
		assertEquals(1, _container.getChildCount());
		assertTrue(_container.getChildAt(0) instanceof AdView);
	}

	/** Starts Work as Intro does and waits for the Today page. */
	private Work start() {
		// setup() takes the activity through create, start and resume.
		Work _work = Robolectric.buildActivity(Work.class, new Intent(App.ACTION_WORK)).setup().get();
		GridView _popular = _work.findViewById(R.id.popular_gridView);
		TestSupport.waitFor("the Today page", () -> _popular.getChildCount() > 0);
		return _work;
	}

	private static void openMenu(Work work) {
		work.findViewById(R.id.btn_work_menu).performClick();
		// Gives the menu 1 s to finish opening before its visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, work.findViewById(R.id.btn_work_menu_close).getVisibility());
	}

	private static void assertDetail(Work work, String wid) {
		// getNextStartedActivity takes each started intent off the queue, so one check after
		// another each sees the intent of its own click.
		assertEquals(App.ACTION_DETAIL, shadowOf(work).getNextStartedActivity().getAction());
		// The work that was opened is read back through App.getItemWork().
		assertEquals(wid, App.getItemWork().mWID);
	}

	private static String text(Work work, int id) {
		return ((TextView) work.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows page 1 of the request, and checks that the app sent it. */
	private void waitForList(ListView list, String request) {
		// An empty answer would let the comparison below pass when nothing is shown, so at least
		// one id is required.
		List<String> _ids = serverIds(request);
		assertFalse(_ids.isEmpty());
		// Waits until the list is visible and its adapter holds exactly the server's ids, in
		// order.
		TestSupport.waitFor(request, () -> list.getVisibility() == View.VISIBLE && ids(list).equals(_ids));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));	// lays the rows out
		// The exact request must be the last one logged, so a different route that happens to show
		// the same works still fails.
		assertEquals(request, mLog.last());
	}

	static List<String> ids(ListView list) {
		List<String> _ids = new ArrayList<>();
		// A list with no adapter gives an empty list, because the adapter is checked again on
		// every pass.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			_ids.add(((ItemWork) list.getAdapter().getItem(i)).mWID);
		}
		return _ids;
	}

	/** The work ids of the server's answer to the request. */
	static List<String> serverIds(String request) {
		// The first "?" becomes ".html?", so "get_works_genre?genreid=1&..." is fetched as
		// "/gw/v100/get_works_genre.html?genreid=1&...". Every "workid" in the answer is collected
		// in JSON order.
		Matcher _m = Pattern.compile("\"workid\":\"(\\d+)\"").matcher(TestSupport.get("/gw/v100/" + request.replaceFirst("\\?", ".html?")));
		List<String> _ids = new ArrayList<>();
		while (_m.find()) {
			_ids.add(_m.group(1));
		}
		return _ids;
	}

	/** Drags the list up, a screen at a time, until its last row shows and the drag ends there. */
	static void scrollToEnd(ListView list) {
		int _n = 0;
		do {
			// Gives up after 20 drags, with the position reached in the message.
			if (++_n > 20) throw new AssertionError("could not scroll to the end: " + list.getLastVisiblePosition() + " of " + list.getCount());
			long _t = SystemClock.uptimeMillis();
			// Each drag runs from 10 px above the bottom to 10 px below the top, in the middle of
			// the list's width.
			float _x = list.getWidth() / 2f, _from = list.getHeight() - 10, _to = 10;
			list.dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x, _from, 0));
			// Five moves, 100 ms apart, each covering a fifth of the distance.
			for (int i = 1; i <= 5; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				list.dispatchTouchEvent(MotionEvent.obtain(_t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
						_x, _from + (_to - _from) * i / 5, 0));
			}
			// Holding still for 500 ms before ACTION_UP leaves little velocity, so the list stops
			// where the drag ends.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			list.dispatchTouchEvent(MotionEvent.obtain(_t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, _x, _to, 0));
			// Runs the work the drag posted, such as asking for the next page.
			shadowOf(Looper.getMainLooper()).idle();
		} while (list.getLastVisiblePosition() < list.getCount() - 1);
	}
}

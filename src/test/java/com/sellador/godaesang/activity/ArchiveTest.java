/*
 * Tests the archive screen's three tabs under Robolectric. Tab 0 shows recent works and tab 1
 * bookmarks, both read from history.obj; tab 2 shows alarms, read from and deleted on the
 * replacement server. Each test starts from reset state and seeds data through the app's own
 * objects or through the server. It then opens Archive on one tab and checks the rows, what a row
 * tap starts, and what a delete or clear-all leaves in the saved file or on the server.
 */
package com.sellador.godaesang.activity;

import static com.sellador.godaesang.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemObject;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.XDialogCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J30–J32: Archive's recent works, bookmarks and alarms, as Work's menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** A work as Detail leaves it after get_work, the state the viewers store in history.obj. */
	private static ItemWork work(String wid, String scflag) {
		ItemWork _work = new ItemWork(wid, scflag);
		// A failed get_work fails the test here, rather than later with empty titles.
		assertTrue(ServiceAPI.getInstance().reqGET_WORK(ItemUser.getInstance(), _work, null));
		return _work;
	}

	private static Archive open(int tab) {
		Intent _intent = new Intent(App.ACTION_ARCHIVE);
		// The extra chooses which tab the screen opens on.
		_intent.putExtra("_archive_tab", tab);
		return Robolectric.buildActivity(Archive.class, _intent).setup().get();
	}

	private static ListView list(Archive archive) {
		ListView _list = archive.findViewById(R.id.list_archive);
		// Waits for the list to be shown before reading it. A tab with no rows keeps the list
		// hidden, and the wait then times out.
		TestSupport.waitFor("the archive list", () -> _list.getVisibility() == View.VISIBLE);
		return _list;
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.txt_archive_title)).getText().toString();
	}

	private static void delete(ListView list, int position) {
		View _delete = row(list, position).findViewById(R.id.btn_archive_delete);
		// The delete button shows only in edit mode, so callers press btn_title_r03 first.
		assertEquals(View.VISIBLE, _delete.getVisibility());
		_delete.performClick();
		// Lets the updates the click posted run before the test checks them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static ItemObject saved() {
		// Reads history.obj back from storage, so the checks see what was written rather than the
		// objects in memory.
		return FileFactory.getInstance().readObject();
	}

	@Test
	public void recentWorksNewestFirstOpenDetailAndDelete() {
		ItemObject _object = App.readItemObject();
		ItemWork _older = work("101", "1");
		ItemWork _newer = work("103", "2");
		_object.add(_older);
		_object.add(_newer);
		App.writeItemObject();

		Archive _archive = open(0);
		ListView _list = list(_archive);
		assertEquals(2, _list.getAdapter().getCount());
		// Works are stored oldest first but listed newest first, so 103, added last, is row 0.
		assertEquals(_newer.getTitle(), title(_list, 0));
		assertEquals(_older.getTitle(), title(_list, 1));

		row(_list, 0).performClick();
		Intent _started = shadowOf(_archive).getNextStartedActivity();
		assertEquals(App.ACTION_DETAIL, _started.getAction());
		// The tapped row's work is handed over through App before Detail starts.
		assertEquals("103", App.getItemWork().mWID);

		_archive.findViewById(R.id.btn_title_r03).performClick();
		delete(_list, 0);
		assertEquals(1, _list.getAdapter().getCount());
		assertEquals(_older.getTitle(), title(_list, 0));
		// The delete changes the saved file, not only the list.
		assertEquals("101", saved().getRecents().get(0).mWID);
		assertEquals(1, saved().sizeRecents());

		_archive.findViewById(R.id.btn_title_r04).performClick();
		// btn_title_r04 clears the whole tab: the list hides, the empty text shows and the file
		// holds no recents.
		assertEquals(View.GONE, _list.getVisibility());
		assertEquals(View.VISIBLE, _archive.findViewById(R.id.txt_archive_empty).getVisibility());
		assertEquals(0, saved().sizeRecents());
	}

	@Test
	public void bookmarkOpensTheRightViewerAtThatVolumeAndDeletes() {
		ItemObject _object = App.readItemObject();
		ItemWork _cartoon = work("103", "2");
		ItemWork _webtoon = work("101", "1");
		_object.add(_cartoon.getVolume(1));
		_object.add(_webtoon.getVolume(2));
		_object.add(_webtoon.getVolume(0));
		App.writeItemObject();

		Archive _archive = open(1);
		ListView _list = list(_archive);
		assertEquals(3, _list.getAdapter().getCount());
		// Newest first: row 0 is the webtoon's volume 0, row 1 its volume 2 (10103), and row 2 the
		// cartoon's volume 1 (10302).
		assertEquals(_webtoon.getVolume(0).mTitle, title(_list, 0));

		// row 2 is the oldest bookmark: work 103 (cartoon), its second volume
		row(_list, 2).performClick();
		// Opening a bookmark loads the whole work first, so the test waits for App to hold it.
		TestSupport.waitFor("the cartoon viewer", () -> App.getItemWork() != null);
		Intent _started = shadowOf(_archive).getNextStartedActivity();
		assertEquals(App.ACTION_CARTOON, _started.getAction());
		// Index 1 of the 7 volumes points at the bookmarked volume.
		assertEquals(1, App.getItemWork().getVolumeIndex());
		assertEquals("10302", App.getItemWork().getVolume().mVID);
		assertEquals(7, App.getItemWork().getVolumeSize());

		// Cleared so the next wait sees the webtoon's load rather than the cartoon left over from
		// before.
		App.setItemWork(null);
		row(_list, 1).performClick();
		TestSupport.waitFor("the webtoon viewer", () -> App.getItemWork() != null);
		_started = shadowOf(_archive).getNextStartedActivity();
		assertEquals(App.ACTION_WEBTOON, _started.getAction());
		assertEquals("10103", App.getItemWork().getVolume().mVID);

		_archive.findViewById(R.id.btn_title_r03).performClick();
		delete(_list, 1);
		assertEquals(2, saved().sizeBookmarks());
		// The file keeps bookmarks oldest first, so after removing 10103 the cartoon's 10302 comes
		// before 10101.
		assertEquals("10302", saved().getBookmarks().get(0).mVID);
		assertEquals("10101", saved().getBookmarks().get(1).mVID);

		_archive.findViewById(R.id.btn_title_r04).performClick();
		assertEquals(0, saved().sizeBookmarks());
		assertEquals(View.VISIBLE, _archive.findViewById(R.id.txt_archive_empty).getVisibility());
	}

	@Test
	public void editModeRowTapAfterADeleteRemovesThatRow() {
		ItemObject _object = App.readItemObject();
		ItemWork _webtoon = work("101", "1");
		for (String _wid : new String[] { "101", "102", "103" }) {
			// Recents 101, 102 and 103 are listed as 103, 102, 101; bookmarks 10101 to 10103 are
			// likewise listed newest first.
			_object.add(work(_wid, "1"));
		}
		for (int i = 0; i < 3; i++) {
			_object.add(_webtoon.getVolume(i));
		}
		App.writeItemObject();

		for (int _tab = 0; _tab < 2; _tab++) {
			Archive _archive = open(_tab);
			ListView _list = list(_archive);
			_archive.findViewById(R.id.btn_title_r03).performClick();
			delete(_list, 0);
			// the list's own row views, laid out again after the delete
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// After the first delete, row 1 holds the entry that must survive, and tapping the
			// on-screen row 0 must remove the other one.
			String _kept = title(_list, 1);
			_list.getChildAt(0).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(1, _list.getAdapter().getCount());
			assertEquals(_kept, title(_list, 0));
		}
		// Each tab ends up holding only its oldest entry.
		assertEquals("101", saved().getRecents().get(0).mWID);
		assertEquals("10101", saved().getBookmarks().get(0).mVID);
	}

	@Test
	public void alarmsFromTheServerOpenDetailAndDeleteOnTheServer() {
		ItemUser _user = TestSupport.signIn();
		// These are the account parameters the server uses to find this user's alarms.
		String _account = "uid=" + _user.mUID + "&site=" + _user.mShare + "&dtype=a";
		for (String _wid : new String[] { "101", "102", "103" }) {
			// The alarms are set on the server directly, not through the app.
			TestSupport.get("/gw/v100/set_my_alarm_work.html?" + _account + "&workid=" + _wid + "&flag=a");
		}

		Archive _archive = open(2);
		ListView _list = list(_archive);
		assertEquals(3, _list.getAdapter().getCount());
		// Row 0 is 103, the last alarm set.
		assertEquals(work("103", "2").getTitle(), title(_list, 0));

		row(_list, 1).performClick();
		assertEquals(App.ACTION_DETAIL, shadowOf(_archive).getNextStartedActivity().getAction());
		assertEquals("102", App.getItemWork().mWID);

		_archive.findViewById(R.id.btn_title_r03).performClick();
		// in edit mode a tap on the row itself, bound before edit mode, deletes nothing
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		_list.getChildAt(0).performClick();
		// Waits until the latest dialog has closed, so any request the tap started has finished
		// before the count is checked.
		TestSupport.waitFor("the list at rest", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, _list.getAdapter().getCount());
		delete(_list, 1);
		// The alarm delete goes through the server, so the count drops only after the server
		// answers.
		TestSupport.waitFor("the deleted alarm", () -> _list.getAdapter().getCount() == 2);
		String _alarms = TestSupport.get("/gw/v100/get_my_alarm_works.html?" + _account + "&page=1&rows_per_limit=15");
		// The quoted ids match the id values themselves rather than digits inside other numbers.
		assertFalse(_alarms.contains("\"102\""));
		assertTrue(_alarms.contains("\"101\"") && _alarms.contains("\"103\""));

		_archive.findViewById(R.id.btn_title_r04).performClick();
		TestSupport.waitFor("the empty view", () -> _list.getVisibility() == View.GONE);
		_alarms = TestSupport.get("/gw/v100/get_my_alarm_works.html?" + _account + "&page=1&rows_per_limit=15");
		// Zero pages means the server holds no alarms for this account.
		assertTrue(_alarms, _alarms.contains("\"totalpage\":0"));
	}

	@Test
	public void alarmTabAsksTheServerAgainOnEachVisit() {
		ItemUser _user = TestSupport.signIn();
		Archive _archive = open(2);
		// With no alarms, the tab shows the empty text once its request finishes.
		TestSupport.waitFor("no alarms yet", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, _archive.findViewById(R.id.txt_archive_empty).getVisibility());

		TestSupport.get("/gw/v100/set_my_alarm_work.html?uid=" + _user.mUID + "&site=sina&dtype=a&workid=101&flag=a");
		// Leaving for the recent tab and coming back to the alarm tab must fetch again, or the new
		// alarm would not show.
		_archive.findViewById(R.id.btn_archive_tab_01).performClick();
		TestSupport.waitFor("the recent tab", () -> !ShadowDialog.getLatestDialog().isShowing());
		_archive.findViewById(R.id.btn_archive_tab_03).performClick();
		ListView _list = list(_archive);
		assertEquals(1, _list.getAdapter().getCount());
		assertEquals(work("101", "1").getTitle(), title(_list, 0));
	}

	@Test
	public void alarmTabAsksSignedOutUsersToSignIn() {
		Archive _archive = open(2);
		// Without a signed-in user, the alarm tab shows a common dialog, keeps the list hidden and
		// starts no activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog _dialog = ShadowDialog.getLatestDialog();
		assertTrue(_dialog instanceof XDialogCommon);
		assertTrue(_dialog.isShowing());
		assertEquals(View.GONE, _archive.findViewById(R.id.list_archive).getVisibility());
		assertNull(shadowOf(_archive).getNextStartedActivity());
	}
}

/*
 * Exercises ViewerWebtoon, which shows a volume as a ListView with one row per page; only the last
 * row holds the end block (score, banner and ad web page). open mirrors the cartoon tests, passing
 * 1 to Reading.work, and keeps the list in mList. waitTitle then lets time pass so rows are laid
 * out before getChildAt is read. The tests run on work 101 and cover zoom, the end block and the
 * volume gates. They also check that each volume change empties the previous adapter, that
 * AdapterListPage rows follow a new volume, and that the shown volume reopens after a refusal.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.rest.ServiceAPI;
import com.sellador.godaesang.widget.AdapterListPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** ViewerWebtoon (J21–J26) on work 101 (free 10101–10103, ad 10104–10105 with U101, gold 10106–10107 at 3). */
@RunWith(RobolectricTestRunner.class)
public class ViewerWebtoonTest {

	private ActivityController<ViewerWebtoon> mController;
	private ViewerWebtoon mViewer;
	/**
	 * The page list, reassigned by open. Its children exist only for rows that are laid out.
	 */
	private ListView mList;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private void open(String wid, int volumeIdx) {
		Reading.work(wid, 1, volumeIdx);
		mController = Robolectric.buildActivity(ViewerWebtoon.class, new Intent(App.ACTION_WEBTOON)).setup();
		mViewer = mController.get();
		mList = mViewer.findViewById(R.id.list_page_web);
		waitTitle(String.valueOf(volumeIdx + 1));
	}

	private void waitTitle(String num) {
		TestSupport.waitFor("volume " + num, () -> Reading.text(mViewer, R.id.txt_title).startsWith(num + ".")
				&& mViewer.findViewById(R.id.pop_loading_web).getVisibility() == View.GONE);
		// Unlike the cartoon viewer, this one must let layout run before tests read rows with
		// getChildAt.
		Reading.pass(100);
	}

	private void click(int id) {
		Reading.click(mViewer, id);
	}

	/** The shown row of the list's last page, after scrolling to it. */
	private View lastRow() {
		// ListView creates views only for visible rows, so the last position is selected and
		// layout allowed to run before its row can be read.
		mList.setSelection(mList.getCount() - 1);
		Reading.pass(100);
		return mList.getChildAt(mList.getChildCount() - 1);
	}

	/** J21: pages as rows of a scrolling list, tap, pinch zoom, the end block in the last row only; J22 on the first volume. */
	@Test
	public void readsAsAList() {
		open("101", 0);
		// Volume 1 of work 101 has three pages, one row each. The first row's image fills the
		// display width and has no end block.
		assertEquals(3, mList.getCount());
		View _first = mList.getChildAt(0);
		assertTrue(((ImageView) _first.findViewById(R.id.img_page_web)).getDrawable() instanceof BitmapDrawable);
		assertEquals(App.getDisplayWidth(), _first.findViewById(R.id.img_page_web).getWidth());
		assertEquals(View.GONE, _first.findViewById(R.id.viewer_ad).getVisibility());

		Reading.tap(mList, 100, 100);
		assertEquals(View.VISIBLE, mViewer.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, mViewer.findViewById(R.id.viewer_bottom).getVisibility());
		// The pinch widens page images to 1.5 times the display width. The width is read from row
		// 0 after layout has run.
		Reading.pinch(mList, 160, 200, 100, 300);
		Reading.pass(100);
		assertEquals((int) (App.getDisplayWidth() * 1.5f), mList.getChildAt(0).findViewById(R.id.img_page_web).getWidth());

		View _last = lastRow();
		// Only the last row shows the end block, with the volume's score and the ad page loaded in
		// its WebView.
		assertEquals(View.VISIBLE, _last.findViewById(R.id.viewer_ad).getVisibility());
		assertEquals(App.getItemWork().getVolume().mScore, Reading.text(_last, R.id.txt_viewer_score));
		assertTrue(shadowOf((WebView) _last.findViewById(R.id.web_viewer_url)).getLastLoadedUrl().endsWith("/ad/web1.html"));
		assertEquals("101", FileFactory.getInstance().readObject().getRecents().get(0).mWID);

		// On the first volume the previous button only toasts.
		click(R.id.btn_volume_prev);
		assertEquals("This is the first episode.", ShadowToast.getTextOfLatestToast());
	}

	/** Signs in, watches the ad of work 101's ad volume 5 on the server, and opens that volume. */
	private ItemUser openAdVolumeAfterItsAd() {
		ItemUser _user = TestSupport.signIn();
		String _account = "uid=" + _user.mUID + "&site=sina&dtype=a";
		// Reporting ad U101 as pressed and then requesting 10105 with that adid unlocks volume 5
		// on the server. Opening index 4 therefore shows no dialog, while volume 4 (10104) stays
		// unread.
		TestSupport.get("/gw/v100/set_pressed_ad.html?" + _account + "&adid=U101");
		TestSupport.get("/gw/v100/get_volume.html?" + _account + "&workid=101&volumeid=10105&adid=U101");
		open("101", 4);
		return _user;
	}

	/** J22 and its gates: an unread ad volume, too little gold → Station and back once gold covers the price, the gold used, the last volume. */
	@Test
	public void previousAndNextVolume() {
		ItemUser _user = openAdVolumeAfterItsAd();

		// Volume 4 is an unread ad volume, so going back offers the ad. Closing the dialog keeps
		// volume 5.
		click(R.id.btn_volume_prev);
		assertEquals("Watch an ad to read this episode for free?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_close);

		// Volume 6 costs 3 gold and the account has none, so accepting leads to Station. After
		// buying gold, the return opens volume 6 and takes 3, leaving 97.
		click(R.id.btn_volume_next);
		assertEquals("You do not have enough gold. Charge gold now?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_left);
		assertEquals(App.ACTION_STATION, shadowOf(mViewer).getNextStartedActivity().getAction());
		Reading.buyGold(_user);
		mController.pause().resume();
		waitTitle("6");
		assertEquals(97, _user.mGold);

		click(R.id.btn_volume_next);
		// Volume 7 costs 3 more, so the balance goes from 97 to 94. Volume 7 is the last one, so
		// the next press only toasts.
		assertEquals("Use 3 gold to read this episode?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_left);
		waitTitle("7");
		assertEquals(94, _user.mGold);
		click(R.id.btn_volume_next);
		assertEquals("This is the latest episode.", ShadowToast.getTextOfLatestToast());
	}

	/** J23 and J25 in the end block: the score dialog sets the score once, the new average shows; the banner reports the press, then the browser. */
	@Test
	public void scoresAndOpensTheBanner() {
		ItemUser _user = TestSupport.signIn();
		open("101", 1);
		// Scores 3 from the score button in volume 2's last row.
		lastRow().findViewById(R.id.btn_viewer_score).performClick();
		Reading.score(3);
		// The last row is fetched again after scoring instead of reusing the earlier view, since
		// the list may have bound a different view to it.
		View _last = lastRow();
		assertEquals("Rated", Reading.text(_last, R.id.btn_viewer_score));
		assertFalse(_last.findViewById(R.id.btn_viewer_score).isEnabled());
		String _work = TestSupport.get("/gw/v100/get_work.html?uid=&site=&dtype=a&workid=101");
		// The expected average is the score inside the object whose volumeid is 10102; [^}]* keeps
		// the match within that object.
		assertEquals(_work.replaceAll("(?s).*\"volumeid\":\"10102\",[^}]*\"score\":\"([0-9.]+)\".*", "$1"),
				Reading.text(_last, R.id.txt_viewer_score));

		// Reading.settle lets the press report finish before the browser intent is read.
		_last.findViewById(R.id.btn_viewer_banner).performClick();
		Reading.settle();
		Intent _browser = shadowOf(mViewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _browser.getAction());
		assertTrue(_browser.getDataString().endsWith("/ad/B1.html"));
		// One point from the score plus ten from the banner press.
		assertEquals(1 + 10, _user.mPoint);
	}

	/** J24 and J26: the bookmark in history.obj with its dialog; the comments button opens Comment. */
	@Test
	public void bookmarksAndOpensComments() {
		open("101", 2);
		// The bookmark holds the shown volume, 10103 (index 2).
		click(R.id.btn_title_r02);
		assertEquals("Bookmark saved.", Reading.dialogText(R.id.txt_dialog_x_message));
		assertEquals("10103", FileFactory.getInstance().readObject().getBookmarks().get(0).mVID);

		// The comment screen gets the work and volume ids of the volume shown.
		click(R.id.btn_comment);
		Intent _intent = shadowOf(mViewer).getNextStartedActivity();
		assertEquals(App.ACTION_COMMENT, _intent.getAction());
		assertEquals("101", _intent.getStringExtra("key_wid"));
		assertEquals("10103", _intent.getStringExtra("key_vid"));
	}

	/** J22: each volume change, the plain one and the one on return from the ad, releases the previous volume's page list. */
	@Test
	public void releasesThePreviousVolume() {
		TestSupport.signIn();
		open("101", 2);
		// Holds the third volume's adapter so the test can check it is emptied after the change.
		Adapter _third = mList.getAdapter();
		click(R.id.btn_volume_next);
		// Volume 4 is an ad volume. Accepting the ad and resuming moves to it, and the third
		// volume's adapter is then empty.
		Reading.clickDialog(R.id.btn_dialog_x_left);
		mController.pause().resume();
		waitTitle("4");
		assertEquals(0, _third.getCount());

		// A plain move back to volume 3 empties volume 4's adapter the same way.
		Adapter _fourth = mList.getAdapter();
		click(R.id.btn_volume_prev);
		waitTitle("3");
		assertEquals(0, _fourth.getCount());
	}

	/** J21: the last row before any volume is set, the last row of a volume with no banner image, and rows reused for another volume. */
	@Test
	public void pageRowsFollowTheirVolume() {
		open("101", 0);
		AdapterListPage _adapter = (AdapterListPage) mList.getAdapter();
		ItemVolume _volume = App.getItemWork().getVolume();
		// A fresh AdapterListPage that has not been given the volume builds its last row (position
		// 2 of 3) with the end block hidden.
		View _unset = new AdapterListPage(mViewer, _volume.getPageList()).getView(2, null, mList);
		assertEquals(View.GONE, _unset.findViewById(R.id.viewer_ad).getVisibility());

		// With mADImage null, the last row's banner falls back to img_ad. This is checked through
		// the resource id the shadow drawable was created from.
		_volume.mADImage = null;
		View _last = TestSupport.row(mList, 2);
		assertEquals(R.drawable.img_ad, shadowOf(((ImageView) _last.findViewById(R.id.btn_viewer_banner)).getDrawable()).getCreatedFromResId());

		// Builds row 0 and keeps its bitmap for comparison.
		View _row = _adapter.getView(0, null, mList);
		Bitmap _page = ((BitmapDrawable) ((ImageView) _row.findViewById(R.id.img_page_web)).getDrawable()).getBitmap();
		ItemVolume _next = App.getItemWork().getVolume(1);
		// Fetches volume 2 from the server, where true means success, then points the adapter at
		// it with startFileLoader.
		assertTrue(ServiceAPI.getInstance().reqGET_VOLUME(ItemUser.getInstance(), _next, null));
		_adapter.startFileLoader(null, _next);
		// Passing the same row back as convertView must eventually show volume 2's first page, not
		// volume 1's bitmap.
		TestSupport.waitFor("the other volume's first page", () -> ((BitmapDrawable) ((ImageView) _adapter.getView(0, _row, mList)
				.findViewById(R.id.img_page_web)).getDrawable()).getBitmap() != _page);
	}

	/** J21 and J24 with an unreadable history.obj: the volume still opens, and the bookmark reports its failure. */
	@Test
	public void unreadableHistory() throws Exception {
		// Overwrites history.obj with text the app cannot read as its history. The volume still
		// opens, and the bookmark button reports a failure toast.
		try (FileOutputStream _out = new FileOutputStream(FileFactory.getInstance().getFilePath("history.obj"))) {
			_out.write("broken".getBytes());
		}
		open("101", 0);
		click(R.id.btn_title_r02);
		assertEquals("Could not save the bookmark.", ShadowToast.getTextOfLatestToast());
	}

	/** J22: after the server refuses the next volume, the previous button reopens the volume shown, with its pages. */
	@Test
	public void reopensTheShownVolumeAfterARefusal() {
		ItemUser _user = openAdVolumeAfterItsAd();
		// Row count of volume 5, compared after it is reopened.
		int _pages = mList.getCount();
		// Sets the app's balance to volume 6's 3-gold price while the server holds none. The app
		// asks, the server refuses, and its message dialog is closed.
		_user.mGold = 3;
		click(R.id.btn_volume_next);
		Reading.clickDialog(R.id.btn_dialog_x_left);
		Reading.clickDialog(R.id.btn_dialog_x_close);
		// Going back reopens volume 5 with the same number of page rows as before.
		click(R.id.btn_volume_prev);
		waitTitle("5");
		assertEquals(_pages, mList.getCount());
	}
}

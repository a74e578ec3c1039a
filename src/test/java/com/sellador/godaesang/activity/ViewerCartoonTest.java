/*
 * Exercises ViewerCartoon, which shows a volume one page at a time, against works prepared on the
 * test server. open selects the work and volume through Reading.work, builds the activity and
 * waits until that volume's title is shown and its pages have loaded. mController is kept so tests
 * can pause and resume the activity, which is how a return from Station or the browser is
 * reproduced. Gestures, dialogs and waits go through Reading helpers. Results are compared with
 * the server through TestSupport.get and with the saved history through FileFactory.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** ViewerCartoon (J20, J22–J26) on work 103 (free 10301–10305, gold 10306–10307 at 5) and 104 (ad 10404, gold 10405 at 4). */
@RunWith(RobolectricTestRunner.class)
public class ViewerCartoonTest {

	/**
	 * Kept so tests can call pause().resume(), reproducing a return from another screen.
	 */
	private ActivityController<ViewerCartoon> mController;
	private ViewerCartoon mViewer;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private void open(String wid, int volumeIdx) {
		// Selects the work and volume before the activity is built. The cartoon tests always pass
		// 2 here, the webtoon tests pass 1.
		Reading.work(wid, 2, volumeIdx);
		mController = Robolectric.buildActivity(ViewerCartoon.class, new Intent(App.ACTION_CARTOON)).setup();
		mViewer = mController.get();
		// Titles count from 1 while volumeIdx counts from 0, so index 4 waits for a title starting
		// with "5.".
		waitTitle(String.valueOf(volumeIdx + 1));
	}

	/** Waits until the volume whose title starts with num is shown and its pages are loaded. */
	private void waitTitle(String num) {
		// Matching the number plus a dot keeps "1." from matching a title that starts "10.".
		// Requiring the loading popup to be GONE means the pages are in place, not just the title.
		TestSupport.waitFor("volume " + num, () -> Reading.text(mViewer, R.id.txt_title).startsWith(num + ".")
				&& mViewer.findViewById(R.id.pop_loading_car).getVisibility() == View.GONE);
	}

	private void click(int id) {
		Reading.click(mViewer, id);
	}

	/** Swipes on the whole window, as a finger does. */
	private void toEndScreen() {
		View _scroll = mViewer.getWindow().getDecorView();
		// Each 280-pixel right-to-left swipe turns one page, so the loop runs once per remaining
		// page until the end screen's viewer_ad block shows.
		while (mViewer.findViewById(R.id.viewer_ad).getVisibility() != View.VISIBLE) {
			Reading.swipe(_scroll, 300, 200, 20, 200, 3);
		}
	}

	/** J20: pages one at a time, swipes, tap, zoom and pan, the end screen, comment count, recent works. */
	@Test
	public void readsPageByPage() {
		open("103", 0);
		ItemWork _work = App.getItemWork();
		View _scroll = mViewer.findViewById(R.id.scroll_page_car);
		String _reviews = TestSupport.get("/gw/v100/get_volume_reviews.html?workid=103&volumeid=10301&page=0&rows_per_limit=15");
		// The expected count is taken from the total field of the server's first review page for
		// volume 10301 rather than fixed in the test.
		assertEquals("Comments (" + _reviews.replaceAll("(?s).*\"total\":(\\d+).*", "$1") + ")", Reading.text(mViewer, R.id.btn_comment));
		assertEquals("1.Ep.1", Reading.text(mViewer, R.id.txt_title));
		// Volume 10301 has five pages.
		assertEquals("5", Reading.text(mViewer, R.id.txt_page_total));
		ImageView _page = mViewer.findViewById(R.id.img_page_car);
		// Kept to check that turning the page replaces the shown bitmap.
		Bitmap _first = ((BitmapDrawable) _page.getDrawable()).getBitmap();

		// Swiping from x 300 to 20 turns to page 2, and the reverse swipe returns to page 1.
		Reading.swipe(_scroll, 300, 200, 20, 200, 3);
		assertEquals("2", Reading.text(mViewer, R.id.txt_page_curr));
		assertNotSame(_first, ((BitmapDrawable) _page.getDrawable()).getBitmap());
		Reading.swipe(_scroll, 20, 200, 300, 200, 3);
		assertEquals("1", Reading.text(mViewer, R.id.txt_page_curr));
		// A 100-pixel swipe, unlike the 280-pixel ones above, leaves the page unchanged.
		Reading.swipe(_scroll, 300, 200, 200, 200, 3);
		assertEquals("a short swipe turns no page", "1", Reading.text(mViewer, R.id.txt_page_curr));

		// The first tap shows the title and bottom bars; a second tap hides them again.
		Reading.tap(_scroll, 100, 100);
		assertEquals(View.VISIBLE, mViewer.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, mViewer.findViewById(R.id.viewer_bottom).getVisibility());
		Reading.tap(_scroll, 100, 100);
		assertEquals(View.GONE, mViewer.findViewById(R.id.title).getVisibility());

		// This pinch sets the container's requested width to 1.5 times the display width at once.
		// The measured width follows only after layout.
		Reading.pinch(_scroll, 160, 200, 100, 300);
		View _container = mViewer.findViewById(R.id.container_page_car);
		assertEquals((int) (App.getDisplayWidth() * 1.5f), _container.getLayoutParams().width);
		// Letting time pass allows layout to apply the requested width, so the measured width then
		// matches it.
		Reading.pass(100);
		assertEquals(_container.getLayoutParams().width, _container.getWidth());
		// Once the page is wider than the screen, a drag pans the scroll view on both axes.
		Reading.swipe(_scroll, 200, 200, 100, 150, 20);
		assertTrue("pans the zoomed page", _scroll.getScrollX() > 0 && _scroll.getScrollY() > 0);
		// The opposite pinch returns the page to display width. The pan resets to zero because
		// nothing is left to scroll.
		Reading.pinch(_scroll, 160, 200, 400, 180);
		Reading.pass(100);
		assertEquals(App.getDisplayWidth(), _container.getWidth());
		assertEquals("no pan left at full size", 0, _scroll.getScrollX() + _scroll.getScrollY());
		// Zoomed and panned again on purpose, so the check after the next-volume button shows the
		// new volume starts unzoomed.
		Reading.pinch(_scroll, 160, 200, 100, 300);
		Reading.swipe(_scroll, 200, 200, 100, 150, 20);

		toEndScreen();
		// The end screen follows page 5 without adding a page: the counter stays at 5 and the page
		// image is hidden.
		assertEquals("5", Reading.text(mViewer, R.id.txt_page_curr));
		assertEquals(View.GONE, mViewer.findViewById(R.id.img_page_car).getVisibility());
		// The end screen shows the volume's mScore, and the score button stays enabled while this
		// account has not rated.
		assertEquals(_work.getVolume().mScore, Reading.text(mViewer, R.id.txt_viewer_score));
		assertTrue(mViewer.findViewById(R.id.btn_viewer_score).isEnabled());
		assertEquals(View.VISIBLE, mViewer.findViewById(R.id.btn_viewer_banner).getVisibility());
		// The banner image is saved in the background, so the test polls for its file.
		TestSupport.waitFor("the banner", () -> FileFactory.getInstance().isFile(_work.getVolume().mADImage.getFileName()));
		// The end screen's WebView has loaded the ad page, read back through the Robolectric
		// shadow.
		assertTrue(shadowOf((WebView) mViewer.findViewById(R.id.web_viewer_url)).getLastLoadedUrl().endsWith("/ad/web1.html"));

		// The work just read is first in the recents that FileFactory reads back from history.
		assertEquals("103", FileFactory.getInstance().readObject().getRecents().get(0).mWID);

		// A left-to-right swipe starting at x 5, in the end screen's margin, closes the end screen
		// and returns to page 5.
		Reading.swipe(mViewer.getWindow().getDecorView(), 5, 200, 310, 200, 3); // from the end screen's margin
		assertEquals(View.GONE, mViewer.findViewById(R.id.viewer_ad).getVisibility());
		assertEquals("5", Reading.text(mViewer, R.id.txt_page_curr));

		// Moving to the next volume resets zoom and pan, so volume 2 starts at display width with
		// no scroll.
		click(R.id.btn_volume_next);
		waitTitle("2");
		Reading.pass(100);
		assertEquals("the next volume at full size", App.getDisplayWidth(), _container.getWidth());
		assertEquals(0, _scroll.getScrollX() + _scroll.getScrollY());
		// Pinch zoom still works on the new volume.
		Reading.pinch(_scroll, 160, 200, 100, 300);
		assertEquals((int) (App.getDisplayWidth() * 1.5f), _container.getLayoutParams().width);
	}

	/** J22 and its gates: first volume, free volumes signed out, sign-in first, the ad, read volumes. */
	@Test
	public void previousAndNextVolume() {
		// Work 104: volumes 1 to 3 are free, volume 4 (10404) needs an ad and volume 5 costs 4
		// gold.
		open("104", 0);
		// On the first volume the previous button only toasts.
		click(R.id.btn_volume_prev);
		assertEquals("This is the first episode.", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_volume_next);
		waitTitle("2");
		click(R.id.btn_volume_next);
		waitTitle("3");
		// Volume 4 needs an account, so a signed-out user is asked to sign in. Closing the dialog
		// leaves volume 3 shown.
		click(R.id.btn_volume_next);
		assertEquals("You need to sign in for this. Sign in now?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_close);

		TestSupport.signIn();
		click(R.id.btn_volume_next);
		// Once signed in, the same button offers the ad instead.
		assertEquals("Watch an ad to read this episode for free?", Reading.dialogText(R.id.txt_dialog_x_message));
		// Accepting starts the browser on the volume's ad page. The pause and resume that follow,
		// as on returning from the browser, then open volume 4.
		Reading.clickDialog(R.id.btn_dialog_x_left);
		Intent _ad = shadowOf(mViewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _ad.getAction());
		assertTrue(_ad.getDataString().endsWith("/ad/U104.html"));
		mController.pause().resume();
		waitTitle("4");

		// Going back and then forward again: volume 4 is already unlocked, so it opens with no
		// dialog, shown by finding no dialog with a close button.
		click(R.id.btn_volume_prev);
		waitTitle("3");
		click(R.id.btn_volume_next);
		waitTitle("4");
		assertNull("a read volume opens directly", Reading.dialog(R.id.btn_dialog_x_close));
	}

	/** J22, gold volumes: too little gold → Station, the return reopens once gold covers the price; else the gold is used. */
	@Test
	public void goldVolumes() {
		ItemUser _user = TestSupport.signIn();
		// Index 4 is volume 5, the last free volume of work 103. The next one, volume 6, costs 5
		// gold.
		open("103", 4);
		click(R.id.btn_volume_next);
		// The newly signed-in account cannot cover the 5-gold price.
		assertEquals("You do not have enough gold. Charge gold now?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_left);
		// Accepting starts Station rather than loading a volume.
		assertEquals(App.ACTION_STATION, shadowOf(mViewer).getNextStartedActivity().getAction());
		// Returning while gold is still short loads nothing and shows no dialog, so volume 5
		// stays.
		mController.pause().resume();
		Reading.settle();
		assertNull("gold still short: nothing loads", Reading.dialog(R.id.btn_dialog_x_close));
		assertTrue(Reading.text(mViewer, R.id.txt_title).startsWith("5."));
		// After buying gold, the next return opens volume 6 directly and takes its price. That is
		// why mGold reads 95: whatever buyGold left, minus 5.
		Reading.buyGold(_user);
		mController.pause().resume();
		waitTitle("6");
		assertEquals(95, _user.mGold);

		click(R.id.btn_volume_next);
		// Volume 7 also costs 5 and asks for confirmation. Afterwards the server balance falls
		// from 95 to 90.
		assertEquals("Use 5 gold to read this episode?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_left);
		waitTitle("7");
		assertTrue(TestSupport.get("/gw/v100/get_my_information.html?uid=" + _user.mUID + "&site=sina&dtype=a").contains("\"gold\":90"));
		// Volume 7 is the last one, so the next button only toasts.
		click(R.id.btn_volume_next);
		assertEquals("This is the latest episode.", ShadowToast.getTextOfLatestToast());
	}

	/** J22: a station return still short of gold, then the next button on the last volume; a later return loads nothing. */
	@Test
	public void stationReturnAfterTheLastVolume() {
		ItemUser _user = TestSupport.signIn();
		// Buys gold and unlocks volume 7 (10307) on the server, so opening index 6 shows no
		// dialog. Volume 6 stays locked.
		Reading.buyGold(_user);
		TestSupport.get("/gw/v100/get_volume.html?uid=" + _user.mUID + "&site=sina&dtype=a&workid=103&volumeid=10307");
		open("103", 6);
		// Clears only the app's copy of the balance, so the gold check for volume 6 fails on the
		// client.
		_user.mGold = 0;
		// Going back from volume 7 asks for gold for volume 6. Accepting goes to Station, and the
		// return with zero gold loads nothing.
		click(R.id.btn_volume_prev);
		Reading.clickDialog(R.id.btn_dialog_x_left);
		mController.pause().resume();
		// The next button on the last volume toasts. A later return still loads nothing, and the
		// title stays at volume 7.
		click(R.id.btn_volume_next);
		assertEquals("This is the latest episode.", ShadowToast.getTextOfLatestToast());
		mController.pause().resume();
		Reading.settle();
		assertTrue(Reading.text(mViewer, R.id.txt_title).startsWith("7."));
	}

	/** J22: the server refuses the charge when the gold the app believes in is gone; its message is shown. */
	@Test
	public void goldRefusedByTheServer() {
		ItemUser _user = TestSupport.signIn();
		open("103", 4);
		// The app believes it holds exactly the 5-gold price, but no gold was bought on the
		// server. The app therefore asks, and the server refuses the charge.
		_user.mGold = 5;
		click(R.id.btn_volume_next);
		assertEquals("Use 5 gold to read this episode?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_left);
		// The server's message is shown in a dialog, and volume 5 stays on screen.
		assertTrue(Reading.dialogText(R.id.txt_dialog_x_message).startsWith("Not enough gold"));
		assertTrue(Reading.text(mViewer, R.id.txt_title).startsWith("5."));
	}

	/** J23: sign-in first; the score dialog, set_volume_score, the new average; one score per account. */
	@Test
	public void scoresOncePerAccount() {
		open("103", 1);
		toEndScreen();
		// Scoring needs an account, so a signed-out user gets the sign-in question.
		click(R.id.btn_viewer_score);
		assertEquals("You need to sign in for this. Sign in now?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_close);

		ItemUser _user = TestSupport.signIn();
		click(R.id.btn_viewer_score);
		// Submits 4 through the score dialog. The button then disables and reads "Rated".
		Reading.score(4);
		assertFalse(mViewer.findViewById(R.id.btn_viewer_score).isEnabled());
		assertEquals("Rated", Reading.text(mViewer, R.id.btn_viewer_score));
		String _work = TestSupport.get("/gw/v100/get_work.html?uid=&site=&dtype=a&workid=103");
		// The expected average is cut from get_work: it is the score inside the object whose
		// volumeid is 10302, with [^}]* keeping the match within that one object.
		assertEquals(_work.replaceAll("(?s).*\"volumeid\":\"10302\",[^}]*\"score\":\"([0-9.]+)\".*", "$1"),
				Reading.text(mViewer, R.id.txt_viewer_score));
		// Scoring earns the account one point.
		assertEquals(1, _user.mPoint);

		click(R.id.btn_volume_next);
		waitTitle("3");
		// Rates volume 10303 directly on the server. The screen still enables the button, but the
		// submission from the dialog is refused.
		TestSupport.get("/gw/v100/set_volume_score.html?uid=" + _user.mUID + "&site=sina&dtype=a&workid=103&volumeid=10303&score=2.0");
		toEndScreen();
		click(R.id.btn_viewer_score);
		Reading.score(5);
		assertEquals("You already rated this episode.", Reading.dialogText(R.id.txt_dialog_x_message));
	}

	/** J24: the bookmark goes into history.obj and a dialog confirms it. */
	@Test
	public void bookmarks() {
		open("103", 0);
		// btn_title_r02 saves the current volume as a bookmark.
		click(R.id.btn_title_r02);
		assertEquals("Bookmark saved.", Reading.dialogText(R.id.txt_dialog_x_message));
		// readObject reads history.obj back; its only bookmark is volume 10301.
		ItemVolume _saved = FileFactory.getInstance().readObject().getBookmarks().get(0);
		assertEquals("10301", _saved.mVID);
	}

	/** J24 with an unreadable history.obj: the volume opens, and the bookmark reports its failure. */
	@Test
	public void bookmarkWithUnreadableHistory() throws Exception {
		// Overwrites history.obj with text the app cannot read as its history.
		try (FileOutputStream _out = new FileOutputStream(FileFactory.getInstance().getFilePath("history.obj"))) {
			_out.write("broken".getBytes());
		}
		// The volume still opens, but the bookmark button reports a failure toast instead of the
		// saved dialog.
		open("103", 0);
		click(R.id.btn_title_r02);
		assertEquals("Could not save the bookmark.", ShadowToast.getTextOfLatestToast());
	}

	/** J25: signed in, the end banner reports the press (reward once), then opens the browser; signed out only the browser. */
	@Test
	public void bannerAd() {
		open("103", 0);
		toEndScreen();
		// Signed out, the banner only opens the browser on its ad page.
		click(R.id.btn_viewer_banner);
		assertTrue(shadowOf(mViewer).getNextStartedActivity().getDataString().endsWith("/ad/B2.html"));

		ItemUser _user = TestSupport.signIn();
		// Signed in, the press is reported before the browser opens, adding 10 points. Reporting
		// B2 again directly returns a response containing 4501.
		click(R.id.btn_viewer_banner);
		Intent _browser = shadowOf(mViewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _browser.getAction());
		assertTrue(_browser.getDataString().endsWith("/ad/B2.html"));
		assertEquals(10, _user.mPoint);
		assertTrue(TestSupport.get("/gw/v100/set_pressed_ad.html?uid=" + _user.mUID + "&site=sina&dtype=a&adid=B2").contains("4501"));
	}

	/** J26: the comments button opens Comment with the volume's ids. */
	@Test
	public void opensComments() {
		open("103", 0);
		click(R.id.btn_comment);
		// Comment receives the work and volume ids as extras, and the viewer stays open beneath
		// it.
		Intent _intent = shadowOf(mViewer).getNextStartedActivity();
		assertEquals(App.ACTION_COMMENT, _intent.getAction());
		assertEquals("103", _intent.getStringExtra("key_wid"));
		assertEquals("10301", _intent.getStringExtra("key_vid"));
		assertFalse(mViewer.isFinishing());
	}
}

/*
 * Exercises the Detail screen for works 101 and 103: its header, volume list, synopsis panel and
 * related-work link, and every gate a volume tap passes through (sign-in, ad, gold, already read)
 * before it starts the viewer or another screen. Tests prepare server state with direct
 * TestSupport requests, such as purchases, pressed ads and volume reads, and buyGold() then
 * reloads the account through ServiceAPI so the app's ItemUser sees the new gold. The controller
 * is kept so tests can pause and resume the activity as if returning from the browser or the
 * station. Started intents are checked with getNextStartedActivity, which removes each one, so
 * every check sees only what was started since the previous one.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemWork;
import com.sellador.godaesang.rest.ServiceAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Detail (J16-J19) against the replacement server. Work 101 (webtoon): rows 0-2 free, 3-4 ad
 * (urlad U101), 5-6 gold at 3. Work 103 (cartoon): 0-4 free, 5-6 gold at 5. A new account has 0 gold.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Kept with mDetail so tests can run pause, resume and destroy on the same activity.
	 */
	private ActivityController<Detail> mController;
	private Detail mDetail;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Opens Detail as the banner and Today cells do, and waits for get_work. */
	private void open(String wid, int type) {
		// Detail takes its work from App's current item, not from the intent. The type pairs with
		// the work (1 for webtoon 101, 2 for cartoon 103) and picks the viewer action seen in
		// assertViewer.
		App.setItemWorkByID(new ItemWork(wid, type));
		mController = Robolectric.buildActivity(Detail.class, new Intent(App.ACTION_DETAIL)).setup();
		mDetail = mController.get();
		// An adapter on the volume list is the sign that the get_work answer has been applied.
		TestSupport.waitFor("get_work " + wid, () -> list().getAdapter() != null);
	}

	private ListView list() {
		return (ListView) mDetail.findViewById(R.id.list_volume);
	}

	/** A volume row as the list shows it; a tap on it is the row's own click listener. */
	private View row(int position) {
		return TestSupport.row(list(), position);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private String message() {
		TextView _message = (TextView) dialog().findViewById(R.id.txt_dialog_x_message);
		return _message == null ? "" : _message.getText().toString(); // "" while the spinner shows
	}

	private void confirm() {
		dialog().findViewById(R.id.btn_dialog_x_left).performClick();
		// The condition is already true, so the call is used only for the running of pending work
		// that waitFor does before it returns.
		TestSupport.waitFor("the dialog's action", () -> true);
	}

	private Intent started() {
		// Removes the intent it returns, so the next call yields the following one or null;
		// assertNull(started()) therefore means nothing new was started.
		return shadowOf(mDetail).getNextStartedActivity();
	}

	/** The viewer Detail started and the resume extra it passed. */
	private void assertViewer(String action, int oresume) {
		Intent _intent = started();
		assertEquals(action, _intent.getAction());
		// getIntExtra falls back to 0, so a missing extra and an explicit 0 both pass when 0 is
		// expected.
		assertEquals(oresume, _intent.getIntExtra("key_oresume", 0));
	}

	private int resId(ImageView view) {
		// Robolectric reports -1 for a drawable not made from a resource, which the tests use to
		// tell a downloaded cover from a bundled placeholder.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Gold bought on the server, then read back as the app's start does (get_my_information). */
	private void buyGold(ItemUser user) {
		// A random orderid makes each call a new purchase, so buying twice in one test adds gold
		// twice.
		TestSupport.get("/gw/v100/confirm_purchase_android.html?uid=" + user.mUID + "&site=sina&dtype=a"
				+ "&prod_pay_code=30000812345601&orderid=" + UUID.randomUUID() + "&tradeid=t&ordertype=1&production=y");
		// Reloads the account into the same ItemUser the app holds, so the gold check on the next
		// tap sees the purchase.
		assertTrue(ServiceAPI.getInstance().reqGET_USER_INFO(user));
	}

	private String pointsObtained(ItemUser user) {
		return TestSupport.get("/gw/v100/get_my_point_obtain_list.html?uid=" + user.mUID
				+ "&site=sina&page=1&rows_per_limit=15&dtype=a");
	}

	// J16: the work, its volumes with covers and pay labels, the synopsis, a related work in place
	@Test
	public void showsWorkVolumesSynopsisAndRelatedWork() {
		open("101", 1);
		assertEquals("Dragon Gate", text(mDetail.getWindow().getDecorView(), R.id.txt_detail_title));
		assertEquals("Chen Bo / Lin Wei", text(mDetail.getWindow().getDecorView(), R.id.txt_detail_painter));
		assertEquals("4.5", text(mDetail.getWindow().getDecorView(), R.id.txt_detail_score));
		assertEquals(R.drawable.ic_score_01_on, resId((ImageView) mDetail.findViewById(R.id.img_detail_score_05)));
		assertEquals("7 episodes · Action", text(mDetail.getWindow().getDecorView(), R.id.txt_detail_volume));
		assertEquals(7, list().getAdapter().getCount());
		// Rows follow the pay layout in the class javadoc: row 0 free, row 3 ad, row 5 gold at 3.
		assertEquals("Ep.1|Free", text(row(0), R.id.txt_volume_title) + "|" + text(row(0), R.id.txt_volume_option));
		assertEquals("Free with ad|D-5", text(row(3), R.id.txt_volume_option) + "|" + text(row(3), R.id.txt_volume_dday));
		assertEquals("Gold|3|D-3", text(row(5), R.id.txt_volume_option) + "|" + text(row(5), R.id.txt_volume_gold)
				+ "|" + text(row(5), R.id.txt_volume_dday));
		// Covers arrive asynchronously, so the test waits for their files before reading the
		// ImageView.
		TestSupport.waitFor("volume covers and related covers", () -> FileFactory.getInstance().isFile("101", "10107", "vcover.jpg")
				&& FileFactory.getInstance().isFile("103", "cover.jpg.jpg"));
		// -1 means the last volume's cover was set from the downloaded file rather than a
		// resource.
		assertEquals(-1, resId((ImageView) row(6).findViewById(R.id.img_volume_cover)));

		mDetail.findViewById(R.id.btn_detail_script).performClick();
		assertEquals(View.VISIBLE, mDetail.findViewById(R.id.detail_script).getVisibility());
		assertEquals("A young guard must hold the dragon gate alone.", text(mDetail.getWindow().getDecorView(), R.id.txt_script_story));
		assertEquals("Art: Chen Bo / Story: Lin Wei", text(mDetail.getWindow().getDecorView(), R.id.txt_script_author));
		assertEquals("Iron Mountain", text(mDetail.getWindow().getDecorView(), R.id.txt_work_assoc_1));

		// The related work loads into the same activity: the synopsis closes, App's current work
		// becomes 103, and no new screen is started.
		mDetail.findViewById(R.id.btn_work_assoc_1).performClick();
		TestSupport.waitFor("the related work", () -> "Iron Mountain".equals(text(mDetail.getWindow().getDecorView(), R.id.txt_detail_title)));
		assertEquals(View.GONE, mDetail.findViewById(R.id.detail_script).getVisibility());
		assertEquals("103", App.getItemWork().getID());
		assertEquals(7, list().getAdapter().getCount());
		assertEquals(-1, resId((ImageView) mDetail.findViewById(R.id.img_detail_cover)));
		assertNull(started());
	}

	// J16: a related work tapped while the related covers are on their way reloads in place
	@Test
	public void relatedWorkTappedWhileCoversArriveReloadsInPlace() {
		List<Runnable> _loaders = new ArrayList<>();
		// AsyncTasks are collected instead of run, so the test decides when they run. Running them
		// right after open() leaves their cover results queued on the main thread while the
		// related-work tap is handled.
		ShadowPausedAsyncTask.overrideExecutor(_loaders::add);
		open("101", 1);
		_loaders.forEach(Runnable::run); // the covers they report wait on the main thread
		mDetail.findViewById(R.id.btn_work_assoc_1).performClick();
		TestSupport.waitFor("the related work", () -> "Iron Mountain".equals(text(mDetail.getWindow().getDecorView(), R.id.txt_detail_title)));
	}

	// J17: an ad volume: ad dialog, set_pressed_ad, the browser, and on return the viewer with the ad extra
	@Test
	public void adVolumeOpensAdThenViewer() {
		ItemUser _user = TestSupport.signIn();
		open("101", 1);
		// Row 3 is an ad volume, and confirming the ad dialog presses the ad on the server, opens
		// the ad page in the browser, and credits points.
		row(3).performClick();
		assertEquals(mDetail.getString(R.string.dialog_message_use_ad), message());
		confirm();
		TestSupport.waitFor("the browser", () -> shadowOf(mDetail).peekNextStartedActivity() != null);
		Intent _browser = started();
		assertEquals(Intent.ACTION_VIEW, _browser.getAction());
		assertTrue(_browser.getDataString().endsWith("/ad/U101.html"));
		assertTrue(pointsObtained(_user).contains("Sponsor of Dragon Gate"));
		// Pause and resume stand for coming back from the browser, after which Detail opens the
		// viewer with key_oresume 1 for volume 10104.
		mController.pause().resume();
		assertViewer(App.ACTION_WEBTOON, 1);
		assertEquals("10104", App.getItemVolume().mVID);
	}

	// J17 gates: free without sign-in; other volumes need sign-in; cartoon vs webtoon viewer
	@Test
	public void freeVolumeOpensSignedOutOthersAskForSignIn() {
		open("101", 1);
		row(0).performClick();
		assertViewer(App.ACTION_WEBTOON, 0);
		// Signed out, both the ad row and the gold row ask for sign-in and start nothing.
		// Confirming the last dialog starts the sign-in screen.
		for (int _position : new int[] { 3, 5 }) {
			row(_position).performClick();
			assertEquals(mDetail.getString(R.string.dialog_message_signin), message());
			assertNull(started());
		}
		confirm();
		assertEquals(App.ACTION_SIGNIN, started().getAction());

		// The first Detail is destroyed before work 103 opens, so started() reads only the new
		// activity.
		mController.pause().stop().destroy();
		open("103", 2);
		row(0).performClick();
		assertViewer(App.ACTION_CARTOON, 0);
	}

	// J17 gates: a read volume opens directly; a work without url ads offers no ad
	@Test
	public void readVolumeOpensDirectlyAndNoAdWithoutUrlAd() {
		ItemUser _user = TestSupport.signIn();
		String _account = "uid=" + _user.mUID + "&site=sina&dtype=a";
		// Pressing the ad and reading volume 10104 on the server marks row 3 as read for this
		// account before the screen opens.
		TestSupport.get("/gw/v100/set_pressed_ad.html?" + _account + "&adid=U101");
		assertTrue(TestSupport.get("/gw/v100/get_volume.html?" + _account + "&workid=101&volumeid=10104&adid=U101").contains("9100"));
		open("101", 1);
		// A read volume is labelled free at 0 gold and opens the viewer without any dialog.
		assertEquals("Free|0", text(row(3), R.id.txt_volume_option) + "|" + text(row(3), R.id.txt_volume_gold));
		row(3).performClick();
		assertViewer(App.ACTION_WEBTOON, 0);

		App.getItemWork().clearAD(); // as a get_work answer with urladcount 0 leaves the work
		// With the work's ads cleared, the ad row offers the no-ad dialog, and closing it starts
		// nothing.
		row(4).performClick();
		assertEquals(mDetail.getString(R.string.dialog_message_use_ad_none), message());
		dialog().findViewById(R.id.btn_dialog_x_close).performClick();
		assertNull(started());
	}

	// J17 gates: enough gold: the use-gold dialog, then the viewer (which the server charges)
	@Test
	public void goldVolumeWithEnoughGoldAsksThenOpensViewer() {
		// A new account has 0 gold, so gold is bought before the cartoon's 5-gold volume is
		// tapped.
		buyGold(TestSupport.signIn());
		open("103", 2);
		row(5).performClick();
		// The dialog is formatted with the volume's price, "5".
		assertEquals(mDetail.getString(R.string.dialog_message_use_gold, "5"), message());
		confirm();
		assertViewer(App.ACTION_CARTOON, 0);
		assertEquals("10306", App.getItemVolume().mVID);
	}

	// J17 gates: too little gold (Open button = last volume): the station, the viewer once gold covers the price
	@Test
	public void goldVolumeWithoutGoldGoesToStationThenViewer() {
		ItemUser _user = TestSupport.signIn();
		open("101", 1);
		// The Open button targets the last volume, 10107 at 3 gold, and a new account's 0 gold
		// cannot cover it, so it offers the gold station.
		mDetail.findViewById(R.id.btn_detail_open).performClick();
		assertEquals(mDetail.getString(R.string.dialog_message_use_gold_none), message());
		confirm();
		assertEquals(App.ACTION_STATION, started().getAction());
		assertEquals("10107", App.getItemVolume().mVID);
		// Returning from the station while gold still falls short starts nothing.
		mController.pause().resume();
		TestSupport.waitFor("the resume", () -> true);
		assertNull(started());
		buyGold(_user);
		// Once bought gold covers the price, the next resume opens the webtoon viewer with
		// key_oresume 2.
		mController.pause().resume();
		assertViewer(App.ACTION_WEBTOON, 2);
	}

	// J18: alarm needs sign-in; set_my_alarm_work, then the success dialog
	@Test
	public void alarmNeedsSignInThenSubscribes() {
		open("101", 1);
		// Signed out, the alarm button only asks for sign-in.
		mDetail.findViewById(R.id.btn_title_r01).performClick();
		assertEquals(mDetail.getString(R.string.dialog_message_signin), message());
		ItemUser _user = TestSupport.signIn();
		mDetail.findViewById(R.id.btn_title_r01).performClick();
		// The alarm request is asynchronous, so the success dialog is polled for. The server's
		// alarm list then names the work.
		TestSupport.waitFor("the alarm dialog", () -> mDetail.getString(R.string.dialog_alarm_success)
				.equals(message()));
		assertTrue(TestSupport.get("/gw/v100/get_my_alarm_works.html?uid=" + _user.mUID
				+ "&site=sina&dtype=a&page=1&rows_per_limit=15").contains("Dragon Gate"));
	}

	// J18: the server's refusal is shown as its message
	@Test
	public void alarmRefusedShowsServerMessage() {
		// A uid the server does not know, made unique by the nanoTime suffix, and signed in only
		// on the device.
		ItemUser _user = TestSupport.signInLocally("unknown" + System.nanoTime(), "nobody");
		open("101", 1);
		mDetail.findViewById(R.id.btn_title_r01).performClick();
		TestSupport.waitFor("the error dialog", () -> "Unknown user. Please sign in again."
				.equals(message()));
	}

	// J19: share needs sign-in; the SNS panel; set_share_app credits the reward; the share opens
	@Test
	public void shareNeedsSignInThenSharesAndCredits() {
		open("101", 1);
		View _panel = mDetail.findViewById(R.id.layout_share_sns);
		// Signed out, the share button asks for sign-in and the share panel stays hidden.
		mDetail.findViewById(R.id.btn_title_r02).performClick();
		assertEquals(mDetail.getString(R.string.dialog_message_signin), message());
		assertEquals(View.GONE, _panel.getVisibility());
		ItemUser _user = TestSupport.signIn();
		mDetail.findViewById(R.id.btn_title_r02).performClick();
		assertEquals(View.VISIBLE, _panel.getVisibility());
		// Picking a share target hides the panel, credits the share on the server, and starts a
		// chooser around an ACTION_SEND whose subject names the target.
		mDetail.findViewById(R.id.btn_share_weixin).performClick();
		assertEquals(View.GONE, _panel.getVisibility());
		TestSupport.waitFor("the share", () -> shadowOf(mDetail).peekNextStartedActivity() != null);
		Intent _chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, _chooser.getAction());
		Intent _send = _chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, _send.getAction());
		assertEquals("weixin", _send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(pointsObtained(_user).contains("Shared the app"));
		// The credit is applied to the same ItemUser, so its points leave 0.
		assertNotEquals(0, _user.mPoint);
	}
}

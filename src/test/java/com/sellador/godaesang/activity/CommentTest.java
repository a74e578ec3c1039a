/*
 * Drives the Comment screen for single volumes of work 102 through Robolectric, while helpers talk
 * to the server directly over TestSupport to create throwaway accounts, post reviews and read the
 * review list back. Each test first fills the server with the reviews or votes it needs, then
 * calls open(), which builds the activity and waits for the first page before rows are read.
 * mComment and mList are set only by open(), and row() maps adapter positions onto the list's
 * visible children. TestSupport.reset() runs before every test and RequestLog.stop() after, so
 * request logs and held answers never carry into the next test.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.net.ResponseCache;
import java.util.UUID;

/** Comment (J27–J29). Each test uses its own volume of work 102, since reviews stay on the server. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/**
	 * Set only by open(); tests that read views must call open() first.
	 */
	private Comment mComment;
	private ListView mList;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		// Ends any log or hold that a test started with RequestLog.start() or hold(), so later
		// tests send requests normally.
		RequestLog.stop();
	}

	/** A server account that is not the app's: "uid=...&site=sina&dtype=a". */
	private static String account() {
		// A dashless random UUID cut to 16 hex characters gives every call a new uid, so a review
		// or vote from one call never collides with one from another.
		String _uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		// Registers the uid on the server only, and the returned query prefix is what write() and
		// the recommend requests append to; the app itself stays signed out or signed in as
		// before.
		TestSupport.get("/gw/v100/set_signin.html?uid=" + _uid + "&site=sina&dtype=a&nickname=w" + _uid.substring(0, 8));
		return "uid=" + _uid + "&site=sina&dtype=a";
	}

	private static void write(String account, String vid, String text) {
		// The text goes through TestSupport.encode so spaces and other characters, as in "review
		// 12", survive the query string.
		TestSupport.get("/gw/v100/set_volume_review.html?" + account + "&workid=102&volumeid=" + vid + "&contents=" + TestSupport.encode(text));
	}

	private static String reviews(String vid) {
		// Always page 1 with 15 rows, which matches the first page that readsBestFirstAndLoadsMore
		// expects the screen to show.
		return TestSupport.get("/gw/v100/get_volume_reviews.html?workid=102&volumeid=" + vid + "&page=1&rows_per_limit=15");
	}

	private void open(String vid) {
		// The screen reads its work and volume from the key_wid and key_vid extras.
		Intent _intent = new Intent(App.ACTION_COMMENT).putExtra("key_wid", "102").putExtra("key_vid", vid);
		mComment = Robolectric.buildActivity(Comment.class, _intent).setup().get();
		mList = mComment.findViewById(R.id.list_comment);
		// Waits for the first page's answer and then for the list to lay out, so row() finds
		// children.
		Reading.settle();
		Reading.pass(100);
	}

	private View row(int position) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one; for example, after setSelection(15) with position 12 first on screen,
		// row(15) is child 3.
		return mList.getChildAt(position - mList.getFirstVisiblePosition());
	}

	/** J27: the first page with the best review first, then newest first; more on scrolling to the end. */
	@Test
	public void readsBestFirstAndLoadsMore() {
		String _writer = account();
		// Sixteen reviews are one more than a 15-row page, so page 2 holds exactly review 1.
		for (int i = 1; i <= 16; i++) {
			write(_writer, "10201", "review " + i);
		}
		// Captures the idx of the first review object in the JSON list. Before any votes that is
		// review 16, the newest.
		String _idx = reviews("10201").replaceAll("(?s).*?\"review\":\\[\\{\"idx\":(\\d+).*", "$1");
		// Two different new accounts vote on it, so it reaches 2 votes without a repeat vote being
		// refused.
		TestSupport.get("/gw/v100/set_volume_review_recommend.html?" + account() + "&workid=102&volumeid=10201&idx=" + _idx + "&flag=b");
		TestSupport.get("/gw/v100/set_volume_review_recommend.html?" + account() + "&workid=102&volumeid=10201&idx=" + _idx + "&flag=b");
		// Skips the first object, which must contain no nested braces for [^}]* to work, and
		// captures the idx of the second one, which is now review 15.
		String _second = reviews("10201").replaceAll("(?s).*?\"review\":\\[\\{[^}]*\\},\\{\"idx\":(\\d+).*", "$1");
		TestSupport.get("/gw/v100/set_volume_review_recommend.html?" + account() + "&workid=102&volumeid=10201&idx=" + _second + "&flag=b");

		open("10201");
		assertEquals(View.VISIBLE, mList.getVisibility());
		assertEquals(View.GONE, mComment.findViewById(R.id.txt_comment_empty).getVisibility());
		// The first page is capped at 15 rows even though 16 reviews exist.
		assertEquals(15, mList.getCount());
		assertEquals("review 16", Reading.text(row(0), R.id.txt_comment_contents));
		assertEquals("2", Reading.text(row(0), R.id.txt_comment_good));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_comment_flag).getVisibility());
		assertEquals("review 15", Reading.text(row(1), R.id.txt_comment_contents));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_comment_flag).getVisibility());
		assertEquals("review 14", Reading.text(row(2), R.id.txt_comment_contents));
		// Review 14 has no votes, and its flag is hidden while the two voted reviews show theirs.
		assertEquals(View.GONE, row(2).findViewById(R.id.img_comment_flag).getVisibility());

		// Swipes up until a second page arrives, giving at most five tries of two seconds each, so
		// the test ends at the assertion below rather than looping forever.
		for (int i = 0; i < 5 && mList.getCount() == 15; i++) {
			Reading.swipe(mList, 160, 400, 160, 50, 5);
			Reading.pass(2000);
			Reading.settle();
		}
		assertEquals(16, mList.getCount());
		// Scrolls the 16th row into view so row(15) resolves to a laid-out child.
		mList.setSelection(15);
		Reading.pass(100);
		assertEquals("review 1", Reading.text(row(15), R.id.txt_comment_contents));
	}

	/** A later page that fails (no network) keeps the reviews shown, and the next scroll asks for it again. */
	@Test
	public void aFailedLaterPageKeepsTheReviews() {
		String _writer = account();
		for (int i = 1; i <= 16; i++) {
			write(_writer, "10204", "review " + i);
		}
		RequestLog _log = RequestLog.start();
		// Holds page 2 of this volume in the failing mode that this test's javadoc describes. The
		// latch is released at once, so the failure arrives without waiting.
		RequestLog.hold("get_volume_reviews?workid=102&volumeid=10204&page=2&", true).countDown();
		open("10204");
		// Page 1 from open() is the only logged request at first, so the loop runs until a second
		// one, the page-2 request, has been sent.
		for (int i = 0; i < 5 && _log.of("get_volume_reviews").size() == 1; i++) {
			Reading.swipe(mList, 160, 400, 160, 50, 5);
			Reading.pass(2000);
			Reading.settle();
		}
		// Exactly two requests means the failed page was not retried before another scroll.
		assertEquals(2, _log.of("get_volume_reviews").size());
		assertEquals(View.VISIBLE, mList.getVisibility());
		assertEquals(View.GONE, mComment.findViewById(R.id.txt_comment_empty).getVisibility());
		assertEquals(15, mList.getCount());

		// Installs the log as the default ResponseCache, and after that the next scroll rounds
		// must fetch page 2 again and add the 16th row.
		ResponseCache.setDefault(_log);
		for (int i = 0; i < 5 && mList.getCount() == 15; i++) {
			Reading.swipe(mList, 160, 400, 160, 50, 5);
			Reading.pass(2000);
			Reading.settle();
		}
		assertEquals(16, mList.getCount());
	}

	/** J28: sign-in first; a block word opens the slang dialog and sends nothing; the server's refusal; a review is sent and the list reloads. */
	@Test
	public void writesAReview() {
		open("10202");
		// Volume 10202 has no reviews, so the empty view shows.
		assertEquals(View.VISIBLE, mComment.findViewById(R.id.txt_comment_empty).getVisibility());
		// Signed out, the write button asks for sign-in, and the dialog's close button dismisses
		// it without signing in.
		Reading.click(mComment, R.id.btn_title_r01);
		assertEquals("You need to sign in for this. Sign in now?", Reading.dialogText(R.id.txt_dialog_x_message));
		Reading.clickDialog(R.id.btn_dialog_x_close);

		TestSupport.signIn();
		// Once signed in, the same title button opens the write panel; pressed again in the panel,
		// it sends.
		Reading.click(mComment, R.id.btn_title_r01);
		assertEquals(View.VISIBLE, mComment.findViewById(R.id.layout_comment_write).getVisibility());
		assertEquals("Write a comment", Reading.text(mComment, R.id.txt_title));
		EditText _input = mComment.findViewById(R.id.input_comment_write);
		_input.setText("no spam here");
		// The counter is text length over 200, and "no spam here" is 12 characters.
		assertEquals("12/200", Reading.text(mComment, R.id.txt_comment_write_count));
		Reading.click(mComment, R.id.btn_title_r01);
		// Lowercase "spam" is caught before sending: the dialog names the word, and the server
		// still reports zero reviews.
		assertEquals("Blocked word: spam", Reading.dialogText(R.id.txt_dialog_message_02));
		Reading.clickDialog(R.id.btn_dialog_close);
		assertTrue(reviews("10202").contains("\"total\":0"));

		// The uppercase form passes the local check but the server refuses it, so the refusal
		// comes back as a toast and the panel stays open.
		_input.setText("no SPAM here");
		Reading.click(mComment, R.id.btn_title_r01);
		assertEquals("Your review contains a blocked word.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, mComment.findViewById(R.id.layout_comment_write).getVisibility());

		_input.setText("a fine episode");
		Reading.click(mComment, R.id.btn_title_r01);
		Reading.pass(100);
		// On success the panel closes, the title goes back to Comments, and the list reloads with
		// the new review as its only row.
		assertEquals(View.GONE, mComment.findViewById(R.id.layout_comment_write).getVisibility());
		assertEquals("Comments", Reading.text(mComment, R.id.txt_title));
		assertEquals(View.VISIBLE, mList.getVisibility());
		assertEquals(1, mList.getCount());
		assertEquals("a fine episode", Reading.text(row(0), R.id.txt_comment_contents));
	}

	/** J29: a vote counts +1; a second vote on the same review is refused with the server's message. */
	@Test
	public void votesOncePerReview() {
		// The review comes from a throwaway account, while the votes come from the account
		// TestSupport.signIn() puts in the app, so the voter is never the writer.
		write(account(), "10203", "vote on me");
		TestSupport.signIn();
		open("10203");
		row(0).findViewById(R.id.btn_comment_good).performClick();
		Reading.settle();
		assertEquals("You liked this comment.", ShadowToast.getTextOfLatestToast());
		Reading.pass(100);
		assertEquals("1", Reading.text(row(0), R.id.txt_comment_good));

		// A bad vote on a review this account already liked is refused, so the bad count stays 0
		// both on screen and on the server.
		row(0).findViewById(R.id.btn_comment_bad).performClick();
		Reading.settle();
		assertEquals("You already voted on this review.", ShadowToast.getTextOfLatestToast());
		Reading.pass(100);
		assertEquals("0", Reading.text(row(0), R.id.txt_comment_bad));
		assertTrue(reviews("10203").contains("\"recommend\":1,\"notrecommend\":0"));
	}
}

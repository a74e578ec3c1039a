/*
 * Checks that the FAQ and notice actions both resolve to Faq in the manifest, and that Faq loads
 * the matching server page into its WebView with the right title and back handling. open() asserts
 * the manifest mapping before building the activity, so a mapping that points elsewhere fails
 * before any view is checked. Each page's text is also fetched directly to show the loaded URL
 * serves the expected content.
 */
package com.sellador.godaesang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web-page screen Faq: the FAQ (J36) and the notice (J37) from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void faqShowsTheServersPageAndBackWalksTheWebHistoryFirst_J36() {
		Faq _faq = open(App.ACTION_FAQ);
		assertEquals("FAQ", ((TextView) _faq.findViewById(R.id.txt_title)).getText().toString());
		WebView _web = _faq.findViewById(R.id.web_faq);
		// The URL is built from TestSupport.host(), so the check follows whatever host the tests
		// run against.
		assertEquals("http://" + TestSupport.host() + "/srv/app/faqs2.html?dtype=a", shadowOf(_web).getLastLoadedUrl());
		assertTrue(TestSupport.get("/srv/app/faqs2.html?dtype=a").contains("How do I get gold?"));

		// A link followed in the page: the shadow web view keeps no history of its own, so the test
		// gives it the two entries a real one would hold.
		shadowOf(_web).pushEntryToHistory(shadowOf(_web).getLastLoadedUrl());
		shadowOf(_web).pushEntryToHistory("http://" + TestSupport.host() + "/ad/E1.html");
		// With two history entries, the first back goes back a page and keeps the screen open, and
		// the second finishes it.
		_faq.onBackPressed();
		assertEquals(1, shadowOf(_web).getGoBackInvocations());
		assertFalse(_faq.isFinishing());
		_faq.onBackPressed();
		assertTrue(_faq.isFinishing());
	}

	@Test
	public void noticeShowsTheServersNoticePage_J37() {
		Faq _faq = open(App.ACTION_NOTICE);
		assertEquals(_faq.getString(R.string.dialog_title_notice), ((TextView) _faq.findViewById(R.id.txt_title)).getText().toString());
		WebView _web = _faq.findViewById(R.id.web_faq);
		assertEquals("http://" + TestSupport.host() + "/srv/app/notice.html", shadowOf(_web).getLastLoadedUrl());
		assertTrue(TestSupport.get("/srv/app/notice.html").contains("Notice: welcome"));

		// The left title button closes the screen directly.
		_faq.findViewById(R.id.btn_title_l01).performClick();
		assertTrue(_faq.isFinishing());
	}

	/** Opens the screen the manifest maps the action to, as Work's menu does. */
	private static Faq open(String action) {
		// resolveActivity returns null for an action with no match, so an unmapped action fails
		// here too.
		assertEquals(Faq.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(new Intent(action), 0).activityInfo.name);
		return Robolectric.buildActivity(Faq.class, new Intent(action)).setup().get();
	}
}

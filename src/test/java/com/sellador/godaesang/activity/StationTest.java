/*
 * Tests the Station activity's gold shop and its partner-offer tab under Robolectric. Each test
 * starts from TestSupport.reset() and a freshly signed-in ItemUser. Purchases go through
 * BillingStandIn, whose static paid flag decides whether an order succeeds; tearDown clears that
 * flag. Outcomes are checked both on the screen (list rows, the gold label, toasts) and on the
 * server, through get_my_information and the gold obtain list, queried with the account string
 * built in setUp. Because the charge items arrive asynchronously, products waits for the list to
 * become visible before any test reads it.
 */
package com.sellador.godaesang.activity;

import static com.sellador.godaesang.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.billing.BillingStandIn;
import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemProduct;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.rest.ServiceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J34–J35: the gold shop over the billing stand-in, and the partner offers. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

	/**
	 * The signed-in user; mGold on it is compared with the server's balance.
	 */
	private ItemUser mUser;
	/**
	 * Query-string prefix that identifies this account in every direct server request.
	 */
	private String mAccount;

	@Before
	public void setUp() {
		TestSupport.reset();
		mUser = TestSupport.signIn();
		// Uses mShare rather than a fixed site, so the prefix matches whichever site
		// TestSupport.signIn used.
		mAccount = "uid=" + mUser.mUID + "&site=" + mUser.mShare + "&dtype=a";
	}

	@After
	public void tearDown() {
		// setPaid is static, so without this reset a paid test would make the next test's orders
		// succeed.
		BillingStandIn.setPaid(false);
	}

	private static Station open() {
		return Robolectric.buildActivity(Station.class, new Intent(App.ACTION_STATION)).setup().get();
	}

	private static ListView products(Station station) {
		ListView _list = station.findViewById(R.id.list_station);
		// The list is hidden until the charge items arrive, so waiting on visibility avoids
		// reading an empty adapter.
		TestSupport.waitFor("the charge items", () -> _list.getVisibility() == View.VISIBLE);
		return _list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int serverGold() {
		String _info = TestSupport.get("/gw/v100/get_my_information.html?" + mAccount);
		// Keeps only the digits after "gold": by replacing the whole response with the captured
		// group; (?s) lets .* span newlines. If the field is missing, replaceAll returns the
		// response unchanged and parseInt throws.
		return Integer.parseInt(_info.replaceAll("(?s).*\"gold\":(\\d+).*", "$1"));
	}

	@Test
	public void chargeItemsWithImagesAndAnUnpaidOrderCreditsNothing() {
		Station _station = open();
		ListView _list = products(_station);
		// Two charge items come from the server: row 0 shows its gold amount, row 1 its price.
		assertEquals(2, _list.getCount());
		assertEquals("100 gold", text(row(_list, 0), R.id.txt_station_charge_gold));
		assertEquals("CNY 10", text(row(_list, 1), R.id.txt_station_charge_price));
		// Product images are saved in the background under these file names, so the test polls
		// FileFactory until both exist.
		TestSupport.waitFor("the product images", () -> FileFactory.getInstance().isFile("prod_30000812345601.png")
				&& FileFactory.getInstance().isFile("prod_30000812345602.png"));

		// With the paid flag false, the order fails with a toast. The gold label, the server
		// balance and the gold history all stay at zero.
		row(_list, 0).findViewById(R.id.btn_station_charge_coin).performClick();
		TestSupport.waitFor("the failure", () -> "REQ_IAP_ORDER Fail".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(_station.getWindow().getDecorView(), R.id.txt_station_gold));
		assertEquals(0, serverGold());
		// totalpage 0 means the gold obtain list has no entries.
		assertTrue(TestSupport.get("/gw/v100/get_my_gold_obtain_list.html?" + mAccount + "&page=1&rows_per_limit=15")
				.contains("\"totalpage\":0"));
	}

	@Test
	public void paidOrderIsConfirmedOnceAndCreditsItsGold() {
		// Paid is set before the activity opens, so the order for row 1 completes and is confirmed
		// with the server.
		BillingStandIn.setPaid(true);
		Station _station = open();
		ListView _list = products(_station);
		row(_list, 1).findViewById(R.id.btn_station_charge_coin).performClick();
		TestSupport.waitFor("the confirmation", () -> "REQ_IAP_CONFIRM Success".equals(ShadowToast.getTextOfLatestToast()));
		// Row 1's item credits 500 gold, shown the same on the label and on the server.
		assertEquals("500", text(_station.getWindow().getDecorView(), R.id.txt_station_gold));
		assertEquals(500, serverGold());

		// the same order again is refused and credits nothing
		ServiceAPI _api = ServiceAPI.getInstance();
		// Item 1 of the list returned by get(1), the product just bought from row 1. Confirming
		// the same order a second time must fail.
		ItemProduct.XProduct _bought = ItemProduct.getInstance().get(1).get(1);
		assertFalse(_api.reqCONFIRM_PURCHASE(mUser, _bought));
		// getResultCode returns the code from the last request made through the ServiceAPI
		// singleton; here it is the repeated order's code.
		assertEquals(4901, _api.getResultCode());
		// an unknown product is refused
		ItemProduct.XProduct _unknown = new ItemProduct.XProduct(1);
		// A pay code the server does not sell, with an order id built from the uid. It is refused
		// with a different code from the repeated order.
		_unknown.mPayCode = "999";
		_unknown.mOrderId = "O" + mUser.mUID;
		assertFalse(_api.reqCONFIRM_PURCHASE(mUser, _unknown));
		assertEquals(4900, _api.getResultCode());
		// Neither refusal changed the balance, either on the server or in mUser.
		assertEquals(500, serverGold());
		assertEquals(500, mUser.mGold);
	}

	@Test
	public void partnerOffersOpenInTheBrowser() {
		Station _station = open();
		ListView _list = products(_station);
		// The offers tab reuses the same ListView, replacing the charge items.
		_station.findViewById(R.id.btn_station_tab_02).performClick();
		// The wait ends once the first item is no longer a type-1 charge item, meaning the offers
		// have replaced the charge list.
		TestSupport.waitFor("the partner offers", () -> _list.getAdapter().getItem(0) != null
				&& !((ItemProduct.XProduct) _list.getAdapter().getItem(0)).isType(1));
		assertEquals(2, _list.getCount());
		View _row = row(_list, 1);
		assertEquals("Puzzle Y", text(_row, R.id.txt_station_ad_title));
		assertEquals("Play three levels", text(_row, R.id.txt_station_ad_script));
		assertEquals("30 gold", text(_row, R.id.txt_station_ad_reward));

		// The go button starts an ACTION_VIEW intent for the offer's page on the test host.
		// Robolectric records the intent instead of launching it.
		_row.findViewById(R.id.btn_station_ad_go).performClick();
		Intent _started = shadowOf(_station).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _started.getAction());
		assertEquals("http://" + TestSupport.host() + "/ad/P2.html", _started.getDataString());
	}
}

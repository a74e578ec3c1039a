/*
 * Fills one signed-in account's ledgers on the server with sixteen gold purchases, one gold-priced
 * volume read and one pressed ad. It then reloads the account and opens History to check the
 * totals and each ledger tab. The first tab's list must load a second page when scrolled to its
 * end, which scrollToEnd() brings about by moving to the last row and delivering the idle scroll
 * state itself. The tabs are switched in order, and the same ListView serves every ledger, so each
 * wait checks the row count of the tab just chosen.
 */
package com.sellador.godaesang.activity;

import static com.sellador.godaesang.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellador.godaesang.App;
import com.sellador.godaesang.R;
import com.sellador.godaesang.TestSupport;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.rest.ServiceAPI;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J33: History shows gold and points and the four ledgers, paged. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row and stops there, as a user who reaches the end of the list. */
	private static void scrollToEnd(ListView list) throws Exception {
		// Jumps to the last row and waits until it is really laid out on screen.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitFor("the last row", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		// setSelection alone delivers no idle scroll state, so the list's private scroll listener
		// is fetched by reflection and given SCROLL_STATE_IDLE, as when a user's scroll stops.
		Field _field = AbsListView.class.getDeclaredField("mOnScrollListener");
		_field.setAccessible(true);
		((AbsListView.OnScrollListener) _field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void goldAndPointLedgersPagedWithLoadMore() throws Exception {
		ItemUser _user = TestSupport.signIn();
		String _account = "uid=" + _user.mUID + "&site=" + _user.mShare + "&dtype=a";
		for (int i = 0; i < 16; i++) {
			// Fifteen purchases of one product and a last one of another make 16 entries, one more
			// than a 15-row page, so page 2 holds only the odd one.
			String _code = i < 15 ? "30000812345601" : "30000812345602";
			// The uid plus the loop index gives each purchase its own orderid.
			TestSupport.get("/gw/v100/confirm_purchase_android.html?" + _account + "&prod_pay_code=" + _code
					+ "&orderid=H" + _user.mUID + i + "&tradeid=t&ordertype=0&production=y");
		}
		// Reading volume 10106 spends its gold price, which makes the single entry in the
		// gold-spent ledger.
		TestSupport.get("/gw/v100/get_volume.html?" + _account + "&workid=101&volumeid=10106");
		// The pressed ad makes the single entry in the points-obtained ledger.
		TestSupport.get("/gw/v100/set_pressed_ad.html?" + _account + "&adid=A1");
		// Reloads the totals into the ItemUser before History reads them.
		assertTrue(ServiceAPI.getInstance().reqGET_USER_INFO(_user));

		History _history = Robolectric.buildActivity(History.class, new Intent(App.ACTION_HISTORY)).setup().get();
		assertEquals("1997", ((TextView) _history.findViewById(R.id.txt_history_gold)).getText().toString());
		assertEquals("10", ((TextView) _history.findViewById(R.id.txt_history_point)).getText().toString());
		ListView _list = _history.findViewById(R.id.list_history);
		TestSupport.waitFor("gold obtained, page 1", () -> _list.getVisibility() == View.VISIBLE);
		// The gold-obtained tab shows 15 rows on page 1.
		assertEquals(15, _list.getCount());
		assertEquals("500 Gold", text(row(_list, 0), R.id.txt_item_history_volume));
		assertEquals("500 gold", text(row(_list, 0), R.id.txt_item_history_gold));

		scrollToEnd(_list);
		TestSupport.waitFor("gold obtained, page 2", () -> _list.getCount() == 16);
		// The 16th row, added by page 2, is the one purchase of the other product.
		assertEquals("100 Gold", text(row(_list, 15), R.id.txt_item_history_volume));

		// Tab 4 on the gold side is gold spent: one entry of 3 gold with a volume name.
		_history.findViewById(R.id.btn_history_tab_04).performClick();
		TestSupport.waitFor("gold spent", () -> _list.getCount() == 1);
		assertTrue(text(row(_list, 0), R.id.txt_item_history_volume).length() > 0);
		assertEquals("3 gold", text(row(_list, 0), R.id.txt_item_history_gold));

		Button _points = _history.findViewById(R.id.btn_history_tab_02);
		_points.performClick();
		TestSupport.waitFor("points obtained", () -> _list.getCount() == 1
				&& text(row(_list, 0), R.id.txt_item_history_gold).equals("10 points"));
		// The chosen tab's text turns white.
		assertEquals(_history.getResources().getColor(R.color.txt_white), _points.getCurrentTextColor());

		// Tab 4 now shows points spent, and with no entries the list hides and the empty text
		// shows.
		_history.findViewById(R.id.btn_history_tab_04).performClick();
		TestSupport.waitFor("points spent: none", () -> _list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, _history.findViewById(R.id.txt_history_empty).getVisibility());
	}
}

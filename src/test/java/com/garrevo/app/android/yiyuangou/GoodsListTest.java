/*
 * Checks the all-goods list in MainActivity's goods tab against the server's own paged answers.
 * Orders are compared as comma-joined goods ids: shown builds the string from the adapter, and
 * server builds it from a data.php query with the same page size of ten. A string match therefore
 * proves both content and order. main and list are set by openGoodsTab (or directly) and read by
 * every helper. Paging is triggered by laying the list out tall and firing an idle scroll state.
 * The bus tests check that EventBus subscriptions end with the views that made them.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.model.AllGoods;

/** The all-goods page: sort tabs, price order, category popup, paging, add to cart. */
public class GoodsListTest extends ServerTestCase {
	/**
	 * Assigned at the start of each test; the helpers read main and list, so they must be set
	 * before any helper runs.
	 */
	private MainActivity main;
	private ListView list;

	/** Opens the goods tab from the footer, as a user does, and waits for the first page. */
	private void openGoodsTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.footnav2).performClick();
		list = (ListView) main.findViewById(R.id.allgoods);
		waitRows(10);
	}

	/**
	 * Waits for an exact row count, so a page still loading, or one added twice, keeps it waiting.
	 */
	private void waitRows(final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n;
			}
		});
	}

	private String shown() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((AllGoods) list.getAdapter().getItem(i)).getGoodsid()).append(',');
		}
		return sb.toString();
	}

	private String server(String query) throws Exception {
		// pagesize is fixed at ten to match the app's page. Server rows give their id field, list
		// rows their getGoodsid.
		JSONArray a = call("/data.php?flag=" + query + "&pagesize=10").getJSONArray("result");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			sb.append(a.getJSONObject(i).getInt("id")).append(',');
		}
		return sb.toString();
	}

	/** Lays all rows out and tells the list its scrolling stopped, as a fling to the bottom does. */
	private void scrollToEnd() {
		// A 100000-pixel height lets every loaded row be laid out, so the last one counts as
		// visible. State 0 is SCROLL_STATE_IDLE, the state a listener gets once a fling stops.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
	}

	private static boolean showsText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (showsText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachTabShowsItsOrderAndPriceTogglesDirection() throws Exception {
		openGoodsTab();
		assertEquals(server("getgoodspagebytype&sorttype=0&sortflag=0&pageindex=1"), shown());
		// The price tab is clicked twice. The first click asks for sortflag 1, dearest first, with
		// the down arrow; the second turns it to sortflag 0 and the up arrow.
		int[] tabs = { R.id.hotsort, R.id.pricesort, R.id.pricesort, R.id.timesort };
		String[] sorts = { "1&sortflag=0", "2&sortflag=1", "2&sortflag=0", "3&sortflag=0" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitRows(10);
			assertEquals(server("getgoodspagebytype&pageindex=1&sorttype=" + sorts[i]), shown());
			if (i == 1 || i == 2) {
				TextView price = (TextView) main.findViewById(R.id.pricesort);
				// Index 2 of the compound drawables is the right-hand one.
				assertEquals(i == 1 ? R.drawable.pricedown : R.drawable.priceup, shadowOf(price.getCompoundDrawables()[2]).getCreatedFromResId());
				// dearest first (goods 2, 50 units), then cheapest first (goods 10, 5 units)
				assertEquals(i == 1 ? 2 : 10, ((AllGoods) list.getAdapter().getItem(0)).getGoodsid());
			}
		}
		// Row 3 is clicked, and the started page must carry that row's goodsid.
		list.performItemClick(null, 3, 3);
		Intent page = started(main);
		assertEquals(GoodsPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(((AllGoods) list.getAdapter().getItem(3)).getGoodsid(), page.getIntExtra("goodsid", 0));
	}

	@Test
	public void categoryPopupFiltersAndTabsKeepTheCategory() throws Exception {
		openGoodsTab();
		main.findViewById(R.id.type).performClick();
		PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
		// Picking the phone category closes the popup and reloads with goodstype=1, which holds
		// two goods.
		pop.getContentView().findViewById(R.id.phonetype).performClick();
		assertFalse(pop.isShowing());
		waitRows(2);
		assertEquals(server("getgoodspagebygoodstype&goodstype=1&sorttype=0&sortflag=0&pageindex=1"), shown());
		main.findViewById(R.id.pricesort).performClick();
		waitRows(2);
		// The price tab keeps the category: its first click sorts the same two goods dearest
		// first.
		assertEquals("2,1,", shown());
	}

	@Test
	public void scrollingToTheBottomLoadsTheNextPageUntilAllAreLoaded() throws Exception {
		openGoodsTab();
		scrollToEnd();
		// Page two holds a single goods here, so the list grows from 10 to 11 rows, in server
		// order.
		waitRows(11);
		assertEquals(server("getgoodspagebytype&sorttype=0&sortflag=0&pageindex=1")
				+ server("getgoodspagebytype&sorttype=0&sortflag=0&pageindex=2"), shown());
		// A scroll with nothing left to load shows the all-loaded message and adds no rows.
		scrollToEnd();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showsText(main.getWindow().getDecorView(), "已全部加载！");
			}
		});
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void aGoneMainScreenLeavesNoGoodsPageHandlerOnTheBus() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		main.findViewById(R.id.footnav2).performClick();
		list = (ListView) main.findViewById(R.id.allgoods);
		waitRows(10);
		// The goods tab subscribes to GoodsPageEvent while it lives, and destroying the screen
		// must unregister it.
		assertTrue(EventBus.getDefault().hasSubscriberForEvent(GoodsPageEvent.class));
		screen.pause().stop().destroy();
		assertFalse(EventBus.getDefault().hasSubscriberForEvent(GoodsPageEvent.class));
	}

	@Test
	public void sortedListsTakeTheirSpinnerAwayWhenTheServerIsDown() {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With the server unreachable, each sorted list view must still dismiss the loading dialog
		// it showed.
		LoginTest.serverDown(base, () -> {
			new AllGoods1(host);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			new AllGoods2(host);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void sortedListRowsLeaveTheBusOnceRemoved() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final AllGoods2 goods = new AllGoods2(host);
		host.setContentView(goods);
		// Rows appear once the first page is loaded. They subscribe to AddGoodsOkEvent, and
		// removing them from their parent must unregister them.
		waitFor(() -> goods.getChildCount() > 0);
		assertTrue(EventBus.getDefault().hasSubscriberForEvent(AddGoodsOkEvent.class));
		goods.removeAllViews();
		assertFalse(EventBus.getDefault().hasSubscriberForEvent(AddGoodsOkEvent.class));
	}

	@Test
	public void theCartIconPutsTheGoodsInTheCart() throws Exception {
		openGoodsTab();
		AllGoods first = (AllGoods) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		// Clicking twice must not add a second cart entry for the same goods. The cart keeps one
		// item with the row's goods and period, and the badge reads 1.
		row.findViewById(R.id.addtoshoplist_allgoods).performClick();
		row.findViewById(R.id.addtoshoplist_allgoods).performClick();
		assertEquals(1, main.getSaveGoods().size());
		assertEquals(first.getGoodsid(), main.getSaveGoods().get(0).getGoodsId());
		assertEquals(first.getPeriodid(), main.getSaveGoods().get(0).getPeriodid());
		assertEquals("1", ((TextView) main.findViewById(R.id.howmanyincart)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.goodsimg2_allgoods).getVisibility());
	}
}

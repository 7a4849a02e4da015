/*
 * Covers the draw of a bought-out period and the screens that show it. Periods are bought out
 * through /pay, and the yiyuangou.countdown property set by a test chooses the countdown length;
 * it is cleared after each test. drawn polls the result query until showflag is 1, and its reply
 * is compared with the latest-draws list, the result page, the codes page and the calculation
 * page. The latest-draws tests buy out goods 8 with a 60 s countdown and track that period's row
 * with row. The paging test counts page requests recorded by LoginTest.sent.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import com.garrevo.app.android.yiyuangou.activity.CalculatePageActivity;
import com.garrevo.app.android.yiyuangou.activity.CodeActivity;
import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.activity.OpenPageActivity;
import com.garrevo.app.android.yiyuangou.event.ToOpenEvent;
import com.garrevo.app.android.yiyuangou.model.ToOpenGoods;

/** Draws: the draw of a bought-out period, the latest-draws page, a period's result page and codes, the calculation. */
public class DrawsTest extends ServerTestCase {

	@After
	public void defaultCountdown() {
		// Clears the property so the next test gets the default countdown.
		System.clearProperty("yiyuangou.countdown");
	}

	@Test
	public void boughtOutPeriodIsDrawnFromTheLast50BuyTimes() throws Exception {
		// A 2 s countdown lets drawn, which polls for about 10 s, see the result in time.
		System.setProperty("yiyuangou.countdown", "2");
		// Two buyers split the rest, so there is a losing buyer to check against.
		JSONObject g = buyOut(3, "u10002", "u10004");
		String q = "&goodsid=3&countid=" + g.getInt("countid");
		// Right after selling out, showflag is 0: the period is not drawn yet.
		assertEquals(0, call("/data.php?flag=getopendetial" + q).getJSONArray("result").getJSONObject(0).getInt("showflag"));
		JSONObject d = drawn(q);
		// The stop time is URL-encoded because it contains a space.
		JSONArray times = call("/data.php?flag=getlast50time&stoptime=" + URLEncoder.encode(d.getString("stoptime"), "UTF-8"))
				.getJSONArray("result");
		assertEquals(50, times.length());
		// The first of the 50 times is the stop time itself.
		assertEquals(d.getString("stoptime"), times.getJSONObject(0).getString("parttime"));
		long s = 0;
		for (int i = 0; i < times.length(); i++) {
			// substring(11) drops the date, and the regex drops ':' and '.', so "10:15:30.123"
			// becomes 101530123; the 50 values are summed.
			s += Long.parseLong(times.getJSONObject(i).getString("parttime").substring(11).replaceAll("[:.]", ""));
		}
		// code = 10000001 + sum mod goodsprice, e.g. sum 5000000123 with price 100 gives 23, so
		// the code is 10000024.
		String code = String.valueOf(10000001 + s % g.getInt("goodsprice"));
		assertEquals(code, d.getString("opencode"));
		String winner = d.getString("userid"), other = winner.equals("u10002") ? "u10004" : "u10002";
		// The winner's codes page lists the winning code, and the other buyer's page does not.
		assertTrue(page("/android/mycode.php?userid=" + winner + "&periodid=" + d.getInt("periodid")).contains(code));
		assertFalse(page("/android/mycode.php?userid=" + other + "&periodid=" + d.getInt("periodid")).contains(code));
	}

	@Test
	public void latestDrawsShowABoughtOutPeriodCountingDownThenDrawn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final int countid = boughtOutAndListed(main);
		final ListView list = (ListView) main.findViewById(R.id.toopenlistview);
		int i = row(list, countid);
		// A row without a user image is still pending; the tests use that as the sign of an
		// undrawn period.
		assertNull(((ToOpenGoods) list.getItemAtPosition(i)).getUserimg());
		View counting = list.getAdapter().getView(i, null, list);
		// Runs the posted work so the countdown has written its first text.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(counting, R.id.lefttimes_open).startsWith("揭晓倒计时"));
		list.performItemClick(counting, i, i);
		Intent goodsPage = started(main);
		assertEquals(GoodsPageActivity.class.getName(), goodsPage.getComponent().getClassName());
		// A pending row opens the goods page with flag 1.
		assertEquals(1, goodsPage.getIntExtra("flag", 0));

		// the server's clock passes the result time before the app's countdown ends (the app's
		// clock also moves on when its HTTP client sleeps between retries)
		later(61);
		// Each poll advances the main looper one second so the countdown and the refetch of the
		// row can run, until the row has a winner image.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			int j = row(list, countid);
			return j >= 0 && ((ToOpenGoods) list.getItemAtPosition(j)).getUserimg() != null;
		});
		JSONObject d = drawn("&goodsid=8&countid=" + countid);
		i = row(list, countid);
		View drawn = list.getAdapter().getView(i, null, list);
		assertTrue(text(drawn, R.id.username_open).contains(d.getString("username")));
		assertTrue(text(drawn, R.id.opencode_open).contains(d.getString("opencode")));
		list.performItemClick(drawn, i, i);
		Intent open = started(main);
		assertEquals(OpenPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("8", open.getStringExtra("goodsid"));
		assertEquals(countid, open.getIntExtra("countid", 0));
		// The drawn row replaces the pending one instead of adding a second row for the same
		// period.
		int rows = 0;
		for (int k = 0; k < list.getCount(); k++) {
			ToOpenGoods t = (ToOpenGoods) list.getItemAtPosition(k);
			rows += t.getGoodsid() == 8 && t.getCountid() == countid ? 1 : 0;
		}
		assertEquals(1, rows);
	}

	/** Counts the draw events of one row (screens of earlier tests may count the same period down). */
	public static class Ends {
		Object goods;
		int n;

		public void onEvent(ToOpenEvent e) {
			n += e.getToOpenGoods() == goods ? 1 : 0;
		}
	}

	@Test
	public void countdownRowBoundAgainGoesOnAndEndsOnce() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final int countid = boughtOutAndListed(main);
		final ListView list = (ListView) main.findViewById(R.id.toopenlistview);
		Ends ends = new Ends();
		ends.goods = list.getItemAtPosition(row(list, countid));
		EventBus.getDefault().register(ends);
		// The first binding starts the countdown; 20 s later the row is bound again to a new view.
		list.getAdapter().getView(row(list, countid), null, list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		View again = list.getAdapter().getView(row(list, countid), null, list);
		shadowOf(Looper.getMainLooper()).idle();
		String left = text(again, R.id.lefttimes_open);
		// the app's clock may also jump on (see above), up to the end of the countdown
		assertTrue(left, left.compareTo("揭晓倒计时   00:45") < 0 || left.equals("正在计算..."));
		// 45 one-second steps run past the end of the countdown.
		for (int k = 0; k < 45; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// One event although the row was bound twice, so rebinding did not start a second
		// countdown.
		assertEquals(1, ends.n);
		assertEquals("正在计算...", text(list.getAdapter().getView(row(list, countid), null, list), R.id.lefttimes_open));
		shadowOf(Looper.getMainLooper()).idle();
		// Further idling adds no event.
		assertEquals(1, ends.n);
	}

	@Test
	public void aDrawnRowStaysInPlaceWhenAPendingRowComesOnTopMeanwhile() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final int countid = boughtOutAndListed(main);
		final ListView list = (ListView) main.findViewById(R.id.toopenlistview);
		int i = row(list, countid);
		later(61);
		// Posts the event that a finished countdown would send for this row.
		EventBus.getDefault().post(new ToOpenEvent((ToOpenGoods) list.getItemAtPosition(i)));
		// the poll puts another bought-out period on top while the drawn row is being fetched
		@SuppressWarnings("unchecked")
		ArrayAdapter<ToOpenGoods> adapter = (ArrayAdapter<ToOpenGoods>) list.getAdapter();
		// A row inserted at index 0 moves the pending row down one place, so its result must land
		// at i + 1, not at the old index i.
		adapter.insert(new ToOpenGoods(0, 1, "goods/1.jpg", "新到商品", 100, 60, 1), 0);
		waitFor(() -> {
			int j = row(list, countid);
			return j >= 0 && ((ToOpenGoods) list.getItemAtPosition(j)).getUserimg() != null;
		});
		assertEquals(i + 1, row(list, countid));
	}

	@Test
	public void scrollingPastTheLastPageAsksForItAgainAndThePollEndsWithTheScreen() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = screen.get();
		main.findViewById(R.id.footnav3).performClick();
		final ListView list = (ListView) main.findViewById(R.id.toopenlistview);
		waitFor(() -> list.getCount() > 0);
		// One large page gives the number of drawn periods, and pages hold 10, so last =
		// ceil(drawn / 10), e.g. 23 gives (23 + 9) / 10 = 3.
		int drawn = call("/data.php?flag=getnewopenpage&pagesize=1000&pageindex=1").getJSONArray("result").length();
		int last = (drawn + 9) / 10;
		// LoginTest.sent records request lines; unspy runs in finally so recording stops even on
		// failure.
		final List<String> sent = LoginTest.sent();
		try {
			// pages 2 to last, the empty page after them, then the bottom once more
			for (int n = 1; n <= last + 1; n++) {
				final int asked = n;
				scrollToEnd(list);
				// Also waits for the latest dialog to close, so the next scroll is not made while
				// a page is still loading.
				waitFor(() -> pages(sent).size() == asked && !ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			LoginTest.unspy();
		}
		List<String> pages = pages(sent);
		assertTrue(pages.get(last - 1), pages.get(last - 1).contains("pageindex=" + (last + 1)));
		assertTrue(pages.get(last), pages.get(last).contains("pageindex=" + (last + 1)));

		// After destroying the screen, it waits a little over 10 s of real time and runs the
		// looper, so any poll still scheduled would run inside this test.
		screen.pause().stop().destroy();
		Thread.sleep(10500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page requests among the sent request lines. */
	private static List<String> pages(List<String> sent) {
		List<String> pages = new ArrayList<String>();
		synchronized (sent) {
			for (String line : sent) {
				if (line.contains("getnewopenpage")) {
					pages.add(line);
				}
			}
		}
		return pages;
	}

	/** Lays all rows out and tells the list its scrolling stopped, as a fling to the bottom does. */
	static void scrollToEnd(ListView list) {
		// An exact height of 100000 lays out every row, and scroll state 0 (SCROLL_STATE_IDLE)
		// makes the listener check whether the bottom was reached.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
	}

	@Test
	public void resultPageShowsTheWinnerTheCodesAndLinksToCalculationAndCodes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.footnav3).performClick();
		final ListView list = (ListView) main.findViewById(R.id.toopenlistview);
		waitFor(() -> list.getCount() > 0);
		int i = 0;
		// Finds the first drawn row, one with a user image; such a row must exist.
		while (((ToOpenGoods) list.getItemAtPosition(i)).getUserimg() == null) {
			i++;
		}
		ToOpenGoods row = (ToOpenGoods) list.getItemAtPosition(i);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		OpenPageActivity open = Robolectric.buildActivity(OpenPageActivity.class, started(main)).setup().get();
		JSONObject d = drawn("&goodsid=" + row.getGoodsid() + "&countid=" + row.getCountid());
		waitForText(open.findViewById(R.id.username_openpage), d.getString("username"));
		assertTrue(((TextView) open.findViewById(R.id.opencode_openpage)).getText().toString().endsWith(d.getString("opencode")));
		GridLayout grid = (GridLayout) open.findViewById(R.id.numberlist);
		// The grid holds one cell per code in the reply's number array.
		assertEquals(d.getJSONArray("number").length(), grid.getChildCount());
		int lucky = 0;
		for (int k = 0; k < grid.getChildCount(); k++) {
			TextView code = (TextView) grid.getChildAt(k);
			// The winning code is coloured with R.color.important; exactly one cell must be, and
			// it must match opencode.
			if (code.getCurrentTextColor() == open.getResources().getColor(R.color.important)) {
				lucky++;
				assertEquals(d.getString("opencode"), code.getText().toString());
			}
		}
		assertEquals(1, lucky);

		open.findViewById(R.id.countdetial_openpage).performClick();
		Intent calc = started(open);
		assertEquals(CalculatePageActivity.class.getName(), calc.getComponent().getClassName());
		assertEquals(d.getString("stoptime"), calc.getStringExtra("stoptime"));
		// goodsprice arrives as a long extra.
		assertEquals(d.getLong("goodsprice"), calc.getExtras().getLong("goodsprice"));

		open.findViewById(R.id.morebuylist).performClick();
		CodeActivity codes = Robolectric.buildActivity(CodeActivity.class, started(open)).setup().get();
		String url = shadowOf((android.webkit.WebView) codes.findViewById(R.id.webview_code)).getLastLoadedUrl();
		assertTrue(url.contains("periodid=" + d.getInt("periodid")) && url.contains("userid=" + d.getString("userid")));
		// The codes page is a WebView; its URL must name the period and the winner, and the page
		// fetched from the same path must contain the code.
		assertTrue(page(url.substring(base.length())).contains(d.getString("opencode")));
	}

	@Test
	public void calculationReproducesTheDrawnCode() throws Exception {
		JSONObject last = call("/data.php?flag=getnewopenpage&pagesize=1&pageindex=1").getJSONArray("result").getJSONObject(0);
		JSONObject d = drawn("&goodsid=" + last.getInt("goodsid") + "&countid=" + last.getInt("countid"));
		// Long.valueOf makes putExtra store a long, matching the long extra the result page
		// passes.
		Intent intent = new Intent().putExtra("stoptime", d.getString("stoptime")).putExtra("goodsprice", Long.valueOf(d.getLong("goodsprice")));
		CalculatePageActivity calc = Robolectric.buildActivity(CalculatePageActivity.class, intent).setup().get();
		final ListView list = (ListView) calc.findViewById(R.id.calculatelist);
		// 52 rows: row 0 shows the stop time and row 51 the lucky code.
		waitFor(() -> list.getCount() == 52);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.stoptime_calculate).contains(d.getString("stoptime")));
		assertEquals("幸运微购码：" + d.getString("opencode"), text(list.getAdapter().getView(51, null, list), R.id.result2_calculate));
	}

	/** Buys the rest of the goods' current period through the pay service, buyers in turn; returns its getgoodsbyid row. */
	private JSONObject buyOut(int goodsid, String... users) throws Exception {
		JSONObject g = call("/data.php?flag=getgoodsbyid&goodsid=" + goodsid).getJSONArray("result").getJSONObject(0);
		// Earlier buyers get left / n each and the last one gets the rest, e.g. left 7 with two
		// buyers gives 7 / 2 = 3, then 7.
		int left = g.getInt("goodsprice") - g.getInt("partin");
		for (int i = 0; i < users.length; i++) {
			String goods = "[{\"goodsid\":" + goodsid + ",\"goodsnum\":" + (i < users.length - 1 ? left / users.length : left)
					+ ",\"periodid\":" + g.getInt("periodid") + ",\"goodsprice\":" + g.getInt("goodsprice") + ",\"countid\":"
					+ g.getInt("countid") + "}]";
			assertEquals("ok", call("/pay?flag=1&userid=" + users[i] + "&goods=" + URLEncoder.encode(goods, "UTF-8")).getString("result"));
		}
		return g;
	}

	/** Opens the latest draws, buys goods 8's period out (60 s countdown) and reopens the page until it lists it; returns its countid. */
	private int boughtOutAndListed(MainActivity main) throws Exception {
		main.findViewById(R.id.footnav3).performClick();
		final ListView list = (ListView) main.findViewById(R.id.toopenlistview);
		waitFor(() -> list.getCount() > 0);
		// Set only after the list's first load; 60 s leaves time to see the period pending.
		System.setProperty("yiyuangou.countdown", "60");
		final int countid = buyOut(8, "u10004").getInt("countid");
		// Switching to another tab and back reloads the latest-draws list.
		main.findViewById(R.id.footnav1).performClick();
		main.findViewById(R.id.footnav3).performClick();
		waitFor(() -> row(list, countid) >= 0);
		return countid;
	}

	/** The period's result-page reply once its countdown is over. */
	private JSONObject drawn(String query) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 s, before failing with "not drawn".
		for (int i = 0; i < 100; i++) {
			JSONObject d = call("/data.php?flag=getopendetial" + query).getJSONArray("result").getJSONObject(0);
			if (d.getInt("showflag") == 1) {
				return d;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not drawn");
	}

	/** Index of the latest-draws row of goods 8's period countid, or -1. */
	private static int row(ListView list, int countid) {
		// Matches goods 8 only, the goods boughtOutAndListed buys out.
		for (int i = 0; i < list.getCount(); i++) {
			ToOpenGoods t = (ToOpenGoods) list.getItemAtPosition(i);
			if (t.getGoodsid() == 8 && t.getCountid() == countid) {
				return i;
			}
		}
		return -1;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private String page(String path) throws Exception {
		Scanner in = new Scanner(new URL(base + path).openStream(), "UTF-8");
		// The \A delimiter makes the whole body a single token, so the page is read in one piece.
		String s = in.useDelimiter("\\A").next();
		in.close();
		return s;
	}
}

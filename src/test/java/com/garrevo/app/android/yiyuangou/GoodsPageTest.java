/*
 * Opens the goods page, and each screen it links to, as its own Robolectric activity built from
 * extras. It compares what they show or start with data.php answers. The backend store is shared
 * and changed by other tests, so pickGoods chooses goods by their state where that matters.
 * Purchases go through /pay as one fixed user. The countdown tests shorten the reveal countdown
 * through a system property and restore it afterwards. Started intents are read with started from
 * the activity that should have made them.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.garrevo.app.android.yiyuangou.activity.GoodsImgsActivity;
import com.garrevo.app.android.yiyuangou.activity.GoodsInfoActivity;
import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.activity.GoodsShowActivity;
import com.garrevo.app.android.yiyuangou.activity.OpenPageActivity;
import com.garrevo.app.android.yiyuangou.activity.PeriodActivity;
import com.garrevo.app.android.yiyuangou.activity.ShowActivity;
import com.garrevo.app.android.yiyuangou.activity.UserHomeActivity;

/** The goods page (current, given and counting-down period) and the five screens it opens. */
public class GoodsPageTest extends ServerTestCase {
	/**
	 * Built once by open and then reused. Intents are made with it as context, and the cart checks
	 * read its saved goods.
	 */
	private MainActivity main;

	/** The store is shared by all tests: take a goods whose last sold-out period is shown and has shows. */
	private JSONObject pickGoods() throws Exception {
		// Tries ids from 1 upward and returns the first response meeting every condition. With
		// countid at least 3, the period countid − 1 that the tests open is at least 2. The whole
		// response comes back with goodsid added, so callers read both result and lastget from it.
		for (int g = 1;; g++) {
			JSONObject r = call("/data.php?flag=getgoodsbyid&goodsid=" + g);
			JSONObject cur = r.getJSONArray("result").getJSONObject(0);
			if (!cur.isNull("periodid") && cur.getInt("countid") >= 3 && cur.getInt("showcount") > 0 && !r.isNull("lastget")
					&& r.getJSONArray("lastget").getJSONObject(0).getInt("showflag") == 1) {
				return r.put("goodsid", g);
			}
		}
	}

	/**
	 * extras alternate key and value. A String value goes in as a String extra, and anything else
	 * is cast to Integer. The array must therefore have even length and hold only these two value
	 * types.
	 */
	private <T extends Activity> T open(Class<T> c, Object... extras) {
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		Intent i = new Intent(main, c);
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof String) {
				i.putExtra((String) extras[k], (String) extras[k + 1]);
			} else {
				i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			}
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Clicks the view and returns what it started, checking the target screen. */
	private static Intent click(Activity a, int id, Class<?> target) {
		a.findViewById(id).performClick();
		Intent i = started(a);
		assertEquals(target.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitCount(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n;
			}
		});
	}

	private void pay(int periodid, int units) throws Exception {
		// Only units and periodid vary. The purchase is made for u10004 and must answer ok.
		String goods = "[{\"goodsid\":0,\"goodsnum\":" + units + ",\"periodid\":" + periodid + ",\"goodsprice\":0,\"countid\":0}]";
		assertEquals("ok", call("/pay?flag=1&userid=u10004&goods=" + URLEncoder.encode(goods, "UTF-8")).getString("result"));
	}

	@Test
	public void currentPeriodShowsTheLastWinnerAndOpensEachScreen() throws Exception {
		JSONObject r = pickGoods();
		// c is the current period's count. The last winner shown belongs to period c − 1, which
		// the lastgetinfo link opens.
		int g = r.getInt("goodsid"), c = r.getJSONArray("result").getJSONObject(0).getInt("countid");
		GoodsPageActivity page = open(GoodsPageActivity.class, "goodsid", g);
		waitForText(page.findViewById(R.id.periodid), "第" + c + "期");
		JSONObject last = r.getJSONArray("lastget").getJSONObject(0);
		assertTrue(text(page, R.id.username_goodspage).contains(last.getString("username")));
		assertTrue(text(page, R.id.opencode_goodspage).contains(last.getString("opencode")));
		assertEquals("晒单(" + r.getJSONArray("result").getJSONObject(0).getInt("showcount") + ")", text(page, R.id.countshow));

		// Each click is checked for its target screen and key extra: the period list gets goodsid
		// as a String, the others get it as an int.
		assertEquals(g, click(page, R.id.goodsimg_page, GoodsImgsActivity.class).getIntExtra("goodsid", 0));
		assertEquals(g, click(page, R.id.goodsinfo, GoodsInfoActivity.class).getIntExtra("goodsid", 0));
		assertEquals(c, click(page, R.id.allshoplist, AllBuyListActivity.class).getIntExtra("countid", 0));
		assertEquals(g, click(page, R.id.countshow, GoodsShowActivity.class).getIntExtra("goodsid", 0));
		assertEquals("" + g, click(page, R.id.periodid, PeriodActivity.class).getStringExtra("goodsid"));
		assertEquals(c - 1, click(page, R.id.lastgetinfo, OpenPageActivity.class).getIntExtra("countid", 0));

		// Adding all to the cart saves the current period, not the last drawn one, in main's
		// goods.
		page.findViewById(R.id.alltolist).performClick();
		assertEquals(g, main.getSaveGoods().get(0).getGoodsId());
		assertEquals(r.getJSONArray("result").getJSONObject(0).getInt("periodid"), main.getSaveGoods().get(0).getPeriodid());
	}

	@Test
	public void givenPastPeriodShowsItsFiguresAndOpensTheShows() throws Exception {
		JSONObject r = pickGoods();
		// Opens the period before the current one. A drawn period has no units left, so the
		// remaining count reads 0.
		int g = r.getInt("goodsid"), c = r.getJSONArray("result").getJSONObject(0).getInt("countid") - 1;
		GoodsPageActivity page = open(GoodsPageActivity.class, "goodsid", g, "countid", c);
		waitForText(page.findViewById(R.id.goodsname_page), "(第" + c + "期)");
		assertEquals("0", text(page, R.id.goodsleftnumber_page));
		JSONObject prev = call("/data.php?flag=getgoodsbyidcountid&goodsid=" + g + "&countid=" + c).getJSONArray("lastget")
				.getJSONObject(0);
		assertTrue(text(page, R.id.username_goodspage).contains(prev.getString("username")));
		// the show count of a given period opens the shows (a local once hid the field)
		click(page, R.id.countshow, GoodsShowActivity.class);
	}

	@Test
	public void withdrawnGoodsHidesBuyingAndOpensItsLastResult() throws Exception {
		// Goods 12 is treated as withdrawn here. Its current countid is the one its last-result
		// link must open.
		int c = call("/data.php?flag=getgoodsbyid&goodsid=12").getJSONArray("result").getJSONObject(0).getInt("countid");
		GoodsPageActivity page = open(GoodsPageActivity.class, "goodsid", 12);
		waitForText(page.findViewById(R.id.goodsname_page), "该商品已下架");
		assertEquals("已揭晓", text(page, R.id.periodid));
		assertEquals(View.GONE, page.findViewById(R.id.bottomlayout1_goodspage).getVisibility());
		assertEquals(c, click(page, R.id.lastgetinfo, OpenPageActivity.class).getIntExtra("countid", 0));
	}

	@Test
	public void soldOutPeriodCountsDownAndADrawnOneGoesToItsResult() throws Exception {
		// Shortens the reveal countdown and keeps the previous value so finally can restore or
		// clear it.
		String old = System.setProperty("yiyuangou.countdown", "180");
		try {
			JSONObject row = call("/data.php?flag=getgoodspagebytype&pagesize=1&pageindex=1&sorttype=0&sortflag=0")
					.getJSONArray("result").getJSONObject(0);
			// Buys every remaining unit (price minus partin), so the period sells out and starts
			// its countdown.
			pay(row.getInt("periodid"), row.getInt("goodsprice") - row.getInt("partin"));
			GoodsPageActivity page = open(GoodsPageActivity.class, "goodsid", row.getInt("id"), "countid", row.getInt("countid"),
					"flag", 1);
			waitForText(page.findViewById(R.id.lefttimes_goods_page), "揭晓倒计时");
			// While counting down, the page hides the buy bar, and the last-result link goes too.
			assertEquals(View.GONE, page.findViewById(R.id.bottomlayout1_goodspage).getVisibility());
			final View last = page.findViewById(R.id.lastgetinfo);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return last.getVisibility() == View.GONE;
				}
			});
		} finally {
			if (old == null) {
				System.clearProperty("yiyuangou.countdown");
			} else {
				System.setProperty("yiyuangou.countdown", old);
			}
		}
		JSONObject r = pickGoods();
		int c = r.getJSONArray("result").getJSONObject(0).getInt("countid") - 1;
		// An already drawn period opened the same way must not count down. The page finishes and
		// starts its result page with that countid.
		final GoodsPageActivity drawn = open(GoodsPageActivity.class, "goodsid", r.getInt("goodsid"), "countid", c, "flag", 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawn.isFinishing();
			}
		});
		Intent result = started(drawn);
		assertEquals(OpenPageActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(c, result.getIntExtra("countid", 0));
	}

	@Test
	public void leavingDuringTheCountdownStopsItAndOpensNoResult() throws Exception {
		// A short countdown, so a live one would end inside the 40 s of looper time below.
		System.setProperty("yiyuangou.countdown", "30");
		try {
			JSONObject row = call("/data.php?flag=getgoodspagebytype&pagesize=1&pageindex=1&sorttype=0&sortflag=0")
					.getJSONArray("result").getJSONObject(0);
			pay(row.getInt("periodid"), row.getInt("goodsprice") - row.getInt("partin"));
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Intent i = new Intent().putExtra("goodsid", row.getInt("id")).putExtra("countid", row.getInt("countid")).putExtra("flag", 1);
			ActivityController<GoodsPageActivity> c = Robolectric.buildActivity(GoodsPageActivity.class, i).setup();
			GoodsPageActivity page = c.get();
			waitForText(page.findViewById(R.id.lefttimes_goods_page), "揭晓倒计时");
			page.findViewById(R.id.back).performClick();
			c.pause().stop().destroy();
			String shown = text(page, R.id.lefttimes_goods_page);
			// Looper time runs past the countdown. A real pause and a further idle then let work
			// from other threads post back before the checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
			Thread.sleep(2500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown, text(page, R.id.lefttimes_goods_page));
			// Once the page is gone, no result page may have been started.
			assertNull(started(page));
		} finally {
			System.clearProperty("yiyuangou.countdown");
		}
	}

	@Test
	public void picturesAndDetailsShowTheGoods() throws Exception {
		final GoodsImgsActivity imgs = open(GoodsImgsActivity.class, "goodsid", 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ImageView v = (ImageView) imgs.findViewById(R.id.goodsimg_imgs);
				// Waits until the image view holds a decoded bitmap of the expected width.
				return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 96;
			}
		});
		GoodsInfoActivity info = open(GoodsInfoActivity.class, "goodsid", 3);
		String url = shadowOf((WebView) info.findViewById(R.id.webview_goodsinfo)).getLastLoadedUrl();
		assertEquals(base + "/android/goodsinfo.php?goodsid=3", url);
		// The details WebView loads the server page for goods 3, and that page must contain the
		// goods name from getgoodsbyid.
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains(call("/data.php?flag=getgoodsbyid&goodsid=3").getJSONArray("result").getJSONObject(0)
				.getString("goodsname")));
	}

	@Test
	public void allBuyersArePagedAndAnAvatarOpensTheUser() throws Exception {
		JSONArray all = call("/data.php?flag=getgoodspagebytype&pagesize=100&pageindex=1&sorttype=0&sortflag=0").getJSONArray("result");
		// The last goods of the full list gets eleven one-unit purchases, so its buyer list has at
		// least 11 entries and a second page to load.
		JSONObject most = all.getJSONObject(all.length() - 1);
		for (int i = 0; i < 11; i++) {
			pay(most.getInt("periodid"), 1);
		}
		int total = call("/data.php?flag=getalllistpage&pagesize=100&pageindex=1&goodsid=" + most.getInt("id") + "&countid="
				+ most.getInt("countid")).getJSONArray("result").length();
		AllBuyListActivity buyers = open(AllBuyListActivity.class, "goodsid", most.getInt("id"), "countid", most.getInt("countid"));
		ListView list = (ListView) buyers.findViewById(R.id.buylist_all);
		waitCount(list, 10);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		// After the idle scroll the second page is added: up to 20 rows, or all of them if fewer.
		waitCount(list, Math.min(total, 20));

		// Row 0 is a buyer who just paid, u10004, and its avatar opens that user's home page.
		list.getAdapter().getView(0, null, list).findViewById(R.id.userimg_buyuser).performClick();
		Intent user = started(main);
		assertEquals(UserHomeActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("u10004", user.getStringExtra("userid"));
	}

	@Test
	public void showsAndPeriodsOpenTheirPages() throws Exception {
		GoodsShowActivity shows = open(GoodsShowActivity.class, "goodsid", 10);
		JSONArray expected = call("/data.php?flag=getgoodsshowpage&goodsid=10&pagesize=10&pageindex=1").getJSONArray("result");
		ListView list = (ListView) shows.findViewById(R.id.showlist_goods);
		waitCount(list, expected.length());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(expected.getJSONObject(0).getString("showtitle"), ((TextView) row.findViewById(R.id.showtitle_show)).getText());
		// Clicking the first show opens ShowActivity for that show's period.
		list.performItemClick(row, 0, 0);
		Intent show = started(shows);
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(expected.getJSONObject(0).getInt("countid"), show.getIntExtra("countid", 0));

		// Here goodsid goes in as a String. From countid 4 the list holds the three earlier
		// periods newest first, 3, 2, 1, so position 1 opens period 2.
		PeriodActivity periods = open(PeriodActivity.class, "goodsid", "10", "countid", 4);
		ListView plist = (ListView) periods.findViewById(R.id.periodlist);
		assertEquals(3, plist.getAdapter().getCount());
		assertEquals("第3期", plist.getAdapter().getItem(0));
		plist.performItemClick(null, 1, 1);
		Intent open = started(periods);
		assertEquals(OpenPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10", open.getStringExtra("goodsid"));
		assertEquals(2, open.getIntExtra("countid", 0));
	}
}

/*
 * Covers the signed-in user's pages after real purchases made through the backend's /pay endpoint.
 * buyAndWin() builds the shared state: it logs in, sets yiyuangou.countdown to 0 so a bought-out
 * period is drawn at once, buys whole periods of goods 4 until the draw names this user, then buys
 * one unit of goods 2. The won and running fields keep those period ids for later assertions, and
 * clearSettings() clears the system properties after every test so they don't reach other classes.
 * Views are checked against the same data.php calls the app makes.
 */
package com.garrevo.app.android.yiyuangou;

import static com.garrevo.app.android.yiyuangou.ShowsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.activity.HelpCenterActivity;
import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.activity.MyBuyActivity;
import com.garrevo.app.android.yiyuangou.activity.MyCodeActivity;
import com.garrevo.app.android.yiyuangou.activity.MyWinActivity;
import com.garrevo.app.android.yiyuangou.activity.OpenPageActivity;
import com.garrevo.app.android.yiyuangou.activity.ShowActivity;
import com.garrevo.app.android.yiyuangou.activity.UserHomeActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.model.UserGoods;
import com.garrevo.app.android.yiyuangou.model.UserGoods2;
import com.garrevo.app.android.yiyuangou.model.WinGoods;

/** My page, a user's page, my purchase records with their codes, my won goods and help, after buying and winning. */
public class MyPageTest extends ServerTestCase {
	/**
	 * The id login() returns, used in every /pay and data.php call.
	 */
	private String userid;
	/** the period of goods 4 just won, and of goods 2 just bought into */
	private int won, running;

	@After
	public void clearSettings() {
		System.clearProperty("yiyuangou.countdown");
		System.clearProperty("yiyuangou.review");
	}

	/** Logs in 13800000004, buys out periods of goods 4 (drawn at once) until one is won, then 1 unit of goods 2. */
	private void buyAndWin() throws Exception {
		userid = login("13800000004", "123456");
		System.setProperty("yiyuangou.countdown", "0");
		// Each pass reads the then-current period of goods 4 and buys out what remains; the loop
		// repeats when an earlier buyer of that period wins the draw.
		do {
			won = buy(4, 0);
		} while (!userid.equals(call("/data.php?flag=getopendetial&goodsid=4&countid=" + won).getJSONArray("result")
				.getJSONObject(0).getString("userid")));
		running = buy(2, 1);
	}

	private int buy(int goodsid, int units) throws Exception {
		JSONObject g = call("/data.php?flag=getgoodsbyid&goodsid=" + goodsid).getJSONArray("result").getJSONObject(0);
		// Zero units means buy out: goodsprice minus partin, e.g. price 10 with 3 taken buys 7.
		int n = units > 0 ? units : g.getInt("goodsprice") - g.getInt("partin");
		// The cart is a one-element JSON array, URL-encoded into the goods parameter.
		String goods = "[{\"goodsid\":" + goodsid + ",\"goodsnum\":" + n + ",\"periodid\":" + g.getInt("periodid")
				+ ",\"goodsprice\":" + g.getInt("goodsprice") + ",\"countid\":" + g.getInt("countid") + "}]";
		assertEquals("ok", call("/pay?flag=1&userid=" + userid + "&goods=" + AddressTest.enc(goods)).getString("result"));
		// Returns the countid of the bought period, which getopendetial takes together with the
		// goodsid.
		return g.getInt("countid");
	}

	@Test
	public void myPageShowsTheUserAndLogsOut() throws Exception {
		buyAndWin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.footnav5img).performClick();
		// Waits for the user tab's layout before reading its gold line.
		waitFor(() -> main.findViewById(R.id.loginusergold) != null);
		String gold = call("/data.php?flag=getgoldbyid&userid=" + userid).getString("result");
		// The gold shown must equal what the server reports after the purchases.
		waitForText(main.findViewById(R.id.loginusergold), "可用金币：" + gold);
		assertEquals("用户名：阿花", text(main, R.id.loginusername));
		assertEquals("用户ID：" + ACache.get(main).getAsString("id"), text(main, R.id.loginuserid));
		main.findViewById(R.id.wingoods).performClick();
		assertEquals(MyWinActivity.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.loginuserimg).performClick();
		// Tapping the avatar opens the user page with this userid as extra.
		assertEquals(userid, started(main).getStringExtra("userid"));

		main.findViewById(R.id.logout).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tologinlayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.loginuserinfo).getVisibility());
		assertNull(ACache.get(main).getAsString("userid"));
		// Once logged out, the purchase list routes to the login screen.
		main.findViewById(R.id.mylist).performClick();
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.helpcenter).performClick();
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, started(main)).setup().get();
		assertEquals("帮助中心", text(help, R.id.sectitle));
		assertTrue(text(help, R.id.helptext).contains("幸运微购码"));
	}

	@Test
	public void userPageTabsShowBoughtWonAndShown() throws Exception {
		buyAndWin();
		System.setProperty("yiyuangou.review", "0");
		assertEquals("ok", call("/data.php?flag=addshow&userid=" + userid + "&goodsid=4&countid=" + won + "&showtitle="
				+ AddressTest.enc("项链") + "&showcontent=" + AddressTest.enc("款式简单大方，做工很好，推荐！")).getString("result"));
		UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("userid", userid))
				.setup().get();
		waitForText(home.findViewById(R.id.username_userhome), "阿花");
		ListView list = (ListView) home.findViewById(R.id.userhomelist);
		waitFor(() -> list.getCount() >= 2);
		// newest first: goods 2 (not drawn) then goods 4 (drawn)
		UserGoods open = (UserGoods) list.getItemAtPosition(0), drawn = (UserGoods) list.getItemAtPosition(1);
		// A period not yet drawn has no winner name.
		assertNull(open.getUsername());
		assertEquals("阿花", drawn.getUsername());
		list.performItemClick(null, 0, 0);
		Intent goods = started(home);
		assertEquals(GoodsPageActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(2, goods.getIntExtra("goodsid", 0));
		// The drawn row opens the result page of goods 4 and the won period.
		list.performItemClick(null, 1, 0);
		assertOpenPage(started(home));

		// The won and shown tabs reload the same list view.
		home.findViewById(R.id.userhomeuserget).performClick();
		waitFor(() -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		assertOpenPage(started(home));

		home.findViewById(R.id.userhomeusershare).performClick();
		waitFor(() -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		Intent show = started(home);
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		// The show row carries the won period as countid.
		assertEquals(won, show.getIntExtra("countid", 0));
	}

	@Test
	public void purchaseRecordsByStateAndTheCodesOfOnePeriod() throws Exception {
		buyAndWin();
		MyBuyActivity buys = Robolectric.buildActivity(MyBuyActivity.class).setup().get();
		ListView list = (ListView) buys.findViewById(R.id.mylistview);
		// The default tab lists both purchases; myliston narrows it to running periods and
		// mylistover to drawn ones.
		waitFor(() -> list.getCount() >= 2);
		buys.findViewById(R.id.myliston).performClick();
		waitFor(() -> list.getCount() > 0);
		UserGoods2 open = (UserGoods2) list.getItemAtPosition(0);
		// Compared as text "goods/countid", e.g. 2 and the running period.
		assertEquals(2 + "/" + running, open.getGoodsid() + "/" + open.getCountid());
		buys.findViewById(R.id.mylistover).performClick();
		waitFor(() -> list.getCount() > 0);
		UserGoods2 drawn = (UserGoods2) list.getItemAtPosition(0);
		assertEquals(won, drawn.getCountid());
		list.performItemClick(null, 0, 0);

		MyCodeActivity codes = Robolectric.buildActivity(MyCodeActivity.class, started(buys)).setup().get();
		String url = shadowOf((WebView) codes.findViewById(R.id.webview_code)).getLastLoadedUrl();
		// The code page URL is built from base with userid, countid, goodsid 4 and the winning
		// code.
		assertEquals(base + "/android/mycode.php?userid=" + userid + "&countid=" + won + "&goodsid=4&opencode="
				+ drawn.getOpencode(), url);
		String html = fetch(url);
		assertTrue(html.contains("阿花 本期参与"));
		// The winning code must appear in bold on the page.
		assertTrue(html.contains("font-weight:bold\">" + drawn.getOpencode() + "<"));
	}

	@Test
	public void aPageNotLoadedOfflineIsLoadedOnTheNextScroll() throws Exception {
		userid = login("13800000004", "123456");
		// Eleven goods bought one unit each give 11 records with a page size of 10, so the first
		// load shows 10 and the 11th must come from page 2.
		for (int g = 1; g <= 11; g++) {
			buy(g, 1);
		}
		JSONArray all = call("/data.php?flag=getuserbuylistpage2&pagesize=100&pageindex=1&type=0&userid=" + userid)
				.getJSONArray("result");
		MyBuyActivity buys = Robolectric.buildActivity(MyBuyActivity.class).setup().get();
		ListView list = (ListView) buys.findViewById(R.id.mylistview);
		waitFor(() -> list.getCount() == 10);
		ConnectivityManager cm = (ConnectivityManager) buys.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The scroll while offline must not mark page 2 as loaded; after the network returns,
		// scrolling to the end again has to request it.
		shadowOf(cm).setActiveNetworkInfo(null);
		DrawsTest.scrollToEnd(list);
		shadowOf(cm).setActiveNetworkInfo(net);
		DrawsTest.scrollToEnd(list);
		waitFor(() -> list.getCount() > 10);
		// Row 10 must be the 11th record of the full server list.
		assertEquals(all.getJSONObject(10).getInt("periodid"), ((UserGoods2) list.getItemAtPosition(10)).getPeriodid());
	}

	@Test
	public void wonGoodsListOpensTheResultPage() throws Exception {
		buyAndWin();
		MyWinActivity wins = Robolectric.buildActivity(MyWinActivity.class).setup().get();
		ListView list = (ListView) wins.findViewById(R.id.mylistview);
		waitFor(() -> list.getCount() > 0);
		assertEquals(won, ((WinGoods) list.getItemAtPosition(0)).getCountid());
		JSONObject detail = call("/data.php?flag=getopendetial&goodsid=4&countid=" + won).getJSONArray("result").getJSONObject(0);
		// A null convertView makes the adapter build a fresh row to read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("幸运微购码：" + detail.getString("opencode"), text(row, R.id.opencode_wingoods));
		assertEquals("揭晓时间：" + detail.getString("opentime"), text(row, R.id.opentime_wingoods));
		list.performItemClick(null, 0, 0);
		assertOpenPage(started(wins));
	}

	private void assertOpenPage(Intent intent) {
		assertEquals(OpenPageActivity.class.getName(), intent.getComponent().getClassName());
		// goodsid travels as a String extra while countid is an int.
		assertEquals("4", intent.getStringExtra("goodsid"));
		assertEquals(won, intent.getIntExtra("countid", 0));
	}

	/** GETs a page of the stand-in as text. */
	static String fetch(String url) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// \A matches only at the start of input, so next() returns the whole stream as one
			// token; an empty body throws NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}
}

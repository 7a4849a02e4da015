/*
 * Checks MyShowActivity's two tabs, posting a show from ToShowActivity, and reading one in
 * ShowActivity, all against the seeded store. row waits until the list's adapter holds a given
 * goods and period and returns its position. send fills and submits the post screen and waits for
 * it to finish. later advances the server clock past the review delay. Because the store outlives
 * each test, the posts one test makes stay visible to the others.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.garrevo.app.android.yiyuangou.activity.MyShowActivity;
import com.garrevo.app.android.yiyuangou.activity.ShowActivity;
import com.garrevo.app.android.yiyuangou.activity.ToShowActivity;
import com.garrevo.app.android.yiyuangou.model.ShowGoodsItem;

/** My shows (can show / shown with review state), posting a show until its review publishes it, again after a rejection, and reading one. */
public class ShowsTest extends ServerTestCase {

	@Test
	public void receivedPrizeIsShownAndListedUnderReview() throws Exception {
		loginSeedUser();
		MyShowActivity shows = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		ListView list = (ListView) shows.findViewById(R.id.mylistview);
		shows.findViewById(R.id.canshow).performClick();
		// seed: goods 11 period 2 not shipped, goods 5 period 1 received, neither shown
		list.performItemClick(null, row(list, 11, 2), 0);
		assertNull(started(shows));
		assertTrue(AddressTest.shows(shows, "商品即将发货，请耐心等待，收货后才能晒单！"));
		list.performItemClick(null, row(list, 5, 1), 0);

		// Built from the intent that the click on the received prize started, so it carries that
		// goods and period.
		ToShowActivity post = Robolectric.buildActivity(ToShowActivity.class, started(shows)).setup().get();
		assertEquals("我要晒单", text(post, R.id.sectitle));
		send(post, "电饭煲到了", "煮饭很香，预约功能很方便，感谢微购！");
		// AddShowEvent brings MyShowActivity back to the shown tab, where the new show waits for review
		int pos = row(list, 5, 1);
		assertEquals(1, ((ShowGoodsItem) list.getItemAtPosition(pos)).getFlag());
		assertEquals("正在审核，请稍等", text(list.getAdapter().getView(pos, null, list), R.id.rate));
		// the pending show opens its own title and text
		list.performItemClick(null, pos, 0);
		ShowActivity own = Robolectric.buildActivity(ShowActivity.class, started(shows)).setup().get();
		waitForText(own.findViewById(R.id.showtitle), "电饭煲到了");
		assertTrue(MyPageTest.fetch(shadowOf((WebView) own.findViewById(R.id.webview_show)).getLastLoadedUrl())
				.contains("煮饭很香"));

		// once the review (60 s) publishes it, it is listed as approved, as the seed's published show of 10/1
		later(61);
		// Clicking the tab again reloads it, now read with the clock 61 s ahead.
		shows.findViewById(R.id.haveshow).performClick();
		pos = row(list, 5, 1);
		assertEquals("审核通过", text(list.getAdapter().getView(pos, null, list), R.id.rate));
		// Flag 3 is the published state, as for the seed's show of goods 10 period 1; flag 1 above
		// was the pending one.
		assertEquals(3, ((ShowGoodsItem) list.getItemAtPosition(row(list, 10, 1))).getFlag());
		list.performItemClick(null, pos, 0);
		assertEquals(ShowActivity.class.getName(), started(shows).getComponent().getClassName());
	}

	@Test
	public void rejectedShowIsSentAgain() {
		loginSeedUser();
		MyShowActivity shows = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		ListView list = (ListView) shows.findViewById(R.id.mylistview);
		// seed: goods 11 period 1 rejected
		int pos = row(list, 11, 1);
		View view = list.getAdapter().getView(pos, null, list);
		assertEquals("审核未通过", text(view, R.id.rate));
		assertEquals("图片不清晰，请重新上传", text(view, R.id.about));
		list.performItemClick(null, pos, 0);
		Intent intent = started(shows);
		// The rejected row's click marks the post screen as a retry, which gives it the other
		// title checked below.
		assertTrue(intent.getBooleanExtra("retry", false));

		ToShowActivity post = Robolectric.buildActivity(ToShowActivity.class, intent).setup().get();
		assertEquals("重新晒单", text(post, R.id.sectitle));
		// Submitting with an empty title only prompts and does not finish the screen, so send
		// below still works on a live screen.
		post.findViewById(R.id.submit_toshow).performClick();
		assertTrue(AddressTest.shows(post, "请输入晒单标题！"));
		send(post, "话费到账", "一百元话费三天内就到账了，真不错。");
		// the reloaded shown tab has it pending again (checkflag 0)
		assertEquals(1, ((ShowGoodsItem) list.getItemAtPosition(row(list, 11, 1))).getFlag());
	}

	@After
	public void defaultReview() {
		// Runs after every test, failed or not, so a review setting made by one test never reaches
		// the next.
		System.clearProperty("yiyuangou.review");
	}

	@Test
	public void publishedRowRecycledForARejectedShowShowsItsReason() throws Exception {
		String userid = loginSeedUser();
		// a won period not shown yet, other than the two the first test posts from, gets a show too short to pass
		JSONArray can = call("/data.php?flag=getshowgoods&type=1&userid=" + userid).getJSONArray("result");
		JSONObject won = null;
		// Starts from null and takes the first can-show entry whose goodsid is neither 5 nor 11.
		// For [5/1, 11/2, 7/1] it stops at index 2, and if there is no such entry getJSONObject
		// throws.
		for (int i = 0; won == null || won.getInt("goodsid") == 5 || won.getInt("goodsid") == 11; i++) {
			won = can.getJSONObject(i);
		}
		// With yiyuangou.review at 0 the test expects the rejection at once, with no clock jump
		// before the list is read.
		System.setProperty("yiyuangou.review", "0");
		assertEquals("ok", call("/data.php?flag=addshow&userid=" + userid + "&goodsid=" + won.getInt("goodsid") + "&countid="
				+ won.getInt("countid") + "&showtitle=" + AddressTest.enc("到了") + "&showcontent=" + AddressTest.enc("不错"))
				.getString("result"));
		MyShowActivity shows = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		ListView list = (ListView) shows.findViewById(R.id.mylistview);
		int rejected = row(list, won.getInt("goodsid"), won.getInt("countid"));
		assertEquals(2, ((ShowGoodsItem) list.getItemAtPosition(rejected)).getFlag());
		// Passes a published row's view as convertView, so this checks that the adapter sets the
		// reason's visibility and text on a recycled view, not only on a new one.
		View view = list.getAdapter().getView(rejected, list.getAdapter().getView(row(list, 10, 1), null, list), list);
		assertEquals(View.VISIBLE, view.findViewById(R.id.about).getVisibility());
		assertEquals("晒单内容太少，请写满10个字后重新晒单", text(view, R.id.about));
	}

	@Test
	public void aTabSwitchBeforeTheReplyListsOnlyTheNewTab() throws Exception {
		String userid = loginSeedUser();
		int canShow = call("/data.php?flag=getshowgoods&type=1&userid=" + userid).getJSONArray("result").length();
		MyShowActivity shows = Robolectric.buildActivity(MyShowActivity.class).setup().get();
		ListView list = (ListView) shows.findViewById(R.id.mylistview);
		shows.findViewById(R.id.canshow).performClick();
		// The tab switches right after the screen is built; waiting for the can-show row 11/2
		// makes sure the new tab's reply has arrived.
		row(list, 11, 2);
		// Keeps running the main looper for one more second, so any late reply for the first tab
		// would have landed before the count is checked.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A count equal to the can-show total shows that no rows of the first tab were added or
		// left behind.
		assertEquals(canShow, list.getCount());
	}

	@Test
	public void showPageReadsThePublishedShow() throws Exception {
		// seed: goods 10 period 1, shown by its winner and published
		JSONObject show = call("/data.php?flag=getusershow&goodsid=10&countid=1").getJSONArray("result").getJSONObject(0);
		Intent intent = new Intent().putExtra("goodsid", 10).putExtra("countid", 1);
		ShowActivity page = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
		waitForText(page.findViewById(R.id.showtitle), show.getString("showtitle"));
		assertEquals(show.getString("showcontent"), text(page, R.id.showcontent));
		assertEquals(show.getString("username"), text(page, R.id.username_show));
		String url = shadowOf((WebView) page.findViewById(R.id.webview_show)).getLastLoadedUrl();
		assertEquals(base + "/android/usershow.php?goodsid=10&countid=1", url);
		assertTrue(MyPageTest.fetch(url).contains(show.getString("showtitle")));
	}

	/** Waits for the list's row of that period and returns its position. */
	private static int row(ListView list, int goodsid, int countid) {
		// A one-element array, because the lambda can only capture effectively final variables. If
		// several rows match, the last position is kept.
		int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				ShowGoodsItem s = (ShowGoodsItem) list.getItemAtPosition(i);
				if (s.getGoodsid() == goodsid && s.getCountid() == countid) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		// Never -1 here: waitFor returns only after a match, or fails the test after 30 s.
		return at[0];
	}

	private static void send(ToShowActivity post, String title, String content) {
		((EditText) post.findViewById(R.id.showtitle_toshow)).setText(title);
		((EditText) post.findViewById(R.id.showcontent_toshow)).setText(content);
		post.findViewById(R.id.submit_toshow).performClick();
		waitFor(() -> post.isFinishing());
	}

	static String text(Object in, int id) {
		View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}

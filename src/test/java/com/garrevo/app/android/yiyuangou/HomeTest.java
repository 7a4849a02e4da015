/*
 * Drives MainActivity's home tab under Robolectric against the running backend, comparing what the
 * views show with what the same data.php endpoints return through call(). Every test first sets
 * the shared main field with startMain(); banners() and waitForBannersAndPictures() read it and
 * poll views that fill in asynchronously. Taps are checked through started(), which yields the
 * next intent the activity launched, so a later null read proves nothing else was launched. The
 * offline test swaps the ConnectivityManager's active network and must restore it before tapping
 * reload.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.activity.AutoBuyActivity;
import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.activity.InfoActivity;
import com.garrevo.app.android.yiyuangou.model.AllGoods;
import com.viewpagerindicator.LinePageIndicator;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home page (banners, shortcuts, pictures, new goods), its routed taps, its reload and the hot list. */
public class HomeTest extends ServerTestCase {

	/**
	 * Set afresh by startMain() in each test; the helpers dereference it, so they must run after
	 * that call.
	 */
	private MainActivity main;

	private void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ViewPager banners() {
		// Returns null until the home header is inflated, so wait conditions can poll this without
		// throwing; the pager is found inside the header because R.id.pager also names the
		// five-page tab pager.
		View top = main.findViewById(R.id.hometoppic);
		return top == null ? null : (ViewPager) top.findViewById(R.id.pager);
	}

	private void waitForBannersAndPictures() {
		// The banners count as ready once they have an adapter, and the pictures once the last
		// one, pic5_home, has a click listener; the && order keeps the poll from touching a
		// missing header.
		waitFor(() -> banners() != null && banners().getAdapter() != null
				&& main.findViewById(R.id.pic5_home).hasOnClickListeners());
	}

	@Test
	public void homePageShowsBannersShortcutsPicturesAndNewGoods() throws Exception {
		startMain();
		// Expected counts come from the endpoints the screen itself loads, so the assertions
		// follow whatever the backend store holds.
		int bannerCount = call("/data.php?flag=getrecommentpic").getJSONArray("result").length();
		JSONArray goods = call("/data.php?flag=getallgoods").getJSONArray("result");
		// The new-goods grid is the second child of the newrecomment view's parent, so this cast
		// depends on that layout order.
		NewRecomment grid = (NewRecomment) ((ViewGroup) main.findViewById(R.id.newrecomment).getParent()).getChildAt(1);
		waitForBannersAndPictures();
		waitFor(() -> grid.getChildCount() > 0);

		assertEquals(bannerCount, banners().getAdapter().getCount());
		// LinePageIndicator keeps its pager in the private field mViewPager, read by reflection to
		// prove it is bound to the banner pager and not the tab pager.
		Field indicated = LinePageIndicator.class.getDeclaredField("mViewPager");
		indicated.setAccessible(true);
		assertEquals(banners(), indicated.get(main.findViewById(R.id.indicator)));
		for (int id : new int[] { R.id.hotrecomment, R.id.getgold, R.id.mylisthome, R.id.charge }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		for (int id : new int[] { R.id.pic1_home, R.id.pic2_home, R.id.pic3_home, R.id.pic4_home, R.id.pic5_home }) {
			assertTrue(main.findViewById(id).hasOnClickListeners());
		}
		// The grid's first child is the GridLayout of goods tiles, one per item of getallgoods.
		GridLayout tiles = (GridLayout) grid.getChildAt(0);
		assertEquals(goods.length(), tiles.getChildCount());
		assertEquals(grid.getWidth() / 2, tiles.getChildAt(0).getLayoutParams().width);
		// Laying the grid out again at half width checks that tiles are resized on relayout: a 480
		// wide grid gives 240 wide tiles, and after relayout getWidth() is 240, so the tiles must
		// be 120.
		grid.layout(0, 0, grid.getWidth() / 2, grid.getHeight());
		assertEquals(grid.getWidth() / 2, tiles.getChildAt(0).getLayoutParams().width);
		// The tile's goodsneednumber view shows the item's goodsprice, compared as text.
		assertEquals(goods.getJSONObject(0).getString("goodsprice"),
				((TextView) tiles.getChildAt(0).findViewById(R.id.goodsneednumber)).getText().toString());
	}

	@Test
	public void bannerPictureAndAutoBuyTapsGoWhereTheirCodeSays() throws Exception {
		startMain();
		// The first banner's value field is the goods id its tap must pass as the goodsid extra.
		int firstBannerGoods = call("/data.php?flag=getrecommentpic").getJSONArray("result").getJSONObject(0).getInt("value");
		waitForBannersAndPictures();

		// banner 1 is a goods page: opened once (only the goods tab hears GoodsPageEvent)
		((ViewGroup) banners().getChildAt(0)).findViewById(R.id.onepic).performClick();
		Intent goodsPage = started(main);
		assertEquals(GoodsPageActivity.class.getName(), goodsPage.getComponent().getClassName());
		assertEquals(firstBannerGoods, goodsPage.getExtras().getInt("goodsid"));
		assertNull(started(main));

		// picture 2 is category 1 of the goods tab
		main.findViewById(R.id.pic2_home).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		ListView list = (ListView) main.findViewById(R.id.allgoods);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The list must hold exactly the first page (size 10, index 1, sort 0) of goods type 1,
		// which shows the tab was filtered and not just shown.
		assertEquals(call("/data.php?flag=getgoodspagebygoodstype&pagesize=10&pageindex=1&sorttype=0&sortflag=0&goodstype=1")
				.getJSONArray("result").length(), list.getAdapter().getCount());

		main.findViewById(R.id.autobuy_home).performClick();
		assertEquals(AutoBuyActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void reloadingShownBannersKeepsThePagerWorking() throws Exception {
		startMain();
		int bannerCount = call("/data.php?flag=getrecommentpic").getJSONArray("result").length();
		waitForBannersAndPictures();
		ViewPager pager = banners();
		PagerAdapter shown = pager.getAdapter();
		// Fragment 0 is the home page; its refresh_btn reloads banners and pictures.
		main.getFragment(0).getView().findViewById(R.id.refresh_btn).performClick();
		// the page lays out again (a picture arrives) before the new banners do
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 200);
		// Identity with the saved adapter tells the reload has finished, since the pager gets a
		// new adapter; the count check then shows the new one holds every banner.
		waitFor(() -> pager.getAdapter() != shown);
		assertEquals(bannerCount, pager.getAdapter().getCount());
	}

	@Test
	public void offlineHomeOffersReloadThatFillsBannersAndPicturesOnceBack() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored; a null active network makes the app
		// start offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		startMain();
		// Only the header is awaited, because offline the banners never receive an adapter.
		waitFor(() -> banners() != null);
		View home = main.getFragment(0).getView();
		assertEquals(View.VISIBLE, home.findViewById(R.id.nulllayout).getVisibility());
		assertNull(banners().getAdapter());

		shadowOf(cm).setActiveNetworkInfo(online);
		home.findViewById(R.id.refresh_btn).performClick();
		// The empty-state layout hides as soon as reload is tapped, before any data returns.
		assertEquals(View.GONE, home.findViewById(R.id.nulllayout).getVisibility());
		waitForBannersAndPictures();
	}

	@Test
	public void hotShortcutListsGoodsByPopularityAndOpensTheGoodsPage() {
		startMain();
		main.findViewById(R.id.hotrecomment).performClick();
		// The started intent is replayed into a real InfoActivity so that its own list load runs.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started(main)).setup().get();
		assertEquals("热门推荐", ((TextView) info.findViewById(R.id.sectitle)).getText().toString());
		ListView list = (ListView) info.findViewById(R.id.infolist);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Each neighbouring pair must not rise in partnumber, so the list is ordered most-joined
		// first; a single row passes trivially.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertTrue(((AllGoods) list.getAdapter().getItem(i - 1)).getPartnumber()
					>= ((AllGoods) list.getAdapter().getItem(i)).getPartnumber());
		}
		// A null view at position 0 is enough to fire the list's item listener.
		list.performItemClick(null, 0, 0);
		Intent goodsPage = started(info);
		assertEquals(GoodsPageActivity.class.getName(), goodsPage.getComponent().getClassName());
		// The goods page must open for the first row's goods id.
		assertEquals(((AllGoods) list.getAdapter().getItem(0)).getGoodsid(), goodsPage.getExtras().getInt("goodsid"));
	}
}

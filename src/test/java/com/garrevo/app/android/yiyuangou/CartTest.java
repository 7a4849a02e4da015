/*
 * Drives the cart on MainActivity and checkout in PayActivity against the test server.
 * mainWithGoodsList opens the goods tab and waits for rows. The cart lives in main.getSaveGoods(),
 * and a payment is checked through its dialog, the server's gold, the period's buy list and the
 * account ledger. The static helpers are shared with other tests: openFrom builds whichever
 * activity a click asked for, and shows, text, idle and the wait helpers read or settle the UI.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Store;

import com.garrevo.app.android.yiyuangou.activity.ChargeActivity;
import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.activity.MyAccountActivity;
import com.garrevo.app.android.yiyuangou.activity.PayActivity;
import com.garrevo.app.android.yiyuangou.model.SaveGoods;

/** The cart page and checkout with gold. */
public class CartTest extends ServerTestCase {

	@Test
	public void addsFromListAndGoodsPageChangesCountInPopupAndClears() {
		MainActivity main = mainWithGoodsList();
		ListView goods = (ListView) main.findViewById(R.id.allgoods);
		int row = 0;
		// Takes the first row with at least 3 units left so two one-unit adds fit; the loop has no
		// bound, so such a row must be visible.
		while (Integer.parseInt(text(goods.getChildAt(row), R.id.goodsleftnumber_allgoods)) < 3) {
			row++;
		}
		View add = goods.getChildAt(row).findViewById(R.id.addtoshoplist_allgoods);
		add.performClick();
		add.performClick();
		// The next row's goods go in through the goods page instead, giving two different goods in
		// the cart.
		goods.performItemClick(goods.getChildAt(row + 1), row + 1, 0);
		GoodsPageActivity page = Robolectric.buildActivity(GoodsPageActivity.class, started(main)).setup().get();
		waitForText(page.findViewById(R.id.periodid), "期");
		page.findViewById(R.id.addnow).performClick();

		assertEquals("2", text(main, R.id.howmanyincart));
		// 2 goods in the cart and 3 gold in all: 2 units of the first plus 1 of the second at 1
		// gold each.
		assertEquals("共2件商品，合计3金币", text(main, R.id.countmoney));
		ListView cart = (ListView) main.findViewById(R.id.cartlist);
		// Runs pending layout so the cart list has children before getChildAt.
		idle();
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertEquals("2", text(cart.getChildAt(0), R.id.countprice_cart));

		cart.performItemClick(cart.getChildAt(0), 0, 0);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Plus in the popup raises the first row from 2 to 3 units, so the total becomes 4.
		pop.findViewById(R.id.plus_popnumber).performClick();
		pop.findViewById(R.id.savenumber).performClick();
		assertEquals("共2件商品，合计4金币", text(main, R.id.countmoney));
		assertEquals(3, main.getSaveGoods().get(0).getGoodsNum());

		// setnull empties the cart: the badge is hidden, the empty tip is shown and the saved
		// goods are cleared.
		main.findViewById(R.id.setnull).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.howmanyincart).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.nogoodsincart).getVisibility());
		assertTrue(main.getSaveGoods().isEmpty());
	}

	@Test
	public void checkoutWithEnoughGoldTakesGoldSellsOutAndShowsInLedgerAndBuyers() throws Exception {
		MainActivity main = mainWithGoodsList();
		String userid = loginSeedUser();
		long gold = call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result");
		ListView goods = (ListView) main.findViewById(R.id.allgoods);
		goods.getChildAt(0).findViewById(R.id.addtoshoplist_allgoods).performClick();
		ListView cart = (ListView) main.findViewById(R.id.cartlist);
		idle();
		cart.performItemClick(cart.getChildAt(0), 0, 0);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.pop_number)).setText("9999");
		pop.findViewById(R.id.savenumber).performClick();
		SaveGoods item = main.getSaveGoods().get(0);
		long units = item.getGoodsprice() - item.getPartin();
		assertEquals(units, item.getGoodsNum());

		PayActivity pay = (PayActivity) openFrom(main, R.id.gotobuy);
		pay.findViewById(R.id.topay).performClick();
		// The success dialog's message reports the balance, gold − units.
		AlertDialog done = waitForDialog("微购成功！");
		assertEquals("您当前账户剩余" + (gold - units) + "金币", shadowOf(done).getMessage().toString());
		assertEquals(gold - units, call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result"));
		// The gold label on the main screen updates asynchronously, so the test waits for it.
		waitForText(main.findViewById(R.id.loginusergold), "可用金币：" + (gold - units));
		assertEquals(View.GONE, main.findViewById(R.id.howmanyincart).getVisibility());
		assertTrue(main.getSaveGoods().isEmpty());

		// goodsid plus countid identify the exact period that was bought.
		String period = "&goodsid=" + item.getGoodsId() + "&countid=" + item.getCountid();
		JSONObject buy = call("/data.php?flag=getalllistpage&pagesize=10&pageindex=1" + period).getJSONArray("result").getJSONObject(0);
		assertEquals(userid, buy.getString("userid"));
		assertEquals(units, buy.getLong("howmany"));
		// Buying every remaining unit sells the period out, so its result query is no longer null.
		assertFalse("period sold out", call("/data.php?flag=getopendetial" + period).isNull("result"));

		// The dialog's neutral button opens the account page, built from the intent the pay screen
		// started.
		done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, started(pay)).setup().get();
		ListView rows = (ListView) account.findViewById(R.id.mylist_accountlist);
		waitForRows(rows, 1);
		assertEquals("微购 " + item.getGoodsname(), text(rows.getChildAt(0), R.id.about_accountitem));
		// The ledger prints the units as a double, e.g. 5 units gives "花费5.0个金币".
		assertEquals("花费" + (double) units + "个金币", text(rows.getChildAt(0), R.id.howmany_accountitem));
	}

	@Test
	public void checkoutWithTooLittleGoldOffersRecharge() throws Exception {
		MainActivity main = mainWithGoodsList();
		// A new user with 0 gold cannot afford any cart.
		String userid = login(newUser("13977700071"), "123456");
		((ListView) main.findViewById(R.id.allgoods)).getChildAt(0).findViewById(R.id.addtoshoplist_allgoods).performClick();

		PayActivity pay = (PayActivity) openFrom(main, R.id.gotobuy);
		AlertDialog offer = waitForDialog("系统提示！");
		assertEquals("您当前账户金币余额不足，请先充值！", shadowOf(offer).getMessage().toString());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.needgoldlayout).getVisibility());
		offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(ChargeActivity.class.getName(), started(pay).getComponent().getClassName());
		assertTrue(pay.isFinishing());
		// Gold is still 0, so nothing was charged.
		assertEquals(0, call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result"));
	}

	/** A new phone user on the stand-in (password 123456, gold 0); returns the phone. */
	static String newUser(String phone) {
		synchronized (Backend.store) {
			// The nickname is the phone from index 7 onward, e.g. 13977700071 gives "用户0071".
			Backend.store.addUser(null, phone, Store.MD5_123456, "用户" + phone.substring(7));
		}
		return phone;
	}

	static MainActivity mainWithGoodsList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.footnav2).performClick();
		waitForRows((ListView) main.findViewById(R.id.allgoods), 2);
		return main;
	}

	/** Clicks the view and starts the activity it asked for, as the system would. */
	static Activity openFrom(Activity from, int id) {
		from.findViewById(id).performClick();
		Intent intent = started(from);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits on laid-out children, not the adapter count, because callers read rows with
	 * getChildAt.
	 */
	static void waitForRows(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() >= n;
			}
		});
	}

	/**
	 * Matches only a showing dialog with exactly this title, then returns the latest dialog again
	 * after the wait.
	 */
	static AlertDialog waitForDialog(final String title) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Whether the activity's window shows the text (AppMsg notices are added to it). */
	static boolean shows(Activity activity, String part) {
		idle();
		return collect(activity.getWindow().getDecorView()).contains(part);
	}

	/**
	 * Depth-first concatenation of every TextView's text; the newline after each text keeps a
	 * search from matching across two views.
	 */
	private static String collect(View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(collect(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}

/*
 * Exercises the auto-buy screens: the popup that adds, edits and deletes rows of goods, count per
 * period and periods, the pay screen, and what a paid order does on the server. Popups are reached
 * through the shadow application's latest popup window, and activities opened by clicks are built
 * from the intent the click asked for. The paid-order test checks gold on the server and in
 * ACache. It then sells out a period through /pay as another user and inspects Backend.store under
 * its lock to find the order's units in the next period.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.activity.AboutAutoBuyActivity;
import com.garrevo.app.android.yiyuangou.activity.AutoBuyActivity;
import com.garrevo.app.android.yiyuangou.activity.ChargeActivity;
import com.garrevo.app.android.yiyuangou.activity.PayAutoBuyActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.model.AutoBuyGoods;
import com.garrevo.app.android.yiyuangou.model.AutoBuyGoodsDrop;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.Store;

/** Auto-buy: building the order, paying it, and the stand-in buying in the coming periods. */
public class AutoBuyTest extends ServerTestCase {

	/**
	 * The shadow application remembers the last popup window shown, and this returns null until
	 * one has been.
	 */
	private static PopupWindow latestPop() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens a popup by clicking the view (again until the goods list has arrived) and returns its content. */
	private static View pop(final View click) {
		// One-element array because the lambda cannot assign a local variable.
		final PopupWindow[] pop = new PopupWindow[1];
		// A click before the goods list has arrived shows no popup, so each poll clicks again
		// until a showing popup exists.
		waitFor(() -> {
			click.performClick();
			pop[0] = latestPop();
			return pop[0] != null && pop[0].isShowing();
		});
		return pop[0].getContentView();
	}

	/** Adds a row through the add popup: goods, count per period, periods. */
	private static void addRow(AutoBuyActivity a, int goodsid, String times, String periods) {
		View v = pop(a.findViewById(R.id.addnew_autobuy));
		Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
		// Selects the entry whose goodsid matches, the last one if several do; with no match the
		// spinner keeps its default selection.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (((AutoBuyGoodsDrop) spinner.getItemAtPosition(i)).getGoodsid() == goodsid) {
				spinner.setSelection(i);
			}
		}
		((EditText) v.findViewById(R.id.pop_number2)).setText(times);
		((EditText) v.findViewById(R.id.pop_number)).setText(periods);
		// Saves without checking the result; callers see the row only through the list or the pay
		// screen.
		v.findViewById(R.id.save_autobuy_add).performClick();
	}

	private long gold(String userid) throws Exception {
		return call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result");
	}

	@Test
	public void rowsAreAddedEditedAndDeletedAndTheRulesRead() {
		AutoBuyActivity a = Robolectric.buildActivity(AutoBuyActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mylist_autobuy);
		View v = pop(a.findViewById(R.id.addnew_autobuy));
		// One plus on the count and one minus on the periods; the saved row must then hold count 3
		// and periods 4.
		v.findViewById(R.id.plus_popnumber2).performClick();
		v.findViewById(R.id.minus_popnumber).performClick();
		v.findViewById(R.id.save_autobuy_add).performClick();
		AutoBuyGoods row = (AutoBuyGoods) list.getItemAtPosition(0);
		assertEquals(3, row.getHowmanytimes());
		assertEquals(4, row.getHowmanyperiod());
		View rowView = list.getAdapter().getView(0, null, list);
		// The row view's period column shows the periods value, 4.
		assertEquals("4", ((TextView) rowView.findViewById(R.id.countperiod_autobuy_item)).getText().toString());

		// Clicking a row reopens the popup on that row, and saving changes only the periods, from
		// 4 to 7, while the count stays 3.
		list.performItemClick(rowView, 0, 0);
		v = latestPop().getContentView();
		((EditText) v.findViewById(R.id.pop_number)).setText("7");
		v.findViewById(R.id.save_autobuy_add).performClick();
		assertEquals(7, ((AutoBuyGoods) list.getItemAtPosition(0)).getHowmanyperiod());
		assertEquals(3, ((AutoBuyGoods) list.getItemAtPosition(0)).getHowmanytimes());

		list.performItemClick(rowView, 0, 0);
		// Deleting the only row empties the list and brings up the no-rows tip.
		latestPop().getContentView().findViewById(R.id.delete_autobuy_add)
				.performClick();
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nolisttips_autobuy).getVisibility());

		a.findViewById(R.id.aboutautobuy).performClick();
		Intent about = started(a);
		assertEquals(AboutAutoBuyActivity.class.getName(), about.getComponent().getClassName());
		AboutAutoBuyActivity rules = Robolectric.buildActivity(AboutAutoBuyActivity.class, about).setup().get();
		assertTrue(((TextView) rules.findViewById(R.id.aboutauto)).getText().toString().contains("自动为用户购买"));
	}

	@Test
	public void anEmptyFieldIsRefusedInsteadOfClosingTheScreen() {
		AutoBuyActivity a = Robolectric.buildActivity(AutoBuyActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mylist_autobuy);
		View v = pop(a.findViewById(R.id.addnew_autobuy));
		EditText times = (EditText) v.findViewById(R.id.pop_number2);
		// An emptied count field makes save do nothing: no row appears and the popup stays usable.
		times.setText("");
		v.findViewById(R.id.save_autobuy_add).performClick();
		assertEquals(0, list.getCount());
		v.findViewById(R.id.plus_popnumber2).performClick();
		// Plus on an empty count yields "1", so the empty field counts as zero.
		assertEquals("1", times.getText().toString());
		((EditText) v.findViewById(R.id.pop_number)).setText("");
		// A minus on the emptied periods field does not make it acceptable, and the save is still
		// refused.
		v.findViewById(R.id.minus_popnumber).performClick();
		v.findViewById(R.id.save_autobuy_add).performClick();
		assertEquals(0, list.getCount());
		((EditText) v.findViewById(R.id.pop_number)).setText("3");
		v.findViewById(R.id.save_autobuy_add).performClick();
		assertEquals(1, list.getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		v = latestPop().getContentView();
		((EditText) v.findViewById(R.id.pop_number2)).setText("");
		// In edit mode, minus on an emptied count ends as count 1 after saving, and the periods
		// keep their 3.
		v.findViewById(R.id.minus_popnumber2).performClick();
		v.findViewById(R.id.save_autobuy_add).performClick();
		assertEquals(1, ((AutoBuyGoods) list.getItemAtPosition(0)).getHowmanytimes());
		assertEquals(3, ((AutoBuyGoods) list.getItemAtPosition(0)).getHowmanyperiod());
	}

	@Test
	public void theOrderIsPaidAndBoughtInTheNextPeriods() throws Exception {
		// MainActivity holds the pending auto-buy order in getSaveAutoBuyGoods, which empties once
		// payment completes.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String userid = login("13800000002", "123456");
		long gold0 = gold(userid);
		AutoBuyActivity a = Robolectric.buildActivity(AutoBuyActivity.class).setup().get();
		// Goods 10, 2 per period for 3 periods, and goods 6, 1 per period for 2 periods.
		addRow(a, 10, "2", "3");
		addRow(a, 6, "1", "2");
		a.findViewById(R.id.pay_autobuy).performClick();
		Intent intent = started(a);
		assertEquals(PayAutoBuyActivity.class.getName(), intent.getComponent().getClassName());

		PayAutoBuyActivity pay = Robolectric.buildActivity(PayAutoBuyActivity.class, intent).setup().get();
		assertEquals(2, ((LinearLayout) pay.findViewById(R.id.myshoplist)).getChildCount());
		// The total is count times periods summed: 2 × 3 + 1 × 2 = 8.
		assertTrue(((TextView) pay.findViewById(R.id.totalhow)).getText().toString().contains("8"));
		pay.findViewById(R.id.topay).performClick();
		waitFor(() -> main.getSaveAutoBuyGoods().isEmpty());
		// The 8 gold leaves the server balance and is mirrored into ACache under "mygold".
		assertEquals(gold0 - 8, gold(userid));
		assertEquals(String.valueOf(gold0 - 8), ACache.get(pay).getAsString("mygold"));
		// Confirming the success dialog and running the looper closes the pay screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());

		// another buyer sells the current period of goods 10 out: the order buys 2 units in the next one
		JSONObject g = call("/data.php?flag=getgoodsbyid&goodsid=10").getJSONArray("result").getJSONObject(0);
		// Buys the remaining goodsprice − partin units of goods 10's current period as another
		// user, so the period sells out and the next one opens.
		String goods = "[{\"periodid\":" + g.getInt("periodid") + ",\"goodsnum\":" + (g.getInt("goodsprice") - g.getInt("partin")) + "}]";
		assertEquals("ok", call("/pay?flag=1&userid=u10004&goods=" + URLEncoder.encode(goods, "UTF-8")).getString("result"));
		Store st = Backend.store;
		// Takes the store's own monitor, the same lock CartTest.newUser takes, before reading it.
		synchronized (st) {
			Store.Period next = st.onSale(10);
			assertEquals(g.getInt("countid") + 1, next.countid);
			// The next period's countid is one higher, and the order's count per period, 2, must
			// be held there by this user.
			assertEquals(2, st.units(st.user(userid), next));
		}
	}

	@Test
	public void tooLittleGoldOffersCharging() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		login("13800000004", "123456");
		AutoBuyActivity a = Robolectric.buildActivity(AutoBuyActivity.class).setup().get();
		// 40 × 100 = 4000 gold is needed, more than this user has, so the pay screen raises its
		// shortfall dialog as soon as it opens.
		addRow(a, 8, "40", "100");
		a.findViewById(R.id.pay_autobuy).performClick();
		PayAutoBuyActivity pay = Robolectric.buildActivity(PayAutoBuyActivity.class, started(a)).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("余额不足"));
		// The dialog's neutral button leads to the charge screen.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChargeActivity.class.getName(), started(pay).getComponent().getClassName());
	}
}

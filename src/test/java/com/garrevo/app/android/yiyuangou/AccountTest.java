package com.garrevo.app.android.yiyuangou;

import static com.garrevo.app.android.yiyuangou.CartTest.newUser;
import static com.garrevo.app.android.yiyuangou.CartTest.openFrom;
import static com.garrevo.app.android.yiyuangou.CartTest.shows;
import static com.garrevo.app.android.yiyuangou.CartTest.text;
import static com.garrevo.app.android.yiyuangou.CartTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import backend.Store;

import com.garrevo.app.android.yiyuangou.activity.ChargeActivity;
import com.garrevo.app.android.yiyuangou.activity.MyAccountActivity;

import pay.Billing;

/** Recharge, the balance on the my page and the account ledger. */
public class AccountTest extends ServerTestCase {

	@After
	public void unpaid() {
		Billing.setPaid(false);
	}

	@Test
	public void rechargeUnpaidAddsNothingPaidAddsTheAmount() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String userid = login(newUser("13977700072"), "123456");
		ChargeActivity charge = (ChargeActivity) openFrom(main, R.id.gotocharge);

		charge.findViewById(R.id.money500).performClick();
		charge.findViewById(R.id.topay_charge).performClick();
		assertTrue(shows(charge, "支付未完成，金币未到账！"));

		Billing.setPaid(true);
		charge.findViewById(R.id.money10).performClick();
		charge.findViewById(R.id.topay_charge).performClick();
		AlertDialog done = CartTest.waitForDialog("充值成功！");
		waitForText(main.findViewById(R.id.loginusergold), "可用金币：10");
		assertEquals(10, call("/data.php?flag=getgoldbyid&userid=" + userid).getLong("result"));
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CartTest.idle();
		assertTrue(charge.isFinishing());
	}

	@Test
	public void ledgerShowsPurchasesAndGoldInOnTheirTabs() {
		String phone = newUser("13977700073");
		synchronized (Backend.store) {
			Store.User u = Backend.store.userByLogin(phone);
			Backend.store.ledger(u, 1, "", 100);
			Backend.store.ledger(u, 2, "全棉斜纹四件套 1.8米", 5);
			Backend.store.ledger(u, 3, "", 1);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(phone, "123456");
		MyAccountActivity account = (MyAccountActivity) openFrom(main, R.id.myaccount);
		ListView rows = (ListView) account.findViewById(R.id.mylist_accountlist);
		waitForRows(rows, 1);
		assertEquals(1, rows.getCount());
		assertEquals("微购 全棉斜纹四件套 1.8米", text(rows.getChildAt(0), R.id.about_accountitem));
		assertEquals("花费5.0个金币", text(rows.getChildAt(0), R.id.howmany_accountitem));

		account.findViewById(R.id.chargelist).performClick();
		waitForRows(rows, 2);
		assertEquals(2, rows.getCount());
		assertEquals("领取 1.0 个金币", text(rows.getChildAt(0), R.id.about_accountitem));
		assertEquals("充值 100.0 个金币", text(rows.getChildAt(1), R.id.about_accountitem));
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.howmany_accountitem).getVisibility());
	}
}

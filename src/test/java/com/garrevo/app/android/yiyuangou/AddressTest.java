/*
 * Drives the delivery-address screens with Robolectric against the server from ServerTestCase,
 * logged in as the seed user in setUp. A test opens the list activity and clicks into the add or
 * edit activity, which it builds from the intent the list asked to start. It then fills the form
 * and waits until the screen finishes and the list grows, or reads the stored row back through
 * data.php. openList and add wrap that flow, and shows and contains search the whole window for a
 * notice text. Names get a System.nanoTime() suffix so a test can find its own row among any
 * others the user already has.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.garrevo.app.android.yiyuangou.activity.AddAddressActivity;
import com.garrevo.app.android.yiyuangou.activity.EditAddressActivity;
import com.garrevo.app.android.yiyuangou.activity.MyAddressActivity;
import com.garrevo.app.android.yiyuangou.common.AssetsDatabaseManager;
import com.garrevo.app.android.yiyuangou.model.Address;

/** Delivery addresses: list, add (pickers from the bundled database, checks), edit. */
public class AddressTest extends ServerTestCase {
	/**
	 * Id of the logged-in seed user, put into the data.php queries that write or read that user's
	 * addresses directly.
	 */
	private String userid;

	@Before
	public void setUp() {
		// The add and edit screens fill their province and city pickers from the bundled database,
		// so the manager must be set up with the application before any of them is built.
		AssetsDatabaseManager.initManager(RuntimeEnvironment.getApplication());
		userid = loginSeedUser();
	}

	@Test
	public void addsTwoAddressesAndListsTheDefaultMarked() throws Exception {
		MyAddressActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.myadresslist);
		// The unique suffixes let the loop below pick out address a whatever else the list already
		// holds.
		String a = "甲" + System.nanoTime(), b = "乙" + System.nanoTime();
		// Province is a spinner index and city the exact item text; index 4 must yield the
		// province asserted for a below.
		add(list, a, 4, "苏州市", true);
		add(list, b, 0, "深圳市.南山区", false);
		// A new address is appended, so after the second add the last row must be b.
		assertEquals(b, ((Address) rows.getItemAtPosition(rows.getCount() - 1)).getName());

		// A fresh list activity reloads from the server instead of trusting the adapter that the
		// add flow updated.
		rows = (ListView) openList().findViewById(R.id.myadresslist);
		int defaults = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			Address x = (Address) rows.getItemAtPosition(i);
			View row = rows.getAdapter().getView(i, null, rows);
			// The default marker is the right compound drawable (index 2 of left, top, right,
			// bottom) of addressflag, and it must be present exactly when isuse is 1.
			assertEquals(x.getIsuse() == 1, ((TextView) row.findViewById(R.id.addressflag)).getCompoundDrawables()[2] != null);
			defaults += x.getIsuse();
			if (x.getName().equals(a)) {
				assertEquals("江苏省苏州市1", x.getProvince() + x.getCity() + x.getIsuse());
			}
		}
		// The isuse values over all rows must sum to 1, so marking a as default cleared any
		// earlier default of this user.
		assertEquals(1, defaults);
	}

	@Test
	public void inUseRowRecycledForAnotherAddressLosesTheMarker() throws Exception {
		// Stores a non-default address straight through data.php, so the list surely holds a row
		// with isuse 0 beside a default one.
		assertEquals("ok", call("/data.php?flag=adduseradress&userid=" + userid + "&name=" + enc("丁" + System.nanoTime())
				+ "&phoneno=13900000003&province=" + enc("上海市") + "&city=" + enc("上海市") + "&area=" + enc("浦东新区")
				+ "&zipcode=200120&isuse=0").getString("result"));
		ListView rows = (ListView) openList().findViewById(R.id.myadresslist);
		int inUse = 0, other = 0;
		// Keeps the last index of a default row and the last index of any other row, both starting
		// at 0.
		for (int i = 0; i < rows.getCount(); i++) {
			if (((Address) rows.getItemAtPosition(i)).getIsuse() == 1) {
				inUse = i;
			} else {
				other = i;
			}
		}
		// The default row's view is handed in as convertView for the other row, as ListView
		// recycling does, so getView must clear the marker rather than keep it from the earlier
		// binding.
		View row = rows.getAdapter().getView(other, rows.getAdapter().getView(inUse, null, rows), rows);
		assertNull(((TextView) row.findViewById(R.id.addressflag)).getCompoundDrawables()[2]);
	}

	@Test
	public void refusesAnEmptyPhoneOrNameOrAnOverlongZipcode() throws Exception {
		MyAddressActivity list = openList();
		// Count before any attempt, compared at the end with the server's count to show that no
		// refused submit reached it.
		int before = ((ListView) list.findViewById(R.id.myadresslist)).getCount();
		list.findViewById(R.id.toaddaddress).performClick();
		// Robolectric does not start activities by itself, so the add screen is built from the
		// intent the click asked for.
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, started(list)).setup().get();
		((EditText) add.findViewById(R.id.name_add)).setText("王五");
		add.findViewById(R.id.addadress).performClick();
		// Name filled but phone empty: the phone notice is expected.
		assertTrue(shows(add, "请输入手机号！"));
		((EditText) add.findViewById(R.id.name_add)).setText("");
		((EditText) add.findViewById(R.id.phoneno_add)).setText("13900000000");
		add.findViewById(R.id.addadress).performClick();
		// With the phone filled and the name emptied, the name notice is expected instead.
		assertTrue(shows(add, "请输入收件人姓名！"));
		((EditText) add.findViewById(R.id.name_add)).setText("王五");
		((EditText) add.findViewById(R.id.zipcode_add)).setText("12345678901");
		add.findViewById(R.id.addadress).performClick();
		// An 11-digit zipcode is refused with the zipcode notice.
		assertTrue(shows(add, "邮编格式不正确！"));
		// None of the three refusals closes the add screen.
		assertFalse(add.isFinishing());
		assertEquals(before, call("/data.php?flag=getuseraddress&userid=" + userid).getJSONArray("result").length());
	}

	@Test
	public void editPrefillsProvinceAndCityAndStoresTheChange() throws Exception {
		String name = "丙" + System.nanoTime();
		assertEquals("ok", call("/data.php?flag=adduseradress&userid=" + userid + "&name=" + enc(name)
				+ "&phoneno=13900000001&province=" + enc("上海市") + "&city=" + enc("上海市") + "&area=" + enc("浦东新区")
				+ "&zipcode=200120&isuse=0").getString("result"));
		MyAddressActivity list = openList();
		ListView rows = (ListView) list.findViewById(R.id.myadresslist);
		int pos = 0;
		// Finds the row added above; the loop has no bound, so the row must be in the list.
		while (!((Address) rows.getItemAtPosition(pos)).getName().equals(name)) {
			pos++;
		}
		rows.performItemClick(null, pos, 0);
		// This intent carries the addressid extra, used later to fetch the stored row.
		Intent intent = started(list);
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		// The edit screen loads the address asynchronously; seeing the name means the data has
		// arrived.
		waitForText(edit.findViewById(R.id.name_add), name);
		// Runs posted work so the province selection and the city selection that follows it are
		// both applied before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市", ((Spinner) edit.findViewById(R.id.provinces)).getSelectedItem());
		Spinner city = (Spinner) edit.findViewById(R.id.citys);
		// City items join city and area with a dot, like "深圳市.南山区" in the first test.
		assertEquals("上海市.浦东新区", city.getSelectedItem());
		assertEquals("200120", ((EditText) edit.findViewById(R.id.zipcode_add)).getText().toString());

		((EditText) edit.findViewById(R.id.phoneno_add)).setText("13900000002");
		// Takes the second city entry; the final assertion expects its area to be stored.
		city.setSelection(1);
		edit.findViewById(R.id.editadress).performClick();
		// The edit screen finishes only after the save has been handled.
		waitFor(() -> edit.isFinishing());
		assertFalse(shows(edit, "系统出错，请稍后再试！"));
		JSONObject one = call("/data.php?flag=getuseradressone&userid=" + userid + "&addressid="
				+ intent.getIntExtra("addressid", 0)).getJSONArray("result").getJSONObject(0);
		// One concatenated assertion checks the new phone, the new area and the unchanged name.
		assertEquals("13900000002徐汇区" + name, one.getString("phoneno") + one.getString("area") + one.getString("name"));
	}

	/**
	 * Builds the list and blocks until its first load shows at least one row, so callers may
	 * assume a non-empty list.
	 */
	private MyAddressActivity openList() {
		MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.myadresslist);
		waitFor(() -> rows.getCount() > 0);
		return list;
	}

	/**
	 * Goes through the add screen and returns only once it has finished and the list holds exactly
	 * one more row.
	 */
	private void add(MyAddressActivity list, String name, int province, String city, boolean isDefault) {
		ListView rows = (ListView) list.findViewById(R.id.myadresslist);
		int before = rows.getCount();
		list.findViewById(R.id.toaddaddress).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, started(list)).setup().get();
		((EditText) add.findViewById(R.id.name_add)).setText(name);
		((EditText) add.findViewById(R.id.phoneno_add)).setText("13900000000");
		((Spinner) add.findViewById(R.id.provinces)).setSelection(province);
		Spinner cities = (Spinner) add.findViewById(R.id.citys);
		// The city spinner is refilled after the province changes, possibly later, so each poll
		// looks for an item equal to city and selects it once it exists.
		waitFor(() -> {
			for (int i = 0; i < cities.getCount(); i++) {
				if (cities.getItemAtPosition(i).equals(city)) {
					cities.setSelection(i);
					return true;
				}
			}
			return false;
		});
		((CheckBox) add.findViewById(R.id.setdefault)).setChecked(isDefault);
		add.findViewById(R.id.addadress).performClick();
		// Both conditions are needed: finishing alone does not show that the list was reloaded
		// with the new row.
		waitFor(() -> add.isFinishing() && rows.getCount() == before + 1);
	}

	/**
	 * URL-encodes text as UTF-8 for data.php query parameters such as Chinese names.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Whether the activity's window shows the text (AppMsg notices are added to it); then lets the notice time out. */
	static boolean shows(Activity a, String text) {
		// Runs pending work first so a notice posted by the click is attached to the window.
		shadowOf(Looper.getMainLooper()).idle();
		boolean shown = contains(a.getWindow().getDecorView(), text);
		// Moving the clock 10 s lets the notice expire, so it cannot satisfy the next shows call
		// in the same test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return shown;
	}

	/**
	 * Depth-first search that stops at the first TextView whose text contains the string; the
	 * ViewGroup test sits in the loop condition, so a leaf view loops zero times.
	 */
	private static boolean contains(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (contains(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}

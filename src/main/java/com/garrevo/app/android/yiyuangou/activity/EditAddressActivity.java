/*
 * Lets the user edit one saved delivery address. The province spinner is filled from a bundled
 * SQLite database, and selecting a province rebuilds the city list for that province. A GET
 * request then loads the address named by the intent's userid and addressid and pre-fills the
 * form, with cityName carrying the city across to the rebuilt city list. Saving validates the
 * form, builds an Address and sends it in a second GET. On an ok result the screen closes and
 * posts an AddAddressEvent of type 2 over EventBus.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.biz.AddressManager;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.AssetsDatabaseManager;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.AddAddressEvent;
import com.garrevo.app.android.yiyuangou.model.Address;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView;
	private Spinner provincesSpinner, citySpinner;
	private EditText addressflagEditText, phonenoEditText, nameEditText,
			detialEditText, zipcodeEditText;
	private Button editadress;
	private CheckBox issetdefaultBox;
	// 0为不做为默认地址、1为设为默认地址
	private int setdefault = 0;
	// 省份数组
	private List<String> proset = new ArrayList<String>();
	// 城市数组
	private List<String> citset = new ArrayList<String>();
	// 用于缓存省份id
	private int pro_id;
	/**
	 * Holds the provinces and citys tables that both spinners are filled from.
	 */
	private AssetsDatabaseManager mg;
	private SQLiteDatabase db;
	/**
	 * Supplies the userid sent when saving, which need not equal the userid extra used to load the
	 * address.
	 */
	private ACache mCache;
	private ProgressDialog mypDialog;
	private JSONArray jsonArray;
	/**
	 * This value comes from the intent extra and is used only by the load request.
	 */
	private String userid;
	/**
	 * This value is an intent extra, and getInt gives 0 when the key is absent. It is sent with
	 * both the load request and the save request.
	 */
	private int addressid;
	private Address tmpAddress;
	/**
	 * The load response sets this to either "city" or "city.area". SelectProvince reads it so the
	 * city can be reselected after the province's city list is rebuilt.
	 */
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.title_activity_edit_address);
		addressflagEditText = (EditText) findViewById(R.id.addressflag_add);
		phonenoEditText = (EditText) findViewById(R.id.phoneno_add);
		detialEditText = (EditText) findViewById(R.id.detial_add);
		zipcodeEditText = (EditText) findViewById(R.id.zipcode_add);
		editadress = (Button) findViewById(R.id.editadress);
		issetdefaultBox = (CheckBox) findViewById(R.id.setdefault);
		nameEditText = (EditText) findViewById(R.id.name_add);

		// 初始化省份菜单
		mg = AssetsDatabaseManager.getManager();
		// The database must be open before getProSet runs on the next lines, because getProSet
		// queries it.
		db = mg.getDatabase("db_weather.db");// 获取初始化的数据库
		provincesSpinner = (Spinner) findViewById(R.id.provinces);
		ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getProSet());
		provincesSpinner.setAdapter(pro_adapter);
		provincesSpinner.setOnItemSelectedListener(new SelectProvince());
		// 初始化城市菜单
		citySpinner = (Spinner) findViewById(R.id.citys);
		citySpinner.setOnItemSelectedListener(new SelectCity());

		backTextView.setOnClickListener(this);
		editadress.setOnClickListener(this);
		mCache = ACache.get(this);
		// Registered here and unregistered in onDestroy, so onEvent receives events only while the
		// activity exists, including the event this screen posts after saving.
		EventBus.getDefault().register(this);
		issetdefaultBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// This listener also fires when the load response checks the box, so a
						// loaded default address sets setdefault to 1 unless the user unchecks it.
						if (isChecked)
							setdefault = 1;
						else
							setdefault = 0;
					}
				});

		// The launching intent must carry extras. getExtras() returns null when it has none, and
		// the next line would then throw.
		Bundle bundle = this.getIntent().getExtras();
		// 获取修改的地址用户ID
		userid = bundle.getString("userid");
		// 获取修改的地址ID
		addressid = bundle.getInt("addressid");
		// 初始化界面
		initView();
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		if (CommonDo.netIsOk(this)) {
			// 填充地址主要信息数据
			RequestParams params = new RequestParams();
			params.add("userid", userid);
			params.add("addressid", String.valueOf(addressid));
			String url = "?flag=getuseradressone";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if (response.get("result") == JSONObject.NULL
								|| response.isNull("result")) {
							return;
						}
						JSONObject jsonObject = response.getJSONArray("result")
								.getJSONObject(0);
						nameEditText.setText(jsonObject.getString("name"));
						phonenoEditText.setText(jsonObject
								.getString("phoneno"));
						String province = jsonObject.getString("province");
						// proset is the same list the province adapter wraps, so its index equals
						// the spinner position.
						int position1 = proset.indexOf(province);
						provincesSpinner.setSelection(position1);

						cityName = null;
						// A non-null area yields the combined form, for example city "A" and area
						// "B" give "A.B". editAAddress later splits this form back apart.
						if (jsonObject.get("area") != JSONObject.NULL
								&& !jsonObject.isNull("area"))
							cityName = jsonObject.getString("city") + "."
									+ jsonObject.getString("area");
						else
							cityName = jsonObject.getString("city");
						// citset holds the cities of whichever province last reached
						// SelectProvince; a new province selects cityName there when it arrives.
						int position2 = citset.indexOf(cityName);
						citySpinner.setSelection(position2);

						// getInt throws JSONException for a non-numeric zipcode, and the catch
						// then skips the remaining fields.
						zipcodeEditText.setText(String.valueOf(jsonObject
								.getInt("zipcode")));
						detialEditText
								.setText(jsonObject.getString("detial"));
						addressflagEditText.setText(jsonObject
								.getString("addressflag"));
						// Only an isuse of 1 checks the box; any other value leaves the box as it
						// was.
						if (jsonObject.getInt("isuse") == 1)
							issetdefaultBox.setChecked(true);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// These failure overloads only run the base handling, so a failed load leaves the
				// fields unfilled and shows no message.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}
			});

		} else {
			AppMsg.makeText(this, "网络已断开，请检查网络！", AppMsg.STYLE_CONFIRM).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editadress:
			editAAddress();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 修改地址
	 */
	private void editAAddress() {
		// The phone is checked before the name, so with both empty only the phone prompt appears.
		// Nothing is sent until both fields are non-empty.
		if (phonenoEditText.getText().length() == 0) {
			AppMsg.makeText(this, "请输入手机号！", AppMsg.STYLE_ALERT).show();
		} else if (nameEditText.getText().length() == 0) {
			AppMsg.makeText(this, "请输入收件人姓名！", AppMsg.STYLE_ALERT).show();
		} else {
			new AddressManager();
			Address address = new Address();
			address.setId(addressid);
			// Optional fields are set only when non-empty, so an empty flag, detail or zipcode
			// stays whatever a new Address holds.
			if (addressflagEditText.getText().length() > 0)
				address.setAdressflag(addressflagEditText.getText().toString());
			address.setPhoneno(phonenoEditText.getText().toString());
			address.setProvince(provincesSpinner.getSelectedItem().toString());
			String tmpString = citySpinner.getSelectedItem().toString();
			// The city entry splits on a literal dot. "A.B" gives city A and area B, and "A" gives
			// city A with no area. "A.B.C" gives city A and no area, because the area is set only
			// when there are exactly two parts.
			if (tmpString.contains(".")) {
				String[] arr = tmpString.split("\\.");
				address.setCity(arr[0]);
				if (arr.length == 2)
					address.setArea(arr[1]);
			} else
				address.setCity(tmpString);
			address.setName(nameEditText.getText().toString());
			if (detialEditText.getText().length() > 0)
				address.setDetial(detialEditText.getText().toString());
			if (zipcodeEditText.getText().length() > 0)
				try {
					address.setZipcode(Integer.parseInt(zipcodeEditText.getText()
							.toString()));
				} catch (NumberFormatException e) {
					AppMsg.makeText(this, "邮编格式不正确！", AppMsg.STYLE_ALERT).show();
					return;
				}
			address.setIsuse(setdefault);
			address.setUserid(mCache.getAsString("userid"));
			// 保存地址
			editAddress(address);
		}
	}

	/**
	 * Result type 1, or 2 (this screen's own saved edit), closes this screen. Any other type shows
	 * an error message.
	 */
	public void onEvent(AddAddressEvent event) {
		if (event.getResulttype() == 1 || event.getResulttype() == 2) {
			finish();
		} else {
			AppMsg.makeText(this, "系统出错，请稍后再试！", AppMsg.STYLE_ALERT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 省份选定时的操作
	 * 
	 */
	class SelectProvince implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The spinner position is used directly as the province_id filter, so the city query
			// relies on the province at position n having id n in the citys table.
			pro_id = position;
			// getAdapter clears and refills citset in place. cityName is then reselected when it
			// appears among the new cities, which is how the city from the load response gets
			// selected.
			citySpinner.setAdapter(getAdapter());
			if (citset.contains(cityName))
				citySpinner.setSelection(citset.indexOf(cityName));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 城市选定时的操作
	 * 
	 */
	class SelectCity implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			parent.getItemAtPosition(position).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * 获取省份set
	 * 
	 * @return
	 */
	public List<String> getProSet() {
		// This method appends without clearing and returns the field itself, so it must run only
		// once. The province adapter and the later indexOf lookup share this list in query order.
		Cursor cursor = db.query("provinces", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			proset.add(pro);
		}
		cursor.close();
		return proset;
	}

	/**
	 * 获取城市set
	 * 
	 * @return
	 */
	public List<String> getCitSet(int pro_id) {
		// citset is cleared and refilled in place and returned as the same object each time. Every
		// city adapter therefore wraps citset, and citset.indexOf matches the city spinner's
		// positions.
		citset.clear();
		Cursor cursor = db.query("citys", null, "province_id=" + pro_id, null,
				null, null, null);
		while (cursor.moveToNext()) {
			String city = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			citset.add(city);
		}
		cursor.close();
		return citset;
	}

	/**
	 * 获取当前省份的所有城市列表
	 * 
	 * @return
	 */
	public ArrayAdapter<String> getAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getCitSet(pro_id));
		return adapter;
	}

	/**
	 * 获取当前所选城市code
	 * 
	 * @return
	 */
	public long getCityNum(int position) {
		Cursor cursor = db.query("citys", null, "province_id=" + pro_id, null,
				null, null, null);
		// position must lie within the selected province's rows. Otherwise moveToPosition returns
		// false and getString throws. A non-numeric city_num makes parseLong throw
		// NumberFormatException.
		cursor.moveToPosition(position);
		long citynum = Long.parseLong(cursor.getString(cursor
				.getColumnIndexOrThrow("city_num")));
		cursor.close();
		return citynum;
	}

	/**
	 * 修改地址
	 */
	public void editAddress(final Address address) {
		if (CommonDo.netIsOk(this)) {
			RequestParams params = new RequestParams();
			params.add("userid", address.getUserid());
			params.add("phoneno", String.valueOf(address.getPhoneno()));
			params.add("province", address.getProvince());
			params.add("city", address.getCity());
			params.add("area", address.getArea());
			params.add("addressflag", address.getAdressflag());
			params.add("detail", address.getDetial());
			params.add("zipcode", String.valueOf(address.getZipcode()));
			params.add("isuse", String.valueOf(address.getIsuse()));
			params.add("name", address.getName());
			// addressid is read from the field set in onCreate, which is also the value given to
			// the Address through setId.
			params.add("addressid", String.valueOf(this.addressid));
			String url = "?flag=edituseradress";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						CommonDo.dismissDialog();
						// Anything other than a result of "ok" shows the error. A missing result
						// key throws JSONException, which is only logged.
						if (response == null
								|| !response.getString("result").equals("ok")) {
							AppMsg.makeText(EditAddressActivity.this,
									"系统出错，请稍后再试！", AppMsg.STYLE_ALERT).show();
						} else {
							// After finish, the posted event carries the saved address with type 2
							// to every subscriber. This screen's onEvent receives it too, because
							// the screen stays registered until onDestroy.
							finish();
							EventBus.getDefault().post(
									new AddAddressEvent(2, address));

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Each failure overload closes the dialog without telling the user; this first
				// overload also prints the error.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					System.out.println(throwable.toString());
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CommonDo.dismissDialog();
				}
			});
		} else {
			AppMsg.makeText(this, "网络已断开，请检查网络！", AppMsg.STYLE_CONFIRM).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

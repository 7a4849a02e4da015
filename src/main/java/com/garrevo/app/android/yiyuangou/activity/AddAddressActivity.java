/*
 * Collects a shipping address from a form and sends it to the server. The province and city
 * spinners are filled from a bundled SQLite database: choosing a province stores its spinner
 * position in pro_id and reloads the city list for that id. The add button runs addAAddress, which
 * checks the phone and name fields, builds an Address and passes it to insertAdress; that method
 * sends the fields as GET parameters only when the network is up. An "ok" reply posts an
 * AddAddressEvent of type 1 and closes the screen. The activity registers on the EventBus in
 * onCreate and unregisters in onDestroy, so its onEvent also receives that event.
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

public class AddAddressActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView;
	private Spinner provincesSpinner, citySpinner;
	private EditText nameEditText, addressflagEditText, phonenoEditText,
			detialEditText, zipcodeEditText;
	private CheckBox issetdefaultBox;
	/**
	 * Becomes 1 when the default checkbox is checked and 0 when unchecked; it is sent as the
	 * "isuse" parameter.
	 */
	private int setdefault = 0;
	/**
	 * Filled by getProSet and used as the province adapter's backing list; it is never cleared, so
	 * each call to getProSet appends all rows again.
	 */
	private List<String> proset = new ArrayList<String>();
	/**
	 * Shared by every city adapter: getCitSet clears and refills this same list instead of making
	 * a new one.
	 */
	private List<String> citset = new ArrayList<String>();
	/**
	 * Spinner position of the selected province; getCitSet and getCityNum use this value directly
	 * as province_id in their queries.
	 */
	private int pro_id;
	private SQLiteDatabase db;
	private AssetsDatabaseManager mg;
	private Button addadress;
	private JSONArray jsonArray;
	private ACache mCache;
	private Address tmpAddress;
	private ProgressDialog mypDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.addadresstitle);
		addressflagEditText = (EditText) findViewById(R.id.addressflag_add);
		phonenoEditText = (EditText) findViewById(R.id.phoneno_add);
		detialEditText = (EditText) findViewById(R.id.detial_add);
		zipcodeEditText = (EditText) findViewById(R.id.zipcode_add);
		addadress = (Button) findViewById(R.id.addadress);
		issetdefaultBox = (CheckBox) findViewById(R.id.setdefault);
		nameEditText = (EditText) findViewById(R.id.name_add);

		/** 初始化citys.......省份处理 */
		mg = AssetsDatabaseManager.getManager();
		// Provides the "provinces" and "citys" tables, so it must be opened before getProSet runs
		// below.
		db = mg.getDatabase("db_weather.db");
		provincesSpinner = (Spinner) findViewById(R.id.provinces);
		ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getProSet());
		provincesSpinner.setAdapter(pro_adapter);
		SelectProvince proListener = new SelectProvince();
		provincesSpinner.setOnItemSelectedListener(proListener);
		citySpinner = (Spinner) findViewById(R.id.citys);
		// The city spinner gets an adapter only from SelectProvince, so its list stays empty until
		// a province selection is reported.
		citySpinner.setOnItemSelectedListener(new SelectCity());
		// 点击事件
		backTextView.setOnClickListener(this);
		addadress.setOnClickListener(this);

		// Supplies the "userid" stored with each new address.
		mCache = ACache.get(this);

		// Must be paired with the unregister call in onDestroy; while registered, onEvent receives
		// every posted AddAddressEvent.
		EventBus.getDefault().register(this);

		issetdefaultBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setdefault = 1;
				} else {
					setdefault = 0;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addadress:
			addAAddress();
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加收货地址操作
	 */
	private void addAAddress() {
		// 验证参数
		if (phonenoEditText.getText().length() == 0) {
			AppMsg.makeText(this, "请输入手机号！", AppMsg.STYLE_ALERT).show();
		} else if (nameEditText.getText().length() == 0) {
			AppMsg.makeText(this, "请输入收件人姓名！", AppMsg.STYLE_ALERT).show();
		} else {
			/**
			 * 设置收货地址数据
			 */
			new AddressManager();
			Address address = new Address();
			if (addressflagEditText.getText().length() > 0) {
				address.setAdressflag(addressflagEditText.getText().toString());
			}
			address.setPhoneno(phonenoEditText.getText().toString());
			address.setProvince(provincesSpinner.getSelectedItem().toString());
			String tmpString = citySpinner.getSelectedItem().toString();
			// A city entry may carry an area after a dot; the regex escape splits on a literal
			// dot. For "A.B", city is A and area B. For "A.B.C" the array has three parts, so only
			// city A is set. For "A.", split drops the trailing empty part, so only city A is set.
			if (tmpString.contains(".")) {
				String[] arr = tmpString.split("\\.");
				address.setCity(arr[0]);
				if (arr.length == 2) {
					address.setArea(arr[1]);
				}
			} else {
				address.setCity(tmpString);
			}
			address.setName(nameEditText.getText().toString());
			if (detialEditText.getText().length() > 0) {
				address.setDetial(detialEditText.getText().toString());
			}
			// Zip code is optional; when empty, setZipcode is not called and the Address keeps
			// whatever value it started with.
			if (zipcodeEditText.getText().length() > 0) {
				// Integer.parseInt throws NumberFormatException when the zip code is not a whole
				// number within int range; the user is then asked to correct it.
				try {
					address.setZipcode(Integer.parseInt(zipcodeEditText.getText()
							.toString()));
				} catch (NumberFormatException e) {
					AppMsg.makeText(this, "邮编格式不正确！", AppMsg.STYLE_ALERT).show();
					return;
				}
			}
			address.setIsuse(setdefault);
			// If no userid was cached, this stores null.
			address.setUserid(mCache.getAsString("userid"));
			/**
			 * 存储数据到服务器
			 */
			insertAdress(address);

		}

	}

	/**
	 * Runs for any posted AddAddressEvent, including the one insertAdress posts itself: type 1
	 * closes the screen, and any other type shows the generic error alert.
	 */
	public void onEvent(AddAddressEvent event) {
		if (event.getResulttype() == 1) {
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
	 * 初始化省份选择框
	 * 
	 * @return
	 */
	public List<String> getProSet() {
		// Reads every province row in table order, taking only the "name" column.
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
	 * 根据pro_id选择城市
	 * 
	 * @param pro_id
	 * @return
	 */
	public List<String> getCitSet(int pro_id) {
		// Cleared first so cities from the previously chosen province do not remain in the list.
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
	 * 根据pro_id选择城市
	 * 
	 * @return
	 */
	public ArrayAdapter<String> getAdapter() {
		// Each call creates a new adapter, but all of them wrap the same citset list that
		// getCitSet refills.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getCitSet(pro_id));
		return adapter1;
	}

	/**
	 * 获取城市编号
	 * 
	 * @param position
	 * @return
	 */
	public long getCityNum(int position) {
		// Re-runs the same city query and reads "city_num" at the given position. The position
		// must be inside the result, or getString throws. Long.parseLong throws if the value is
		// not numeric.
		Cursor cursor = db.query("citys", null, "province_id=" + pro_id, null,
				null, null, null);
		cursor.moveToPosition(position);
		long citynum = Long.parseLong(cursor.getString(cursor
				.getColumnIndexOrThrow("city_num")));
		cursor.close();
		return citynum;
	}

	class SelectProvince implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Setting a new adapter here replaces the city list each time the province changes.
			pro_id = position;
			citySpinner.setAdapter(getAdapter());

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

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
	 * 将收货地址数据插入服务器
	 * 
	 * @param address
	 */
	public void insertAdress(final Address address) {
		// 如果联网了
		if (CommonDo.netIsOk(this)) {

			// Numeric and int fields are joined with "" so they are sent as their decimal text.
			RequestParams params = new RequestParams();
			params.add("userid", address.getUserid());
			params.add("phoneno", address.getPhoneno() + "");
			params.add("province", address.getProvince());
			params.add("city", address.getCity());
			params.add("area", address.getArea());
			params.add("addressflag", address.getAdressflag());
			params.add("detail", address.getDetial());
			params.add("zipcode", address.getZipcode() + "");
			params.add("isuse", address.getIsuse() + "");
			params.add("name", address.getName());
			String url = "?flag=adduseradress";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// The dialog is dismissed at the start of every handler path, success or
						// failure.
						CommonDo.dismissDialog();// 数据采集完成关闭进度条
						// Anything other than a "result" of "ok" shows the error alert. A reply
						// without "result" makes getString throw JSONException, which is only
						// printed, so the user sees no message.
						if (response != null
								&& response.getString("result").equals("ok")) {
							// Because this activity is registered, onEvent also receives this type
							// 1 event and calls finish as well.
							EventBus.getDefault().post(
									new AddAddressEvent(1, address));
							finish();// 结束当前页面，并返回上个页面
						} else {
							AppMsg.makeText(AddAddressActivity.this,
									"系统出错，请稍后再试！", AppMsg.STYLE_ALERT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// The three failure overloads cover error bodies parsed as a JSON object, raw
					// text or a JSON array; none of them shows the user a message.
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
			// When offline, no request is made and the form stays open.
			AppMsg.makeText(this, "网络已断开，请检查网络！", AppMsg.STYLE_CONFIRM).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are made in pairs so the analytics agent
		// can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

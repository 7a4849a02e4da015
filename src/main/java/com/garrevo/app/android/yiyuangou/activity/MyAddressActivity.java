/*
 * Shows the signed-in user's saved delivery addresses in a list and lets them open one for editing
 * or add a new one. onCreate wires the views, the adapter and the click handlers, and registers
 * with EventBus. initView then fetches the addresses once for the cached userid and appends each
 * parsed entry to addressArray, which backs the adapter. Tapping a row starts EditAddressActivity
 * with that row's userid and addressid, and the add button starts AddAddressActivity. An
 * AddAddressEvent appends the saved address when its result type is 1 and otherwise closes this
 * screen; the registration is undone in onDestroy.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.AddAddressEvent;
import com.garrevo.app.android.yiyuangou.model.Address;
import com.garrevo.app.android.yiyuangou.model.AddressAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends Activity implements
		View.OnClickListener {

	private TextView backTextView;
	private TextView sectitleTextView;
	private TextView tipsTextView;
	private Button toaddaddress;
	private JSONArray jsonArray;
	private ArrayList<Address> addressArray;
	private ListView myAdressListView;
	/**
	 * The adapter wraps the same addressArray list, so every add to the list must be followed by
	 * notifyDataSetChanged for the new row to be drawn.
	 */
	private ArrayAdapter<Address> addressAdapter;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_address);
		
		backTextView = (TextView) findViewById(R.id.back);
		
		sectitleTextView = (TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.myaddress);
		
		toaddaddress = (Button)findViewById(R.id.toaddaddress);
		
		myAdressListView = (ListView)findViewById(R.id.myadresslist);
		
		tipsTextView = (TextView)findViewById(R.id.nolist_my_address);
		// tipsTextView is shown instead of the list whenever the adapter has no rows, for example
		// before the fetch returns or when the user has no addresses.
		myAdressListView.setEmptyView(tipsTextView);
		
		addressArray = new ArrayList<Address>();
		addressAdapter = new AddressAdapter(MyAddressActivity.this, R.layout.address, addressArray);
		myAdressListView.setAdapter(addressAdapter);
		
		backTextView.setOnClickListener(this);
		toaddaddress.setOnClickListener(this);
		
		mCache = ACache.get(this);
		
		// Registering here lets onEvent receive AddAddressEvent while this screen exists; the
		// matching unregister in onDestroy stops the bus from holding the destroyed Activity.
		EventBus.getDefault().register(this);
		
		myAdressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				Address address = (Address)listView.getItemAtPosition(position);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("userid", address.getUserid());
				bundle.putInt("addressid", address.getId());
				intent.putExtras(bundle);
				intent.setClass(MyAddressActivity.this, EditAddressActivity.class);
				startActivity(intent);
				
			}
			
		});

		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toaddaddress:
			Intent intent = new Intent();
			intent.setClass(this, AddAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}

	}

	private void initView() {
		// When netIsOk reports no connection, nothing is requested and the empty list keeps
		// showing the tips view.
		if (CommonDo.netIsOk(this)) {

			CommonDo.showProgressDialog(MyAddressActivity.this);

			RequestParams params = new RequestParams();

			// The userid is read from ACache under the key "userid"; the same key is read by
			// MyBuyActivity.
			params.add("userid", mCache.getAsString("userid"));

			String url = "?flag=getuseraddress";

			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers,
						JSONObject jsonObject) {
					try {

						// jsonObject.get throws JSONException when "result" is absent. That is
						// caught below, and the finally block still closes the dialog.
						if ((jsonObject.get("result") != JSONObject.NULL)
								&& !jsonObject.isNull("result")) {

							jsonArray = jsonObject.getJSONArray("result");

							int length = jsonArray.length();
							// Every entry must carry all twelve fields, with zipcode, isuse, id
							// and isok as integers. The first bad entry throws and ends the loop,
							// so the entries parsed before it stay in the list.
							for (int i = 0; i < length; i++) {

								JSONObject jsonObjectResult = jsonArray
										.getJSONObject(i);

								String name = jsonObjectResult.getString("name");
								
								String phoneno = jsonObjectResult.getString("phoneno");
								
								String province = jsonObjectResult.getString("province");
								
								String city = jsonObjectResult.getString("city");
								
								String area = jsonObjectResult.getString("area");
								
								String detial = jsonObjectResult.getString("detial");
								
								int zipcode = jsonObjectResult.getInt("zipcode");
								
								String addressflag = jsonObjectResult.getString("addressflag");
								
								int isuse = jsonObjectResult.getInt("isuse");
								
								int id = jsonObjectResult.getInt("id");
								
								String userid = jsonObjectResult.getString("userid");
								
								int isok = jsonObjectResult.getInt("isok");

								Address address = new Address(id, userid, name, phoneno, province, city, area, detial, zipcode, isuse, isok, addressflag);

								addressArray.add(address);
								addressAdapter
										.notifyDataSetChanged();

							}
							CommonDo.dismissDialog();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block closes the progress dialog on every success path,
						// including a null result and a parse error.
						CommonDo.dismissDialog();
					}
				}

				// The library calls whichever failure overload matches the body it received; each
				// one only closes the dialog, so a failed fetch leaves the list empty.
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonDo.dismissDialog();
				}

				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);

					CommonDo.dismissDialog();
				}

				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}

			});

		}
	}
	
	/**
	 * A resulttype of 1 appends the saved address without fetching again, so the list shows the
	 * server's order followed by the addresses added on this screen. Any other value finishes this
	 * Activity.
	 */
	public void onEvent(AddAddressEvent event){
		
		int resulttype = event.getResulttype();
		
		Address address = event.getSaveAddress();
		
		if(resulttype == 1){
			
			addressArray.add(address);
			addressAdapter.notifyDataSetChanged();
			
		}else{
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired across the lifecycle for the analytics
		// session of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

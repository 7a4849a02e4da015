/*
 * Exchanges user addresses with the server through HTTP GET requests whose query string carries a
 * flag. getAdressByUserId runs on a SyncHttpClient and returns the parsed list directly.
 * insertAdress reports its outcome by posting an AddAddressEvent to the default EventBus, with
 * status 1 for success and 0 otherwise.
 */
package com.garrevo.app.android.yiyuangou.daoImpl;

import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.dao.IAddressService;
import com.garrevo.app.android.yiyuangou.event.AddAddressEvent;
import com.garrevo.app.android.yiyuangou.model.Address;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressService implements IAddressService {
	/**
	 * Result array of the last address query; each successful reply replaces it.
	 */
	private JSONArray jsonArray;
	private  int insertflag=0;

	/**
	 * Waits for the server's reply before returning the list, so call it off the main thread.
	 */
	@Override
	public List<Address> getAdressByUserId(String userId) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("userid", userId);
		String url="?flag=getuseradress";
		final List<Address> adresses=new ArrayList<Address>();
		// The base URL from Config.IPIP is prefixed here, while insertAdress passes only the flag
		// query to HttpGetClient.
		new SyncHttpClient().get(Config.IPIP+url, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// get throws JSONException when the result key is missing, which is caught
					// below and leaves the list empty; a JSON null result fails the isNull test
					// and also gives an empty list.
					if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
						jsonArray=response.getJSONArray("result");
						int length=jsonArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							String name=jsonObject.getString("name");
							String phoneno=jsonObject.getString("phoneno");
							String privance=jsonObject.getString("privance");
							String city=jsonObject.getString("city");
							String area=jsonObject.getString("area");
							String detial=jsonObject.getString("detial");
							// A missing or mistyped field throws and ends the loop, so addresses
							// parsed before it stay in the list and later ones are dropped.
							int zipcode=jsonObject.getInt("zipcode");
							String addressflag=jsonObject.getString("addressflag");
							int isuse=jsonObject.getInt("isuse");
							int id=jsonObject.getInt("id");
							String userid=jsonObject.getString("userid");
							int isok=jsonObject.getInt("isok");
							Address address=new Address(id, userid, name, phoneno, privance, city, area, detial, zipcode, isuse, isok,addressflag);
							adresses.add(address);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return adresses;
	}

	/**
	 * Sends the address fields as query parameters and returns the same Address object it was
	 * given; the outcome is reported only as an AddAddressEvent carrying that object.
	 */
	@Override
	public Address insertAdress(final Address address) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("userid", address.getUserid());
		requestParams.add("phoneno", String.valueOf(address.getPhoneno()));
		// Keep these keys as they are: the province is sent under privance and the getDetial text
		// under detail.
		requestParams.add("privance", address.getProvince());
		requestParams.add("city", address.getCity());
		requestParams.add("area", address.getArea());
		requestParams.add("addressflag", address.getAdressflag());
		requestParams.add("detail", address.getDetial());
		requestParams.add("zipcode", String.valueOf(address.getZipcode()));
		requestParams.add("isuse", String.valueOf(address.getIsuse()));
		requestParams.add("name", address.getName());
		String url="?flag=adduseradress";
		HttpGetClient.get(url, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final JSONObject response) {
				try {
					// Only a result string equal to ok counts as success and any other string
					// posts status 0, while a missing result key throws and posts no event at all.
					if (response!=null&&response.getString("result").equals("ok")) {
						EventBus.getDefault().post(
								new AddAddressEvent(1,address));
					}else {
						EventBus.getDefault().post(
								new AddAddressEvent(0,address));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads post status 0, so subscribers see a failure whether or
				// not the error body parsed as JSON.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				System.out.println(throwable.toString());
				EventBus.getDefault().post(
						new AddAddressEvent(0,address));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				EventBus.getDefault().post(
						new AddAddressEvent(0,address));
			}

		});
		return address;
	}

	@Override
	public Address updateAddress(Address adress) {
		return null;
	}

	@Override
	public Address inserAddress(int id, String userid, String name,
			int phoneno, String privance, String city, String area,
			String detial, int zipcode, int isuse, int isok) {
		return null;
	}

	@Override
	public Address updateAddress(int id, String userid, String name,
			int phoneno, String privance, String city, String area,
			String detial, int zipcode, int isuse, int isok) {
		return null;
	}

}

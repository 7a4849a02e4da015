/*
 * Queries a user's winning records and bought goods page by page and saves charge results, all
 * through HttpGetClient with a flag parameter. Each goods row becomes a UserGoods, with
 * Config.PICIP prefixed to the image name, and is posted as an AddUserGoodsEvent; a successful
 * charge posts a ChargeOkEvent. The list methods return null, so subscribers to these events are
 * the only way to receive results. Callbacks share the jArray field.
 */
package com.garrevo.app.android.yiyuangou.daoImpl;

import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.dao.IUserService;
import com.garrevo.app.android.yiyuangou.event.AddUserGoodsEvent;
import com.garrevo.app.android.yiyuangou.event.ChargeOkEvent;
import com.garrevo.app.android.yiyuangou.model.AllGoods;
import com.garrevo.app.android.yiyuangou.model.UserGoods;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServices implements IUserService {
	/**
	 * Reply array being parsed, overwritten by every callback.
	 */
	private JSONArray jArray;

	/**
	 * Sends page size, page index and user id and posts one AddUserGoodsEvent per winning row.
	 */
	@Override
	public List<AllGoods> getUserWinListPageByUserid(String userid,
			int pageSize, int pageIndex) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("pagesize", String.valueOf(pageSize));
		requestParams.add("pageindex", String.valueOf(pageIndex));
		requestParams.add("userid", userid);
		String url="?flag=getuserwinlistpage";
		HttpGetClient.get(url,requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					// A missing result key throws JSONException and is only printed; a JSON null
					// result posts nothing.
					if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
						jArray=response.getJSONArray("result");
						int length=jArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject=jArray.getJSONObject(i);
							// Prefixing Config.PICIP means UserGoods holds the joined image path
							// rather than the server's raw value.
							String goodsimgString=Config.PICIP+jsonObject.getString("goodsimg");
							String goodsname=jsonObject.getString("goodsname");
							// periodid is read but not kept, yet a missing periodid still throws
							// and ends the loop for the rest of the page.
							jsonObject.getInt("periodid");
							int countid=jsonObject.getInt("countid");
							int goodsid=jsonObject.getInt("goodsid");
							String username=jsonObject.getString("username");
							// Here opencode is read as a number, whereas the buy-list handlers
							// parse it from a string.
							long opencode=jsonObject.getLong("opencode");
							String opentime=jsonObject.getString("opentime");
							EventBus.getDefault().post(new AddUserGoodsEvent(new UserGoods(goodsimgString, goodsname, username, opencode, opentime, goodsid, countid)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}


		});
		return null;
	}

	/**
	 * 功能:获取用户购买的商品
	 */
	@Override
	public List<AllGoods> getUserBuyListPageByUserid(String userid,
			int pageSize, int pageIndex) {
		// Same paging parameters under a different flag; rows with a JSON null username are read
		// but not posted, so a page can yield fewer events than rows.
		RequestParams requestParams=new RequestParams();
		requestParams.add("pagesize", String.valueOf(pageSize));
		requestParams.add("pageindex", String.valueOf(pageIndex));
		requestParams.add("userid", userid);
		String url="?flag=getuserbuylistpage";
		HttpGetClient.get(url,requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
						jArray=response.getJSONArray("result");
						int length=jArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject=jArray.getJSONObject(i);
							String goodsimgString=Config.PICIP+jsonObject.getString("goodsimg");
							String goodsname=jsonObject.getString("goodsname");
							int countid=jsonObject.getInt("countid");
							jsonObject.getInt("periodid");
							int goodsid=jsonObject.getInt("goodsid");
							// 未开奖的商品不发送事件
							if (jsonObject.get("username")==JSONObject.NULL){
								// These values are discarded, but a missing goodsprice or partin
								// still throws and stops the page.
								jsonObject.getLong("goodsprice");
								jsonObject.getLong("partin");
							}else{
								String username=jsonObject.getString("username");
								// opencode must be a decimal string here; Long.parseLong throws
								// NumberFormatException, which the JSONException handler does not
								// catch.
								long opencode=Long.parseLong(jsonObject.getString("opencode"));
								String opentime=jsonObject.getString("opentime");
								EventBus.getDefault().post(new AddUserGoodsEvent(new UserGoods(goodsimgString, goodsname, username, opencode, opentime, goodsid, countid)));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}

	/**
	 * Records the charge amount, result code and result text on the server; only a reply whose
	 * result is ok posts a ChargeOkEvent, and failures post nothing.
	 */
	@Override
	public void charge(String userid, long howmany, int reuslt,
			String resultstring) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("userid", userid);
		requestParams.add("howmany", String.valueOf(howmany));
		requestParams.add("result", String.valueOf(reuslt));
		requestParams.add("resultstring", resultstring);
		String url="?flag=savechargeinfo";
		HttpGetClient.get(url, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// A null response is checked before reading result; a reply with no result key
					// throws and is printed, posting no event.
					if (response!=null&&response.getString("result").equals("ok")) {
						EventBus.getDefault().post(new ChargeOkEvent());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Variant of the buy list that also sends type and uses the getuserbuylistpage2 flag; its row
	 * handling matches the three-argument version, so keep the two in step.
	 */
	@Override
	public List<AllGoods> getUserBuyListPageByUserid(String userid,
			int pageSize, int pageIndex,final int type) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("pagesize", String.valueOf(pageSize));
		requestParams.add("pageindex", String.valueOf(pageIndex));
		requestParams.add("userid", userid);
		requestParams.add("type", String.valueOf(type));
		String url="?flag=getuserbuylistpage2";
		HttpGetClient.get(url,requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
						jArray=response.getJSONArray("result");
						int length=jArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject=jArray.getJSONObject(i);
							String goodsimgString=Config.PICIP+jsonObject.getString("goodsimg");
							String goodsname=jsonObject.getString("goodsname");
							int countid=jsonObject.getInt("countid");
							jsonObject.getInt("periodid");
							int goodsid=jsonObject.getInt("goodsid");
							// 未开奖的商品不发送事件
							if( jsonObject.get("username")==JSONObject.NULL){
								jsonObject.getLong("goodsprice");
								jsonObject.getLong("partin");
							}else{
								String username=jsonObject.getString("username");
								long opencode=Long.parseLong(jsonObject.getString("opencode"));
								String opentime=jsonObject.getString("opentime");
								EventBus.getDefault().post(new AddUserGoodsEvent(new UserGoods(goodsimgString, goodsname, username, opencode, opentime, goodsid, countid)));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return null;

	}
}

/*
 * Fetches goods pages, buyer lists and draw calculation records from the server through
 * HttpGetClient, each request naming its query with a flag parameter. Replies are parsed in
 * JsonHttpResponseHandler callbacks, and every parsed row is posted to the default EventBus as its
 * own AddAllGoodsEvent, AddBuyUserEvent or AddCalculateItemEvent, so subscribers build their lists
 * item by item. Callers get results only through those events. All handlers share the jArray field
 * for the reply being parsed.
 */
package com.garrevo.app.android.yiyuangou.daoImpl;

import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.dao.IGoodsService;
import com.garrevo.app.android.yiyuangou.event.AddAllGoodsEvent;
import com.garrevo.app.android.yiyuangou.event.AddBuyUserEvent;
import com.garrevo.app.android.yiyuangou.event.AddCalculateItemEvent;
import com.garrevo.app.android.yiyuangou.model.AllGoods;
import com.garrevo.app.android.yiyuangou.model.BuyUser;
import com.garrevo.app.android.yiyuangou.model.CalculateItem;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsService implements IGoodsService {
	/**
	 * Reply array being parsed; every callback overwrites it, so it holds whichever reply was
	 * handled last.
	 */
	private JSONArray jArray;

	/**
	 * Sends page size, page index, sort type and sort direction, then posts one AddAllGoodsEvent
	 * per goods row in the reply.
	 */
	@Override
	public List<AllGoods> getGoodsListPageByType(int pagesize, int pageindex,
			int sorttype, int sortflag) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("pagesize", String.valueOf(pagesize));
		requestParams.add("pageindex", String.valueOf(pageindex));
		requestParams.add("sorttype", String.valueOf(sorttype));
		requestParams.add("sortflag", String.valueOf(sortflag));
		String url="?flag=getgoodspagebytype";
		List<AllGoods> allGoods=new ArrayList<AllGoods>();
		HttpGetClient.get(url, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					// A missing result key throws JSONException and a JSON null result is skipped;
					// either way no event is posted for this page.
					if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
						jArray=response.getJSONArray("result");
						int length=jArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject=jArray.getJSONObject(i);
							// A row missing any of these fields throws and stops the loop, so rows
							// before it have already been posted and the rest are lost.
							long goodsprice=jsonObject.getLong("goodsprice");
							long partin=jsonObject.getLong("partin");
							String goodsimg=jsonObject.getString("goodsimg");
							String goodsname=jsonObject.getString("goodsname");
							int id=jsonObject.getInt("id");
							int periodid=jsonObject.getInt("periodid");
							int countid=jsonObject.getInt("countid");
							int isnew=jsonObject.getInt("isnew");
							EventBus.getDefault().post(new AddAllGoodsEvent(new AllGoods(id, periodid, goodsname, goodsimg, goodsprice, partin, countid, isnew)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return allGoods;
	}

	/**
	 * Same request and parsing as getGoodsListPageByType with an extra goodstype parameter and a
	 * different flag; changes to the row format must be made in both.
	 */
	@Override
	public List<AllGoods> getGoodsListPageByGoodsType(int pagesize,
			int pageindex, int sorttype, int sortflag, int goodstype) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("pagesize", String.valueOf(pagesize));
		requestParams.add("pageindex", String.valueOf(pageindex));
		requestParams.add("sorttype", String.valueOf(sorttype));
		requestParams.add("sortflag", String.valueOf(sortflag));
		requestParams.add("goodstype", String.valueOf(goodstype));
		String url="?flag=getgoodspagebygoodstype";
		List<AllGoods> allGoods=new ArrayList<AllGoods>();
		HttpGetClient.get(url, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {
					if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
						jArray=response.getJSONArray("result");
						int length=jArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject=jArray.getJSONObject(i);
							long goodsprice=jsonObject.getLong("goodsprice");
							long partin=jsonObject.getLong("partin");
							String goodsimg=jsonObject.getString("goodsimg");
							String goodsname=jsonObject.getString("goodsname");
							int id=jsonObject.getInt("id");
							int periodid=jsonObject.getInt("periodid");
							int countid=jsonObject.getInt("countid");
							int isnew=jsonObject.getInt("isnew");
							EventBus.getDefault().post(new AddAllGoodsEvent(new AllGoods(id, periodid, goodsname, goodsimg, goodsprice, partin, countid, isnew)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return allGoods;
	}

	@Override
	public ArrayList<CalculateItem> getCalculateItems(String stoptime,
			Long goodsprice) {
		// Only stoptime is sent to the server; the reply rows become AddCalculateItemEvent posts
		// in reply order.
		RequestParams requestParams=new RequestParams();
		requestParams.add("stoptime", stoptime);
		String url="?flag=getlast50time";		
		final ArrayList<CalculateItem> arrayList=new ArrayList<CalculateItem>();
		HttpGetClient.get(url, requestParams,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				int type;
				try {
					if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
						jArray=response.getJSONArray("result");
						int length=jArray.length();
						for(int i=0;i<length;i++){
							JSONObject jsonObject=jArray.getJSONObject(i);
							// parttime must hold a day part and a time part separated by a space,
							// and the time part must contain a dot; otherwise the split indexing
							// throws ArrayIndexOutOfBoundsException, which the JSONException
							// handler does not catch.
							String timeString=jsonObject.getString("parttime");
							String usernameString=jsonObject.getString("username");
							 type=jsonObject.getInt("type");
							String day=timeString.split(" ")[0];
							String time=timeString.split(" ")[1];
							String data=timeToString(time);
						
							// The row type chooses the item's last argument: types 1 and 3 give 1,
							// type 2 gives 3, and any other type posts nothing.
							if(type==1){
							CalculateItem calculateItem=new CalculateItem(day, time, data, usernameString, 1);
							EventBus.getDefault().post(new AddCalculateItemEvent(calculateItem));
							}else if(type==2){
								CalculateItem calculateItem=new CalculateItem(day, time, data, usernameString, 3);
								EventBus.getDefault().post(new AddCalculateItemEvent(calculateItem));
							}else if(type==3){
								CalculateItem calculateItem=new CalculateItem(day, time, data, usernameString, 1);
								EventBus.getDefault().post(new AddCalculateItemEvent(calculateItem));
							}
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
		});
		return arrayList;
	}

	/**
	 * 功能:把 时:分:秒.毫秒 拼成一串数字
	 */
	private String  timeToString(String time){
		// Joins hours, minutes, seconds and fraction with no separators, so 10:23:45.123 becomes
		// 102345123; a time with no fraction throws ArrayIndexOutOfBoundsException at the second
		// split index.
		String[] str=time.split(":");
		return str[0]+str[1]+str[2].split("\\.")[0]+str[2].split("\\.")[1];
	}

	/**
	 * Sends page size, page index, goods id and count id, and posts one AddBuyUserEvent per buyer
	 * row, with the howmany field becoming the BuyUser's times value.
	 */
	@Override
	public void getAllBuyUserList(int pageSize, int pageIndex, int goodsid, int countid) {
		RequestParams requestParams=new RequestParams();
		requestParams.add("pagesize", String.valueOf(pageSize));
		requestParams.add("pageindex", String.valueOf(pageIndex));
		requestParams.add("goodsid", String.valueOf(goodsid));
		requestParams.add("countid", String.valueOf(countid));
        String url="?flag=getalllistpage";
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
        					String userimg=jsonObject.getString("userimg");
        					String username=jsonObject.getString("username");
        					String userid=jsonObject.getString("userid");
        					long times=jsonObject.getLong("howmany");
        					String shoptime=jsonObject.getString("time");
        					EventBus.getDefault().post(new AddBuyUserEvent(new BuyUser(userid, userimg, username, times, shoptime)));
        				}
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        	// Failures reach only the superclass handler, so no event is posted when this request
        	// fails.
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
        			Throwable throwable, JSONObject errorResponse) {
        		super.onFailure(statusCode, headers, throwable, errorResponse);
        	}
        });
	}
}

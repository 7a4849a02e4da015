/*
 * Shows the signed-in user's account records as a paged list under two tabs, which select the
 * record type sent to the server (0 or 1). selectNav highlights a tab, resets pageindex and
 * savetype, and loads page 1 through getByPage. getByPage replaces the list and adapter on page 1,
 * then appends each item of the fetched "result" array. When scrolling stops on the last row, the
 * next page of the current tab loads, and a null result shows an all-loaded message.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.model.AccountList;
import com.garrevo.app.android.yiyuangou.model.AccountListAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements View.OnClickListener {
	
	private TextView backTextView,sectitleTextView,shoplistTextView,tipsTextView,chargelistTextView;
	private ArrayList<AccountList> arrayList;
	private ArrayAdapter<AccountList> arrayAdapter;
	private ListView listView;
	/**
	 * Page last requested. selectNav resets it to 1 and the scroll listener adds one at each end
	 * of the list.
	 */
	private int pageindex=1;
	/**
	 * Index of the selected tab, reused as the type for later pages.
	 */
	private int savetype=0;
	private ACache mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.myaccount);
		shoplistTextView = (TextView) findViewById(R.id.shoplist);
		chargelistTextView = (TextView) findViewById(R.id.chargelist);
		listView = (ListView) findViewById(R.id.mylist_accountlist);
		tipsTextView = (TextView) findViewById(R.id.tips_accountitem);
		
		backTextView.setOnClickListener(this);
		shoplistTextView.setOnClickListener(this);
		chargelistTextView.setOnClickListener(this);
		
		mCache = ACache.get(MyAccountActivity.this);
		
		arrayList = new ArrayList<AccountList>();
		// Replaced by getByPage whenever page 1 loads; until rows arrive, the tips view shows as
		// the empty view.
		arrayAdapter = new AccountListAdapter(MyAccountActivity.this, R.layout.account_list_item, arrayList);
		listView.setAdapter(arrayAdapter);
		listView.setEmptyView(tipsTextView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only once scrolling has stopped with the last row visible. pageindex is
				// raised before the request, so after the all-loaded message each further scroll
				// to the end asks for the next page number again.
				if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					pageindex++;
					getByPage(pageindex, savetype);
		        }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		initView();//默认选中
	}
	
	private void initView() {
		selectNav(0);
	}
	
	private void clearNav() {
		// selectNav calls this first, so at most one tab carries the selected background and
		// colour.
		shoplistTextView.setBackgroundResource(R.drawable.btnbg5);
		chargelistTextView.setBackgroundResource(R.drawable.btnbg5);
		shoplistTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
		chargelistTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
		shoplistTextView.setPadding(0, 10, 0, 10);
		chargelistTextView.setPadding(0, 10, 0, 10);

	}
	
	private void selectNav(int id) {
		clearNav();
		switch (id) {
		case 0:
			shoplistTextView.setBackgroundResource(R.drawable.btnbg6);
			shoplistTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
			shoplistTextView.setPadding(0, 10, 0, 10);
			break;
		case 1:
			chargelistTextView.setBackgroundResource(R.drawable.btnbg6);
			chargelistTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
			chargelistTextView.setPadding(0, 10, 0, 10);
			break;
		default:
			break;
		}
		pageindex=1;
		savetype=id;
		// Passes 1 directly, matching the pageindex just reset above.
		getByPage(1, id);
	}
	
	private void getByPage(int pageindex,int type) {
		// Page 1 replaces the list and adapter, so rows from the other tab disappear; later pages
		// append to the current list.
		if (pageindex==1) {
			arrayList = new ArrayList<AccountList>();
			arrayAdapter = new AccountListAdapter(MyAccountActivity.this, R.layout.account_list_item, arrayList);
			listView.setAdapter(arrayAdapter);
		}
		// Captures the list current at request time, so the response appends to the list that was
		// shown when the page was asked for.
		final ArrayList<AccountList> list = arrayList;
		if (CommonDo.netIsOk(MyAccountActivity.this)) {
    		CommonDo.showProgressDialog(MyAccountActivity.this);
    		RequestParams params = new RequestParams();
    		// The id comes from the cache that the login screen fills.
    		params.add("userid", mCache.getAsString("userid"));
    		params.add("pageindex", String.valueOf(pageindex));
    		params.add("type", String.valueOf(type));
            String url = "?flag=getuseraccountdetial";
            
            // Parser data
            HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
            				if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
            					JSONArray myJsonArray = response.getJSONArray("result");
                                int lengthInt=myJsonArray.length();
                                for (int i = 0; i < lengthInt; i++) {
                                	JSONObject infoJsonObject = myJsonArray.getJSONObject(i);
                                	String time=infoJsonObject.getString("time");
                                	// Each record's own type is read from the response, apart from
                                	// the tab type sent in the request.
                                	int type=infoJsonObject.getInt("type");
                                	String goodsname=infoJsonObject.getString("goodsname");
                                	double howmany=infoJsonObject.getDouble("howmany");
                                	list.add(new AccountList(time, goodsname, type,howmany));
                                    arrayAdapter.notifyDataSetChanged();
								}
                                CommonDo.dismissDialog();
            				} else {
            					// A null or missing result is treated as the end of data; the list
            					// keeps its rows.
            					AppMsg.makeText(MyAccountActivity.this, "已全部加载！ ", AppMsg.STYLE_INFO).show();
            				}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				finally {
						// Runs on every successful HTTP response, so the progress dialog also
						// closes on a parse error or at the end of data.
						CommonDo.dismissDialog();
					}
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommonDo.dismissDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommonDo.dismissDialog();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    CommonDo.dismissDialog();
                }
            });
		}
	}
	@Override
	public void onClick(View v) {
		// Clicking either tab, even the one already selected, reloads it from page 1.
		switch (v.getId()) {
		case R.id.shoplist:
			selectNav(0);
			break;
		case R.id.chargelist:
			selectNav(1);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

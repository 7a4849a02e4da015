/*
 * Lists the user's purchase records a page at a time under three tabs: all (type 0), on (type 1)
 * and over (type 2). A tab click resets pageindex to 1, stores the type, restyles the tab bar
 * through selectNav, and calls initView, which swaps in a new empty list and adapter before
 * requesting page 1. Stopping a scroll at the last row requests page pageindex + 1. The response
 * handler appends the rows and moves pageindex forward only when that page returned a non-null
 * result. Tapping a row opens MyCodeActivity with that record's ids, image, name and opencode plus
 * the cached userid.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.AddUserGoodsEvent;
import com.garrevo.app.android.yiyuangou.model.UserGoods2;
import com.garrevo.app.android.yiyuangou.model.UserGoodsAdapter2;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBuyActivity extends Activity implements View.OnClickListener {

	private TextView mylistall, myliston, mylistover;

	private TextView backTextView;

	private TextView sectitleTextView;

	private JSONArray jsonArray;

	private ListView myListView;

	private ArrayList<UserGoods2> allGoodsArrayList;

	private ArrayAdapter<UserGoods2> allGoodsAdapter;

	private TextView nogooosTextView;

	/**
	 * The last page whose rows arrived for the current tab. It starts at 1, is reset to 1 on each
	 * tab click, and is changed only in onSuccess. A failed or empty page therefore leaves it as
	 * it was, and the next scroll asks for the same page again.
	 */
	private int pageindex = 1;

	/**
	 * The tab code for the current tab. It is sent as the "type" parameter and read by the scroll
	 * listener when it loads further pages.
	 */
	private int type = 0;

	private ProgressDialog mypDialog;

	private ACache mCache;
	
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_buy);

		backTextView = (TextView) findViewById(R.id.back);

		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.mylist);
		
		mCache = ACache.get(this);
		
		// The userid is read once when the screen is created. It is used by every page request and
		// forwarded to MyCodeActivity.
		userid = mCache.getAsString("userid");

		backTextView.setOnClickListener(this);
		
		myListView = (ListView)findViewById(R.id.mylistview);
		
		nogooosTextView = (TextView)findViewById(R.id.nolist_my_buy);
		
		mylistall = (TextView)findViewById(R.id.mylistall);
		myliston = (TextView)findViewById(R.id.myliston);
		mylistover = (TextView)findViewById(R.id.mylistover);
		
		mylistall.setOnClickListener(this);
		myliston.setOnClickListener(this);
		mylistover.setOnClickListener(this);

		EventBus.getDefault().register(this);
		
		myListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState){
				
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					
					// Load the next page once the list is scrolled to the bottom; pageindex moves on
					// when that page has come
					if(view.getLastVisiblePosition() == view.getCount() - 1){
						
						// For example, after the first load pageindex is 1, so this asks for page
						// 2. If page 2 returns rows, pageindex becomes 2 and the next stop at the
						// bottom asks for page 3.
						getUserList(userid, type, pageindex + 1);
						
					}
					
					break;

				default:
					break;
				}
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				UserGoods2 userGoods = (UserGoods2)listView.getItemAtPosition(position);
				
				Intent intent = new Intent();

				intent.putExtra("goodsimg", userGoods.getGoodsimg());
				intent.putExtra("countid", userGoods.getCountid());
				intent.putExtra("goodsid", userGoods.getGoodsid());
				intent.putExtra("goodsname",userGoods.getGoodsname());
				intent.putExtra("opencode",userGoods.getOpencode());
				// MyCodeActivity reads these extras back from getExtras; it reads opencode with
				// getLong.
				intent.putExtra("userid",userid);
				
				intent.setClass(MyBuyActivity.this, MyCodeActivity.class);
				
				startActivity(intent);
			}

		});

		// The initial load and highlight are both for tab 0, matching the field's starting type of
		// 0.
		initView(0);
		selectNav(0);

	}

	private void initView(int viewtype) {

		// A new list is created on each call, so rows from the previous tab disappear. The request
		// handler compares its captured list against this field to drop replies meant for an older
		// tab.
		allGoodsArrayList = new ArrayList<UserGoods2>();
		allGoodsAdapter = new UserGoodsAdapter2(this, R.id.allgoods,
				allGoodsArrayList);

		myListView.setAdapter(allGoodsAdapter);
		myListView.setEmptyView(nogooosTextView);

		getUserList(userid, viewtype, 1);

	}

	/**
	 * Resets all three tabs to the unselected background and colour, so selectNav only has to
	 * highlight one of them.
	 */
	private void clearNav() {

		mylistall.setBackgroundResource(R.drawable.btnbg5);
		myliston.setBackgroundResource(R.drawable.btnbg5);
		mylistover.setBackgroundResource(R.drawable.btnbg5);
		
		mylistall.setTextColor(getResources().getColor(
				R.color.goodsnavcolor2));
		myliston.setTextColor(getResources().getColor(
				R.color.goodsnavcolor2));
		mylistover.setTextColor(getResources().getColor(
				R.color.goodsnavcolor2));
		
		// Setting a background drawable can replace a view's padding with the drawable's own, so
		// the padding is set again after the backgrounds change.
		mylistall.setPadding(0, 10, 0, 10);
		myliston.setPadding(0, 10, 0, 10);
		mylistover.setPadding(0, 10, 0, 10);

	}

	/**
	 * Any viewtype outside 0 to 2 leaves all three tabs unselected.
	 */
	private void selectNav(int viewtype) {

		clearNav();

		switch (viewtype) {
		case 0:
			mylistall.setBackgroundResource(R.drawable.btnbg6);
			mylistall
					.setTextColor(getResources().getColor(R.color.goodsnavcolor1));

			mylistall.setPadding(0, 10, 0, 10);

			break;
		case 1:

			myliston.setBackgroundResource(R.drawable.btnbg6);
			myliston
					.setTextColor(getResources().getColor(R.color.goodsnavcolor1));

			myliston.setPadding(0, 10, 0, 10);

			break;
		case 2:
			mylistover.setBackgroundResource(R.drawable.btnbg6);
			mylistover
					.setTextColor(getResources().getColor(R.color.goodsnavcolor1));

			mylistover.setPadding(0, 10, 0, 10);
			break;

		default:
			break;
		}

	}

	private void getUserList(String userid,int type, int pageIndex) {
		// The page size always comes from Config.GOODSPAGESIZE; the arguments are reordered to
		// match the request method.
		getUserBuyListPageByUserid(userid, Config.GOODSPAGESIZE, pageIndex, type);
	}
	
	/**
	 * pageIndex is final so that the response handler can copy it into pageindex once the page
	 * arrives.
	 */
	private void getUserBuyListPageByUserid(String userid, int pagesize,
			final int pageIndex, int type) {
		if (CommonDo.netIsOk(this)) {

			CommonDo.showProgressDialog(MyBuyActivity.this);

			RequestParams params = new RequestParams();

			params.add("pagesize", String.valueOf(pagesize));
			params.add("pageindex", String.valueOf(pageIndex));
			params.add("userid", userid);
			params.add("type", String.valueOf(type));

			String url = "?flag=getuserbuylistpage2";
			// Captures the list that is current when the request is sent; it is compared against
			// allGoodsArrayList when the reply comes.
			final ArrayList<UserGoods2> list = allGoodsArrayList;

			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers,
						JSONObject jsonObject) {
					try {
						// A reply for a tab left since is not added to the new tab's list
						if (list != allGoodsArrayList) {
							return;
						}

						if ((jsonObject.get("result") != JSONObject.NULL)
								&& !jsonObject.isNull("result")) {

							pageindex = pageIndex;
							jsonArray = jsonObject.getJSONArray("result");

							int length = jsonArray.length();

							for (int i = 0; i < length; i++) {

								JSONObject jsonObjectResult = jsonArray
										.getJSONObject(i);

								// The stored image path is prefixed with Config.PICIP to form the
								// full image address later given to the image cache.
								String goodsimg = Config.PICIP
										+ jsonObjectResult
												.getString("goodsimg");

								String goodsname = jsonObjectResult
										.getString("goodsname");
								int countid = jsonObjectResult
										.getInt("countid");
								int periodid = jsonObjectResult
										.getInt("periodid");
								int goodsid = jsonObjectResult
										.getInt("goodsid");

								// When username is JSON null, the price and partin are read and
								// the seven-argument constructor is used. Otherwise username,
								// opencode and opentime are read for the eight-argument one.
								if (jsonObjectResult.get("username") == JSONObject.NULL) {

									long price = jsonObjectResult
											.getLong("goodsprice");
									long partin = jsonObjectResult
											.getLong("partin");

									// The results of these two reads are discarded, but a missing
									// or non-integer isopen or showflag still throws and ends the
									// loop.
									jsonObjectResult.getInt("isopen");
									jsonObjectResult.getInt("showflag");

									allGoodsArrayList.add(new UserGoods2(
											periodid, countid, goodsimg, goodsname,
											price, goodsid, partin));
									allGoodsAdapter.notifyDataSetChanged();

								} else {

									String username = jsonObjectResult
											.getString("username");
									// opencode arrives as a string and is parsed into a long.
									long opencode = Long
											.parseLong(jsonObjectResult
													.getString("opencode"));
									String opentime = jsonObjectResult
											.getString("opentime");

									allGoodsArrayList.add(new UserGoods2(
											periodid, goodsimg,
											goodsname, username,
											opencode, opentime, goodsid, countid));
									allGoodsAdapter.notifyDataSetChanged();

								}

							}
							CommonDo.dismissDialog();

						} else {

							// A null result for a later page means there are no more pages, so an
							// info message says everything has loaded. On page 1 no message is
							// shown, and the empty view appears instead.
							if (pageIndex > 1) {
								AppMsg.makeText(MyBuyActivity.this,
										"已全部加载！", AppMsg.STYLE_INFO).show();
							}

						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						CommonDo.dismissDialog();
					}
				}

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

		} else {

			// Without a network connection, no request is sent and pageindex is left unchanged.
			AppMsg.makeText(MyBuyActivity.this, "网络已断开，请检查网络！",
					AppMsg.STYLE_CONFIRM).show();
		}
	}

	public void onEvent(AddUserGoodsEvent event) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mylistall:
			// Each tab case resets paging, stores the type, restyles the tabs, and rebuilds the
			// list before fetching page 1.
			pageindex = 1;
			type = 0;
			selectNav(0);
			initView(0);
			break;
		case R.id.myliston:
			pageindex = 1;
			type = 1;
			selectNav(1);
			initView(1);
			break;
		case R.id.mylistover:
			pageindex = 1;
			type = 2;
			selectNav(2);
			initView(2);
			break;
		case R.id.back:
			MyBuyActivity.this.finish();
			break;

		default:
			break;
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
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Lists goods from flag getgoodspagebytype with sorttype 1 and sortflag 0, one page of
 * Config.GOODSPAGESIZE at a time. Rows from each response are appended to arrayList, which the
 * adapter shows. Stopping a scroll on the last row fetches the next page, and a null result shows
 * the all-loaded message. Tapping a row opens GoodsPageActivity with the row's id as the int extra
 * "goodsid".
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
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
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.model.AllGoods;
import com.garrevo.app.android.yiyuangou.model.AllGoodsAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门推荐：按人气排序的商品（sorttype 1），滚动到底加载下一页，点击一行打开商品详情。
 */
public class InfoActivity extends Activity {

	private TextView backTextView, sectitleTextView, tipsTextView;
	private ListView listView;
	/**
	 * Created in onCreate before the adapter wraps it; callbacks only ever append to it.
	 */
	private ArrayList<AllGoods> arrayList;
	private ArrayAdapter<AllGoods> arrayAdapter;
	/**
	 * Page counter. Page 1 is fetched from onCreate, and each bottom stop first increments it, so
	 * the first scroll asks for page 2.
	 */
	private int pageindex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("热门推荐");
		listView = (ListView) findViewById(R.id.infolist);
		tipsTextView = (TextView) findViewById(R.id.nolist_info);

		arrayList = new ArrayList<AllGoods>();
		arrayAdapter = new AllGoodsAdapter(InfoActivity.this, R.layout.allgoods1, arrayList);
		listView.setAdapter(arrayAdapter);
		// Shown while no rows are loaded, including the time before the first response.
		listView.setEmptyView(tipsTextView);

		// Back uses its own anonymous listener, since this class does not implement
		// View.OnClickListener.
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 rows loaded, an idle stop with position 19 visible sends page
				// 2. The counter keeps advancing on later stops even after a null page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					pageindex++;
					getByPage(pageindex);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AllGoods allGoods = (AllGoods) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The id goes in a Bundle as an int, so the receiving screen must read it as an
				// int.
				bundle.putInt("goodsid", allGoods.getGoodsid());
				intent.putExtras(bundle);
				intent.setClass(InfoActivity.this, GoodsPageActivity.class);
				startActivity(intent);
			}
		});

		getByPage(1);
	}

	/**
	 * The parameter shadows the field; the value passed in is what gets sent as pageindex.
	 */
	private void getByPage(int pageindex) {
		if (CommonDo.netIsOk(InfoActivity.this)) {
			CommonDo.showProgressDialog(InfoActivity.this);
			RequestParams params = new RequestParams();
			params.add("pagesize", String.valueOf(Config.GOODSPAGESIZE));
			params.add("pageindex", String.valueOf(pageindex));
			params.add("sorttype", "1");
			params.add("sortflag", "0");
			String url = "?flag=getgoodspagebytype";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// A missing "result" key throws into the catch. A JSON null result means
						// no more rows, including on page 1.
						if (response.get("result") != JSONObject.NULL && !response.isNull("result")) {
							JSONArray jsonArray = response.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// goodsprice and partin are read as longs, the others as ints or
								// strings. Any missing key throws and stops the loop after the
								// rows already added.
								arrayList.add(new AllGoods(jsonObject.getInt("id"), jsonObject.getInt("periodid"),
										jsonObject.getString("goodsname"), jsonObject.getString("goodsimg"),
										jsonObject.getLong("goodsprice"), jsonObject.getLong("partin"),
										jsonObject.getInt("countid"), jsonObject.getInt("isnew")));
								arrayAdapter.notifyDataSetChanged();
							}
						} else {
							AppMsg.makeText(InfoActivity.this, "已全部加载！", AppMsg.STYLE_INFO).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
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

				// Covers failures whose error body is a JSON array as well, so the dialog is
				// dismissed whatever the failure body's shape.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}
			});
		} else {
			CommonDo.noNetMessage(InfoActivity.this);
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

/*
 * Lists the goods the cached user has won, paged by Config.USERGOODSPAGESIZE through flag
 * getuserwinpage. The userid is read once from ACache and reused by every page request. Each
 * response's rows are appended to arrayList, which the adapter shows. An idle stop on the last row
 * fetches the next page. Tapping a row opens OpenPageActivity with that row's goodsid and countid.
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
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.model.WinGoods;
import com.garrevo.app.android.yiyuangou.model.WinGoodsAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得的商品: the logged-in user's won goods, paged; a row opens the result page of its period.
 */
public class MyWinActivity extends Activity implements View.OnClickListener {

	private TextView backTextView, sectitleTextView, nolistTextView;
	private ListView listView;
	private ArrayList<WinGoods> arrayList = new ArrayList<WinGoods>();
	private ArrayAdapter<WinGoods> arrayAdapter;
	private int pageindex = 1;
	/**
	 * Read once in onCreate, so a login change during this screen's life is not picked up.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_win);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("获得的商品");
		listView = (ListView) findViewById(R.id.mylistview);
		nolistTextView = (TextView) findViewById(R.id.nolist_my_win);
		backTextView.setOnClickListener(this);
		userid = ACache.get(this).getAsString("userid");

		arrayAdapter = new WinGoodsAdapter(this, R.layout.win_goods_item, arrayList);
		listView.setAdapter(arrayAdapter);
		listView.setEmptyView(nolistTextView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 10 rows loaded, stopping with position 9 visible requests page 2.
				// The counter advances on every such stop, even after an empty page.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					pageindex++;
					getByPage(pageindex);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WinGoods winGoods = (WinGoods) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// goodsid is put as a String, but countid as an int, so the receiver must use the
				// matching getter for each.
				intent.putExtra("goodsid", String.valueOf(winGoods.getGoodsid()));
				intent.putExtra("countid", winGoods.getCountid());
				intent.setClass(MyWinActivity.this, OpenPageActivity.class);
				startActivity(intent);
			}
		});

		getByPage(1);
	}

	/**
	 * final so the callback can read the page number to decide whether to show the end-of-list
	 * message.
	 */
	private void getByPage(final int pageIndex) {
		if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("userid", userid);
			params.add("pagesize", String.valueOf(Config.USERGOODSPAGESIZE));
			params.add("pageindex", String.valueOf(pageIndex));
			HttpGetClient.get("?flag=getuserwinpage", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// A missing top-level "result" key throws into the catch; a JSON null
						// means no more rows.
						if (response.get("result") != JSONObject.NULL && !response.isNull("result")) {
							JSONArray jsonArray = response.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each row also carries its own key named result, read as a long.
								// It is separate from the top-level result array.
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// The adapter adds Config.PICIP to goodsimg itself.
								arrayList.add(new WinGoods(jsonObject.getString("goodsname"),
										jsonObject.getString("goodsimg"), jsonObject.getLong("goodsprice"),
										jsonObject.getLong("result"), jsonObject.getString("opentime"),
										jsonObject.getInt("countid"), jsonObject.getInt("goodsid")));
								arrayAdapter.notifyDataSetChanged();
							}
						} else if (pageIndex > 1) {
							AppMsg.makeText(MyWinActivity.this, "已全部加载！", AppMsg.STYLE_INFO).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs after parse errors too, so every response closes the dialog.
						CommonDo.dismissDialog();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}
			});
		} else {
			CommonDo.noNetMessage(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

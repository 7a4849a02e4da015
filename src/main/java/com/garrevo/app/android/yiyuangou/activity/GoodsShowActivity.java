/*
 * Lists the share posts for one goods, page by page, from flag getgoodsshowpage. The goodsid extra
 * is read once and sent with every page. Each response is appended to arrayList, which the adapter
 * shows directly. An idle stop on the last row fetches the next page, and a null result tells the
 * user everything is loaded. Tapping a row opens ShowActivity with that row's goodsid and countid.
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
import com.garrevo.app.android.yiyuangou.model.ShowGoods;
import com.garrevo.app.android.yiyuangou.model.ShowGoodsAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的晒单列表（各期），分页加载；点一行进入该期晒单详情。
 */
public class GoodsShowActivity extends Activity implements View.OnClickListener {
	private TextView backTextView,sectitleTextView,nolistTextView;
	private ListView listView;
	/**
	 * This list is shared by the adapter and the request callbacks. It is never cleared, so pages
	 * pile up in the order their responses arrive.
	 */
	private ArrayList<ShowGoods> arrayList=new ArrayList<ShowGoods>();
	private ArrayAdapter<ShowGoods> arrayAdapter;
	private int goodsid;
	/**
	 * Next page counter. onCreate fetches page 1 directly, and the scroll listener increments
	 * before fetching, so the first scroll-triggered request asks for page 2.
	 */
	private int pageindex=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_show);
		backTextView=(TextView)findViewById(R.id.back);
		sectitleTextView=(TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText("晒单分享");
		listView=(ListView)findViewById(R.id.showlist_goods);
		nolistTextView=(TextView)findViewById(R.id.nolist_goodsshow);
		backTextView.setOnClickListener(this);
		goodsid=getIntent().getExtras().getInt("goodsid");

		arrayAdapter=new ShowGoodsAdapter(this, R.layout.show_goods_one, arrayList);
		listView.setAdapter(arrayAdapter);
		// The empty view shows whenever the list has no rows, including before the first page
		// arrives.
		listView.setEmptyView(nolistTextView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowGoods showGoods=(ShowGoods)parent.getItemAtPosition(position);
				Intent intent=new Intent();
				intent.putExtra("goodsid", showGoods.getGoodsid());
				intent.putExtra("countid", showGoods.getCountid());
				intent.setClass(GoodsShowActivity.this, ShowActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible. For example, with 10
				// rows loaded, position 9 visible means 9 == 10-1, so pageindex goes to 2. The
				// counter advances on every such stop, even after a null page, so later stops ask
				// for 3, 4 and so on.
				if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
					pageindex++;
					getByPage(pageindex);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		getByPage(1);
	}

	/**
	 * The parameter shadows the field; the request uses the value passed in. It sends goodsid,
	 * Config.LISTSIZE as pagesize, and the page number.
	 */
	private void getByPage(int pageindex) {
		if(CommonDo.netIsOk(this)){
			CommonDo.showProgressDialog(this);
			RequestParams params=new RequestParams();
			params.add("goodsid", String.valueOf(goodsid));
			params.add("pagesize", String.valueOf(Config.LISTSIZE));
			params.add("pageindex", String.valueOf(pageindex));
			HttpGetClient.get("?flag=getgoodsshowpage", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// A null result shows the all-loaded message on any page, page 1 included.
						// That happens when the goods has no posts at all.
						if(response.get("result")!=JSONObject.NULL&&!response.isNull("result")){
							JSONArray jsonArray=response.getJSONArray("result");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject o=jsonArray.getJSONObject(i);
								// Every key is required. A missing one throws JSONException and
								// ends the loop, but rows added before it stay in the list.
								arrayList.add(new ShowGoods(o.getString("userid"), o.getString("userimg"), o.getString("username"),
										o.getString("showtime"), o.getString("showtitle"), o.getString("showcontent"),
										o.getInt("goodsid"), o.getInt("countid")));
								arrayAdapter.notifyDataSetChanged();
							}
						}else{
							AppMsg.makeText(GoodsShowActivity.this, "已全部加载！", AppMsg.STYLE_INFO).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Runs after a parse error too, so the dialog never outlives the response.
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
			});
		}else{
			CommonDo.noNetMessage(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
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

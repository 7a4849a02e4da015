/*
 * Loads the signed-in user's won goods from the server and lists them under two tabs, giving each
 * row a flag that decides what a tap on it does. onCreate finds the views, sets up a single list
 * click handler and registers with EventBus, then initView calls selectNav(0). selectNav restyles
 * the tabs and calls getList, which puts a fresh empty list and adapter in place before sending
 * the request, so each reply fills only the list it was made for. The request's user id is read
 * from the ACache store under "userid". An AddShowEvent reloads the first tab, and onDestroy
 * unregisters from EventBus.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.garrevo.app.android.yiyuangou.event.AddShowEvent;
import com.garrevo.app.android.yiyuangou.model.ShowGoodsItem;
import com.garrevo.app.android.yiyuangou.model.ShowItemAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 我的晒单
 * 
 */
public class MyShowActivity extends Activity implements View.OnClickListener {

	private TextView backTextView;
	private TextView sectitleTextView;
	private TextView haveshowTextView;
	private TextView canshowTextView;
	private ListView listView;
	private TextView nolisTextView;

	/**
	 * getList replaces both of these on every load, so the pair set in onCreate is only a
	 * placeholder until initView runs.
	 */
	private ArrayList<ShowGoodsItem> arrayList;
	private ArrayAdapter<ShowGoodsItem> arrayAdapter;

	/**
	 * Only read here, for the "userid" value sent with each list request.
	 */
	private ACache mCache;

	/**
	 * Holds the "result" array of the latest successful reply; only the success callback writes
	 * it.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_show);

		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.ishow);
		haveshowTextView = (TextView) findViewById(R.id.haveshow);
		canshowTextView = (TextView) findViewById(R.id.canshow);
		listView = (ListView) findViewById(R.id.mylistview);
		nolisTextView = (TextView) findViewById(R.id.nolist_my_show);
		arrayList = new ArrayList<ShowGoodsItem>();
		arrayAdapter = new ShowItemAdapter(this, R.layout.show_goods_item,
				arrayList);
		listView.setAdapter(arrayAdapter);
		// Because getList always starts from an empty list, this view shows while a request is
		// pending, when offline, and when a reply adds no rows.
		listView.setEmptyView(nolisTextView);

		mCache = ACache.get(this);

		backTextView.setOnClickListener(this);
		haveshowTextView.setOnClickListener(this);
		canshowTextView.setOnClickListener(this);

		// 注册事件处理函数
		EventBus.getDefault().register(this);

		// Taps branch on the flag that getList derived. Flag 0 means checkflag was null. Flag 1
		// means checkflag 0 and not expired. Flag 2 means checkflag 1 and not expired. Flag 3
		// means showout 1 and a non-null checkflag.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ShowGoodsItem item = (ShowGoodsItem) parent
						.getItemAtPosition(position);

				// With flag 0, isget values 0 and 1 only show a notice. Any other isget value
				// opens the show form for this goods and period. For example, isget 2 leads to
				// ToShowActivity.
				if (item.getFlag() == 0) {// 未审核
					if (item.getIsget() == 0) {
						AppMsg.makeText(
								MyShowActivity.this,
								"商品即将发货，请耐心等待，收货后才能晒单！",
								AppMsg.STYLE_INFO).show();
					} else if (item.getIsget() == 1) {
						AppMsg.makeText(MyShowActivity.this, "商品已发货，请收货后再晒单！",
								AppMsg.STYLE_INFO).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("goodsid", item.getGoodsid());
						intent.putExtra("countid", item.getCountid());
						intent.setClass(MyShowActivity.this,
								ToShowActivity.class);
						startActivity(intent);
					}
				} else if (item.getFlag() == 1 || item.getFlag() == 3) {
					Intent intent = new Intent();
					intent.putExtra("goodsid", item.getGoodsid());
					intent.putExtra("countid", item.getCountid());
					intent.setClass(MyShowActivity.this, ShowActivity.class);
					startActivity(intent);
				} else if (item.getFlag() == 2) {
					Intent intent = new Intent();
					intent.putExtra("goodsid", item.getGoodsid());
					intent.putExtra("countid", item.getCountid());
					// Flag 2 opens the same form as flag 0, with the extra "retry" set to true.
					intent.putExtra("retry", true);
					intent.setClass(MyShowActivity.this, ToShowActivity.class);
					startActivity(intent);
				}

			}
		});

		// This runs last, so the click listener and the EventBus registration are already in place
		// when the first load starts.
		initView();

	}

	private void initView() {
		selectNav(0);
	}

	/**
	 * An id of 0 highlights the first tab and an id of 1 the second. clearNav first resets both
	 * tabs, so only the chosen tab stays highlighted. The same id is then sent as the request
	 * type. Any other id highlights no tab but still fetches with that type.
	 */
	private void selectNav(int id) {
		clearNav();
		switch (id) {
		case 0:
			haveshowTextView.setBackgroundResource(R.drawable.btnbg6);
			haveshowTextView.setTextColor(getResources().getColor(
					R.color.goodsnavcolor1));
			// Padding is set again after setBackgroundResource, because a new background drawable
			// can replace the view's padding with its own.
			haveshowTextView.setPadding(0, 10, 0, 10);
			break;
		case 1:
			canshowTextView.setBackgroundResource(R.drawable.btnbg6);
			canshowTextView.setTextColor(getResources().getColor(
					R.color.goodsnavcolor1));
			canshowTextView.setPadding(0, 10, 0, 10);
			break;
		default:
			break;
		}
		getList(id);
	}

	private void clearNav() {
		haveshowTextView.setBackgroundResource(R.drawable.btnbg5);
		canshowTextView.setBackgroundResource(R.drawable.btnbg5);
		haveshowTextView.setTextColor(getResources().getColor(
				R.color.goodsnavcolor2));
		canshowTextView.setTextColor(getResources().getColor(
				R.color.goodsnavcolor2));
		haveshowTextView.setPadding(0, 10, 0, 10);
		canshowTextView.setPadding(0, 10, 0, 10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.haveshow:
			selectNav(0);
			break;
		case R.id.canshow:
			selectNav(1);
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * type is sent as its decimal text, so a value of 1 becomes "1".
	 */
	private void getList(int type) {
		arrayList = new ArrayList<ShowGoodsItem>();
		arrayAdapter = new ShowItemAdapter(this, R.layout.show_goods_item,
				arrayList);
		listView.setAdapter(arrayAdapter);
		// The reply fills the list of this request, so a late reply of another tab stays out of
		// the one shown.
		final ArrayList<ShowGoodsItem> list = arrayList;

		// When offline, no request is sent and the new empty list stays in place, so the empty
		// view shows under the notice.
		if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("userid", mCache.getAsString("userid"));
			params.add("type", String.valueOf(type));
			String url = "?flag=getshowgoods";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						// response.get throws when the "result" key is absent, so that case ends
						// in the catch. A JSON null value adds no rows.
						if (response.get("result") == JSONObject.NULL
								|| response.isNull("result")) {

						} else {

							jsonArray = response.getJSONArray("result");

							int size = jsonArray.length();

							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);

								String goodsname = jsonObject
										.getString("goodsname");
								// The server sends a relative image path, and Config.PICIP is
								// prefixed to it here.
								String goodsimg = Config.PICIP
										+ jsonObject.getString("goodsimg");
								int goodsid = jsonObject.getInt("goodsid");
								int countid = jsonObject.getInt("countid");
								int isshow = jsonObject.getInt("isshow");// 是否晒单，0是为晒单，1是已晒单
								int isget = jsonObject.getInt("isget");// 是否已经发货，0是未发货，1是已发货
								int showout = jsonObject.getInt("showout");// 是否过期，1是过期

								// With checkflag null the row gets flag 0, whatever showout is.
								// Otherwise showout 1 gives flag 3. If not expired, checkflag 0
								// gives 1 and checkflag 1 gives 2 with the "about" text. Any other
								// checkflag adds no row: checkflag 2 with showout 0 is skipped.
								if (jsonObject.isNull("checkflag")
										|| jsonObject.get("checkflag") == JSONObject.NULL) {// 没人审核的
									list
											.add(new ShowGoodsItem(goodsid,
													goodsimg, goodsname,
													countid, isshow, isget,
													0));
								} else {// 有人审核了（审核未通过或审核通过都不能晒单）
									int checkflag = jsonObject
											.getInt("checkflag");// 0是未审核，1是审核拒绝，2是审核通过

									if (showout == 1) {// 过期
										list
												.add(new ShowGoodsItem(goodsid,
														goodsimg, goodsname,
														countid, isshow,
														isget,
														3));
									} else {
										if (checkflag == 0) {// 没审核
											list
													.add(new ShowGoodsItem(
															goodsid, goodsimg,
															goodsname, countid,
															isshow, isget,
															1));
										} else if (checkflag == 1) {// 审核失败
											String about = jsonObject
													.getString("about");

											list
													.add(new ShowGoodsItem(
															goodsid, goodsimg,
															goodsname, countid,
															isshow, isget,
															about,
															2));
										}

									}

								}

								// The adapter is notified after each pass of the loop, so rows
								// appear as they are parsed.
								arrayAdapter.notifyDataSetChanged();

							}

							CommonDo.dismissDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Closing the dialog in finally also covers a JSONException thrown partway
						// through, which leaves the rows added so far in the list.
						CommonDo.dismissDialog();
					}
				}

				// All three failure overloads only close the dialog, leaving the new list empty,
				// so the empty view shows.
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

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CommonDo.dismissDialog();
				}

			});
		} else {
			AppMsg.makeText(this, "网络已断开，请检查网络！", AppMsg.STYLE_CONFIRM).show();
		}
	}

	/**
	 * 事件处理方法
	 * 
	 * @param event
	 */
	public void onEvent(AddShowEvent event) {
		// Always reloads the first tab, even when the second tab is the one on screen.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired, so each visible period of this
		// screen is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops further AddShowEvent deliveries to this
		// instance.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}

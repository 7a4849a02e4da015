/*
 * Keeps a list of goods periods that mixes pending entries, fetched from the gettoopen endpoint,
 * with opened entries that carry a winner's name, image and code, fetched page by page from
 * getnewopenpage. onCreateView builds the view once and starts a 10 second timer whose ticks pass
 * through the handler to getToOpenList, which prepends pending periods not yet in the list.
 * refresh resets the page to 1, and initOut swaps in a new list and adapter before initView loads
 * the first page. Scrolling to the bottom calls getNewOpenPage for the next page. A ToOpenEvent
 * swaps a pending row for its opened version, fetched by period id, and a UserHomeEvent opens that
 * user's page.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.activity.GoodsPageActivity;
import com.garrevo.app.android.yiyuangou.activity.OpenPageActivity;
import com.garrevo.app.android.yiyuangou.activity.UserHomeActivity;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.ToOpenEvent;
import com.garrevo.app.android.yiyuangou.event.UserHomeEvent;
import com.garrevo.app.android.yiyuangou.model.ToOpenAdapter;
import com.garrevo.app.android.yiyuangou.model.ToOpenGoods;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOpenFragment extends Fragment implements View.OnClickListener {

	private View rootView = null;
	private ListView myListView = null;
	private TextView nogoods = null;
	private Button refreshBtn = null;
	private LinearLayout nullLayout = null;
	/**
	 * Started in onCreateView and cancelled in onDestroy; a cancelled java.util.Timer cannot be
	 * scheduled again, so this fragment instance polls only until it is destroyed.
	 */
	private Timer timer = new Timer();
	/**
	 * This list and the adapter below are replaced together by initOut. Every network callback
	 * reads these fields when it runs, not when its request was made.
	 */
	private ArrayList<ToOpenGoods> toOpenArrayList = null;
	private ArrayAdapter<ToOpenGoods> toOpenAdapter = null;
	/**
	 * Shared by initView and getNewOpenPage, each of which overwrites it with the result array of
	 * its page; getToOpenList and the event handler use local arrays instead.
	 */
	private JSONArray jsonArray;
	/**
	 * The last page appended to the list, starting at 1; a scroll to the bottom asks for pageindex
	 * + 1.
	 */
	private int pageindex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only on the first call. Later calls return the cached
		// view, so the listeners, the EventBus registration and the timer are not set up a second
		// time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_new_open1, container,
					false);
			myListView = (ListView) rootView.findViewById(R.id.toopenlistview);
			nogoods = (TextView) rootView.findViewById(R.id.nogoods);
			nullLayout = (LinearLayout) rootView.findViewById(R.id.nulllayout);
			refreshBtn = (Button) rootView.findViewById(R.id.refresh_btn);
			toOpenArrayList = new ArrayList<ToOpenGoods>();
			toOpenAdapter = new ToOpenAdapter(rootView.getContext(),
					R.layout.open1, toOpenArrayList);
			myListView.setAdapter(toOpenAdapter);
			// While the list is empty, the nogoods text is shown in place of rows.
			myListView.setEmptyView(nogoods);
			EventBus.getDefault().register(this);
			// listview的item点击事件
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ToOpenGoods toopengoods = (ToOpenGoods) parent
							.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("countid", toopengoods.getCountid());
					// A null user image marks a row with no winner yet. goodsid is sent as an int
					// with flag 1 in this branch and as a String in the other, so each target
					// activity reads it with its own type.
					if (toopengoods.getUserimg() == null) {
						// 未开奖：跳转到商品页面
						intent.putExtra("goodsid", toopengoods.getGoodsid());
						intent.putExtra("flag", 1);
						intent.setClass(rootView.getContext(),
								GoodsPageActivity.class);
					} else {
						// 已开奖：跳转到开奖页面
						intent.putExtra("goodsid",
								String.valueOf(toopengoods.getGoodsid()));
						intent.setClass(rootView.getContext(),
								OpenPageActivity.class);
					}
					startActivity(intent);
				}
			});
			// 滚动到底部时加载下一页
			myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Only the idle state is handled, so a fling that stops at the end makes one
					// request rather than one per scroll frame.
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断滚动到底部
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							// The next page is asked for; the page number is raised once it arrives.
							getNewOpenPage(pageindex + 1);
						}
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			// listview 重新刷新btn
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
			// 每隔10s定时调用待开奖接口
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer's own thread, so it only posts message 0, and the
					// handler makes the request and updates the list.
					handler.sendEmptyMessage(0);
				}
			}, 10000, 10000);
		}
		return rootView;
	}

	// 刷新
	private void refresh() {
		// Set here and again in initView; either way the next scroll to the bottom asks for page
		// 2.
		pageindex = 1;
		initOut();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Gives the ListView a new ArrayList and adapter instead of clearing the old ones, then
	 * reloads page one. From here on getGoodsByPeriod and every callback see only the new list.
	 */
	public void initOut() {
		toOpenArrayList = new ArrayList<ToOpenGoods>();
		toOpenAdapter = new ToOpenAdapter(rootView.getContext(),
				R.layout.open1, toOpenArrayList);
		myListView.setAdapter(toOpenAdapter);
		initView();
	}

	private void initView() {
		pageindex = 1;
		// With no network, the empty text is hidden and the null layout holding the refresh button
		// is shown. The same fallback appears in every request method.
		if (CommonDo.netIsOk(getActivity())) {
			CommonDo.showProgressDialog(rootView.getContext());
			String url = "?flag=getnewopenpage";
			RequestParams params = new RequestParams();
			params.add("pagesize", String.valueOf(Config.LISTSIZE));
			// Always page 1, in step with pageindex.
			params.add("pageindex", "1");
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// get throws if the key is missing, which lands in the catch. isNull
						// rejects a present but JSON-null value, and only a real array reaches the
						// loop.
						if (response.get("result") != JSONObject.NULL
								&& !response.isNull("result")) {
							jsonArray = response.getJSONArray("result");
							int size = jsonArray.length();

							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String goodsimg = jsonObject
										.getString("goodsimg");
								long goodsprice = jsonObject
										.getLong("goodsprice");
								String userimg = jsonObject.getString("userimg");
								String username = jsonObject
										.getString("username");
								int howmany = jsonObject.getInt("howmany");
								long opencode = jsonObject.getLong("opencode");
								String opentime = jsonObject
										.getString("opentime");
								String userid = jsonObject
										.getString("userid");
								int goodsid = jsonObject.getInt("goodsid");
								int countid = jsonObject.getInt("countid");
								ToOpenGoods toOpenGoods = new ToOpenGoods(
										goodsimg, userimg, username, howmany,
										goodsprice, opencode, opentime, userid,
										goodsid, countid);
								toOpenArrayList.add(toOpenGoods);
								// The adapter is notified after each row, so rows appear one by
								// one.
								toOpenAdapter.notifyDataSetChanged();
							}
							CommonDo.dismissDialog();
							// Pending periods are fetched only after page one is in, so they go
							// above the opened rows in reverse server order. Example: page one
							// holds A and B, and the server lists C then D as pending, so the list
							// becomes D, C, A, B.
							getToOpenList();
						} else {
							// With a null result the list is left as it was and only an info
							// message is shown.
							AppMsg.makeText(getActivity(), "已全部加载！",
									AppMsg.STYLE_INFO).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block closes the dialog on every success path. That includes
						// a parse error partway through, where the rows already added stay in the
						// list.
						CommonDo.dismissDialog();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Each failure overload only closes the dialog. The list and pageindex are
					// left unchanged, so the next scroll asks for the same page.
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
			nogoods.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends one page to the existing list. The parameter shadows the field, which is raised to it
	 * only when the page arrives.
	 */
	private void getNewOpenPage(final int pageindex) {
		if (CommonDo.netIsOk(getActivity())) {
			CommonDo.showProgressDialog(rootView.getContext());
			String url = "?flag=getnewopenpage";
			RequestParams params = new RequestParams();
			params.add("pagesize", String.valueOf(Config.LISTSIZE));
			// The parameter, not the field, is sent; pages count from 1, as in initView.
			params.add("pageindex", String.valueOf(pageindex));
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if (response.get("result") != JSONObject.NULL
								&& !response.isNull("result")) {
							jsonArray = response.getJSONArray("result");
							int size = jsonArray.length();

							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String goodsimg = jsonObject
										.getString("goodsimg");
								long goodsprice = jsonObject
										.getLong("goodsprice");
								String userimg = jsonObject.getString("userimg");
								String username = jsonObject
										.getString("username");
								int howmany = jsonObject.getInt("howmany");
								long opencode = jsonObject.getLong("opencode");
								String opentime = jsonObject
										.getString("opentime");
								String userid = jsonObject
										.getString("userid");
								int goodsid = jsonObject.getInt("goodsid");
								int countid = jsonObject.getInt("countid");
								ToOpenGoods toOpenGoods = new ToOpenGoods(
										goodsimg, userimg, username, howmany,
										goodsprice, opencode, opentime, userid,
										goodsid, countid);
								toOpenArrayList.add(toOpenGoods);
								toOpenAdapter.notifyDataSetChanged();
							}
							// Reached only after every row has parsed. A JSON error or a null
							// result leaves the field alone, so the next idle scroll at the bottom
							// asks for the same page again.
							NewOpenFragment.this.pageindex = pageindex;
							CommonDo.dismissDialog();
						} else {
							AppMsg.makeText(getActivity(), "已全部加载！",
									AppMsg.STYLE_INFO).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						CommonDo.dismissDialog();
					}
				}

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
			nogoods.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
		}
	}

	// 待开奖
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getToOpenList();
				break;
			}
		}
	};

	// 获取待开奖列表，加入列表中尚未存在的期
	private void getToOpenList() {
		// Unlike the paged requests, this sends no parameters and shows no progress dialog.
		if (CommonDo.netIsOk(getActivity())) {
			String url = "?flag=gettoopen";
			HttpGetClient.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if (response.get("result") != JSONObject.NULL
								&& !response.isNull("result")) {
							// A local array, so the shared jsonArray field used by the paged loads
							// is left alone.
							JSONArray jsonArray = response
									.getJSONArray("result");
							int size = jsonArray.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String goodsimg = jsonObject
										.getString("goodsimg");
								String goodsname = jsonObject
										.getString("goodsname");
								long goodsprice = jsonObject
										.getLong("goodsprice");
								int countid = jsonObject.getInt("countid");
								long lefttime = jsonObject.getLong("lefttime");
								int periodid = jsonObject.getInt("periodid");
								int goodsid = jsonObject.getInt("goodsid");
								ToOpenGoods toopengoods = new ToOpenGoods(
										periodid, countid, goodsimg, goodsname,
										goodsprice, lefttime, goodsid);
								// Dedup is by period id alone, so repeated ticks never add a
								// period that is still in the list.
								ToOpenGoods getgoods = getGoodsByPeriod(periodid);
								if (getgoods == null) {
									// Index 0 puts each new pending entry on top. A batch
									// therefore ends up in reverse of server order above the
									// earlier rows.
									toOpenArrayList.add(0, toopengoods);
									toOpenAdapter.notifyDataSetChanged();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Failures are only passed to the superclass; the next tick simply tries
					// again.
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}
			});
		} else {
			nogoods.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Scans the list in order and returns the first row whose period id matches, or null when none
	 * does. It runs once for each pending item on every tick, so its cost grows with the list.
	 */
	public ToOpenGoods getGoodsByPeriod(int periodid) {
		ToOpenGoods getgoods = null;
		for (ToOpenGoods goods : toOpenArrayList) {
			if (goods.getPeriodid() == periodid) {
				getgoods = goods;
				break;
			}
		}
		return getgoods;
	}

	// 刷新listview（用户参加了商品，商品退出待开奖状态，进入已开奖状态）
	public void onEvent(ToOpenEvent toOpenEvent) {
		ToOpenGoods toOpenGoods = toOpenEvent.getToOpenGoods();

		// The row is looked up again when the result arrives, as the list may have changed.
		final int position = toOpenAdapter.getPosition(toOpenGoods);
		// Only a row still shown by the adapter leads to a request. ArrayAdapter.getPosition
		// returns -1 for a row that is gone, and that event is ignored.
		if (position >= 0) {
			if (CommonDo.netIsOk(getActivity())) {
				CommonDo.showProgressDialog(rootView.getContext());
				RequestParams params = new RequestParams();
				// The server is asked for this one row's opened data by its period id.
				params.add("periodid", String.valueOf(toOpenGoods.getPeriodid()));
				String url = "?flag=getnewopenone";
				HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.get("result") != JSONObject.NULL
									&& !response.isNull("result")) {
								JSONArray jsonArray = response
										.getJSONArray("result");
								// Only the first element of result is used.
								JSONObject jsonObject = jsonArray
										.getJSONObject(0);
								String goodsimg = jsonObject
										.getString("goodsimg");
								long goodsprice = jsonObject
										.getLong("goodsprice");
								String userimg = jsonObject
										.getString("userimg");
								String username = jsonObject
										.getString("username");
								int howmany = jsonObject.getInt("howmany");
								long opencode = jsonObject.getLong("opencode");
								String opentime = jsonObject
										.getString("opentime");
								String userid = jsonObject.getString("userid");
								int goodsid = jsonObject
										.getInt("goodsid");
								int countid = jsonObject.getInt("countid");
								// 先删除list中对应的对象，在更新（列表中已没有该期时不再插入）
								int at = toOpenArrayList.indexOf(toOpenGoods);
								if (at < 0) {
									// Returning inside the try still runs the finally block, so
									// the dialog is closed.
									return;
								}
								toOpenArrayList.remove(at);
								ToOpenGoods toOpenGoods1 = new ToOpenGoods(
										goodsimg, userimg, username, howmany,
										goodsprice, opencode, opentime, userid,
										goodsid, countid);
								// Inserting where the pending entry was keeps the row in place.
								toOpenArrayList.add(at, toOpenGoods1);
								toOpenAdapter.notifyDataSetChanged();
							}
							CommonDo.dismissDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							CommonDo.dismissDialog();
						}
					}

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
				nogoods.setVisibility(View.GONE);
				nullLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	// 跳转到其他用户页面
	public void onEvent(UserHomeEvent userHomeEvent) {
		// The event carries only a user id, which is passed on as the userid extra.
		String userid = userHomeEvent.getUserid();
		Intent intent = new Intent();
		intent.setClass(rootView.getContext(), UserHomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Unregisters and stops the poll here rather than in onDestroyView. The view is kept across
	 * recreations and both are set up only once.
	 */
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		timer.cancel();
	}
}

/*
 * Daily gold claim screen. onCreate sends logged-out users to LoginActivity and stops. Otherwise
 * it builds a grid of this month's days, padded at the front with the end of last month so that
 * day 1 falls in its weekday column, and keeps a reference to today's cell. initView then fetches
 * the days already claimed and marks them. getGold claims today, marks the cell, adds one gold to
 * the cached balance and posts the gold events. Both callbacks update the shared days list and
 * todayCell before refreshing the adapter.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.GoldChangeEvent;
import com.garrevo.app.android.yiyuangou.event.UpdateGoldEvent;
import com.garrevo.app.android.yiyuangou.model.DayCell;
import com.garrevo.app.android.yiyuangou.model.DayCellAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily gold: this month as a calendar (claimed days marked, today highlighted) and a button that
 * claims today's gold. Logged out, it opens the login screen instead.
 */
public class GetGoldActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, monthTextView;
	private Button getButton;
	private ArrayList<DayCell> days = new ArrayList<DayCell>();
	private DayCellAdapter adapter;
	private DayCell todayCell;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(this);
		if (mCache.getAsString("userid") == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			// The return is needed because finish() does not stop onCreate; without it the layout
			// would still be built for a logged-out user.
			return;
		}
		setContentView(R.layout.activity_getgold);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("每日领金币");
		monthTextView = (TextView) findViewById(R.id.month_getgold);
		getButton = (Button) findViewById(R.id.getgold);
		backTextView.setOnClickListener(this);
		getButton.setOnClickListener(this);

		// Days of the last month fill the first week (flag 1), this month's days flag 2, today 3
		Calendar c = Calendar.getInstance();
		// today and max are read here, before the calendar is moved to day 1 below.
		int today = c.get(Calendar.DAY_OF_MONTH), max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthTextView.setText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月");
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Number of padding cells before day 1, with weeks starting on Sunday. A month starting on
		// a Wednesday has DAY_OF_WEEK 4, so lead = 4 - 1 = 3.
		int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Steps back to the last day of the previous month, for example 30 after a 30-day month.
		c.add(Calendar.DAY_OF_MONTH, -1);
		// Adds the last lead days of that month in ascending order. With lead 3 and a 30-day
		// month: i = 2, 1, 0 gives 28, 29, 30.
		for (int i = lead - 1; i >= 0; i--) {
			days.add(new DayCell(0, c.get(Calendar.DAY_OF_MONTH) - i, 1));
		}
		for (int d = 1; d <= max; d++) {
			days.add(new DayCell(0, d, d == today ? 3 : 2));
		}
		// The padding cells come first, so today sits at index lead + today - 1. For lead 3 and
		// the 5th, that is index 7.
		todayCell = days.get(lead + today - 1);
		adapter = new DayCellAdapter(this, R.layout.daycell, days);
		((GridView) findViewById(R.id.grid_getgold)).setAdapter(adapter);
		initView();
	}

	/** Marks the days of this month already claimed (getsignday). */
	private void initView() {
		if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("userid", mCache.getAsString("userid"));
			HttpGetClient.get("?flag=getsignday", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// A null result leaves every cell unmarked and the button unchanged.
						if (!response.isNull("result")) {
							JSONArray jsonArray = response.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								int day = jsonArray.getJSONObject(i).getInt("day");
								for (DayCell cell : days) {
									// Padding cells are skipped. A claim on this month's 30th
									// therefore does not also mark last month's 30 in the first
									// row.
									if (cell.getFlag() != 1 && cell.getDay() == day) {
										cell.setIsget(1);
									}
								}
							}
							adapter.notifyDataSetChanged();
							// Runs after marking, so the button changes to claimed when today is
							// among the returned days.
							showGot();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The dialog is dismissed in finally, so it also closes on a null result
						// or a parse error.
						CommonDo.dismissDialog();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					CommonDo.dismissDialog();
				}
			});
		}
	}

	private void showGot() {
		if (todayCell.getIsget() == 1) {
			getButton.setText("今日已领取");
			getButton.setTextColor(getResources().getColor(R.color.cannotclick));
		}
	}

	/** Claims today's gold (signday): +1 gold in the cache and the gold events. */
	private void getGold() {
		// A day already known to be claimed is refused locally, without a request.
		if (todayCell.getIsget() == 1) {
			AppMsg.makeText(this, "今天已经领过了，明天再来吧！", AppMsg.STYLE_CONFIRM).show();
			return;
		}
		if (!CommonDo.netIsOk(this)) {
			CommonDo.noNetMessage(this);
			return;
		}
		RequestParams params = new RequestParams();
		params.add("userid", mCache.getAsString("userid"));
		HttpGetClient.get("?flag=signday", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String result = response.getString("result");
					// "signed" means the server already had today's claim. Both results mark
					// today, so the grid and button match the server.
					if (result.equals("ok") || result.equals("signed")) {
						todayCell.setIsget(1);
						adapter.notifyDataSetChanged();
						showGot();
					}
					if (result.equals("ok")) {
						String gold = mCache.getAsString("mygold");
						mCache.remove("mygold");
						// The cached balance is parsed as a double and truncated, so a value such
						// as "12.0" becomes 12 + 1 = "13". A missing balance counts as 0 and
						// becomes "1".
						mCache.put("mygold", (gold == null ? 0 : (long) Double.parseDouble(gold)) + 1 + "");
						// Posted after the cache write, so listeners that read the cache get the
						// new balance.
						EventBus.getDefault().post(new GoldChangeEvent());
						EventBus.getDefault().post(new UpdateGoldEvent());
						AppMsg.makeText(GetGoldActivity.this, "领取成功，获得1金币！", AppMsg.STYLE_INFO).show();
					} else if (result.equals("signed")) {
						AppMsg.makeText(GetGoldActivity.this, "今天已经领过了，明天再来吧！", AppMsg.STYLE_CONFIRM).show();
					} else {
						// Any result other than "ok" or "signed" leaves today unmarked, so the
						// user can try again.
						AppMsg.makeText(GetGoldActivity.this, "系统出错，请稍后再试！", AppMsg.STYLE_CONFIRM).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getgold:
			getGold();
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
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows how the winning number of one period was worked out. onCreate reads stoptime and
 * goodsprice from the intent extras and asks goodsService for the items. The items come back one
 * at a time through onEvent. onEvent keeps the list in this order: a stoptime separator row first,
 * then the items in arrival order, then one result row rebuilt from the running sum. Without a
 * network nothing is fetched, and the list stays empty.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.dao.IGoodsService;
import com.garrevo.app.android.yiyuangou.daoImpl.GoodsService;
import com.garrevo.app.android.yiyuangou.event.AddCalculateItemEvent;
import com.garrevo.app.android.yiyuangou.model.CalculateItem;
import com.garrevo.app.android.yiyuangou.model.CalculateItemsAdapter;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @info 计算详情：满额时间前50条微购时间之和 % 总需人次 + 10000001 = 幸运微购码
 */
public class CalculatePageActivity extends Activity implements View.OnClickListener {

	private TextView backTextView;
	private TextView sectitleTextView;
	private ListView listView;
	private ArrayList<CalculateItem> arrayList = new ArrayList<CalculateItem>();
	private ArrayAdapter<CalculateItem> arrayAdapter;
	private IGoodsService goodsService = new GoodsService();
	private String stoptime;
	private long goodsprice;
	/** 计入的时间之和 */
	private long plusresult;
	/** 结果行（flag 4），总在最后 */
	private CalculateItem resultItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate);

		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("计算详情");
		backTextView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.calculatelist);
		arrayAdapter = new CalculateItemsAdapter(CalculatePageActivity.this, R.layout.calculate_item1, arrayList);
		listView.setAdapter(arrayAdapter);

		Bundle bundle = getIntent().getExtras();
		stoptime = bundle.getString("stoptime");
		goodsprice = bundle.getLong("goodsprice");

		EventBus.getDefault().register(this);
		if (CommonDo.netIsOk(CalculatePageActivity.this)) {
			goodsService.getCalculateItems(stoptime, goodsprice);
		} else {
			CommonDo.noNetMessage(CalculatePageActivity.this);
		}
	}

	// 满额时间分隔行在前，每来一条记录累加（flag 3 为计入的记录），结果行重算后放在最后
	public void onEvent(AddCalculateItemEvent event) {
		CalculateItem item = event.getItem();
		// The first event adds the separator row. Later events remove the old result row, so the
		// new item lands before the result.
		if (resultItem == null) {
			arrayList.add(new CalculateItem(stoptime, 2));
		} else {
			arrayList.remove(resultItem);
		}
		if (item.getFlag() == 3) {
			// Long.parseLong throws on non-numeric text, so flag-3 items must carry a plain
			// integer.
			plusresult += Long.parseLong(item.getData());
		}
		arrayList.add(item);
		// A new result row is built from the sum so far on every event, so the last row always
		// reflects all counted items.
		resultItem = new CalculateItem(plusresult, goodsprice, 4);
		arrayList.add(resultItem);
		arrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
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

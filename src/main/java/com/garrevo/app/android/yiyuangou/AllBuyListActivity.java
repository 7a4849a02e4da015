/*
 * Shows every purchase record of one period of a goods item, loaded page by page. onCreate reads
 * goodsid and countid from the intent extras, puts the adapter over arrayList and asks for page 1.
 * getAllBuyUserList's result is not used: each record arrives later through
 * onEvent(AddBuyUserEvent), which appends it and refreshes the list. Letting a scroll come to rest
 * on the last row asks for the next page. The EventBus registration made in onCreate is undone in
 * onDestroy, so the bus holds no reference to a finished activity.
 */
package com.garrevo.app.android.yiyuangou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.dao.IGoodsService;
import com.garrevo.app.android.yiyuangou.daoImpl.GoodsService;
import com.garrevo.app.android.yiyuangou.event.AddBuyUserEvent;
import com.garrevo.app.android.yiyuangou.model.BuyUser;
import com.garrevo.app.android.yiyuangou.model.BuyUserAdapter;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 本期所有参与记录，分页加载；记录经 AddBuyUserEvent 到达。点头像进入该用户主页（UserHomeEvent）。
 */
public class AllBuyListActivity extends Activity implements View.OnClickListener {
	private TextView backTextView,sectitleTextView,nolistTextView;
	private ListView listView;
	private ArrayList<BuyUser> arrayList=new ArrayList<BuyUser>();
	private ArrayAdapter<BuyUser> arrayAdapter;
	private IGoodsService goodsService=new GoodsService();
	private int goodsid,countid;
	/**
	 * Last page asked for. It starts at 1 to match the getByPage(1) call in onCreate and only ever
	 * grows.
	 */
	private int pageindex=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_buy_list);
		backTextView=(TextView)findViewById(R.id.back);
		sectitleTextView=(TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText("所有参与记录");
		listView=(ListView)findViewById(R.id.buylist_all);
		nolistTextView=(TextView)findViewById(R.id.nolist_all);
		backTextView.setOnClickListener(this);

		Bundle bundle=getIntent().getExtras();
		goodsid=bundle.getInt("goodsid");
		countid=bundle.getInt("countid");

		arrayAdapter=new BuyUserAdapter(this, R.layout.buy_user_item, arrayList);
		listView.setAdapter(arrayAdapter);
		listView.setEmptyView(nolistTextView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row on screen. For example, with
				// 20 rows loaded, position 19 must be visible.
				if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
					// Incremented before the request, so each trigger asks for the page after the
					// last one asked for.
					pageindex++;
					getByPage(pageindex);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		EventBus.getDefault().register(this);
		getByPage(1);
	}

	private void getByPage(int pageindex) {
		// With no network, no request is made and only a message is shown. Records never come back
		// from this call itself, only through onEvent.
		if(CommonDo.netIsOk(this)){
			goodsService.getAllBuyUserList(Config.LISTSIZE, pageindex, goodsid, countid);
		}else{
			CommonDo.noNetMessage(this);
		}
	}

	/**
	 * EventBus calls this for each record the service posts. Records are appended in arrival
	 * order, with no check for duplicates.
	 */
	public void onEvent(AddBuyUserEvent event) {
		arrayList.add(event.getBuyUser());
		arrayAdapter.notifyDataSetChanged();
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

/*
 * Lists the earlier periods of one goods, newest first, and opens the reveal page of the period
 * the user taps. onCreate reads goodsid and countid from the intent extras and builds one label
 * 第N期 per period. The item listener maps the tapped row back to its period and passes both values
 * to OpenPageActivity. The back view finishes the screen, and onResume and onPause report to
 * MobclickAgent.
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

import com.garrevo.app.android.yiyuangou.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 往期：从 countid 的前一期到第1期，点一期进入该期揭晓页。
 */
public class PeriodActivity extends Activity implements View.OnClickListener {
	private TextView backTextView,sectitleTextView;
	private ListView listView;
	private String goodsid;
	private int countid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_period);
		backTextView=(TextView)findViewById(R.id.back);
		sectitleTextView=(TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText("往期揭晓");
		listView=(ListView)findViewById(R.id.periodlist);
		backTextView.setOnClickListener(this);

		Bundle bundle=getIntent().getExtras();
		goodsid=bundle.getString("goodsid");
		// The value is stored already lowered by one, so the current period is left out. An extra
		// of 5 gives 4 and rows 第4期 down to 第1期, and an extra of 1 or less gives an empty list.
		countid=bundle.getInt("countid")-1;
		ArrayList<String> periods=new ArrayList<String>();
		for(int i=countid;i>=1;i--){
			periods.add("第"+i+"期");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, periods));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("goodsid", goodsid);
				// Rows run in descending order, so position p is period countid - p. With countid
				// 4, position 0 opens period 4 and position 3 opens period 1.
				intent.putExtra("countid", countid-position);
				intent.setClass(PeriodActivity.this, OpenPageActivity.class);
				startActivity(intent);
			}
		});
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

/*
 * Static rules page for the odd/even points game. onCreate sets the title, wires the back button
 * and renders the numbered rules as HTML lines. Figures in the text, such as the 300-second cutoff
 * and 25 silver per gold, are plain text and are not read from any setting. They must be kept in
 * step by hand with the code that enforces them.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Static rules of the odd/even game, as GameActivity enforces them.
 */
public class GameRuleActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, ruleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamerule);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("游戏规则");
		ruleTextView = (TextView) findViewById(R.id.gamerule);
		backTextView.setOnClickListener(this);
		// Each <br /> becomes a line break, so each numbered rule shows on its own line.
		ruleTextView.setText(Html.fromHtml("① 参与微购可获得积分，用积分猜每期开奖号码的单双。<br />② 每期只能参与一次，选择单数或双数并输入参与积分数量（至少1积分，不超过可用积分）。<br />③ 每期揭晓前5分钟（300秒）停止参与，揭晓后可参与下一期。<br />④ 猜中可获得银币，猜错积分不退。<br />⑤ 25银币可兑换1金币，金币可直接参与微购。"));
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

/*
 * Shows fixed help text. onCreate sets the title and renders an HTML string through Html.fromHtml,
 * so the <b> tags become bold and <br /> becomes line breaks. Nothing is fetched, and back is the
 * only action.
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
 * Static help screen (帮助中心); the back view is its only control.
 */
public class HelpCenterActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, helpTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpcenter);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("帮助中心");
		helpTextView = (TextView) findViewById(R.id.helptext);
		backTextView.setOnClickListener(this);
		// The rules shown, such as 25 silver for 1 gold, are fixed in this string. A change to
		// them must be made here by hand.
		helpTextView.setText(Html.fromHtml("<b>如何参与微购？</b><br />每件商品分期出售，每期分成若干人次，每人次1金币。每购买1人次获得1个微购码，本期内唯一。<br /><br />"
				+ "<b>如何揭晓？</b><br />一期商品售完后，取全站最后50条购买记录的时间求和，按公式算出幸运微购码，短暂倒计时后揭晓，持有该码的用户获得商品，随即开启下一期。<br /><br />"
				+ "<b>如何获得金币？</b><br />可在“充值”中充值，也可每日领取；参与游戏赢得的银币可按25银币兑换1金币。<br /><br />"
				+ "<b>获得商品后怎么办？</b><br />请在“收货地址”中填写地址，商品发货并确认收货后，可在“我的晒单”中晒单。"));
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

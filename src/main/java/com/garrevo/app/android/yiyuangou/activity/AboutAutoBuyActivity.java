/*
 * Shows a fixed help screen: onCreate inflates the layout, sets the title, routes clicks on the
 * back view to this activity's onClick (which closes the screen) and fills the body from HTML
 * text. onResume and onPause report each time the screen becomes visible or hidden to the Umeng
 * analytics agent.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;
import com.umeng.analytics.MobclickAgent;

public class AboutAutoBuyActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, aboutTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutautobuy);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.aboutautobuy_title);
		aboutTextView = (TextView) findViewById(R.id.aboutauto);
		backTextView.setOnClickListener(this);
		initView();
	}

	private void initView() {
		// Html.fromHtml turns each <br /> into a line break, so the four numbered points each
		// start on their own line.
		aboutTextView.setText(Html.fromHtml("① 通过‘微购快抢’，可快速便捷参与微购活动。<br />② 通过该功能，用户可实现一次性参与多个商品、多期、自设定参与人次的微购活动。<br />③ 用户支付成功后，系统根据用户订单，在下一期商品开启微购后，自动为用户购买。（类似彩票多期购买规则）。<br />④如果用户通过此功能重复购买某个商品，系统将按订单顺序依次购买，即上一订单完成后执行下一个订单。"));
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

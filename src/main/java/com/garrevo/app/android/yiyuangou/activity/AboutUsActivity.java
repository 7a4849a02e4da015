/*
 * Static about page. onCreate sets the title, wires the back button and fills the text view with
 * HTML. Html.fromHtml turns each <br /> into a line break. The last line shows Config.EDITION and
 * Config.VERSIONCODE joined by an underscore.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们，静态页面
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, aboutusTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("关于我们");
		aboutusTextView = (TextView) findViewById(R.id.aboutus_text);
		backTextView.setOnClickListener(this);
		aboutusTextView.setText(Html.fromHtml("本应用是一个一元微购平台：每件商品分成若干人次，1金币参与1人次，"
				+ "一期的人次全部售完后揭晓幸运号码，持有该号码的用户即获得该商品。<br />"
				+ "我们坚持公平、公正、公开，每期的计算过程都可在揭晓页面查看。<br />"
				+ "当前版本：" + Config.EDITION + "_" + Config.VERSIONCODE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back closes only this page and returns to the one that opened it.
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called as a pair, so the analytics agent sees
		// when the page is on screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

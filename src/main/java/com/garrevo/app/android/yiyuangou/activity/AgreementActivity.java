/*
 * Static user agreement page. onCreate sets the title, wires the back button and renders the
 * numbered terms as HTML, so each <br /> starts a new line. The page keeps no state and makes no
 * network call. Its only action is finishing on back, and the MobclickAgent calls in onResume and
 * onPause bracket the time it is shown.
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
 * 用户服务协议，静态页面（注册页和设置页打开）
 */
public class AgreementActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, agreementTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("用户服务协议");
		agreementTextView = (TextView) findViewById(R.id.agreement_text);
		backTextView.setOnClickListener(this);
		// The terms are fixed text in code, so changing them means changing this string and
		// shipping a new build.
		agreementTextView.setText(Html.fromHtml("欢迎使用本平台的微购服务。注册或使用本服务即表示您已阅读并同意本协议。<br />"
				+ "① 账号：用户以手机号注册，手机号经短信验证后作为登录账号；也可使用QQ账号登录。请妥善保管账号和密码，因账号密码泄露造成的损失由用户自行承担。<br />"
				+ "② 金币：1金币可参与1人次微购，金币可通过充值、每日领取及银币兑换获得，已参与的金币不予退还。<br />"
				+ "③ 揭晓：每件商品的一期在全部人次售完后，按最后50条参与记录的时间计算出幸运号码，持有该号码的用户获得商品。<br />"
				+ "④ 收货与晒单：获得商品的用户须填写真实的收货地址，收到商品后可晒单分享。<br />"
				+ "⑤ 用户不得利用本平台从事违法活动，不得发布违法或侵权内容，否则本平台有权冻结其账号。<br />"
				+ "⑥ 本平台有权根据需要修改本协议，修改后的协议在平台公布后生效。"));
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

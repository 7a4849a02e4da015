/*
 * Shows the winner's purchase codes for one period as a server page in a WebView. onCreate opens a
 * progress dialog and loads mycode.php under Config.BASE. The query carries userid, periodid and
 * opencode taken from the intent extras. The WebViewClient keeps link clicks inside this WebView
 * and dismisses the dialog whenever a page finishes loading.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.umeng.analytics.MobclickAgent;

/**
 * @info 获得者本期的全部微购码，幸运微购码标出
 */
public class CodeActivity extends Activity implements View.OnClickListener {

	private TextView backTextView;
	private TextView sectitleTextView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);

		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("Ta的微购码");
		backTextView.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview_code);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CommonDo.dismissDialog();
			}
		});

		Bundle bundle = getIntent().getExtras();
		// The dialog is shown before loading so that onPageFinished has one to dismiss. A page
		// that never finishes leaves it on screen.
		CommonDo.showProgressDialog(CodeActivity.this);
		webView.loadUrl(Config.BASE + "/android/mycode.php?" + "userid=" + bundle.getString("userid") + "&periodid="
				+ bundle.getInt("periodid") + "&opencode=" + bundle.getString("opencode"));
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

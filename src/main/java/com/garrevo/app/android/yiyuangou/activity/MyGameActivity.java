/*
 * Shows the logged-in user's records page in a WebView. The userid cached in ACache goes into the
 * mygame.php query. A progress dialog opens before loading and closes when a page finishes. Unlike
 * the goods detail screen, no network check runs first, so the load always starts.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.umeng.analytics.MobclickAgent;

/**
 * The logged-in user's game records (mygame.php) in a WebView.
 */
public class MyGameActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygame);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("我的参与记录");
		backTextView.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview_mygame);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, including pages reached through links, since all
				// navigation stays in this WebView.
				CommonDo.dismissDialog();
			}
		});
		CommonDo.showProgressDialog(this);
		// If no userid is cached, Java string concatenation puts the text null into the query.
		webView.loadUrl(Config.BASE + "/android/mygame.php?userid=" + ACache.get(this).getAsString("userid"));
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

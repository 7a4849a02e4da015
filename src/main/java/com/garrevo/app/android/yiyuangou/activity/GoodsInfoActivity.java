/*
 * Shows the server's detail page for one goods in a WebView, built from Config.BASE plus the goods
 * id taken from the "goodsid" extra. JavaScript is enabled, and every link followed inside the
 * page is loaded back into the same WebView. Without network, the page is never requested and only
 * the no-net message shows.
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
 * 图文详情：服务器的商品详情页。
 */
public class GoodsInfoActivity extends Activity implements View.OnClickListener {
	private TextView backTextView,sectitleTextView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info);
		backTextView=(TextView)findViewById(R.id.back);
		sectitleTextView=(TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText("图文详情");
		webView=(WebView)findViewById(R.id.webview_goodsinfo);
		backTextView.setOnClickListener(this);
		// The extras bundle must exist. If the key is missing, getInt yields 0 and the page is
		// requested with goodsid=0.
		int goodsid=getIntent().getExtras().getInt("goodsid");
		if(CommonDo.netIsOk(this)){
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps every followed link inside
					// this WebView instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(Config.BASE+"/android/goodsinfo.php?goodsid="+goodsid);
		}else{
			CommonDo.noNetMessage(this);
		}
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

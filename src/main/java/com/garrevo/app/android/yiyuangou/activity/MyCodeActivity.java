/*
 * Shows one purchase record's image and title, and loads a server page listing that record's codes
 * into a WebView. Every input comes from the starting Intent's extras, in the form MyBuyActivity
 * puts them. A progress dialog is shown before loadUrl and closed by
 * MyWebViewClient.onPageFinished. Links tapped inside the page load in the same WebView.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

public class MyCodeActivity extends Activity implements View.OnClickListener {

	private TextView backTextView;

	private TextView sectitleTextView;

	private String userid;
	
	private String goodsimg;
	
	private ImageView goodsimgImageView;
	
	private int countid;
	
	private int goodsid;
	
	private String goodsname;
	
	private TextView goodsnameTextView;
	
	private long opencode;
	
	private WebView webView;

	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mycode);

		backTextView = (TextView) findViewById(R.id.back);

		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.title_activity_mycode);
		
		goodsimgImageView = (ImageView)findViewById(R.id.goodsimg_mycode);
		
		goodsnameTextView = (TextView)findViewById(R.id.goodsname_mycode);

		webView = (WebView)findViewById(R.id.webview_code);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		backTextView.setOnClickListener(this);

		// This expects the Intent to carry extras. Missing string keys read as null, and missing
		// numbers read as 0.
		Bundle bundle = getIntent().getExtras();

		userid = bundle.getString("userid");
		goodsimg = bundle.getString("goodsimg");
		countid = bundle.getInt("countid");
		goodsid = bundle.getInt("goodsid");
		goodsname = bundle.getString("goodsname");
		opencode = bundle.getLong("opencode");
		
		// When IMAGE_CACHE.get returns false, the load2 placeholder is set on the image view
		// instead.
		if(!MainActivity.IMAGE_CACHE.get(goodsimg,goodsimgImageView)){
			goodsimgImageView.setImageResource(R.drawable.load2);
		}
		
		// For countid 12 the title reads "(第12期)" followed by goodsname; Html.fromHtml renders any
		// markup in the name.
		goodsnameTextView.setText(Html.fromHtml("(第" + countid +"期)" + goodsname));
		
		CommonDo.showProgressDialog(MyCodeActivity.this);
		// The query joins userid, countid, goodsid and opencode directly, for example
		// userid=u1&countid=12&goodsid=3&opencode=10000001.
		webView.loadUrl(Config.BASE + "/android/mycode.php?"
				+ "userid=" + userid + "&countid=" + countid + "&goodsid=" + goodsid + "&opencode=" + opencode
				);
		
		// loadUrl only starts the load, so this client is already in place when onPageFinished is
		// called to close the dialog.
		WebViewClient webViewClient = new MyWebViewClient();
		
		webView.setWebViewClient(webViewClient);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			MyCodeActivity.this.finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	
	private class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			view.loadUrl(url);
			
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing the link to another app.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// This runs for every page that finishes loading, including pages reached through
			// links, and closes the dialog each time.
			CommonDo.dismissDialog();
		}
		
	}
}

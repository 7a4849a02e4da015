/*
 * Shows one user's post about a goods issue, identified by the goodsid and countid passed in the
 * launching Intent. onCreate binds the views and reads both ids, then initView runs two loads in
 * parallel: a JSON request whose first result fills the header views, and a WebView page for the
 * same pair. Both loads happen only when the network check passes. Tapping the avatar opens
 * UserHomeActivity for the poster's userid, and the back view finishes the activity.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowActivity extends Activity implements View.OnClickListener{

	private TextView backTextView;
	private TextView sectitleTextView;
	
	private ImageView userimgImageView;
	private TextView usernameTextView;
	private TextView howmanyTextView;
	private TextView goodsnameTextView;
	
	private TextView showtitleTextView;
	private TextView showtimeTextView;
	private TextView showcontentTextView;
	
	private WebView webView;
	
	/**
	 * Together these identify the post; they feed both the JSON request and the WebView URL.
	 */
	private int goodsid;
	private int countid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		backTextView=(TextView) findViewById(R.id.back);
		sectitleTextView=(TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.title_activity_show);
		userimgImageView=(ImageView) findViewById(R.id.userimg_show);
		usernameTextView=(TextView) findViewById(R.id.username_show);
		howmanyTextView=(TextView) findViewById(R.id.howmany_show);
		goodsnameTextView=(TextView) findViewById(R.id.goodsname_show);
		showtitleTextView=(TextView) findViewById(R.id.showtitle);
		showtimeTextView=(TextView) findViewById(R.id.showtime);
		showcontentTextView=(TextView) findViewById(R.id.showcontent);
		webView=(WebView) findViewById(R.id.webview_show);
		backTextView.setOnClickListener(this);
		//获取商品信息
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt yields 0 when a key is absent, so a missing id is sent to the server as
		// "0".
		goodsid=bundle.getInt("goodsid");
		countid=bundle.getInt("countid");
		//初始化视图
		initView();
	}

	private void initView() {
		// When offline, nothing is requested and only a message is shown, so every view keeps its
		// layout defaults.
		if(CommonDo.netIsOk(ShowActivity.this)){
			CommonDo.showProgressDialog(ShowActivity.this);
			//查询用户晒单信息
			RequestParams params=new RequestParams();
			params.add("goodsid", String.valueOf(goodsid));
			params.add("countid", String.valueOf(countid));
			String url="?flag=getusershow";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// get throws JSONException if the key is missing, which lands in the catch
						// below; an explicit null result skips all view updates but still reaches
						// the finally block.
						if(response.get("result")!=JSONObject.NULL&&!response.isNull("result")){
							JSONArray jsonArray=response.getJSONArray("result");
							// Only the first element is used; an empty array makes
							// getJSONObject(0) throw and shows the error message.
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							String userimg=jsonObject.getString("userimg");
							String username=jsonObject.getString("username");
							int howmany=jsonObject.getInt("howmany");
							// This local shadows the field, so the issue number shown comes from
							// the response rather than the Intent.
							int countid=jsonObject.getInt("countid");
							String goodsname=jsonObject.getString("goodsname");
							String showtitle=jsonObject.getString("showtitle");
							String showtime=jsonObject.getString("showtime");
							String showcontent=jsonObject.getString("showcontent");
							final String userid=jsonObject.getString("userid");
							// A false return from the cache call means no image was set, so the
							// placeholder drawable is shown instead.
							if(!MainActivity.IMAGE_CACHE.get(userimg, userimgImageView)){
								userimgImageView.setImageResource(R.drawable.load);
							}
							usernameTextView.setText(username);
							// The count is wrapped in a font tag so Html.fromHtml renders it in
							// #FF6600, e.g. howmany=3 shows 3 in that colour between the fixed
							// text.
							howmanyTextView.setText(Html.fromHtml("本期微购 <font color=\"#FF6600\">"+howmany+"</font> 次"));
							goodsnameTextView.setText("(第"+countid+"期)"+goodsname);
							showtitleTextView.setText(showtitle);
							showtimeTextView.setText(showtime);
							showcontentTextView.setText(showcontent);
							
							// The listener is attached only after a successful parse, so tapping
							// the avatar before data arrives does nothing; userid is final so the
							// anonymous class can capture it.
							userimgImageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("userid", userid);
									intent.setClass(ShowActivity.this,UserHomeActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppMsg.makeText(ShowActivity.this, "系统出错，请稍后再试！", AppMsg.STYLE_CONFIRM).show();
					}finally{
						// Runs on success, on an explicit null result and on parse errors, so the
						// progress dialog never stays up after a response.
						CommonDo.dismissDialog();
					}
				}

				// All three failure overloads of the handler dismiss the dialog, covering string,
				// array and object error bodies.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}
			});
			
			webView.getSettings().setJavaScriptEnabled(true);
			backTextView.setOnClickListener(this);
			CommonDo.showProgressDialog(ShowActivity.this);
			// The page gets the same ids as the JSON request, e.g. goodsid=5 and countid=12 load
			// BASE + "/android/usershow.php?goodsid=5&countid=12".
			webView.loadUrl(Config.BASE + "/android/usershow.php?goodsid="+goodsid+"&countid="+countid);
			webView.setWebViewClient(new MyWebViewClient());
			
		}else {
			AppMsg.makeText(ShowActivity.this, "网络已断开，请检查网络！",
					AppMsg.STYLE_CONFIRM).show();
		}
	}
	

	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps link navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered with this listener, so other ids fall through with no
		// action.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;		
		}
	}
    /**
     * Paired with onPause so the Umeng analytics agent can track when this screen is in the
     * foreground.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
      }

      public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
      }
}

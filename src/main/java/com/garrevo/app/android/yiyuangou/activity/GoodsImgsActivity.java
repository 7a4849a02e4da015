/*
 * Shows one goods picture full-screen. onCreate reads the int extra "goodsid", requests that goods
 * with flag getgoodsbyid, and loads the first result's goodsimg into the ImageView. The progress
 * dialog opened before the request is dismissed on every path: in finally on success, and in both
 * failure overloads. Without network, only the no-net message appears and the image is never
 * requested.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品大图：按 goodsid 取商品图片，整屏显示。
 */
public class GoodsImgsActivity extends Activity implements View.OnClickListener {
	private TextView backTextView,sectitleTextView;
	private ImageView goodsImageView;
	private int goodsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_imgs);
		backTextView=(TextView)findViewById(R.id.back);
		sectitleTextView=(TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText("商品图片");
		goodsImageView=(ImageView)findViewById(R.id.goodsimg_imgs);
		backTextView.setOnClickListener(this);
		// getExtras() must return a bundle, so launching without extras throws here. When the
		// bundle lacks the key, getInt gives 0 and goodsid=0 is sent.
		goodsid=getIntent().getExtras().getInt("goodsid");
		if(CommonDo.netIsOk(this)){
			CommonDo.showProgressDialog(this);
			RequestParams params=new RequestParams();
			params.add("goodsid", String.valueOf(goodsid));
			HttpGetClient.get("?flag=getgoodsbyid", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// response.get throws JSONException when the key "result" is absent, which
						// lands in the catch below. A JSON null result passes that call but fails
						// this test, so the view is left as it was.
						if(response.get("result")!=JSONObject.NULL&&!response.isNull("result")){
							JSONArray jsonArray=response.getJSONArray("result");
							// Only the first element is used. An empty array makes
							// getJSONObject(0) throw, which is caught below. The server's relative
							// goodsimg path is prefixed with Config.PICIP to form the full
							// address.
							String goodsimg=Config.PICIP+jsonArray.getJSONObject(0).getString("goodsimg");
							// When the cache call returns false, the load2 placeholder is set in
							// its place.
							if(!MainActivity.IMAGE_CACHE.get(goodsimg, goodsImageView)){
								goodsImageView.setImageResource(R.drawable.load2);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						CommonDo.dismissDialog();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonDo.dismissDialog();
				}
			});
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
		// Paired with the MobclickAgent.onPause call so the analytics session spans exactly the
		// time this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

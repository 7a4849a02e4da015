/*
 * Edits the personal signature with the same flow as the nickname page. The field starts with the
 * cached usersign, and submitSign sends the trimmed text with the cached userid in an editusersign
 * request. On "ok" the new text goes into the cache, UserSignChangeEvent is posted and the page
 * closes. Any other result shows a retry message; unlike the nickname page, there is no separate
 * taken-value case.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.UserSignChangeEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户签名activity
 */
public class EditSignActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, okTextView;
	private EditText signEditText;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editsign);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("个性签名");
		signEditText = (EditText) findViewById(R.id.editsign_input);
		okTextView = (TextView) findViewById(R.id.editsign_ok);
		backTextView.setOnClickListener(this);
		okTextView.setOnClickListener(this);
		mCache = ACache.get(this);
		signEditText.setText(mCache.getAsString("usersign"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editsign_ok:
			submitSign();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交新签名，成功后存入缓存并通知其它页面
	 */
	private void submitSign() {
		final String sign = signEditText.getText().toString().trim();
		// Blank input is refused, so the signature cannot be cleared from here. An unchanged
		// signature closes the page without a request.
		if (sign.length() == 0) {
			AppMsg.makeText(this, "请输入签名！", AppMsg.STYLE_CONFIRM).show();
		} else if (sign.equals(mCache.getAsString("usersign"))) {
			finish();
		} else if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("userid", mCache.getAsString("userid"));
			params.add("sign", sign);
			HttpGetClient.get("?flag=editusersign", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					CommonDo.dismissDialog();
					try {
						String result = response.getString("result");
						if (result.equals("ok")) {
							// The cache is written first and the event posted second, so listeners
							// read the new signature.
							mCache.put("usersign", sign);
							EventBus.getDefault().post(new UserSignChangeEvent());
							finish();
						} else {
							AppMsg.makeText(EditSignActivity.this, "修改失败，请稍后重试！", AppMsg.STYLE_ALERT).show();
						}
					} catch (JSONException e) {
						// A response with no result field is only logged; the page stays open with
						// no message.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// On failure only the dialog goes away, and the typed text stays for another
					// try.
					CommonDo.dismissDialog();
				}
			});
		} else {
			CommonDo.noNetMessage(this);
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

/*
 * Sends free-text feedback in a feedback request. submitFeedback trims the text and refuses an
 * empty one. Otherwise it sends the text together with the cached userid. The result "ok" shows a
 * thank-you toast and closes the page, and any other result asks the user to retry. No login check
 * is made before sending.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈activity，未登录也可提交
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, okTextView;
	private EditText contentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("意见反馈");
		contentEditText = (EditText) findViewById(R.id.feedback_input);
		okTextView = (TextView) findViewById(R.id.feedback_ok);
		backTextView.setOnClickListener(this);
		okTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_ok:
			submitFeedback();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void submitFeedback() {
		String content = contentEditText.getText().toString().trim();
		if (content.length() == 0) {
			AppMsg.makeText(this, "请输入反馈内容！", AppMsg.STYLE_CONFIRM).show();
		} else if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("userid", ACache.get(this).getAsString("userid"));
			params.add("content", content);
			HttpGetClient.get("?flag=feedback", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					CommonDo.dismissDialog();
					try {
						if (response.getString("result").equals("ok")) {
							// A Toast is not tied to this page, so it stays visible after finish()
							// closes the page.
							Toast.makeText(FeedBackActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							AppMsg.makeText(FeedBackActivity.this, "提交失败，请稍后重试！", AppMsg.STYLE_ALERT).show();
						}
					} catch (JSONException e) {
						// A response with no result field is only logged; the dialog has already
						// been dismissed above.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// On failure only the dialog goes away, and the text stays in the field for
					// another try.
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

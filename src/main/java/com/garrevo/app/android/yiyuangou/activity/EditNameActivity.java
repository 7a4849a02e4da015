/*
 * Edits the nickname. The field starts with the cached username, and submitName sends the trimmed
 * new value with the cached userid in an editusername request. Only the result "ok" stores the
 * name in the cache, posts UserNameChangeEvent so other screens reread it, and closes the page.
 * "info" means the name is already taken, and any other result shows a generic failure. The
 * progress dialog opened before the request is dismissed on both success and failure.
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
import com.garrevo.app.android.yiyuangou.event.UserNameChangeEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户昵称activity
 */
public class EditNameActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, okTextView;
	private EditText nameEditText;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editname);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("修改昵称");
		nameEditText = (EditText) findViewById(R.id.editname_input);
		okTextView = (TextView) findViewById(R.id.editname_ok);
		backTextView.setOnClickListener(this);
		okTextView.setOnClickListener(this);
		mCache = ACache.get(this);
		nameEditText.setText(mCache.getAsString("username"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editname_ok:
			submitName();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交新昵称，成功后存入缓存并通知其它页面
	 */
	private void submitName() {
		final String name = nameEditText.getText().toString().trim();
		// Empty or all-space input is rejected before any request. An unchanged name just closes
		// the page, since there is nothing to send.
		if (name.length() == 0) {
			AppMsg.makeText(this, "请输入昵称！", AppMsg.STYLE_CONFIRM).show();
		} else if (name.equals(mCache.getAsString("username"))) {
			finish();
		} else if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("userid", mCache.getAsString("userid"));
			params.add("username", name);
			HttpGetClient.get("?flag=editusername", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					CommonDo.dismissDialog();
					try {
						String result = response.getString("result");
						if (result.equals("ok")) {
							// The cache is written before the event is posted, so listeners that
							// read it see the new name.
							mCache.put("username", name);
							EventBus.getDefault().post(new UserNameChangeEvent());
							finish();
						} else if (result.equals("info")) {
							AppMsg.makeText(EditNameActivity.this, "昵称已被使用！", AppMsg.STYLE_ALERT).show();
						} else {
							AppMsg.makeText(EditNameActivity.this, "修改失败，请稍后重试！", AppMsg.STYLE_ALERT).show();
						}
					} catch (JSONException e) {
						// A response with no result field is only logged. The dialog is already
						// gone, and the page stays open with no message.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// A failed request only removes the dialog, with no message, and leaves the
					// input in place so the user can press OK again.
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

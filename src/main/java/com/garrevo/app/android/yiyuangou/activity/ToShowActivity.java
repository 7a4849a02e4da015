/*
 * Lets the user post a show (a title and a text) for a prize, for the goods and period given in
 * the intent extras. onCreate reads goodsid and countid as ints, and the retry extra only switches
 * the screen title. Pressing submit runs addShow. It checks both fields, then the network, then
 * posts the form with a progress dialog open. Every server callback closes that dialog. Only an
 * "ok" result broadcasts AddShowEvent and closes the screen; any other outcome leaves the typed
 * text in place for another try.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.AddShowEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单: title and text for a received prize (extras goodsid, countid; retry after a rejection).
 * On "ok" MyShowActivity hears AddShowEvent and reloads.
 */
public class ToShowActivity extends Activity implements View.OnClickListener {

	private TextView backTextView, sectitleTextView;
	private EditText titleEditText, contentEditText;
	private Button submitButton;
	private int goodsid, countid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toshow);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		titleEditText = (EditText) findViewById(R.id.showtitle_toshow);
		contentEditText = (EditText) findViewById(R.id.showcontent_toshow);
		submitButton = (Button) findViewById(R.id.submit_toshow);
		backTextView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		goodsid = bundle.getInt("goodsid");
		countid = bundle.getInt("countid");
		// A missing retry extra reads as false, so the first-time title 我要晒单 is the default.
		sectitleTextView.setText(bundle.getBoolean("retry") ? "重新晒单" : "我要晒单");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_toshow:
			addShow();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void addShow() {
		// The checks run in order and stop at the first failure: an empty title, then an empty
		// text, then no network. Text made only of spaces counts as empty because it is trimmed
		// first.
		if (titleEditText.getText().toString().trim().length() == 0) {
			AppMsg.makeText(this, "请输入晒单标题！", AppMsg.STYLE_ALERT).show();
		} else if (contentEditText.getText().toString().trim().length() == 0) {
			AppMsg.makeText(this, "请输入晒单内容！", AppMsg.STYLE_ALERT).show();
		} else if (CommonDo.netIsOk(this)) {
			// Opened before the request and closed in onSuccess and in all three onFailure
			// overloads, so no reply path leaves it showing.
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			// The user id comes from the on-disk ACache, and ACache returns null when the key was
			// never stored.
			params.add("userid", ACache.get(this).getAsString("userid"));
			params.add("goodsid", String.valueOf(goodsid));
			params.add("countid", String.valueOf(countid));
			// The trim only gates validation; the title and text are sent exactly as typed,
			// surrounding spaces included.
			params.add("showtitle", titleEditText.getText().toString());
			params.add("showcontent", contentEditText.getText().toString());
			HttpGetClient.post("?flag=addshow", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// The dialog is dismissed before the result is read, so a reply without a
						// "result" key, which throws JSONException, still closes it.
						CommonDo.dismissDialog();
						if (response.getString("result").equals("ok")) {
							// The event is posted before finish so that subscribers can refresh
							// their list while this screen closes.
							EventBus.getDefault().post(new AddShowEvent());
							finish();
						} else {
							// The screen stays open on any non-"ok" result, so the user can
							// resubmit without retyping.
							AppMsg.makeText(ToShowActivity.this, "晒单失败，请稍后再试！", AppMsg.STYLE_ALERT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The three overloads cover error bodies that arrive as plain text, as a JSON
				// array or as a JSON object. Each keeps the library's default handling through
				// super and only adds closing the dialog.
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
		} else {
			// With no network nothing is sent and no dialog is opened; only the shared no-network
			// message is shown.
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

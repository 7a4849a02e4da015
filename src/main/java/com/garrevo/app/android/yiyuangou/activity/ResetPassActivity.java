/*
 * Walks a user through resetting a password in three steps on one screen: request an SMS code for
 * a phone number, verify that code with the server, then submit a new password. onClick sends each
 * button to checkPhone, checkCode or setPass, and checkPhone validates the number locally before
 * sendCode posts it. A successful checkCode hides the first layout and shows the second, so the
 * password step is normally reached only after verification. The userid read from ACache in
 * onCreate is sent with the verification. When it is present, a successful reset also clears the
 * cache and posts logout and close events.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.MD5;
import com.garrevo.app.android.yiyuangou.event.CloseSetEvent;
import com.garrevo.app.android.yiyuangou.event.LogoutEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassActivity extends Activity implements View.OnClickListener {

	private TextView backTextView;
	private TextView sectitleTextView;
	private TextView resetTextView;
	private EditText inputphoneEditText;
	private EditText inputcodeEditText;
	private TextView getcodeTextView;
	private TextView checkcodeTextView;
	private EditText inputpassEditText;
	/**
	 * layout1 is the step shown before verification and layout2 the step shown after it; only a
	 * successful checkCode swaps them.
	 */
	private LinearLayout layout1;
	private LinearLayout layout2;
	private ACache mCache;
	/**
	 * Read once in onCreate and null when no user is cached. It is passed to the server in
	 * checkCode, and in setPass it decides whether session state is torn down.
	 */
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpass);

		backTextView=(TextView) findViewById(R.id.back);
		sectitleTextView=(TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.setpass);
		inputphoneEditText=(EditText) findViewById(R.id.inputphone);
		inputcodeEditText=(EditText) findViewById(R.id.inputcode);
		getcodeTextView=(TextView) findViewById(R.id.getcode);
		checkcodeTextView=(TextView) findViewById(R.id.checkcode);
		inputpassEditText=(EditText) findViewById(R.id.inputpass);
		layout1=(LinearLayout) findViewById(R.id.setlayout1);
		layout2=(LinearLayout) findViewById(R.id.setlayout2);
		resetTextView=(TextView) findViewById(R.id.reset);
		backTextView.setOnClickListener(this);
		getcodeTextView.setOnClickListener(this);
		checkcodeTextView.setOnClickListener(this);
		resetTextView.setOnClickListener(this);
		mCache=ACache.get(this);
		userid=mCache.getAsString("userid");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			checkPhone();
			break;
		case R.id.checkcode:
			checkCode();
			break;
		case R.id.reset:
			setPass();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 判断手机号
	 */
	private void checkPhone(){
		// Empty input only gets a prompt and no request is sent.
		if(inputphoneEditText.getText().length()==0){
			AppMsg.makeText(ResetPassActivity.this,"请输入手机号！",AppMsg.STYLE_CONFIRM).show();
		}else{
			String phoneno=inputphoneEditText.getText().toString();
			// Requires exactly 11 digits. The prefix is 13, 17 or 18 followed by any digit, or 15
			// followed by any digit except 4, and eight more digits follow. For example
			// 13912345678 matches, while 15412345678 and the 10-digit 1391234567 do not.
			String reg = "^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(phoneno);
			if(matcher.matches()){
				// Hiding the button blocks repeat sends while the request is in flight; the
				// failure paths in sendCode make it visible again so the user can retry.
				getcodeTextView.setVisibility(View.GONE);
				sendCode(phoneno);
			}else{
				AppMsg.makeText(ResetPassActivity.this,"手机号码格式不正确！",AppMsg.STYLE_ALERT).show();
			}
		}
	}
	/**
	 * 发短信
	 * @param pno
	 */
	private void sendCode(String pno) {
		if(CommonDo.netIsOk(ResetPassActivity.this)){
			RequestParams params = new RequestParams();
			params.add("phoneno", pno);
			// Unlike the other requests here, this one builds its URL from Config.BASE and goes
			// through postOut instead of a relative flag URL.
			String url=Config.BASE + "/data.php?flag=sendsms";
			HttpGetClient.postOut(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, 
				Header[] headers, JSONObject response) {
					try {
						// Only a result of ok counts as sent; any other result or a null body
						// shows an error and restores the button.
						if(response!=null&&response.getString("result").equals("ok")){
							AppMsg.makeText(ResetPassActivity.this, "验证码已发送，请稍等！", 
											AppMsg.STYLE_INFO).show();
						}else{
							AppMsg.makeText(ResetPassActivity.this, "系统出错，请稍后再试！",
											AppMsg.STYLE_ALERT).show();
							getcodeTextView.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override 
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					getcodeTextView.setVisibility(View.VISIBLE);
				}
				@Override 
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					getcodeTextView.setVisibility(View.VISIBLE);
				}
			});
		}else{
			// With no network no request is made and the button is shown again right away.
			getcodeTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 核对短信
	 */
	private void checkCode(){
		// Both fields must be non-empty here; whether the code is correct is decided only by the
		// server.
		if(inputphoneEditText.getText().length()==0){
			AppMsg.makeText(ResetPassActivity.this,"请输入手机号！",AppMsg.STYLE_CONFIRM).show();
		}else if(inputcodeEditText.getText().length()==0){
			AppMsg.makeText(ResetPassActivity.this,"请输入验证码！",AppMsg.STYLE_CONFIRM).show();
		}else{
			RequestParams params = new RequestParams(); 
			params.add("phoneno",inputphoneEditText.getText().toString());
			params.add("code", inputcodeEditText.getText().toString());
			// May be null when no user was cached in onCreate.
			params.add("userid", userid);
		if(CommonDo.netIsOk(ResetPassActivity.this)){
			// The progress dialog opened here is dismissed on every response path below: each
			// result branch, a JSON parse error and all three failure overloads.
			CommonDo.showProgressDialog(this);
			String url="?flag=checkphone2";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, 
				Header[] headers, JSONObject response) {
					try {
						// Each result maps to one outcome. ok advances to the password step,
						// notyourphone and code refocus the matching field, qq only shows a
						// message, and anything else is a generic error.
						if (response!=null&&response.getString("result").equals("ok")) {
							layout1.setVisibility(View.GONE);
							layout2.setVisibility(View.VISIBLE);
							AppMsg.makeText(ResetPassActivity.this,"验证成功，请输入新密码！",AppMsg.STYLE_CONFIRM).show();
						}else if(response!=null&&response.getString("result").equals("notyourphone")){
							AppMsg.makeText(ResetPassActivity.this,"请输入已验证的手机号！",AppMsg.STYLE_CONFIRM).show();
							inputphoneEditText.requestFocus();
						}else if(response!=null&&response.getString("result").equals("qq")){
							AppMsg.makeText(ResetPassActivity.this,"您是QQ登陆用户，请直接登录！",AppMsg.STYLE_CONFIRM).show();
						}else if(response!=null&&response.getString("result").equals("code")){
							AppMsg.makeText(ResetPassActivity.this,"验证码不正确或已经过期！",AppMsg.STYLE_CONFIRM).show();
							inputcodeEditText.requestFocus();
						}else{
							AppMsg.makeText(ResetPassActivity.this,"系统出错，请稍后再试！",AppMsg.STYLE_ALERT).show();
						}
						CommonDo.dismissDialog();
					} catch (JSONException e) {
						e.printStackTrace();
						CommonDo.dismissDialog();
					}
				}
				@Override 
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonDo.dismissDialog();
					}
				@Override 
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
					}
					@Override 
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
					}
			});
			}
		}
	}
	/**
	 * 设置新密码
	 */
	private void setPass(){
		// An empty password and one of 1 to 5 characters are rejected locally with the field
		// refocused; 6 or more characters go to the server.
		if(inputpassEditText.getText().length()==0){
			AppMsg.makeText(ResetPassActivity.this, "请输入新密码！",AppMsg.STYLE_CONFIRM).show();
			inputpassEditText.requestFocus();
		}else if(inputpassEditText.getText().length()<6){
			AppMsg.makeText(ResetPassActivity.this,"密码至少需要6位！",AppMsg.STYLE_ALERT).show();
			inputpassEditText.requestFocus();
		}else{
			RequestParams params = new RequestParams(); 
			// The phone number comes from the first step's field, which stays filled after layout1
			// is hidden.
			params.add("phoneno",inputphoneEditText.getText().toString());
			// The password is sent as MD5.sig of the typed text.
			params.add("pw", MD5.sig(inputpassEditText.getText().toString()));
			if(CommonDo.netIsOk(ResetPassActivity.this)){
				CommonDo.showProgressDialog(this);
				String url="?flag=resetpass";
				HttpGetClient.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, 
					Header[] headers, JSONObject response) {
						try {
							// On ok the screen closes. If a user was cached, the whole ACache is
							// cleared, LogoutEvent is posted, and CloseSetEvent is posted, which
							// SetActivity handles by finishing itself.
							if(response!=null&&response.getString("result").equals("ok")){
								finish();
								if(userid!=null){
									mCache.clear();
			        	    		EventBus.getDefault().post(new LogoutEvent());
			        	    		EventBus.getDefault().post(new CloseSetEvent());
								}
							}else if(response!=null&&response.getString("result").equals("error")){
								AppMsg.makeText(ResetPassActivity.this,"密码修改失败，请稍后再试",AppMsg.STYLE_CONFIRM).show();
							}else{
								AppMsg.makeText(ResetPassActivity.this,"系统出错，请稍后再试！",AppMsg.STYLE_ALERT).show();
							}
							CommonDo.dismissDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							CommonDo.dismissDialog();
						}
					}
					@Override 
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						CommonDo.dismissDialog();
						}
					@Override 
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						CommonDo.dismissDialog();
						}
						@Override 
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						CommonDo.dismissDialog();
						}
				});
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so each visible period of this screen is
		// reported.
		MobclickAgent.onResume(this);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

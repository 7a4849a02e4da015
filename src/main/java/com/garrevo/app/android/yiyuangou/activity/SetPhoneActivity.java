/*
 * Binds a phone number to the current user in two steps: ask the server to text a code to the
 * number, then send the number, code and cached userid back for checking. The "get code" button is
 * hidden while a send is under way and shown again on any failure, so the user cannot ask for
 * several codes at once. An "ok" check posts PhoneCheckedEvent over EventBus and closes the screen
 * once the user confirms. The replies "phone" (number already taken) and "code" (wrong or expired)
 * move focus to the field to fix.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.PhoneCheckedEvent;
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

/**
 * 用户绑定手机activity
 */
public class SetPhoneActivity extends Activity implements View.OnClickListener{
	
	//返回按钮
	private TextView backTextView;
	//标题
	private TextView sectitleTextView;
	//手机号
	private EditText inputphoneEditText;
	//验证码
	private EditText inputcodeEditText;
	//获取验证码按钮
	private TextView getcodeTextView;
	//验证按钮
	private TextView checkcodeTextView;
	
	//获取缓存工具
	private ACache mCache;
	
	/**
	 * Read once in onCreate from the cache and sent with every check request.
	 */
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setphone);
		
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.setphone);
		inputphoneEditText = (EditText) findViewById(R.id.inputphone);
		inputcodeEditText = (EditText) findViewById(R.id.inputcode);
		getcodeTextView = (TextView) findViewById(R.id.getcode);
		checkcodeTextView = (TextView) findViewById(R.id.checkcode);
		
		backTextView.setOnClickListener(this);
		getcodeTextView.setOnClickListener(this);
		checkcodeTextView.setOnClickListener(this);
		
		mCache = ACache.get(this);
		userid = mCache.getAsString("userid");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//获取验证码
		case R.id.getcode:
			checkPhone();
			break;
		//检验验证码
		case R.id.checkcode:
			checkCode();
			break;
		//返回
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 处理获取验证码部分
	 */
	private void checkPhone() {
		// An empty field gets its own prompt before the format test.
		if(inputphoneEditText.getText().length() == 0){
			AppMsg.makeText(SetPhoneActivity.this, "请输入手机号！", AppMsg.STYLE_CONFIRM).show();
		}else{
			String phoneno = inputphoneEditText.getText().toString();
			// The whole input must be a listed three-digit prefix (17x, 13x, 18x, or 15x where x
			// is not 4) followed by exactly eight digits, 11 digits in all. For example, a number
			// starting "154" is rejected.
			String reg = "^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(phoneno);
			if(matcher.matches()){
				//发送验证码流程
				getcodeTextView.setVisibility(View.GONE);
				// The button is hidden before sending; sendCode shows it again on every failure
				// path.
				sendCode(phoneno);
			}else{
				AppMsg.makeText(SetPhoneActivity.this, "手机号码格式不正确！", AppMsg.STYLE_ALERT).show();
			}
		}
	}
	
	/**
	 * 发送验证码
	 * @param phoneno 手机号
	 */
	private void sendCode(String phoneno){
		if(CommonDo.netIsOk(SetPhoneActivity.this)){
			RequestParams params = new RequestParams();
			params.add("phoneno", phoneno);
			// This request uses an absolute URL built from Config.BASE and goes through postOut,
			// while the check below sends a relative query string through get.
			String url = Config.BASE + "/data.php?flag=sendsms"; 
			HttpGetClient.postOut(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if(response != null && response.getString("result").equals("ok")){
							AppMsg.makeText(SetPhoneActivity.this, "验证码已发送，请稍等！", AppMsg.STYLE_INFO).show();
						}else {
							AppMsg.makeText(SetPhoneActivity.this, "系统出错，请稍后再试！", AppMsg.STYLE_ALERT).show();
							// A reply other than "ok" shows the button again so the user can
							// retry.
							getcodeTextView.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					getcodeTextView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					getcodeTextView.setVisibility(View.VISIBLE);
				}
			});
		}else{
			// With no network, no request is sent and the button comes back at once.
			getcodeTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 验证手机号和验证码组合是否正确
	 */
	private void checkCode(){
		if(inputphoneEditText.getText().length() == 0){
			AppMsg.makeText(SetPhoneActivity.this, "请输入手机号！", AppMsg.STYLE_CONFIRM).show();
		}else if(inputcodeEditText.getText().length() == 0){
			AppMsg.makeText(SetPhoneActivity.this, "请输入验证码！", AppMsg.STYLE_CONFIRM).show();
		}else{
			// All three values go in one request, so the server checks the number, the code and
			// the user together.
			RequestParams params = new RequestParams();
			params.add("phoneno", inputphoneEditText.getText().toString());
			params.add("code", inputcodeEditText.getText().toString());
			params.add("userid", userid);
			if(CommonDo.netIsOk(SetPhoneActivity.this)){
				
				CommonDo.showProgressDialog(SetPhoneActivity.this);
				String url = "?flag=checkphone";
				HttpGetClient.get(url, params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// The "result" field picks the branch: "ok", "phone", "code", or
							// anything else as a general error.
							if(response != null && response.getString("result").equals("ok")){
								//发送手机号验证成功事件
								EventBus.getDefault().post(new PhoneCheckedEvent());
								new AlertDialog.Builder(SetPhoneActivity.this)
								.setTitle("系统提示")
								.setMessage("手机号验证成功！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The screen closes only after the user taps confirm in
										// the success dialog.
										finish();
									}
								})
								.show();
							}else if(response != null && response.getString("result").equals("phone")){
								AppMsg.makeText(SetPhoneActivity.this, "手机号已被占用，请使用其他手机号！", AppMsg.STYLE_CONFIRM).show();
								inputphoneEditText.requestFocus();
							}else if(response != null && response.getString("result").equals("code")){
								AppMsg.makeText(SetPhoneActivity.this, "验证码不正确或已经过期！", AppMsg.STYLE_CONFIRM).show();
								inputcodeEditText.requestFocus();
							}else{
								AppMsg.makeText(SetPhoneActivity.this, "系统出错，请稍后再试！", AppMsg.STYLE_ALERT).show();
							}
							// The progress dialog is closed after whichever branch ran.
							CommonDo.dismissDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// Each failure overload (string, JSON array or JSON object error body)
						// closes the progress dialog.
						CommonDo.dismissDialog();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						CommonDo.dismissDialog();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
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
		// Umeng session tracking needs onResume and onPause called in pairs.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

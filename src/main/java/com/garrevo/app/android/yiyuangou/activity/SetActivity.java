/*
 * Shows the settings menu and opens a separate screen for each entry. The info, password and
 * phone-verification entries are made visible only when ACache holds a userid. The password entry
 * also needs logintype "1", and the phone entry needs the server to report the phone as
 * unverified. The activity registers with EventBus in onCreate and unregisters in onDestroy. In
 * between it receives PhoneCheckedEvent, which hides the phone entry, and CloseSetEvent, which
 * ResetPassActivity posts after a reset and which closes this screen.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.CloseSetEvent;
import com.garrevo.app.android.yiyuangou.event.PhoneCheckedEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends Activity implements View.OnClickListener {
	
	private TextView backTextView;
	private TextView sectitleTextView;
	private TextView feedbackTextView;
	private TextView checknewTextView;
	private TextView aboutusTextView;
	private TextView setinfoTextView;
	private TextView agreementTextView;
	private TextView setphoneTextView;
	private TextView setpassTextView;
	private ACache mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		backTextView=(TextView) findViewById(R.id.back);
		sectitleTextView=(TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.title_activity_set);
		feedbackTextView=(TextView) findViewById(R.id.feedback);
		checknewTextView=(TextView) findViewById(R.id.checknew);
		aboutusTextView=(TextView) findViewById(R.id.aboutus);
		setinfoTextView=(TextView) findViewById(R.id.setinfo);
		agreementTextView=(TextView) findViewById(R.id.agreement);
		setphoneTextView=(TextView) findViewById(R.id.setphone);
		setpassTextView=(TextView) findViewById(R.id.setpass);
		mCache=ACache.get(this);
		backTextView.setOnClickListener(this);
		feedbackTextView.setOnClickListener(this);
		checknewTextView.setOnClickListener(this);
		aboutusTextView.setOnClickListener(this);
		setinfoTextView.setOnClickListener(this);
		agreementTextView.setOnClickListener(this);
		setphoneTextView.setOnClickListener(this);
		setpassTextView.setOnClickListener(this);
		// Registration must stay paired with the unregister in onDestroy, or the bus would keep
		// delivering to a finished activity.
		EventBus.getDefault().register(this);
		
		initView();
	}
	
	private void initView(){
		// With no cached userid none of the logged-in entries are touched and no request is made.
		if(mCache.getAsString("userid")!=null){
			// Any logintype other than "1", including a missing one, leaves the password entry as
			// the layout defines it.
			if(mCache.getAsString("logintype")!=null&&mCache.getAsString("logintype").equals("1")){
				setpassTextView.setVisibility(View.VISIBLE);
			}
			setinfoTextView.setVisibility(View.VISIBLE);
			//如果已经登录，检测是否通过手机验证
			if(CommonDo.netIsOk(SetActivity.this)){
				RequestParams params = new RequestParams(); 
				params.add("userid", mCache.getAsString("userid"));
				String url="?flag=phonechecked";
				HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, 
					Header[] headers, JSONObject response) {
						try {
							// Only a result of error reveals the phone entry. Any other result, a
							// null body or a failed request leaves it unchanged.
							if(response!=null&&response.getString("result").equals("error")){
								setphoneTextView.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement:
			Intent agreementIntent=new Intent();
			agreementIntent.setClass(SetActivity.this, AgreementActivity.class);
			startActivity(agreementIntent);
			break;
		case R.id.setinfo:
			Intent setInfoIntent=new Intent();
			setInfoIntent.setClass(SetActivity.this, SetInfoActivity.class);
			startActivity(setInfoIntent);
			break;
		case R.id.setphone:
			Intent setPhoneIntent=new Intent();
			setPhoneIntent.setClass(SetActivity.this, SetPhoneActivity.class);
			startActivity(setPhoneIntent);
			break;
		case R.id.setpass:
			Intent resetPassIntent=new Intent();
			resetPassIntent.setClass(SetActivity.this, ResetPassActivity.class);
			startActivity(resetPassIntent);
			break;
		case R.id.feedback:
			Intent intent=new Intent();
			intent.setClass(SetActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.checknew:
			Intent checkNewIntent=new Intent();
			checkNewIntent.setClass(SetActivity.this, CheckNewActivity.class);
			startActivity(checkNewIntent);
			break;
		case R.id.aboutus:
			Intent aboutUsIntent=new Intent();
			aboutUsIntent.setClass(SetActivity.this, AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides the phone entry whenever a PhoneCheckedEvent is posted on the default bus while this
	 * activity is registered.
	 */
	public void onEvent(PhoneCheckedEvent event){
		setphoneTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Lets ResetPassActivity close this menu after a logged-in user's password reset, when the
	 * cached session has just been cleared.
	 */
	public void onEvent(CloseSetEvent event){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the time this screen is visible is reported.
		MobclickAgent.onResume(this);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

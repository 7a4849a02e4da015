/*
 * Shows the installed app's version next to the newest version the server reports. On creation it
 * binds the header and version views and wires the back button. It then sends one GET request
 * carrying this build's edition number. The response handler fills the views, and the success path
 * and each overridden failure path close the progress dialog that initView opened. Usage analytics
 * are resumed and paused along with the activity.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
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

public class CheckNewActivity extends Activity implements View.OnClickListener{

	private TextView backTextView,sectitleTextView;
	private TextView aboutTextView,noTextView,isnewTextView;
	private TextView about2TextView,no2TextView;
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checknew);
		backTextView=(TextView)findViewById(R.id.back);
		sectitleTextView=(TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.checknewtitle);
		layout=(LinearLayout)findViewById(R.id.layout_checknew);
		noTextView=(TextView)findViewById(R.id.no);
		aboutTextView=(TextView)findViewById(R.id.about);
		isnewTextView=(TextView)findViewById(R.id.isnew);
		no2TextView=(TextView)findViewById(R.id.no2);
		about2TextView=(TextView)findViewById(R.id.about2);
		backTextView.setOnClickListener(this);
		initView();
	}

	private void initView() {
		// When the network check fails, no request is sent and no dialog opens, so the views keep
		// what the layout gives them.
		if(CommonDo.netIsOk(this)){
			CommonDo.showProgressDialog(this);
			RequestParams params=new RequestParams();
			// The reply is expected to hold a result array for this edition and a latest array for
			// the newest release.
			params.add("editionno", Config.EDITION);
			String url = "?flag=checknew";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// An absent result key makes get() throw JSONException, which the catch
						// logs. An explicit null shows an alert and returns. On either path the
						// finally block still closes the dialog.
						if(response.get("result")==JSONObject.NULL||response.isNull("result")){
							AppMsg.makeText(CheckNewActivity.this,
									"未获取到数据！", AppMsg.STYLE_ALERT).show();
							return;
						}
						//设置当前版本项目
						JSONObject jsonObject=response.getJSONArray("result").getJSONObject(0);
						String no1=jsonObject.getString("editionno");//editionno
						String about1=jsonObject.getString("about");//about
						
						//最新版本
						JSONObject jsonObject2=response.getJSONArray("latest").getJSONObject(0);
						String no2=jsonObject2.getString("editionno");//editionno
						String about2=jsonObject2.getString("about");//about
						String url=jsonObject2.getString("url");
						String versioncode=jsonObject2.getString("versioncode");
						// The app counts as up to date only when the edition strings match and the
						// server's versioncode equals this build's. For example, editions "2.0"
						// and "2.0" with a server versioncode "5" against a local "5" show the
						// up-to-date notice, while a server versioncode "6" takes the update
						// branch.
						if(no1.equals(no2)&&versioncode.equals(Config.VERSIONCODE)){
							noTextView.setText("当前版本为:"+no1+"_"+Config.VERSIONCODE);
							aboutTextView.setText(about1);
							isnewTextView.setText("当前为最新版本!");
							isnewTextView.setTextColor(getResources().getColor(R.color.important));
						}else
						{
							noTextView.setText("当前版本为："+no1+"_"+Config.VERSIONCODE);
							aboutTextView.setVisibility(View.GONE);
							// LinkMovementMethod makes the anchor built by Html.fromHtml respond
							// to taps; without it the link renders but does nothing. The current
							// edition's notes are hidden, and the newest edition's number and
							// notes fill the second pair of views.
							isnewTextView.setMovementMethod(LinkMovementMethod.getInstance());    
							isnewTextView.setText(Html.fromHtml("<a href=\""+url+"\">有新版本可更新，点击下载！</a>")); 
							isnewTextView.setClickable(true);
							no2TextView.setText("最新版本为:"+no2+"_"+versioncode);
							about2TextView.setText(about2);
						}
						CommonDo.dismissDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// This runs after the early return and after a JSONException too, so the
						// dialog closes whatever the response holds.
						CommonDo.dismissDialog();
					}
				}
				// Each failure overload closes the dialog after the base handling and shows
				// nothing to the user.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					CommonDo.dismissDialog();
				}
				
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
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered with this listener, so any other id falls to the no-op
		// default.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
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

/*
 * Implements the account home screen: it shows the signed-in user's ID, gold and username, or a
 * sign-in prompt, or an offline panel, and routes each tapped entry to its screen. The view is
 * inflated and wired only once and then reused, and initLoginLabel picks which panel is visible.
 * initLoginLabel also sets loginflag, which onClick uses to send signed-out users to LoginActivity
 * instead of the chosen screen. User data is read from the shared ACache, and the fragment both
 * posts and receives EventBus events. For example, getUserInfo posts UpdateGoldEvent, and this
 * fragment's own handler then fetches the gold from the server and writes it back into the cache
 * and the label.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.activity.ChargeActivity;
import com.garrevo.app.android.yiyuangou.activity.HelpCenterActivity;
import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.activity.MyAccountActivity;
import com.garrevo.app.android.yiyuangou.activity.MyAddressActivity;
import com.garrevo.app.android.yiyuangou.activity.MyBuyActivity;
import com.garrevo.app.android.yiyuangou.activity.MyShowActivity;
import com.garrevo.app.android.yiyuangou.activity.MyWinActivity;
import com.garrevo.app.android.yiyuangou.activity.SetActivity;
import com.garrevo.app.android.yiyuangou.activity.UserHomeActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.GoldChangeEvent;
import com.garrevo.app.android.yiyuangou.event.LoadUserimgEvent;
import com.garrevo.app.android.yiyuangou.event.LogoutEvent;
import com.garrevo.app.android.yiyuangou.event.UpdateGoldEvent;
import com.garrevo.app.android.yiyuangou.event.UserNameChangeEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeFragment extends Fragment implements View.OnClickListener{
	private TextView loginTextView,mylistTextView,wingoodsTextView,ishowtTextView,myaccountTextView
	,myaddressTextView,gotochargeTextView;
	private LinearLayout loginuserinfo;
	private ImageView loginuserimg;
	private TextView loginuserid,loginusergold,loginusername;
	private Button setButton;
	private LinearLayout tologinlayout;
	private TextView logouTextView;
	/**
	 * 1 when initLoginLabel last found a cached userid while online, 0 after first inflation or a
	 * LogoutEvent; every guarded onClick branch reads it.
	 */
	private int loginflag;
	/**
	 * Cache keys read here are userid, id, mygold, username and userimg; logout clears all of
	 * them, not only userid.
	 */
	private ACache mCache;
	private LinearLayout nullLayout;
	private Button refreshBtn;
	private TextView helpcenter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, but the handlers write to view fields
		// that are assigned only once onCreateView has run.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls return the same view with its listeners and state unchanged, so the lookups,
		// the flag reset and initLoginLabel run only on the first call.
		if(rootView==null)
		{
			rootView = inflater.inflate(
					R.layout.fragment_my_home, container, false);
			
			loginTextView=(TextView)rootView.findViewById(R.id.login);
			mylistTextView=(TextView)rootView.findViewById(R.id.mylist);
			wingoodsTextView=(TextView)rootView.findViewById(R.id.wingoods);
			ishowtTextView=(TextView)rootView.findViewById(R.id.ishow);
			myaccountTextView=(TextView)rootView.findViewById(R.id.myaccount);
			myaddressTextView=(TextView)rootView.findViewById(R.id.myaddress);
			gotochargeTextView=(TextView)rootView.findViewById(R.id.gotocharge);
			loginuserinfo=(LinearLayout)rootView.findViewById(R.id.loginuserinfo);
			loginuserimg=(ImageView)rootView.findViewById(R.id.loginuserimg);
			loginuserid=(TextView)rootView.findViewById(R.id.loginuserid);
			loginusergold=(TextView)rootView.findViewById(R.id.loginusergold);
			loginusername=(TextView)rootView.findViewById(R.id.loginusername);
			setButton=(Button)rootView.findViewById(R.id.myhomeset);
			tologinlayout=(LinearLayout)rootView.findViewById(R.id.tologinlayout);
			logouTextView=(TextView)rootView.findViewById(R.id.logout);
			nullLayout=(LinearLayout)rootView.findViewById(R.id.nulllayout);
			refreshBtn=(Button)rootView.findViewById(R.id.refresh_btn);
			helpcenter=(TextView)rootView.findViewById(R.id.helpcenter);
			
			loginTextView.setOnClickListener(this);
			mylistTextView.setOnClickListener(this);
			wingoodsTextView.setOnClickListener(this);
			ishowtTextView.setOnClickListener(this);
			myaccountTextView.setOnClickListener(this);
			myaddressTextView.setOnClickListener(this);
			gotochargeTextView.setOnClickListener(this);
			setButton.setOnClickListener(this);
			loginuserimg.setOnClickListener(this);
			loginuserid.setOnClickListener(this);
			logouTextView.setOnClickListener(this);
			refreshBtn.setOnClickListener(this);
			helpcenter.setOnClickListener(this);
			mCache=ACache.get(rootView.getContext());
			// Reset before initLoginLabel, which raises it to 1 only when a userid is cached.
			loginflag=0;
			initLoginLabel();
		}
		
        
		
		return rootView;
	}
	/**
	 * Three outcomes: offline shows only nullLayout; online with a cached userid shows the user
	 * panel and logout entry, sets the flag and fills the labels; online without one shows the
	 * sign-in prompt. The last branch leaves loginflag and the logout entry as they were.
	 */
	private void initLoginLabel()
	{
		if(CommonDo.netIsOk(getActivity()))
		{
			nullLayout.setVisibility(View.GONE);
			if(mCache.getAsString("userid")!=null)
			{
				loginflag=1;
				loginuserinfo.setVisibility(View.VISIBLE);
				tologinlayout.setVisibility(View.GONE);
				logouTextView.setVisibility(View.VISIBLE);
				getUserInfo();
			}else {
				loginuserinfo.setVisibility(View.GONE);
				tologinlayout.setVisibility(View.VISIBLE);
			}
		}else {
			loginuserinfo.setVisibility(View.GONE);
			tologinlayout.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Guarded entries open their screen when loginflag is 1 and LoginActivity otherwise. Help
		// center and settings open in either state.
		switch (v.getId()) {
		case R.id.refresh_btn:
			// Re-checks the network and cache, so going from offline to online here can switch
			// directly to the user panel.
			initLoginLabel();
			break;
		case R.id.mylist:
			if(loginflag==1){
				intent = new Intent();
				intent.setClass(rootView.getContext(), MyBuyActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(rootView.getContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.loginuserimg:
			userHome();
			break;
		case R.id.loginuserid:
			userHome();
			break;
		case R.id.gotocharge:
			if(loginflag==1){
				intent = new Intent();
				intent.setClass(rootView.getContext(), ChargeActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(rootView.getContext(), LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.login:
			if(loginflag==1){
				// When signed in, this entry wipes the cache and starts MainActivity without
				// posting LogoutEvent, so loginflag stays 1 in this fragment.
				mCache.clear();
				intent = new Intent();
				intent.setClass(rootView.getContext(), MainActivity.class);
				startActivity(intent);
			}else {
				intent = new Intent();
				intent.setClass(rootView.getContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.wingoods:
			if(loginflag==1){
				intent = new Intent();
				intent.setClass(rootView.getContext(), MyWinActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(rootView.getContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ishow:
			if(loginflag==1){
				intent = new Intent();
				intent.setClass(rootView.getContext(), MyShowActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(rootView.getContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.myaccount:
			if(loginflag==1){
				intent = new Intent();
				intent.setClass(rootView.getContext(), MyAccountActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(rootView.getContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.myaddress:
			if(loginflag==1){
				intent = new Intent();
				intent.setClass(rootView.getContext(), MyAddressActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent();
				intent.setClass(rootView.getContext(), LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.helpcenter:
			intent = new Intent();
			intent.setClass(rootView.getContext(), HelpCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.logout:
			// The cache is cleared before posting, so any subscriber, this fragment included,
			// already sees no user data.
			mCache.clear();
			EventBus.getDefault().post(new LogoutEvent());
			break;
		case R.id.myhomeset:
			intent = new Intent();
			intent.setClass(rootView.getContext(), SetActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * The profile screen receives the cached userid under the same key; if none is cached, the
	 * extra is null.
	 */
	public void userHome(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("userid", mCache.getAsString("userid"));
		intent.setClass(rootView.getContext(),UserHomeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Acts only when isOk is true. initLoginLabel already fills the labels when a userid is
	 * cached, and this call repaints them and posts another gold update regardless.
	 */
	public void onEvent(LoginOkEvent event){
		 if (event.getIsOk()==true) {
			 initLoginLabel();
			 getUserInfo();
		}
	}
	/**
	 * The new value is read from the cache, not from the event, so the poster must store mygold
	 * first.
	 */
	public void onEvent(GoldChangeEvent event){
			this.loginusergold.setText("可用金币："+mCache.getAsString("mygold"));
	}
	public void onEvent(UserNameChangeEvent event){
		this.loginusername.setText("用户名："+mCache.getAsString("username"));
	}
	private void getUserInfo()
	{
		// When the image cache cannot supply the picture for the cached userimg key, the
		// placeholder drawable is shown instead.
		if(!MainActivity.IMAGE_CACHE.get(mCache.getAsString("userimg"), loginuserimg)){
			loginuserimg.setImageResource(R.drawable.load);
		}
		// Each label is a fixed Chinese prefix plus the cached value, so a missing key shows the
		// prefix followed by "null".
		loginuserid.setText("用户ID："+mCache.getAsString("id"));
		loginusergold.setText("可用金币："+mCache.getAsString("mygold"));
		loginusername.setText("用户名："+mCache.getAsString("username"));
		//更新金币
		EventBus.getDefault().post(new UpdateGoldEvent());
	}
	public void onEvent(UpdateGoldEvent  event)//更新我的金币
	{
		// When offline the refresh is skipped silently, and the label keeps the cached gold.
		if (CommonDo.netIsOk(getActivity())) {
			RequestParams params = new RequestParams();
			params.add("userid", mCache.getAsString("userid"));
			// Only the flag query string is passed, together with the cached userid as a
			// parameter.
			String url = "?flag=getgoldbyid";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// get throws JSONException when the key is absent, and that is caught
						// below. isNull also rejects an explicit JSON null, so only a real value
						// updates both the cache and the label. GoldChangeEvent then reads the
						// same stored value.
						if(response.get("result")!=JSONObject.NULL&&!response.isNull("result")){
							mCache.put("mygold", response.getString("result"));
							loginusergold.setText("可用金币："+response.getString("result"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// All three failure variants only delegate to the base handler, so on an error
				// neither the label nor the cache changes.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,throwable);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}
	/**
	 * Only the views and the flag change here; the cache is left as it is, because the logout
	 * click cleared it before posting.
	 */
	public void onEvent(LogoutEvent event){
		loginuserinfo.setVisibility(View.GONE);
		tologinlayout.setVisibility(View.VISIBLE);
		loginflag=0;
		logouTextView.setVisibility(View.GONE);
	}
	//重新加载头像
	public void onEvent(LoadUserimgEvent event){
		// Reapplies the same image-or-placeholder rule as getUserInfo, using the current userimg
		// key, after another screen changes the avatar.
		if(!MainActivity.IMAGE_CACHE.get(mCache.getAsString("userimg"), loginuserimg)){
			loginuserimg.setImageResource(R.drawable.load);
		}
	}
}

/*
 * Signs a user in either with an account name and password or through QQ Connect, then saves the
 * returned profile in ACache and announces success. The login button checks netflag and that both
 * fields are filled before login() posts the credentials. The QQ link starts mTencent.login, whose
 * completion reads the openid, fetches the QQ profile in updateUserInfo and passes it to qqLogin,
 * which posts it to the server. Both paths write the same cache keys (logintype "1" or "2"), post
 * a LoginOkEvent on the default EventBus and close the activity. A connectivity receiver
 * registered in onCreate and removed in onDestroy keeps netflag current.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.LoginOkEvent;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.RegistActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.common.MD5;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, recreated on every onCreate and set to null in onDestroy, which is why
	 * updateUserInfo checks it for null before use.
	 */
	public static Tencent mTencent;
	
	private EditText userName,userPass;
	private Button loginButton;
	private TextView qqloginTextView,registTextView,backTextView,forgetpassTextView,sectitletTextView;
	/**
	 * Shown only by login() and dismissed in every callback of that request, including the finally
	 * block of onSuccess.
	 */
	public ProgressDialog myDialog = null; 
	/**
	 * Holds the "result" array of whichever login request answered last; only its element 0 is
	 * ever read.
	 */
	private JSONArray jsonArray;
	private ACache mCache;
	private UserInfo mInfo;
    private TelephonyManager tm;        
    /**
     * Read once in onCreate and sent only with the QQ login parameters.
     */
    private String imei;
    
    /**
     * Starts true, so the buttons work until connectionReceiver reports that both mobile and Wi-Fi
     * are down.
     */
    private Boolean netflag=true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		imei = tm.getDeviceId();
		
	    // Replaces any earlier static instance with one bound to this activity and the app id from
	    // Config.
	    mTencent = Tencent.createInstance(Config.QQCONNECT_APPID, LoginActivity.this);
		mCache = ACache.get(LoginActivity.this);
		
		userName = (EditText) findViewById(R.id.loginname);
		userPass = (EditText) findViewById(R.id.loginpass);
		loginButton = (Button) findViewById(R.id.loginButton);
		qqloginTextView = (TextView) findViewById(R.id.QQloginButton);
		registTextView = (TextView) findViewById(R.id.register);
		backTextView = (TextView) findViewById(R.id.back);
		forgetpassTextView = (TextView) findViewById(R.id.forgetpass);
		// The HTML only styles the text as a link; taps go to the listener below, which opens
		// ResetPassActivity inside the app.
		forgetpassTextView.setText(Html.fromHtml("<a href=\"http://www.shop.example/login/forgetpassword.php\">忘记密码？</a>"));
		forgetpassTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ResetPassActivity.class);
				startActivity(intent);
			}
		});
		
		IntentFilter intentFilter = new IntentFilter();	
	 	intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	 	// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
	 	// never registered throws IllegalArgumentException.
	 	registerReceiver(connectionReceiver, intentFilter);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: network, then user name, then password, and login() runs
				// only when all pass. Emptiness is tested by length, so a field of spaces counts
				// as filled.
				if (!netflag) {
					AppMsg.makeText(LoginActivity.this, "网络已断开！", AppMsg.STYLE_INFO).show();
				} else if (userName.getText().toString().length()==0) {
					AppMsg.makeText(LoginActivity.this, "请输入用户名！", AppMsg.STYLE_INFO).show();
				} else if (userPass.getText().toString().length()==0) {
					AppMsg.makeText(LoginActivity.this, "请输入密码！", AppMsg.STYLE_INFO).show();
				} else {
					login();
				}
			}
		});
		
		qqloginTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!netflag) {
					AppMsg.makeText(LoginActivity.this, "网络已断开！", AppMsg.STYLE_INFO).show();
				} else if(!mTencent.isSessionValid())
		        {
		            // With no valid QQ session this starts authorization with scope "all"; with a
		            // valid session the same tap logs out instead, so the link toggles between the
		            // two.
		            IUiListener listener = new BaseUiListener() {
		                @Override
		                protected void doComplete(JSONObject values) {
		                    Toast.makeText(LoginActivity.this, values.toString(),Toast.LENGTH_LONG);
		    				String useridString = null;
		                    try {
								// If the result has no "openid", the exception is printed and
								// updateUserInfo still runs with a null id, which ends up as the
								// "userid" parameter of qqLogin.
								useridString = values.getString("openid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
		                    
		                    updateUserInfo(useridString);
		                }
		            };
		            
		            mTencent.login(LoginActivity.this,"all", listener);            
		        }
		        else
		        {
		        	// Only ends the QQ session; nothing is sent to the server and the cache is
		        	// untouched, so the user must tap again to sign in.
		        	mTencent.logout(LoginActivity.this);
		        	
		        }
			}
		});
		
		backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		registTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
			}
		});
	    
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Does nothing unless a valid QQ session exists. Otherwise it builds UserInfo from the current
	 * QQ token and requests the profile; on completion the profile JSON and the openid received
	 * from authorization go to qqLogin. Errors are only printed and a cancel is ignored, so the
	 * screen gives no feedback in either case.
	 */
	private void updateUserInfo(final String userid) 
	{
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
	                System.out.println(e.toString());
				}

				@Override
				public void onCancel() {
						
				}

				@Override
				public void onComplete(final Object response) {

	                JSONObject jObject = (JSONObject)response;
	                qqLogin(jObject,userid);
				}
            };  
            mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
            
        }           
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerReceiver in onCreate; clearing the static mTencent drops this
        // activity's QQ instance.
        unregisterReceiver(connectionReceiver);
        mTencent = null;
    }
    
	/**
	 * Casts every completion response to JSONObject and forwards it to doComplete, which callers
	 * override. Errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {
	
	    @Override
	    public void onComplete(Object response) {
	        doComplete((JSONObject)response);
	    }
	    protected void doComplete(JSONObject values) {
	
	    }
	    @Override
	    public void onError(UiError e) {
	    }
	    @Override
	    public void onCancel() {   
	    }    
	}
	
	/**
	 * Turns the QQ profile into request parameters (imei, nickname as username, sexid, avatar URL,
	 * province, city) and posts them with the openid and "fromAndroid" to "?flag=qqlogin".
	 * getString throws when a key is missing, so every field after the first missing one is
	 * skipped, yet the request is still sent with what was collected.
	 */
	private void qqLogin(JSONObject info,final String userid) {
		
		if (info!=null) {
				
			RequestParams params = new RequestParams();
            params.add("imei", imei);
			try {
                params.add("username", info.getString("nickname"));
                String sexString=info.getString("gender");
                if (sexString!=null) {
					// The gender string that equals the literal maps to sexid "1"; any other
					// gender value maps to "2".
					sexString=sexString.equals("男")?"1":"2";
					params.add("sexid",sexString);
				}
                String userimg=info.getString("figureurl_qq_2");
                params.add("userimg",userimg);
                String province=info.getString("province");
                if (province!=null) {
					params.add("province",province);
				}
                String city=info.getString("city");
                if (city!=null) {
					params.add("city",city);
				}
                
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When CommonDo.netIsOk fails, nothing is sent, no progress dialog appears and the
			// activity stays open.
			if (CommonDo.netIsOk(LoginActivity.this)) {
	    		CommonDo.showProgressDialog(LoginActivity.this);
	    		params.add("userid",userid);
	    		params.add("from", "fromAndroid");
	        String url="?flag=qqlogin";
	        HttpGetClient.post(url, params,new JsonHttpResponseHandler()
	        {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
	            {
	                try 
	                {
	                	// Requires "result" to be present and not JSON null; element 0 of that
	                	// array holds the account created or found for the QQ user.
	                	if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
	                		jsonArray = response.getJSONArray("result");
							JSONObject infoJsonObject = jsonArray.getJSONObject(0);
		                	String id = infoJsonObject.getString("id");
		                	String userimg = infoJsonObject.getString("userimg");
		                	String usernameString = infoJsonObject.getString("username");
		                	String goldString=infoJsonObject.getString("gold");
		                	mCache.put("id",id);
		                	// "2" marks a QQ sign-in; login() writes "1" for the same key.
		                	mCache.put("logintype", "2");
		                	mCache.put("userid", userid);
		                	mCache.put("userimg", userimg);
		                	mCache.put("username", usernameString);
		                	mCache.put("usersign", infoJsonObject.getString("sign"));
		                	if (mCache.getAsString("mygold")!=null) {
								mCache.remove("mygold");
							}
		                	mCache.put("mygold", goldString);
		                	mCache.put("sexid", infoJsonObject.getString("sexid"));
		                	
		                	EventBus.getDefault().post(new LoginOkEvent(true));
		                    CommonDo.dismissDialog();
	                	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                finally 
					{
	                	// Runs after every successful HTTP response, so the activity closes even
	                	// when "result" was null or parsing failed.
	                	finish();
	                	CommonDo.dismissDialog();
					}
	            }
	
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
	            {
	            	super.onFailure(statusCode, headers, throwable, errorResponse);
	            	// All three failure overloads only close the progress dialog; the activity
	            	// stays open and shows no message.
	            	CommonDo.dismissDialog();
	            	
	            }
	
	            @Override
	            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
	            {
	                super.onFailure(statusCode, headers, responseString, throwable);
	                CommonDo.dismissDialog();
	            
	            }
	
	            @Override
	            public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) 
	            {
	                super.onFailure(statusCode, headers, throwable, errorResponse);
	                CommonDo.dismissDialog();
	            
	            }
	        });
		
			
		}
	}
    
}

	/**
	 * Shows an indeterminate progress dialog, then posts the typed user name, the password passed
	 * through MD5.sig and "fromAndroid" to "?flag=login". On a non-null result it caches the
	 * profile (logintype "1", plus "loginname", which the QQ path doesn't write), posts
	 * LoginOkEvent and finishes. A missing or null result shows an alert and leaves the screen
	 * open for another try.
	 */
	private void login() {
		CharSequence strDialogTitle = getString(R.string.progress_dialog_title);
		CharSequence strDialogBody = getString(R.string.progress_dialog_message);
		myDialog = ProgressDialog.show(LoginActivity.this, strDialogTitle, strDialogBody, true);
		
		RequestParams params = new RequestParams();
		params.add("username", userName.getText().toString());
		params.add("userpass", MD5.sig(userPass.getText().toString()));
		params.add("from","fromAndroid");
        
    String url="?flag=login";
    HttpGetClient.post(url, params,new JsonHttpResponseHandler()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
        {
            try 
            {
            	// A null or missing "result" is treated as wrong credentials and goes to the alert
            	// branch.
            	if (response.get("result")!=JSONObject.NULL&&!response.isNull("result")) {
            		jsonArray = response.getJSONArray("result");
					JSONObject infoJsonObject = jsonArray.getJSONObject(0);
                	String userid = infoJsonObject.getString("userid");
                	String userimg = infoJsonObject.getString("userimg");
                	String id = infoJsonObject.getString("id");
                	String usernameString = infoJsonObject.getString("username");
                	String goldString=infoJsonObject.getString("gold");
                	mCache.put("logintype", "1");
                	mCache.put("userid", userid);
                	mCache.put("userimg", userimg);
                	mCache.put("id", id);
                	mCache.put("usersign", infoJsonObject.getString("sign"));
                	mCache.put("loginname", infoJsonObject.getString("loginname"));
                	mCache.put("sexid", infoJsonObject.getString("sexid"));
                	mCache.put("username", usernameString);
                	if (mCache.getAsString("mygold")!=null) {
						mCache.remove("mygold");						
					}
                	mCache.put("mygold", goldString);
                	EventBus.getDefault().post(new LoginOkEvent(true));
                	finish();
            	} else {
            		// The OK handler is empty, so the button only closes the alert and the fields
            		// keep their contents.
            		new AlertDialog.Builder(LoginActivity.this).setTitle("系统提示").setMessage("账号或密码不正确！")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    }
                   }).show();
            	}
        
			} catch (JSONException e) {
				e.printStackTrace();
			}
            finally 
			{
            	// Dismisses the dialog on every successful HTTP response, including one whose
            	// parsing threw.
            	myDialog.dismiss();
			}
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
        {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        	myDialog.dismiss();
        	
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
        {
        	super.onFailure(statusCode, headers, responseString, throwable);
        	myDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) 
        {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        	myDialog.dismiss();
        }
    });		
}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Checks only the mobile and Wi-Fi networks. netflag becomes false only when both are missing
	 * or disconnected; for example, Wi-Fi connected with no mobile info gives true. Each
	 * disconnect also shows an alert message.
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) { 
		  
		  ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);   
		  NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
		  NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		  if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) { 
		       // no network connection
			   AppMsg.makeText(LoginActivity.this, "网络已断开！", AppMsg.STYLE_ALERT).show();
		       netflag=false;
		    } else { 
		    	netflag=true;
		    } 
		} 
	}; 
}

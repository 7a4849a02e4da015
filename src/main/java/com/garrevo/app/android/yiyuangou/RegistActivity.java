/*
 * Registration screen where the user enters a nickname, phone number, password and SMS code, then
 * submits them with the device IMEI and a located province, city and district. The get-code
 * control checks the phone number, hides itself and calls sendCode. getLocation starts a location
 * client whose callback fills the province, city and area fields that the submit handler reads
 * later, so the request carries whatever had arrived before the tap. The submit listener is
 * installed only if the network check in onCreate passes, and onDestroy stops the location client.
 */
package com.garrevo.app.android.yiyuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.activity.AgreementActivity;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.MD5;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {

	private TextView backTextView, agreementTextView, nextTextView,
			getCodeTextView;
	private EditText nicknameEditText, loginnameEditText, passwordEditText,
			codeEditText;

	private TelephonyManager tm;
	/**
	 * Device ID read once in onCreate and sent as the imei parameter at registration.
	 */
	private String imei;

	/**
	 * Created only by getLocation, which runs only when the network check in onCreate passes;
	 * otherwise it stays null.
	 */
	private LocationClient locationClient = null;
	
	/**
	 * Written only by the location callback, and only for results of type 161; if registration is
	 * submitted before such a result arrives, they are still null.
	 */
	private String provinceString, cityString, areaString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 取出IMEI
		imei = tm.getDeviceId();

		backTextView = (TextView) findViewById(R.id.back);
		nextTextView = (TextView) findViewById(R.id.next);
		nicknameEditText = (EditText) findViewById(R.id.nickname);
		loginnameEditText = (EditText) findViewById(R.id.loginname);
		passwordEditText = (EditText) findViewById(R.id.password);

		agreementTextView = (TextView) findViewById(R.id.agreement);
		getCodeTextView = (TextView) findViewById(R.id.getcode);
		codeEditText = (EditText) findViewById(R.id.confirmcode);
		
		
		// The agreement title appears in blue, but the click listener sits on the whole line and
		// opens AgreementActivity.
		agreementTextView.setText(Html.fromHtml("点击注册表示已阅读并同意"
				+ "《" + "<font color=\"#2aa3e9\">" + "用户服务协议"
				+ "</font>" + "》"));
		
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		agreementTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		getCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field shows a prompt instead of sending; only a non-empty, well-formed
				// number reaches sendCode.
				if (loginnameEditText.getText().length() == 0) {
					AppMsg.makeText(
							RegistActivity.this,
							"请输入手机号！",
							AppMsg.STYLE_CONFIRM).show();
				} else {
					String loginnameString = loginnameEditText
							.getText().toString();
					// Accepts exactly 11 digits starting with 13, 15, 17 or 18, where the third
					// digit after 15 may be any digit except 4. For example 13812345678 passes,
					// while 15412345678 and the ten-digit 1381234567 fail.
					String phoneRegex = "^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
					Pattern pattern = Pattern.compile(phoneRegex);
					Matcher matcher = pattern.matcher(loginnameString);
					if (matcher.matches()) {
						// Hiding the control before the request blocks repeated sends; sendCode
						// shows it again when the request cannot be made or does not succeed.
						getCodeTextView.setVisibility(View.GONE);
						sendCode(loginnameString);
					} else {
						AppMsg.makeText(
								RegistActivity.this,
								"手机号码格式不正确！",
								AppMsg.STYLE_ALERT).show();
					}
				}
			}
		});

		// Without network at start, no location is requested and the next control gets no
		// listener. The form then cannot be submitted from this instance, and only a message is
		// shown.
		if (CommonDo.netIsOk(this)) {
			getLocation();
			nextTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// flag starts at 1, and every failed check sets it to 0 without returning
					// early, so one tap can show several messages.
					int flag = 1;
					int nicknameLength, loginnameLength,  passwordLength;
					// 判断数据是否为空
					nicknameLength = nicknameEditText.getText().length();
					loginnameLength = loginnameEditText.getText()
							.length();
					passwordLength = passwordEditText.getText().length();
					if (nicknameLength == 0) {
						AppMsg.makeText(RegistActivity.this,
								"请输入昵称！",
								AppMsg.STYLE_ALERT).show();
						flag = 0;
					}

					if (loginnameLength == 0) {
						AppMsg.makeText(
								RegistActivity.this,
								"请输入账号！",
								AppMsg.STYLE_ALERT).show();
						flag = 0;
					} else {
						String loginnameString = loginnameEditText
								.getText().toString();
						String phoneRegex = "^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
						Pattern pattern = Pattern.compile(phoneRegex);
						Matcher matcher = pattern.matcher(loginnameString);
						if (!matcher.matches()) {
							AppMsg.makeText(
									RegistActivity.this,
									"账号格式不正确！",
									AppMsg.STYLE_CONFIRM).show();
							flag = 0;
						}
						
						// The code field is checked only when an account is entered, whether or
						// not the number is well formed.
						if (codeEditText.getText().length() == 0) {
							AppMsg.makeText(
									RegistActivity.this,
									"请输入验证码！",
									AppMsg.STYLE_CONFIRM).show();
							flag = 0;
						}
					}

					if (passwordLength == 0) {
						AppMsg.makeText(RegistActivity.this,
								"请输入密码！",
								AppMsg.STYLE_ALERT).show();
						flag = 0;
					} else if (passwordLength < 6) {
						AppMsg.makeText(
								RegistActivity.this,
								"密码至少需要6位！",
								AppMsg.STYLE_ALERT).show();
						flag = 0;
					}

					if (flag == 1) {
						// Network is checked again because it may have dropped since onCreate.
						if (CommonDo.netIsOk(RegistActivity.this)) {
							CommonDo.showProgressDialog(RegistActivity.this);
							RequestParams params = new RequestParams();
							params.add("nickname", nicknameEditText.getText()
									.toString());
							params.add("loginname", loginnameEditText.getText()
									.toString());
							// The password is sent through MD5.sig, not as typed.
							params.add("password", MD5
									.sig(passwordEditText.getText().toString()));
							params.add("province", provinceString);
							params.add("city", cityString);
							params.add("area", areaString);
							params.add("code", codeEditText.getText().toString());
							params.add("imei", imei);

							// Only a query string is passed to HttpGetClient.post, whereas
							// sendCode builds a full URL from Config.BASE for postOut.
							String url = "?flag=registuser";
							HttpGetClient.post(url, params,
									new JsonHttpResponseHandler() {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {

											try {
												// A result of "ok" finishes the screen, "info" means
												// the nickname is taken and "code" means a wrong SMS
												// code. Any other result, or a null response, is
												// reported as the phone number already being in use.
												if (response!=null
														&& response.getString(
																"result")
																.equals("ok")) {
													Toast.makeText(
															RegistActivity.this,
															"注册成功！马上登陆去领金币购物吧！",
															Toast.LENGTH_SHORT)
															.show();
													RegistActivity.this.finish();
												} else if (response!=null
														&& response.getString(
																"result")
																.equals("info")) {
													AppMsg.makeText(
															RegistActivity.this,
															"昵称已被使用！",
															AppMsg.STYLE_ALERT)
															.show();
												} else if (response!=null
														&& response.getString(
																"result")
																.equals("code")) {
													AppMsg.makeText(
															RegistActivity.this,
															"验证码不正确！",
															AppMsg.STYLE_ALERT)
															.show();
												} else {
													AppMsg.makeText(
															RegistActivity.this,
															"此手机号已被使用！",
															AppMsg.STYLE_ALERT)
															.show();
												}
												CommonDo.dismissDialog();
											} catch (JSONException e) {
												e.printStackTrace();
											} finally {
												// The finally block closes the progress dialog on
												// every path, including the JSONException that
												// getString throws when the result key is missing.
												CommonDo.dismissDialog();
											}
										}

										// Each failure variant only closes the progress dialog and
										// shows the user no message.
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONObject errorResponse) {
											CommonDo.dismissDialog();
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											CommonDo.dismissDialog();
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONArray errorResponse) {
											CommonDo.dismissDialog();
										}
									});

						} else {
							AppMsg.makeText(
									RegistActivity.this,
									"没有网络！请检查网络！",
									AppMsg.STYLE_CONFIRM).show();
						}
					}
				}
			});

		} else {
			AppMsg.makeText(RegistActivity.this,
					"没有网络！请检查网络！",
					AppMsg.STYLE_CONFIRM).show();
		}

	}

	/**
	 * Asks the server to text a verification code to phoneno. The no-network path, every failure
	 * callback and a non-ok result all restore the get-code control that the caller hid, so the
	 * user can retry. After an "ok" result the control stays hidden.
	 */
	private void sendCode(String phoneno) {
		if (CommonDo.netIsOk(this)) {
			RequestParams params = new RequestParams();
			params.add("phoneno", phoneno);
			String url = Config.BASE + "/data.php?flag=sendsms";
			HttpGetClient.postOut(url, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers,
								JSONObject response) {
							try {
								if (response != null && response.getString(
										"result")
										.equals("ok")) {
									AppMsg.makeText(
											RegistActivity.this,
											"验证码已发送，请稍等！",
											AppMsg.STYLE_INFO)
											.show();
								} else {
									AppMsg.makeText(
											RegistActivity.this,
											"系统出错，请稍后再试！",
											AppMsg.STYLE_ALERT)
											.show();
									getCodeTextView.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							getCodeTextView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							getCodeTextView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								Throwable throwable,
								JSONArray errorResponse) {
							getCodeTextView.setVisibility(View.VISIBLE);
						}
					});
		} else {
			getCodeTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Configures network-based location with GPS off, battery-saving mode and address lookup, then
	 * starts it. Results arrive later through the listener, not as a return value.
	 */
	private void getLocation() {

		locationClient = new LocationClient(this); // 声明LocationClient类

		LocationClientOption options = new LocationClientOption();
		options.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		options.setOpenGps(false);// 使用高精度和仅用设备两种定位模式的，参数必须设置为true
		options.setCoorType("bd09ll");// 设置返回定位结果的坐标类型
		options.setIsNeedAddress(true);// 设置是否需要返回地址信息
		locationClient.setLocOption(options);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// Other location types are ignored, so any values stored earlier are kept.
					if (location.getLocType() == 161) {// 经过网络或在线定位
														// 坐标才有效
						provinceString = location.getProvince();
						cityString = location.getCity();
						areaString = location.getDistrict();
					}
				}
			}
		});
		locationClient.start();
	}

	/**
	 * onResume and onPause forward to MobclickAgent in matching pairs so that each visible period
	 * is reported.
	 */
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationClient is null when getLocation never ran because the network check in onCreate
		// failed.
		if (locationClient != null) {
			locationClient.stop();
		}
	}

}

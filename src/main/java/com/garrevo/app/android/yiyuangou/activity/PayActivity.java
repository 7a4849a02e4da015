/*
 * Shows a checkout screen for the cart held by MainActivity and submits it for payment in gold.
 * The screen lists each saved goods row, the total and the user's balance, all read from ACache
 * under "mygold" and "total". The pay button compares those two cached values. If the balance is
 * enough, buyList shows a blocking spinner, turns the cart into a JSON array, and submitPay sends
 * it with the cached "userid" through HttpGetClient.javaGet. On an "ok" result the cart is reset,
 * the cached balance is replaced with the server's leftgold, and EventBus events tell other
 * screens about the change.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.OnePayItem;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.dao.IUserService;
import com.garrevo.app.android.yiyuangou.daoImpl.UserServices;
import com.garrevo.app.android.yiyuangou.event.GoldChangeEvent;
import com.garrevo.app.android.yiyuangou.event.ResetCartEvent;
import com.garrevo.app.android.yiyuangou.event.UpdateGoldEvent;
import com.garrevo.app.android.yiyuangou.model.SaveGoods;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on back and tocharge come to this class's onClick. The pay button gets its own listener
 * in onCreate.
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private TextView backTextView;
	private TextView sectitleTextView;
	private LinearLayout myshoplist;
	private TextView totalhow;
	private TextView mygold;
	private Button topay;
	private LinearLayout layout;
	private TextView tocharge;
	private IUserService userService;
	private TextView tips3;
	private ProgressDialog mypDialog;
	/**
	 * Shared key-value cache: "mygold", "total" and "userid" are read here, and "mygold" is
	 * rewritten after a successful payment.
	 */
	private ACache mCache;


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				

			} 
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView)findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.paytitle);
		myshoplist = (LinearLayout) findViewById(R.id.myshoplist);
		totalhow = (TextView) findViewById(R.id.totalhow);
		mygold = (TextView) findViewById(R.id.mygold);
		topay = (Button) findViewById(R.id.topay);
		layout = (LinearLayout) findViewById(R.id.needgoldlayout);
		tocharge = (TextView) findViewById(R.id.tocharge);
		tips3 = (TextView) findViewById(R.id.tips3);
		
		mCache = ACache.get(this);
		
		backTextView.setOnClickListener(this);
		tocharge.setOnClickListener(this);
		
		userService = new UserServices();
		 // 发送跟新金币的通知
        EventBus.getDefault().post(new UpdateGoldEvent());
        tips3.setText(Html.fromHtml("<font color=\"#aaaaaa\">*您的支付，可能因网络同步延迟，导致商品已满额下存在部分微购不成功。（微购详情以账户明细为准，请自行核对）</font>"));
		
		// Must run after the views are bound and mCache is set, because initView reads both the
		// cache and the cart.
		initView();
		
		topay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both cached strings must be present and numeric, or parseDouble throws. For
				// example, mygold "10" and total "8" give 10 >= 8, so buyList runs; with total
				// "12" only the alert is shown.
				if (Double.parseDouble(mCache.getAsString("mygold"))>=Double.parseDouble(mCache.getAsString("total"))) {
					buyList();
				}else {
					AppMsg.makeText(PayActivity.this, "金币余额不足，请先充值！", AppMsg.STYLE_ALERT).show();
				}
			}
		});
	}

	
	private void buyList() {
		// When the network check fails, nothing happens: no spinner, no request and no message.
		if (CommonDo.netIsOk(this)) {
			mypDialog = new ProgressDialog(this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage("正在加载，请等待。。。");
			// Not cancelable: only the response callbacks in submitPay close it, so the user cannot
			// start a second payment while one is in flight.
			mypDialog.setCancelable(false);
			mypDialog.show();
			
			// This is the same list initView rendered, owned by MainActivity.
			ArrayList<SaveGoods> saveGoods = MainActivity.getMainActivity().getSaveGoods();
			JSONArray jsonArray=new JSONArray();
			JSONObject jsonObject=null;
			// Each cart item becomes one object with five keys, so three items send an array of
			// three objects. If a put throws, that item's object is not added and the rest are
			// still sent.
			for (SaveGoods onegoods : saveGoods) {
					jsonObject=new JSONObject();
					try {
						jsonObject.put("goodsid",onegoods.getGoodsId());
						jsonObject.put("goodsnum", onegoods.getGoodsNum());
						jsonObject.put("periodid", onegoods.getPeriodid());
						jsonObject.put("goodsprice",onegoods.getGoodsprice());
						jsonObject.put("countid", onegoods.getCountid());
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			submitPay(jsonArray);
		}
	}

	
	private void submitPay(JSONArray jsonArray) {
		RequestParams params=new RequestParams();
		params.add("userid",mCache.getAsString("userid"));
		params.add("goods", jsonArray.toString());
		params.add("flag","1");
		HttpGetClient.javaGet(params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
		            // Only "ok" and "error" are acted on. A null response or any other result
		            // value just falls through to the finally block.
		            if (response != null && response.getString("result").equals("ok")) {
		            	
		            	// The cart is cleared and ResetCartEvent is posted before leftgold is
		            	// read. A missing leftgold key therefore still leaves the cart emptied but
		            	// skips the cache update and the dialog.
		            	MainActivity.getMainActivity().resetSaveGoods();
		           	 EventBus.getDefault().post(new ResetCartEvent());
		                String leftgold = response.getString("leftgold");

	            	 //更新缓存
	            	 mCache.remove("mygold");
	            	 // Later balance checks read this value, so it must hold the server's figure
	            	 // rather than a locally computed one.
	            	 mCache.put("mygold", leftgold);
	            	 //发送通知给我的金币
	            	 EventBus.getDefault().post(new GoldChangeEvent());
		                    
		                // This dialog cannot be cancelled, so the user must press a button. Both
		                // buttons finish the activity, and the neutral one then opens
		                // MyAccountActivity.
		                new AlertDialog.Builder(PayActivity.this).setTitle("微购成功！")
		                .setMessage("您当前账户剩余"+leftgold+"金币")
		                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
								})
							.setNeutralButton("查看明细", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
													finish();
													Intent intent=new Intent();
													intent.setClass(PayActivity.this,MyAccountActivity.class);
													startActivity(intent);
			}
		}).setCancelable(false).show();
		// 发送跟新金币的通知
               EventBus.getDefault().post(new UpdateGoldEvent());
		            } else if (response != null &&response.getString("result").equals("error")){
		            	// On "error" an insufficient-balance alert is shown whose button does
		            	// nothing, and the activity stays open.
		            	new AlertDialog.Builder(PayActivity.this).setTitle("系统提示")
						.setMessage("金币余额不足！").setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
		            }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The finally block closes the spinner on every onSuccess path, including JSON
					// parse failures, because the spinner itself was made non-cancelable.
					mypDialog.dismiss();
				}
				
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println(throwable);
				// On failure the spinner is closed and UpdateGoldEvent asks listeners to refresh
				// the balance. The user is shown no message.
				mypDialog.dismiss();
				EventBus.getDefault().post(new UpdateGoldEvent());
			}
			
		});
		
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tocharge:
			Intent intent=new Intent();
			intent.setClass(PayActivity.this,ChargeActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initView() {
		//我的金币
		mygold.setText("可用金币："+mCache.getAsString("mygold"));
		//商品列表
		ArrayList<SaveGoods> saveGoods = MainActivity.getMainActivity().getSaveGoods();
		OnePayItem onePayItem= null;
		// Adds one OnePayItem row per saved goods, showing its name and quantity.
		for (SaveGoods goods : saveGoods) {
			onePayItem=new OnePayItem(PayActivity.this);
			onePayItem.initView(goods.getGoodsname(), goods.getGoodsNum());
			myshoplist.addView(onePayItem);
		}
		
		//合计
		totalhow.setText(Html.fromHtml("合计：<font color=\"#ff0000\">"+mCache.getAsString("total")+"</font> 金币"));
		
		// Same comparison as the pay button. When the balance is short, the button is only
		// restyled, and its listener still repeats the check on each tap.
		if (Double.parseDouble(mCache.getAsString("mygold"))<Double.parseDouble(mCache.getAsString("total"))) {
			
			 topay.setTextColor(getResources().getColor(R.color.cannotclick));
			 topay.setBackgroundResource(R.drawable.cartbg1);
			 
			 new AlertDialog.Builder(PayActivity.this)
				 	.setTitle("系统提示！")
					.setMessage("您当前账户金币余额不足，请先充值！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							})
						.setNeutralButton("立即充值", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
												// Closes checkout first, then opens ChargeActivity.
												finish();
												Intent intent=new Intent();
												intent.setClass(PayActivity.this,ChargeActivity.class);
												startActivity(intent);
						}
			}).setCancelable(false).show();
			
			// Makes the needgoldlayout section visible only in the insufficient-balance case.
			layout.setVisibility(View.VISIBLE);
		}
	}

	
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.CHINA);
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can track time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

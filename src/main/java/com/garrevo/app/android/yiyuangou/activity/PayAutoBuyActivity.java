/*
 * Shows and pays for the auto-buy list held by MainActivity. Each goods gets one OneAutoPayItem
 * row, and the cached "mygold" balance is compared with the cached "autototal". When gold is
 * short, the pay button is greyed, the charge link appears, and a dialog offers to charge. pay()
 * sends the list as a JSON array with the userid through HttpGetClient.javaGet. On "ok", it stores
 * leftgold, clears MainActivity's list, posts GoldChangeEvent and UpdateGoldEvent, and closes
 * after confirmation.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.OneAutoPayItem;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.event.GoldChangeEvent;
import com.garrevo.app.android.yiyuangou.event.UpdateGoldEvent;
import com.garrevo.app.android.yiyuangou.model.SaveAutoBuyGoods;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the auto-buy order held by MainActivity (total cached as "autototal") with the cached gold;
 * the server then buys each goods in its coming periods.
 */
public class PayAutoBuyActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, totalhow, mygold, tocharge;
	private LinearLayout myshoplist;
	private Button topay;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payautobuy);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.paytitle);
		myshoplist = (LinearLayout) findViewById(R.id.myshoplist);
		totalhow = (TextView) findViewById(R.id.totalhow);
		mygold = (TextView) findViewById(R.id.mygold);
		tocharge = (TextView) findViewById(R.id.tocharge);
		topay = (Button) findViewById(R.id.topay);

		mCache = ACache.get(this);

		backTextView.setOnClickListener(this);
		tocharge.setOnClickListener(this);
		topay.setOnClickListener(this);
		// 发送跟新金币的通知
		EventBus.getDefault().post(new UpdateGoldEvent());

		initView();
	}

	/**
	 * Parses both cached strings as doubles, and equal values count as enough. For example, mygold
	 * "30" against autototal "25.5" gives true. A missing key passes null to parseDouble, which
	 * throws NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	private boolean enough() {
		return Double.parseDouble(mCache.getAsString("mygold")) >= Double.parseDouble(mCache.getAsString("autototal"));
	}

	private void initView() {
		// The label is set once, but enough() re-reads the cache on every call. The pay check
		// therefore uses whatever mygold holds at the moment of the tap.
		mygold.setText("可用金币：" + mCache.getAsString("mygold"));
		// One row per goods: times per period * periods
		for (SaveAutoBuyGoods goods : MainActivity.getMainActivity().getSaveAutoBuyGoods()) {
			OneAutoPayItem item = new OneAutoPayItem(this);
			item.initView(goods.getGoodsname(), goods.getHowmanytimes(), goods.getHowmanyperiodid());
			myshoplist.addView(item);
		}
		totalhow.setText(Html.fromHtml("合计：<font color=\"#ff0000\">" + mCache.getAsString("autototal") + "</font> 金币"));

		if (!enough()) {
			// Only the look changes; the button stays clickable, and onClick checks enough()
			// again.
			topay.setTextColor(getResources().getColor(R.color.cannotclick));
			topay.setBackgroundResource(R.drawable.cartbg1);
			tocharge.setVisibility(View.VISIBLE);
			new AlertDialog.Builder(this).setTitle("系统提示！").setMessage("您当前账户金币余额不足，请先充值！")
					.setPositiveButton("确定", null)
					.setNeutralButton("立即充值", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// finish() only marks this screen to close, so starting ChargeActivity
							// from it right after still works.
							finish();
							toCharge();
						}
					}).setCancelable(false).show();
		}
	}

	private void toCharge() {
		Intent intent = new Intent();
		intent.setClass(this, ChargeActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topay:
			// Rechecked here because the button is never disabled and the cached balance may have
			// changed since initView.
			if (enough()) {
				pay();
			} else {
				AppMsg.makeText(this, "金币余额不足，请先充值！", AppMsg.STYLE_ALERT).show();
			}
			break;
		case R.id.tocharge:
			toCharge();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void pay() {
		// Returns without a dialog or message when there is no network.
		if (!CommonDo.netIsOk(this)) {
			return;
		}
		JSONArray jsonArray = new JSONArray();
		try {
			// Each entry sends goodsid, howmanytimes, and the value of getHowmanyperiodid under
			// the key howmanyperiod.
			for (SaveAutoBuyGoods goods : MainActivity.getMainActivity().getSaveAutoBuyGoods()) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("goodsid", goods.getGoodsid());
				jsonObject.put("howmanytimes", goods.getHowmanytimes());
				jsonObject.put("howmanyperiod", goods.getHowmanyperiodid());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			// If a put fails, the entries built so far are still sent.
			e.printStackTrace();
		}
		CommonDo.showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.add("userid", mCache.getAsString("userid"));
		params.add("goods", jsonArray.toString());
		// Here flag travels in the params with the fixed value 2, not in a ?flag= path as the list
		// requests do.
		params.add("flag", "2");
		HttpGetClient.javaGet(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A missing result key throws into the catch. Any value other than "ok" is
					// reported as insufficient gold.
					if (response.getString("result").equals("ok")) {
						String leftgold = response.getString("leftgold");
						// Replaces the cached balance with the server's leftgold, so enough() and
						// other screens reading "mygold" see the new amount.
						mCache.remove("mygold");
						mCache.put("mygold", leftgold);
						// The list is cleared only after a confirmed payment. Any other outcome
						// keeps it, so the user can try again.
						MainActivity.getMainActivity().resetSaveAutoBuyGoods();
						EventBus.getDefault().post(new GoldChangeEvent());
						EventBus.getDefault().post(new UpdateGoldEvent());
						new AlertDialog.Builder(PayAutoBuyActivity.this).setTitle("支付成功！")
								.setMessage("新一期开启后将自动为您购买，您当前账户剩余" + leftgold + "金币")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).setCancelable(false).show();
					} else {
						AppMsg.makeText(PayAutoBuyActivity.this, "金币余额不足！", AppMsg.STYLE_ALERT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					CommonDo.dismissDialog();
				}
			}

			// On a failure with a text body, only the dialog is dismissed. No message is shown and
			// the auto-buy list stays as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				CommonDo.dismissDialog();
			}
		});
	}

	@Override
	public void onResume() {
		// Paired with the MobclickAgent.onPause call so analytics time covers only the period this
		// screen is in front.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

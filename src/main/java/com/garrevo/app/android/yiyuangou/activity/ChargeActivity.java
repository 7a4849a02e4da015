/*
 * Top-up screen. The user picks an amount, and pressing pay reads that option's tag into howmany
 * and starts Billing.pay. Every payment result, paid or not, is passed to userService.charge with
 * the cached userid. A successful top-up comes back as ChargeOkEvent. Its handler posts
 * UpdateGoldEvent and shows a dialog that closes this screen. The balance shown is read from the
 * cache once in onCreate and is not refreshed here.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.dao.IUserService;
import com.garrevo.app.android.yiyuangou.daoImpl.UserServices;
import com.garrevo.app.android.yiyuangou.event.ChargeOkEvent;
import com.garrevo.app.android.yiyuangou.event.UpdateGoldEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import pay.Billing;

/**
 * 充值activity：选择金额，支付后把支付结果交给服务器（savechargeinfo），已支付的才记入金币
 */
public class ChargeActivity extends Activity implements View.OnClickListener {
	private TextView backTextView, sectitleTextView, mygoldTextView, topayTextView;
	//充值金额（金币），各选项的tag
	private RadioGroup moneyGroup;
	private IUserService userService;
	private ACache mCache;
	/**
	 * Amount of the last pay attempt. The success dialog reads it, so it must still hold that
	 * amount when ChargeOkEvent arrives.
	 */
	private long howmany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);

		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText("充值");
		mygoldTextView = (TextView) findViewById(R.id.mygold_charge);
		topayTextView = (TextView) findViewById(R.id.topay_charge);
		moneyGroup = (RadioGroup) findViewById(R.id.money_charge);

		backTextView.setOnClickListener(this);
		topayTextView.setOnClickListener(this);

		mCache = ACache.get(this);
		userService = new UserServices();
		mygoldTextView.setText("可用金币：" + mCache.getAsString("mygold"));
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topay_charge:
			if (CommonDo.netIsOk(this)) {
				// One option must be checked, and its tag must be a number string such as "30";
				// otherwise this lookup and parse fail.
				howmany = Long.parseLong((String) findViewById(moneyGroup.getCheckedRadioButtonId()).getTag());
				Billing.pay(this, howmany, new Billing.Callback() {
					@Override
					public void onResult(int result, String resultstring) {
						userService.charge(mCache.getAsString("userid"), howmany, result, resultstring);
						// A payment that did not complete only shows a warning here; its result
						// was still sent to the server just above.
						if (result != Billing.PAID) {
							AppMsg.makeText(ChargeActivity.this, "支付未完成，金币未到账！", AppMsg.STYLE_ALERT).show();
						}
					}
				});
			} else {
				CommonDo.noNetMessage(this);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	//充值成功
	public void onEvent(ChargeOkEvent event) {
		EventBus.getDefault().post(new UpdateGoldEvent());
		// setCancelable(false) leaves OK as the only way out, so the screen always closes after a
		// successful top-up.
		new AlertDialog.Builder(ChargeActivity.this).setTitle("充值成功！")
				.setMessage("已为您充值" + howmany + "金币")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setCancelable(false).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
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

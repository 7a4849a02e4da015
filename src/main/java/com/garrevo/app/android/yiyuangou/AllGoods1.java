/*
 * Shows a one-column grid of goods rows fetched from the server, with one Goods2 per item of the
 * reply's result array. Each constructor calls initView, which starts the first load. getGoods
 * clears the grid, shows a spinner and fetches on a worker thread; the handler then builds the
 * rows on the thread that created the view. selectGoodsByType changes the type and sort flag and
 * reloads. The worker and the handler share jsonArray, and rows take their size from the width and
 * height last set by onSizeChanged.
 */
package com.garrevo.app.android.yiyuangou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.garrevo.app.android.yiyuangou.common.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGoods1 extends GridLayout {
	private JSONArray jsonArray;
	private int width;
	private int height;
	private ProgressDialog mypDialog;

	/**
	 * Sent as the "type" parameter; 2 is the price choice that selectGoodsByType treats specially.
	 */
	private int type = 0;
	/**
	 * Sent as "sortflag"; stays 0 or 1, flipped on each type-2 selection and reset to 0 for any
	 * other type.
	 */
	private int priceflag;
	
	public AllGoods1(Context context) {
		super(context);
		initView();
	}

	public AllGoods1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AllGoods1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		priceflag = 0;

		LayoutParams layoutParams = new LayoutParams();
		layoutParams.setGravity(Gravity.CENTER);
		setLayoutParams(layoutParams);
		setColumnCount(1);
		// Returning false leaves touches unconsumed, so the view's normal touch handling still
		// runs.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		getGoods();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		// Row height is a third of the width plus 20 px; for example w = 900 gives 900 / 3 + 20 =
		// 320.
		height = w / 3 + 20;
	}

	public void getGoods() {
		// Old rows go first so the new result replaces the list instead of extending it.
		removeAllViews();

		mypDialog = new ProgressDialog(getContext());
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		mypDialog.setMessage("正在加载，请等待。。。");
		mypDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
		mypDialog.show();

		// The request runs off the view's thread. jsonArray is written before sendEmptyMessage(0),
		// so the handler reads this load's value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetJson getJson = new GetJson();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("type", String.valueOf(type)));
				params.add(new BasicNameValuePair("sortflag", String
						.valueOf(priceflag)));
				JSONObject jsonObject = getJson.getJsonObjectByUrl(
						getContext(), Config.IPIP + "?flag=getgoodssort", params);

				// A failed request or a reply without a result array leaves jsonArray null.
				jsonArray = null;
				if (jsonObject != null) {
					try {
						jsonArray = jsonObject.getJSONArray("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	public void selectGoodsByType(int type) {
		this.type = type;
		
		if (type == 2) {// 选择了价格，则添加切换√的效果
			// The arrow is set from the flag before it flips: with priceflag 0 the fragment is
			// given 0, while the request then sends sortflag 1.
			setPriceRightImg();
			priceflag = (priceflag == 0) ? 1 : 0;
		} else {
			priceflag = 0;
		}
		
		getGoods();
	}// selectGoodsByType

	// 当按上下限价格排序时，需要设置价格边的上下箭头效果的切换
	private void setPriceRightImg() {
		// Takes the fragment at index 1 of the main activity; the cast throws if that fragment is
		// not a GoodsFragment.
		GoodsFragment goodsFragment = (GoodsFragment) MainActivity.getMainActivity()
				.getFragment(1);
		goodsFragment.priceRightImg(priceflag);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates this view, so
	 * handleMessage runs there and may add child views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int i, len;

				// No array: nothing to show, only the spinner goes.
				if (jsonArray == null) {
					mypDialog.dismiss();
					break;
				}
				len = jsonArray.length();

				// After the alert, an empty array still reaches the loop, which adds nothing, and
				// then the dismissal below.
				if (len == 0) {
					new AlertDialog.Builder(getContext())
							.setTitle("系统提示")
							.setMessage("没有商品")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}

				for (i = 0; i < len; i++) {
					JSONObject jsonObject = new JSONObject();
					String goodsprice, partin, goodsimg;
					int id, periodid, countid;
					String goodsname;

					// A missing or mistyped field throws JSONException and skips only that item;
					// later items are still added.
					try {
						jsonObject = jsonArray.getJSONObject(i);

						goodsprice = jsonObject.getString("goodsprice");
						partin = jsonObject.getString("partin");
						goodsimg = jsonObject.getString("goodsimg");
						goodsname = jsonObject.getString("goodsname");
						id = jsonObject.getInt("id");
						periodid = jsonObject.getInt("periodid");
						countid = jsonObject.getInt("countid");
						// 加入GRIDVIEW
						Goods2 goods2 = new Goods2(AllGoods1.this.getContext());
						goods2.setGoodsName(goodsname);
						goods2.setImageUrl(goodsimg);
						goods2.setNeedNumber(goodsprice);
						goods2.setPartInNumber(partin);
						goods2.setNeedLeftNumber(id, periodid, countid);
						goods2.setImageParams(width);
						goods2.setId(id++);

						// Rows use the width and height held at this moment, and both stay 0 until
						// the first size change.
						addView(goods2, width, height);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				mypDialog.dismiss();
				break;
			}
		}
	};// handler
}// Class

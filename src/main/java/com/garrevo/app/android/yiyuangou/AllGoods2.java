/*
 * Shows a one-column grid of goods rows, with one Goods2 per item of the server's result array,
 * loaded through HttpGetClient's asynchronous GET. initView starts the first load at construction.
 * getGoods shows a spinner, clears the rows and calls requestGoods; its response handler then
 * either builds the rows through addGoods or dismisses the spinner on failure. selectGoodsByType
 * updates the type and sort flag and reloads. The response and addGoods share jsonArray, and each
 * row is sized from the width and height last set by onSizeChanged.
 */
package com.garrevo.app.android.yiyuangou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以GridLayout形式排列商品列表的类，每一个商品区域用Goods2来构造
 */
public class AllGoods2 extends GridLayout {
	private JSONArray jsonArray;// 定义JSON Array结构的商品
	private int width;// 图像宽度
	private int height;// 图像高度
	private ProgressDialog mypDialog;

	/**
	 * Sent as "type"; 2 is the price choice that toggles priceflag.
	 */
	private int type = 0;
	/**
	 * Sent as "sortflag"; only ever 0 or 1.
	 */
	private int priceflag;

	// 构造函数
	public AllGoods2(Context context) {
		super(context);
		initView();
	}

	// 构造函数
	public AllGoods2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	// 构造函数
	public AllGoods2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	// 初始化
	private void initView() {
		priceflag = 0;// 开始价格是按下限的排序的

		LayoutParams layoutParams = new LayoutParams();
		layoutParams.setGravity(Gravity.CENTER);
		setLayoutParams(layoutParams);
		setColumnCount(1);

		// Returning false leaves touches unconsumed, so normal touch handling continues.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		getGoods();
	}// initView

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		// For example w = 600 gives a row height of 600 / 3 + 20 = 220.
		height = w / 3 + 20;
	}

	// 从系统中获取商品列表
	public void getGoods() {
		// A new spinner that cannot be cancelled is made for each load. The success path dismisses
		// it in addGoods or in its catch, and each failure overload dismisses it too.
		mypDialog = new ProgressDialog(getContext());
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		mypDialog.setMessage("正在加载，请等待。。。");
		mypDialog.setCancelable(false);// 设置是否可以通过点击Back键取消

		mypDialog.show();

		removeAllViews();

		requestGoods();
	}// getGoods

	private void requestGoods() {

		String url = "?flag=getgoodssort";

		RequestParams params = new RequestParams();
		// Same query flag and parameters as the worker-thread loader in AllGoods1.
		params.add("type", String.valueOf(type));
		params.add("sortflag", String.valueOf(priceflag));

		// Callbacks follow the body type: a JSON object on success, and one of three onFailure
		// overloads for array, object or string bodies.
		HttpGetClient.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// addGoods runs only when "result" parses as an array. If it does not, the
					// exception is printed, no rows are added and the spinner is dismissed.
					jsonArray = response.getJSONArray("result");
					addGoods();// 创建GOODS控件
				} catch (JSONException e) {
					e.printStackTrace();
					mypDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mypDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mypDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				mypDialog.dismiss();
			}
		});
	}// requestGoods

	// 按类型重新加载商品，类型为2时切换价格排序方向
	public void selectGoodsByType(int type) {
		this.type = type;

		if (type == 2) {// 选择了价格，则添加切换√的效果
			setPriceRightImg();
			// Choosing price twice from the start sends sortflag 1 and then 0. Any other type
			// resets the flag to 0, so the next price choice sends 1 again.
			priceflag = (priceflag == 0) ? 1 : 0;
		} else {
			priceflag = 0;
		}

		getGoods();
	}// selectGoodsByType

	// 当按上下限价格排序时，需要设置价格边的上下箭头效果的切换
	private void setPriceRightImg() {
		// Takes the fragment at index 1 of the main activity; the cast throws if it is not a
		// GoodsFragment.
		GoodsFragment goodsFragment = (GoodsFragment) MainActivity.getMainActivity()
				.getFragment(1);
		goodsFragment.priceRightImg(priceflag);
	}

	// 根据商品的个数列表，将商品对象填入商品项，并显示在容器之中 ，做一个循环处理，
	public void addGoods() {
		int i, len;

		len = jsonArray.length();

		// The alert only informs: the loop below adds nothing and the spinner is still dismissed.
		if (len == 0) {
			new AlertDialog.Builder(this.getContext())
					.setTitle("系统提示")
					.setMessage("没有商品")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

		for (i = 0; i < len; i++) {
			JSONObject jsonObject = new JSONObject();
			String goodsprice, partin, goodsimg;
			int id, periodid, countid;
			String goodsname;

			// A missing or mistyped field skips only this item; the loop goes on with the rest.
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
				Goods2 goods2 = new Goods2(this.getContext());
				goods2.setGoodsName(goodsname);
				goods2.setImageUrl(goodsimg);
				goods2.setNeedNumber(goodsprice);
				goods2.setPartInNumber(partin);
				goods2.setNeedLeftNumber(id, periodid, countid);
				goods2.setImageParams(width);
				goods2.setId(id++);

				// Sized from the current width and height, which are 0 until the first size
				// change.
				this.addView(goods2, width, height);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Dismissed once after the loop, whether or not any item failed to parse.
		mypDialog.dismiss();

	}// addGoods

}// Class

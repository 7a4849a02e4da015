/*
 * Shows the goods from the getallgoods endpoint as tiles in a two-column GridLayout, which
 * LoadGoodsTask builds in doInBackground and onPostExecute adds as this layout's first child.
 * onSizeChanged derives the tile width and image height from the layout width. The first non-zero
 * width starts the task, and later width changes resize the tiles already in the grid.
 * MainActivity's progress display is shown before the fetch and hidden when the grid is added.
 * addGoods1 and the handler form a second fetch path that writes the same jsonArray field.
 */
package com.garrevo.app.android.yiyuangou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.garrevo.app.android.yiyuangou.common.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A layout that, once it has a width, fetches all goods in the background and adds them as a
 * two-column grid of Goods1 tiles.
 */
public class NewRecomment extends LinearLayout {

	/**
	 * Tile width and image height, set in onSizeChanged; both are 0 until the first layout pass.
	 */
	private int width, height;
	/**
	 * Holds whatever array the last fetch wrote, from either LoadGoodsTask or addGoods1.
	 */
	private JSONArray jsonArray;

	public NewRecomment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public NewRecomment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NewRecomment(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so normal touch handling still runs.
				return false;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: w = 720 gives tiles 360 wide, half the width for two columns, with images 480
		// high.
		width = w / 2;
		height = (int) (w / 1.5);
		// Loading starts once the first width is known, since the tiles are sized from it. A later
		// width resizes the tiles already shown.
		if (oldw == 0 && w > 0) {
			new LoadGoodsTask().execute();
		} else if (w != oldw && getChildCount() > 0) {
			// Relies on the grid added by onPostExecute being child 0.
			GridLayout gridLayout = (GridLayout) getChildAt(0);
			for (int i = 0; i < gridLayout.getChildCount(); i++) {
				// Only tile widths change here. Image sizes keep the values passed to
				// setImageParams when the tiles were built.
				gridLayout.getChildAt(i).getLayoutParams().width = width;
			}
			gridLayout.requestLayout();
		}
	}

	/**
	 * Fetches on a plain thread and sends message 0 whenever a response object arrived. On a JSON
	 * error the message is still sent, and jsonArray keeps its earlier value.
	 */
	private void addGoods1() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				GetJson getJson = new GetJson();
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				JSONObject jsonObject = getJson.getJsonObjectByUrl(
						getContext(), Config.IPIP + "?flag=getallgoods",
						nameValuePair);
				if (jsonObject != null) {
					try {
						jsonArray = jsonObject.getJSONArray("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Reads the array that the fetch thread stored just before sending the message.
				int len = jsonArray.length();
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
				for (int i = 0; i < len; i++) {
					JSONObject object = new JSONObject();
					try {
						object = jsonArray.getJSONObject(i);
						String price = object.getString("goodsprice");
						String partinNum = object.getString("partin");
						String goodsimg = object.getString("goodsimg");
						int id = object.getInt("id");
						Goods1 goods = new Goods1(getContext());
						goods.setGoodsId(id);
						goods.setImageUrl(goodsimg);
						goods.setNeedNumber(price);
						goods.setPartInNumber(partinNum);
						goods.setNeedLeftNumber();
						goods.setImageParams(width, height);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	class LoadGoodsTask extends AsyncTask<Void, Integer, GridLayout> {

		@Override
		protected void onPreExecute() {
			MainActivity.getMainActivity().showProgress();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			MainActivity.getMainActivity().setProgress(values[0] * 2500);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(GridLayout result) {
			// Runs on the main thread. The grid is added even when it is empty because the fetch
			// failed or returned nothing.
			MainActivity.getMainActivity().hideProgress();
			NewRecomment.this.addView(result);
			super.onPostExecute(result);
		}

		@Override
		protected GridLayout doInBackground(Void... params) {
			GridLayout gridLayout = new GridLayout(getContext());
			// Two columns, matching the half-width tiles.
			gridLayout.setColumnCount(2);
			GetJson getJson = new GetJson();
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			JSONObject jsonObject = getJson.getJsonObjectByUrl(getContext(),
					Config.IPIP + "?flag=getallgoods", nameValuePair);
			try {
				// A null response skips straight to returning the empty grid.
				if (jsonObject != null) {
					jsonArray = jsonObject.getJSONArray("result");
					int len = jsonArray.length();
					if (len == 0) {
						// 对话框须在主线程中显示
						NewRecomment.this.post(new Runnable() {
							@Override
							public void run() {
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
						});
					}
					// A JSON error ends the loop in the catch below, and the tiles added so far
					// stay in the returned grid.
					for (int i = 0; i < len; i++) {
						JSONObject object = new JSONObject();

						object = jsonArray.getJSONObject(i);
						String price = object.getString("goodsprice");
						String partinNum = object.getString("partin");
						String goodsimg = object.getString("goodsimg");
						int id = object.getInt("id");
						Goods1 goods = new Goods1(getContext());
						goods.setGoodsId(id);
						goods.setImageUrl(goodsimg);
						goods.setNeedNumber(price);
						goods.setPartInNumber(partinNum);
						goods.setNeedLeftNumber();
						goods.setImageParams(width, height);
						// Each tile gets the computed half width, fills the row height and is
						// centred vertically.
						LayoutParams layoutParams = new LayoutParams(width,
								LayoutParams.MATCH_PARENT);
						layoutParams.gravity = Gravity.CENTER_VERTICAL;
						goods.setLayoutParams(layoutParams);
						gridLayout.addView(goods);
					}
					return gridLayout;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return gridLayout;
		}

	}
}

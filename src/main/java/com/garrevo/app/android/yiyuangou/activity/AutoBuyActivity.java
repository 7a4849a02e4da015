/*
 * Lets the user build a list of goods to buy automatically, each with a count per period and a
 * number of periods, and hands that list on to a payment screen. On creation the screen wires its
 * buttons and list, then requests the selectable goods from the server into list, which backs the
 * popup spinner; the add popup will not open until that list has items. Adding, editing and
 * deleting entries change arrayList, which backs the visible list through arrayAdapter. Paying
 * copies arrayList into SaveAutoBuyGoods objects for MainActivity, caches their total under
 * autototal and opens PayAutoBuyActivity, or sends the user to log in when no userid is cached.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.model.AutoBuyAdapter;
import com.garrevo.app.android.yiyuangou.model.AutoBuyGoods;
import com.garrevo.app.android.yiyuangou.model.AutoBuyGoodsDrop;
import com.garrevo.app.android.yiyuangou.model.AutoBuyGoodsDropAdapter;
import com.garrevo.app.android.yiyuangou.model.SaveAutoBuyGoods;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the screen's fixed buttons; the popup buttons get their own anonymous
 * listeners.
 */
public class AutoBuyActivity extends Activity implements OnClickListener {

	private TextView addnewTextView;
	private TextView payTextView;
	private ListView autobuyListView;

	/**
	 * Entries the user has chosen, shared by the list adapter, both popups and pay(); each change
	 * is followed by arrayAdapter.notifyDataSetChanged() so the list redraws.
	 */
	private ArrayList<AutoBuyGoods> arrayList;
	private ArrayAdapter<AutoBuyGoods> arrayAdapter;

	private TextView sectitleTextView;
	private TextView backTextView;

	private TextView tipsTextView;

	/**
	 * The most recently shown popup, add or edit; onKeyDown dismisses it when back is pressed.
	 */
	private PopupWindow popupWindow;

	private Spinner spinner;

	/**
	 * Goods offered by the server for the spinner; stays null until initView runs with the network
	 * up, which keeps the add popup from opening.
	 */
	private ArrayList<AutoBuyGoodsDrop> list;
	private ArrayAdapter<AutoBuyGoodsDrop> adapter;

	/**
	 * Per-app cache, read for userid and written with autototal in pay().
	 */
	private ACache mCache;

	private Button aboutautobuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autobuy);

		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.autobuytitle);

		aboutautobuy = (Button) findViewById(R.id.aboutautobuy);

		addnewTextView = (TextView) findViewById(R.id.addnew_autobuy);
		payTextView = (TextView) findViewById(R.id.pay_autobuy);
		tipsTextView = (TextView) findViewById(R.id.nolisttips_autobuy);
		autobuyListView = (ListView) findViewById(R.id.mylist_autobuy);
		// The tips text is shown in place of the list while arrayList is empty.
		autobuyListView.setEmptyView(tipsTextView);

		arrayList = new ArrayList<AutoBuyGoods>();
		arrayAdapter = new AutoBuyAdapter(this, R.layout.autobuy_goods_item,
				arrayList);
		autobuyListView.setAdapter(arrayAdapter);

		aboutautobuy.setOnClickListener(this);
		addnewTextView.setOnClickListener(this);
		payTextView.setOnClickListener(this);
		backTextView.setOnClickListener(this);

		mCache = ACache.get(this);

		// Tapping an entry opens the edit popup for that very object, so its save and delete can
		// find it in arrayList.
		autobuyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showPop((AutoBuyGoods) parent
								.getItemAtPosition(position));
					}
				});

		initView();
	}

	private void initView() {
		// With no network no request is made and list stays null, so the add button only shows the
		// loading message.
		if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			list = new ArrayList<AutoBuyGoodsDrop>();
			adapter = new AutoBuyGoodsDropAdapter(this,
					R.layout.autobuy_goods_drop, list);
			String url = "?flag=getgoodsnameid";
			HttpGetClient.get(url, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// A missing key makes get throw JSONException, which the catch handles;
						// the finally dismisses the progress dialog on each way out of the try,
						// this early return included.
						if (response.get("result") == JSONObject.NULL
								|| response.isNull("result")) {
							return;
						}

						JSONArray jsonArray = response.getJSONArray("result");
						int size = jsonArray.length();
						// Each element must carry goodsname, goodsid, goodsprice and goodsimg; a
						// missing one throws and ends the loop, keeping the items already added.
						for (int i = 0; i < size; i++) {
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);
							String goodsname = jsonObject1
									.getString("goodsname");
							int goodsid = jsonObject1.getInt("goodsid");
							int goodsprice = jsonObject1.getInt("goodsprice");
							String goodsimg = jsonObject1.getString("goodsimg");
							list.add(new AutoBuyGoodsDrop(goodsname, goodsid,
									goodsprice, goodsimg));
							adapter.notifyDataSetChanged();
						}

						CommonDo.dismissDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						CommonDo.dismissDialog();
					}
				}

				// The three failure overloads only close the progress dialog, whichever form the
				// error body arrived in.
				public void onFailure(int statusCode, Header[] h, Throwable t,
						JSONObject response) {
					super.onFailure(statusCode, h, t, response);
					CommonDo.dismissDialog();
				}

				public void onFailure(int statusCode, Header[] h,
						String response, Throwable t) {
					super.onFailure(statusCode, h, response, t);
					CommonDo.dismissDialog();
				}

				public void onFailure(int statusCode, Header[] h, Throwable t,
						JSONArray response) {
					super.onFailure(statusCode, h, t, response);
					CommonDo.dismissDialog();
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addnew_autobuy:
			showPop();
			break;
		case R.id.pay_autobuy:
			pay();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.aboutautobuy:
			Intent intent = new Intent();
			intent.setClass(this, AboutAutoBuyActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void pay() {
		// Paying needs at least one entry and a cached userid.
		if (arrayList != null && !arrayList.equals(null)
				&& arrayList.size() != 0) {
			if (mCache.getAsString("userid") != null) {
				ArrayList<SaveAutoBuyGoods> saa = new ArrayList<SaveAutoBuyGoods>();
				// Total over all entries of count per period times periods: for entries (2 per
				// period, 5 periods) and (1, 3) it is 2*5 + 1*3 = 13, cached as the string "13".
				int gong = 0;
				for (AutoBuyGoods goods : arrayList) {
					saa.add(new SaveAutoBuyGoods(goods.getGoodsid(), goods
							.getGoodsname(), goods.getHowmanytimes(), goods
							.getHowmanyperiod()));
					gong += goods.getHowmanytimes() * goods.getHowmanyperiod();
				}
				// The payment screen gets the entries through MainActivity, not through the
				// Intent.
				MainActivity.getMainActivity().setSaveAutoBuyGoods(saa);
				// Any older total is removed before the new one is put.
				if (mCache.getAsString("autototal") != null) {
					mCache.remove("autototal");
				}

				mCache.put("autototal", gong + "");
				Intent intent = new Intent();
				intent.setClass(this, PayAutoBuyActivity.class);
				startActivity(intent);
			} else {
				// No userid in the cache: prompt to log in and open the login screen; the entries
				// stay in the list.
				AppMsg.makeText(AutoBuyActivity.this, "请先登录！",
						AppMsg.STYLE_CONFIRM).show();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
		} else {
			AppMsg.makeText(AutoBuyActivity.this, "购物车为空，请先添加商品！",
					AppMsg.STYLE_CONFIRM).show();
		}
	}

	/**
	 * Add popup. It opens only once the goods list has loaded and is non-empty. timesEditText
	 * (pop_number2) holds the per-period count, and periodEditText (pop_number) the number of
	 * periods.
	 */
	private void showPop() {

		if (list != null && !list.equals(null) && list.size() != 0) {
			View conentView;
			conentView = LayoutInflater
					.from(this)
					.inflate(R.layout.pop_autobuy_addgoods, null, false);
			// Focusable popup spanning the screen width; a background drawable is set so that
			// touches outside it can dismiss it.
			popupWindow = new PopupWindow(conentView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow
					.showAtLocation(autobuyListView, Gravity.CENTER, 0, 0);

			spinner = (Spinner) conentView.findViewById(R.id.spinner);
			// The spinner shares the adapter over list that initView built and filled.
			spinner.setAdapter(adapter);

			final EditText periodEditText = (EditText) conentView
					.findViewById(R.id.pop_number);
			final EditText timesEditText = (EditText) conentView
					.findViewById(R.id.pop_number2);

			// Defaults: 2 per period, 5 periods.
			timesEditText.setText("2");
			periodEditText.setText("5");

			final ImageButton periodMinus = (ImageButton) conentView
					.findViewById(R.id.minus_popnumber);
			final ImageButton timesMinus = (ImageButton) conentView
					.findViewById(R.id.minus_popnumber2);
			final ImageButton periodPlus = (ImageButton) conentView
					.findViewById(R.id.plus_popnumber);
			final ImageButton timesPlus = (ImageButton) conentView
					.findViewById(R.id.plus_popnumber2);
			// Plus raises the count per period up to the selected good's price: with price 3 and
			// field 2 it writes 3 and shows the plus1 drawable, and later clicks leave the field
			// at 3. When the count was at least 1 it also replaces timesMinus's listener with one
			// that restores plus2 on stepping down from the price.
			timesPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int times = number(timesEditText);
					// The price is read at click time, so the cap follows whatever the spinner
					// shows now.
					final int goodsprice = ((AutoBuyGoodsDrop) spinner
							.getSelectedItem()).getGoodsprice();
					if (goodsprice >= times + 1) {
						timesEditText.setText(times + 1 + "");
						if (goodsprice == times + 1) {
							timesPlus.setBackgroundResource(R.drawable.plus1);
						}
					}

					if (times >= 1) {

						timesMinus.setBackgroundResource(R.drawable.minus2);
						timesMinus.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int times = number(timesEditText);
								if (times >= 2) {
									timesEditText.setText(times - 1 + "");
									if (times == 2) {
										timesMinus
												.setBackgroundResource(R.drawable.minus1);
									}

								}

								// times holds the value before the decrement, so equal to the
								// price means the count has just left the cap.
								if (times == goodsprice) {
									timesPlus.setBackgroundResource(R.drawable.plus2);
								}

							}
						});
					}

				}
			});

			// Minus lowers the count to no less than 1, showing minus1 on reaching 1, then
			// replaces timesPlus's listener with one that shows minus2 again when stepping up from
			// 1.
			timesMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int times = number(timesEditText);

					if (times >= 2) {
						timesEditText.setText(times - 1 + "");
						if (times == 2) {
							timesMinus
									.setBackgroundResource(R.drawable.minus1);
						}

					}
					timesPlus.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int times = number(timesEditText);
							final int goodsprice = ((AutoBuyGoodsDrop) spinner
									.getSelectedItem()).getGoodsprice();
							if (goodsprice >= times + 1) {
								timesEditText.setText(times + 1 + "");
								if (goodsprice == times + 1) {
									timesPlus.setBackgroundResource(R.drawable.plus1);
								}

							}
							if (times == 1) {
								timesMinus.setBackgroundResource(R.drawable.minus2);
							}
						}
					});
				}
			});

			// Periods step like the count but with a fixed cap of 100: from 99 a click writes 100
			// and shows plus1.
			periodPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int periods = number(periodEditText);

					if (100 >= periods + 1) {
						periodEditText.setText(periods + 1 + "");
						if (100 == periods + 1) {
							periodPlus.setBackgroundResource(R.drawable.plus1);
						}
					}

					if (periods >= 1) {

						periodMinus.setBackgroundResource(R.drawable.minus2);
						periodMinus.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int periods = number(periodEditText);
								if (periods >= 2) {
									periodEditText.setText(periods - 1 + "");
									if (periods == 2) {
										periodMinus
												.setBackgroundResource(R.drawable.minus1);
									}

								}

								if (periods == 100) {
									periodPlus.setBackgroundResource(R.drawable.plus2);
								}

							}
						});
					}

				}
			});

			// Lowers periods to no less than 1 and installs a plus listener that restores minus2
			// when leaving 1.
			periodMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int periods = number(periodEditText);
					if (periods >= 2) {
						periodEditText.setText(periods - 1 + "");
						if (periods == 2) {
							periodMinus.setBackgroundResource(R.drawable.minus1);
						}
					}
					periodPlus.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int periods = number(periodEditText);

							if (100 >= periods + 1) {
								periodEditText.setText(periods + 1 + "");
								if (100 == periods + 1) {
									periodPlus.setBackgroundResource(R.drawable.plus1);
								}

							}
							if (periods == 1) {
								periodMinus.setBackgroundResource(R.drawable.minus2);
							}
						}
					});
				}
			});

			TextView saveTextView = (TextView) conentView
					.findViewById(R.id.save_autobuy_add);
			// An empty or non-numeric field reads as 0 and is refused with a message.
			// Choosing a good already in the list adds a second entry; entries are never merged.
			saveTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The spinner's selection at save time fixes the id, image, name and price of
					// the new entry.
					int gid = ((AutoBuyGoodsDrop) spinner.getSelectedItem())
							.getGoodsid();
					String imgurl = ((AutoBuyGoodsDrop) spinner
							.getSelectedItem()).getGoodsimg();
					int number = number(periodEditText);
					int count = number(timesEditText);
					if (refused(number, count)) {
						return;
					}
					String name = ((AutoBuyGoodsDrop) spinner.getSelectedItem())
							.getGoodsname();
					int price = ((AutoBuyGoodsDrop) spinner.getSelectedItem())
							.getGoodsprice();
					// AutoBuyGoods arguments in order: image, id, name, price, count per period,
					// periods.
					arrayList.add(new AutoBuyGoods(imgurl, gid, name, price,
							count, number));
					arrayAdapter.notifyDataSetChanged();
					doit();
					popupWindow.dismiss();
				}
			});

		} else {
			AppMsg.makeText(AutoBuyActivity.this, "数据正在加载，请稍等",
					AppMsg.STYLE_CONFIRM).show();
		}
	}

	private void doit() {

	}

	/**
	 * Edit popup for one existing entry: the same steppers as the add popup, but the fields start
	 * from the entry, there is no spinner, and the count is capped by the entry's own price.
	 */
	private void showPop(final AutoBuyGoods goods) {
		View conentView;
		conentView = LayoutInflater
				.from(this)
				.inflate(R.layout.pop_autobuy_editgoods, null, false);
		popupWindow = new PopupWindow(conentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow
				.showAtLocation(autobuyListView, Gravity.CENTER, 0, 0);

		final EditText periodEditText = (EditText) conentView
				.findViewById(R.id.pop_number);
		final EditText timesEditText = (EditText) conentView
				.findViewById(R.id.pop_number2);
		timesEditText.setText(goods.getHowmanytimes() + "");
		periodEditText.setText(goods.getHowmanyperiod() + "");

		final ImageButton periodMinus = (ImageButton) conentView
				.findViewById(R.id.minus_popnumber);
		final ImageButton timesMinus = (ImageButton) conentView
				.findViewById(R.id.minus_popnumber2);
		final ImageButton periodPlus = (ImageButton) conentView
				.findViewById(R.id.plus_popnumber);
		final ImageButton timesPlus = (ImageButton) conentView
				.findViewById(R.id.plus_popnumber2);
		timesPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int times = number(timesEditText);
				final int goodsprice = goods.getGoodsprice();
				if (goodsprice >= times + 1) {
					timesEditText.setText(times + 1 + "");
					if (goodsprice == times + 1) {
						timesPlus.setBackgroundResource(R.drawable.plus1);
					}
				}

				if (times >= 1) {

					timesMinus.setBackgroundResource(R.drawable.minus2);
					timesMinus.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int times = number(timesEditText);
							if (times >= 2) {
								timesEditText.setText(times - 1 + "");
								if (times == 2) {
									timesMinus
											.setBackgroundResource(R.drawable.minus1);
								}

							}

							if (times == goodsprice) {
								timesPlus.setBackgroundResource(R.drawable.plus2);
							}

						}
					});
				}

			}
		});

		timesMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int times = number(timesEditText);

				if (times >= 2) {
					timesEditText.setText(times - 1 + "");
					if (times == 2) {
						timesMinus.setBackgroundResource(R.drawable.minus1);
					}

				}
				timesPlus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int times = number(timesEditText);
						final int goodsprice = goods.getGoodsprice();
						if (goodsprice >= times + 1) {
							timesEditText.setText(times + 1 + "");
							if (goodsprice == times + 1) {
								timesPlus.setBackgroundResource(R.drawable.plus1);
							}

						}
						if (times == 1) {
							timesMinus.setBackgroundResource(R.drawable.minus2);
						}
					}
				});
			}
		});

		periodPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int periods = number(periodEditText);

				if (100 >= periods + 1) {
					periodEditText.setText(periods + 1 + "");
					if (100 == periods + 1) {
						periodPlus.setBackgroundResource(R.drawable.plus1);
					}
				}

				if (periods >= 1) {

					periodMinus.setBackgroundResource(R.drawable.minus2);
					periodMinus.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int periods = number(periodEditText);
							if (periods >= 2) {
								periodEditText.setText(periods - 1 + "");
								if (periods == 2) {
									periodMinus
											.setBackgroundResource(R.drawable.minus1);
								}

							}

							if (periods == 100) {
								periodPlus.setBackgroundResource(R.drawable.plus2);
							}

						}
					});
				}

			}
		});

		periodMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int periods = number(periodEditText);
				if (periods >= 2) {
					periodEditText.setText(periods - 1 + "");
					if (periods == 2) {
						periodMinus.setBackgroundResource(R.drawable.minus1);
					}
				}
				periodPlus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int periods = number(periodEditText);

						if (100 >= periods + 1) {
							periodEditText.setText(periods + 1 + "");
							if (100 == periods + 1) {
								periodPlus.setBackgroundResource(R.drawable.plus1);
							}

						}
						if (periods == 1) {
							periodMinus.setBackgroundResource(R.drawable.minus2);
						}
					}
				});
			}
		});

		TextView saveTextView = (TextView) conentView
				.findViewById(R.id.save_autobuy_add);
		// Saving keeps the entry's good and changes only its count and periods.
		saveTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int gid = goods.getGoodsid();
				String imgurl = goods.getGoodsimg();
				int number = number(periodEditText);
				int count = number(timesEditText);
				if (refused(number, count)) {
					return;
				}
				String name = goods.getGoodsname();
				int price = goods.getGoodsprice();
				AutoBuyGoods cc = new AutoBuyGoods(imgurl, gid, name, price,
						count, number);
				// A new object replaces the old one at the same index, so the entry keeps its
				// place in the list.
				int index = arrayList.indexOf(goods);
				arrayList.remove(goods);
				arrayList.add(index, cc);
				arrayAdapter.notifyDataSetChanged();
				popupWindow.dismiss();

			}
		});
		TextView deleTextView = (TextView) conentView
				.findViewById(R.id.delete_autobuy_add);
		// Deleting removes this entry from arrayList; once the list is empty the tips view shows
		// again.
		deleTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				arrayList.remove(goods);
				arrayAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
	}

	/** Shows a message and returns true when the periods or the count per period are missing. */
	private boolean refused(int number, int count) {
		// Both values must be at least 1: periods 0 with count 2 is refused.
		if (number < 1 || count < 1) {
			AppMsg.makeText(this, "请输入期数和每期人次！", AppMsg.STYLE_CONFIRM).show();
			return true;
		}
		return false;
	}

	/** The number in the field, or 0 when it is empty or not a number. */
	private static int number(EditText editText) {
		try {
			return Integer.parseInt(editText.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Handles the back key: dismisses the popup if any and closes the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			finish();
		}
		return false;
	}

	/**
	 * Reports this screen's resume and pause to the Umeng analytics agent for session tracking.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

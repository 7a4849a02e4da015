/*
 * Shows the result of one finished period of a goods item: the winner, their shipping region, the
 * open and purchase times, the winning code and the winner's codes, with links to related screens.
 * onCreate reads "goodsid" (a String) and "countid" (an int) from the intent extras, wires the
 * click handlers, and calls loadOpenDetail. That method fills the views from a single-object
 * server reply and stores showcount, stoptime and goodsprice for onClick to use later. When the
 * reply's showflag is 0, the activity closes itself and opens GoodsPageActivity for the same goods
 * and period instead. Some handlers post GoodsPageEvent or UserHomeEvent on EventBus instead of
 * starting an activity themselves.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.AllBuyListActivity;
import com.garrevo.app.android.yiyuangou.GoodsPageEvent;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.UserHomeEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 开奖页
 * 
 */
public class OpenPageActivity extends Activity implements View.OnClickListener {

	private TextView backTextView;
	private TextView openPageTitle;
	private TextView allshoplistTextView;
	private ImageView goodsImageView;
	private ImageView userImageView;
	private TextView usernameTextView;
	private TextView opentimeTextView;
	private TextView parttimeTextView;
	private TextView opencodeTextView;
	private TextView countshowTextView;
	private TextView goodsInfoTextView;

	private TextView userbuycountTextView;
	private TextView userlastbuytimeTextView;
	private TextView morebuylistTextView;

	private TextView countdetialTextView;

	private Button newpageButton;

	private GridLayout layout;

	private TextView useraddressTextView;

	/**
	 * Kept as the String extra it arrived as. Each place that needs a number runs it through
	 * Integer.parseInt, which throws NumberFormatException for text that is not an integer.
	 */
	private String goodsid;
	private int countid;
	/**
	 * Stays 0 until loadOpenDetail sets it from the reply. The countshow tap checks it.
	 */
	private int showcount;
	/**
	 * stoptime and goodsprice stay null until the reply arrives. Until then the calculation screen
	 * receives null extras.
	 */
	private String stoptime;
	private Long goodsprice;

	/**
	 * Holds the latest "result" array; only the success callback writes it.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_page);

		backTextView = (TextView) findViewById(R.id.back);
		openPageTitle = (TextView) findViewById(R.id.openpagetitle);
		allshoplistTextView = (TextView) findViewById(R.id.allshoplist);
		goodsImageView = (ImageView) findViewById(R.id.goodsimg_openpage);
		userImageView = (ImageView) findViewById(R.id.userimg_openpage);
		usernameTextView = (TextView) findViewById(R.id.username_openpage);
		opentimeTextView = (TextView) findViewById(R.id.opentime_openpage);
		parttimeTextView = (TextView) findViewById(R.id.parttime_openpage);
		opencodeTextView = (TextView) findViewById(R.id.opencode_openpage);
		countshowTextView = (TextView) findViewById(R.id.countshow);
		goodsInfoTextView = (TextView) findViewById(R.id.goodsinfo);

		userbuycountTextView = (TextView) findViewById(R.id.userbuycount);
		userlastbuytimeTextView = (TextView) findViewById(R.id.userlastbuytime);
		morebuylistTextView = (TextView) findViewById(R.id.morebuylist);

		countdetialTextView = (TextView) findViewById(R.id.countdetial_openpage);

		newpageButton = (Button) findViewById(R.id.newpage);

		layout = (GridLayout) findViewById(R.id.numberlist);

		useraddressTextView = (TextView) findViewById(R.id.useraddress_openpage);

		backTextView.setOnClickListener(this);
		allshoplistTextView.setOnClickListener(this);
		countdetialTextView.setOnClickListener(this);
		countshowTextView.setOnClickListener(this);
		goodsInfoTextView.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		goodsid = bundle.getString("goodsid");
		countid = bundle.getInt("countid");

		// The title embeds the period number: countid 12 gives "第12期结果".
		openPageTitle.setText("第" + countid + "期结果");

		newpageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button posts an event carrying the intent's goods id; whichever subscriber
				// handles GoodsPageEvent decides which page opens.
				EventBus.getDefault().post(
						new GoodsPageEvent(Integer.parseInt(goodsid)));
			}

		});

		loadOpenDetail();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.goodsinfo:
			Intent goodsInfoIntent = new Intent();
			// The goods id is parsed from the String field, because the screens started here
			// receive it as an int extra.
			goodsInfoIntent.putExtra("goodsid", Integer.parseInt(goodsid));
			goodsInfoIntent.setClass(OpenPageActivity.this, GoodsInfoActivity.class);
			startActivity(goodsInfoIntent);
			break;
		case R.id.allshoplist:
			Intent intent = new Intent();
			intent.putExtra("goodsid", Integer.parseInt(goodsid));
			intent.putExtra("countid", countid);
			intent.setClass(OpenPageActivity.this, AllBuyListActivity.class);
			startActivity(intent);
			break;
		case R.id.countshow:
			// showcount stays 0 until the response loads, so a tap before then or with no shows
			// does nothing.
			if (showcount > 0) {
				Intent goodsShowIntent = new Intent();
				goodsShowIntent.putExtra("goodsid", Integer.parseInt(goodsid));
				goodsShowIntent.setClass(OpenPageActivity.this, GoodsShowActivity.class);
				startActivity(goodsShowIntent);
			}
			break;
		case R.id.countdetial_openpage:
			Intent calculateIntent = new Intent();
			calculateIntent.putExtra("stoptime", stoptime);
			// goodsprice is a Long object, so it is stored as a Serializable extra; before the
			// reply arrives it is null.
			calculateIntent.putExtra("goodsprice", goodsprice);
			calculateIntent.setClass(OpenPageActivity.this, CalculatePageActivity.class);
			startActivity(calculateIntent);
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}

	}

	private void loadOpenDetail() {
		// When offline, nothing is requested and no message is shown, so the page keeps its layout
		// defaults.
		if (CommonDo.netIsOk(this)) {
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("goodsid", String.valueOf(goodsid));
			params.add("countid", String.valueOf(countid));
			String url = "?flag=getopendetial";

			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					try {
						// response.get throws when "result" is absent, which ends in the catch. A
						// JSON null result leaves the page unfilled.
						if (response.get("result") == JSONObject.NULL
								|| response.isNull("result")) {

						} else {

							jsonArray = response.getJSONArray("result");

							// The page is filled only when the array holds exactly one object. An
							// empty or longer array leaves the views as they are.
							if (jsonArray.length() == 1) {

								JSONObject jsonObject = jsonArray
										.getJSONObject(0);

								int showflag = jsonObject.getInt("showflag");
								// finish() only schedules this activity to close, so startActivity
								// still works from it afterwards. GoodsPageActivity gets the same
								// goods and period with flag 1.
								if (showflag == 0) {
									finish();
									Intent intent = new Intent();
									intent.putExtra("goodsid",
											Integer.parseInt(goodsid));
									intent.putExtra("countid", countid);
									intent.putExtra("flag", 1);
									intent.setClass(OpenPageActivity.this,
											GoodsPageActivity.class);
									startActivity(intent);
								} else {
									String imageString = Config.PICIP
											+ jsonObject.getString("goodsimg");
									String userimgString = jsonObject
											.getString("userimg");
									String usernameString = jsonObject
											.getString("username");

									// Stored in the field so that a later countshow tap can check
									// whether any shows exist.
									showcount = jsonObject.getInt("showcount");

									String opentimeString = jsonObject
											.getString("opentime");
									String parttimeString = jsonObject
											.getString("parttime");
									final String opencodeString = jsonObject
											.getString("opencode");

									String userbuycountString = jsonObject
											.getString("howmany");
									String usetlastbuyString = jsonObject
											.getString("lasttime");

									String maxidString = jsonObject
											.getString("maxcountid");
									// Kept for the countdetial tap, which passes both values to
									// CalculatePageActivity.
									stoptime = jsonObject.getString("stoptime");
									goodsprice = jsonObject
											.getLong("goodsprice");

									// getString throws when one of these keys is missing, before
									// the checks below run. Which parts get joined is decided by
									// those null checks, not by these strings.
									String province = jsonObject
											.getString("province");
									String city = jsonObject.getString("city");
									String area = jsonObject.getString("area");

									// A null province leaves the address view untouched. A null
									// city shows the province alone, and a null area shows
									// province plus city. Otherwise the three are joined with no
									// separator, and the result is parsed as HTML.
									if (jsonObject.get("province") == JSONObject.NULL
											|| jsonObject.isNull("province")) {

									} else {
										if (jsonObject.get("city") == JSONObject.NULL
												|| jsonObject.isNull("city")) {
											useraddressTextView
													.setText(Html
															.fromHtml(province));
										} else {
											if (jsonObject.get("area") == JSONObject.NULL
													|| jsonObject.isNull("area")) {
												useraddressTextView
														.setText(Html
																.fromHtml(province
																		+ city));
											} else {
												useraddressTextView
														.setText(Html
																.fromHtml(province
																		+ city
																		+ area));
											}
										}
									}

									// The shared image cache returns false when it cannot supply
									// the image, and the view then gets a placeholder drawable.
									if (!MainActivity.IMAGE_CACHE.get(
											imageString, goodsImageView)) {
										goodsImageView
												.setImageResource(R.drawable.load2);
									}
									if (!MainActivity.IMAGE_CACHE.get(
											userimgString, userImageView)) {
										userImageView
												.setImageResource(R.drawable.load);
									}

									// This local comes from the reply's "id" and shadows the
									// goodsid field. The goods image tap posts this value, while
									// newpageButton posts the id from the intent.
									final int goodsid = jsonObject.getInt("id");
									// Captured as finals so that the avatar and "more" click
									// handlers below can use these reply values after this
									// callback returns.
									final String userid = jsonObject.getString("userid");
									final int periodid = jsonObject.getInt("periodid");
									
									goodsImageView.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											EventBus.getDefault().post(new GoodsPageEvent(goodsid));
										}
									});
									
									userImageView.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											EventBus.getDefault().post(new UserHomeEvent(userid));
										}
									});
									
									usernameTextView.setText(usernameString);

									// The purchase count is wrapped in a font tag, so
									// Html.fromHtml renders it in red inside the label.
									userbuycountTextView
											.setText(Html
													.fromHtml("Ta本期共微购 <font color=\"#ff0000\">"
															+ userbuycountString
															+ "</font> 人次"));
									userlastbuytimeTextView
											.setText(usetlastbuyString);

									opentimeTextView.setText("揭晓时间:"
											+ opentimeString);
									parttimeTextView.setText("微购时间:"
											+ parttimeString);

									opencodeTextView.setText(Html
											.fromHtml("幸运微购码:"
													+ opencodeString));

									countshowTextView.setText("晒单("
											+ showcount + ")");

									// isover 1 hides the button. Any other value labels it with
									// the latest period from "maxcountid".
									int isover = jsonObject.getInt("isover"); // 是否当前期数已经最大

									if (isover == 1) {
										newpageButton
												.setVisibility(View.GONE);
									} else {
										newpageButton
												.setText("第" + maxidString
														+ "期正在进行中");
									}

									JSONArray array = jsonObject
											.getJSONArray("number");

									int size = array.length();

									int cellWidth = (MainActivity
											.getMainActivity().getWidth() - 16) / 4;

									// Each code in "number" is added to the grid as its own
									// TextView. A code whose text equals the winning code exactly
									// is coloured with the important colour.
									for (int i = 0; i < size; i++) {
										TextView textView = new TextView(
												OpenPageActivity.this);
										JSONObject obj = array
												.getJSONObject(i);
										String number = obj
												.getString("number");
										textView.setText(number);
										if (number.equals(opencodeString)) {
											textView.setTextColor(getResources()
													.getColor(
															R.color.important));
										}
										// Horizontal padding of 8 keeps neighbouring codes in the
										// grid from running together.
										textView.setPadding(8, 0, 8, 0);
										layout.addView(textView);
									}

									
									// This handler is attached only after a successful reply, so
									// before then a tap on "more" does nothing. CodeActivity
									// receives the winning code, the period id and the winner's
									// user id.
									morebuylistTextView.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.putExtra("opencode", opencodeString);
											intent.putExtra("periodid", periodid);
											intent.putExtra("userid", userid);
											intent.setClass(OpenPageActivity.this,
													CodeActivity.class);
											startActivity(intent);
										}
									});
									
									CommonDo.dismissDialog();
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// finally closes the dialog on every path through the success callback,
						// including a JSONException and the showflag 0 redirect.
						CommonDo.dismissDialog();
					}
				}

				// All three failure overloads only close the dialog, leaving the page's views
				// unfilled.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CommonDo.dismissDialog();
				}

			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired, so each visible period of this
		// screen is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

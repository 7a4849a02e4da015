/*
 * Shows one goods item of a period-based purchase draw and lets the user add it to the cart.
 * onCreate reads goodsid, countid and flag from the launching Intent. It then fetches over HTTP
 * either the goods' current period (countid 0) or a given period, filling the price, progress,
 * image and last-winner views. Each load also stores the fields that addToCart later posts on the
 * EventBus. When flag is 1 it asks the server how long until the draw opens and runs a countdown
 * that switches to OpenPageActivity on expiry. Each load rewrites countid and every later
 * navigation reads it, so clicks use the period the server returned.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrevo.app.android.yiyuangou.AddGoodsChanged;
import com.garrevo.app.android.yiyuangou.AllBuyListActivity;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick dispatches on the view id of each registered view.
 */
public class GoodsPageActivity extends Activity implements OnClickListener {
	private TextView backTextView;
	private TextView allshoplistTextView;
	private TextView countshowTextView;
	private TextView howmanyincart;
	private TextView buytimeTextView;
	private TextView goodsnameTextView;
	private TextView goodspriceTextView;
	private TextView goodsleftnumberTextView;
	private TextView goodspartnumberTextView;
	private TextView goodsneednumberTextView;
	private TextView usernameTextView;
	private TextView opentimeTextView;
	private TextView opencodeTextView;
	private TextView goodsInfoTextView;
	private TextView lefttimeTextView;
	private Button refreshBtn;
	private LinearLayout howmanyLayout,bottomLayout;
	private ImageButton toshoplist,howmanybg;
	private ImageView goodsImageView,userImageView,goodsImageView2;
	private LinearLayout layout,nullLayout;
	private Button periodidButton;
	private Button addnow,alltolist;
	/**
	 * Hold the last parsed result and lastget arrays from loadGoods or loadPeriod; each response
	 * overwrites them.
	 */
	private JSONArray jsonArray,jsonArray2;
	/**
	 * countid starts as the Intent value and is replaced by the server's period number on each
	 * load; showcount gates the show-order link in onClick; goodsid is set once in onCreate.
	 */
	private int countid,showcount,goodsid;
	/**
	 * Snapshot of the loaded goods that addToCart posts; until a load succeeds these keep their
	 * defaults of 0 or null.
	 */
	private long saveGoodsPrice,savePartin;
	private String saveGoodsImg,savaGoodsName;
	private int savePeriodid;
	private Bundle bundle;
	private ProgressBar goodsprogress;
	/**
	 * Intent flag: 1 starts the countdown request in onCreate and hides the last-winner block in
	 * loadPeriod.
	 */
	private int flag;
	/**
	 * Runs the 2000 ms delayed jump scheduled in countDown's onFinish; cancelled in onDestroy.
	 */
	private Timer timer2 = new Timer();
	/**
	 * Only one countdown runs at a time, because countDown cancels the previous one before
	 * creating a new one.
	 */
	private CountDownTimer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_page);
		
		backTextView=(TextView)findViewById(R.id.back);
		periodidButton=(Button) findViewById(R.id.periodid);
		goodsnameTextView=(TextView)findViewById(R.id.goodsname_page);
		goodsImageView=(ImageView)findViewById(R.id.goodsimg_page);
		goodspriceTextView=(TextView)findViewById(R.id.goodsprice_page);
		goodsprogress=(ProgressBar)findViewById(R.id.goodsprogress_page);
		goodspartnumberTextView=(TextView)findViewById(R.id.goodspartnumber_page);
		goodsneednumberTextView=(TextView)findViewById(R.id.goodsneednumber_page);
		goodsleftnumberTextView=(TextView)findViewById(R.id.goodsleftnumber_page);
		allshoplistTextView=(TextView)findViewById(R.id.allshoplist);
		countshowTextView=(TextView)findViewById(R.id.countshow);
		howmanyLayout=(LinearLayout)findViewById(R.id.howmanylayout);
		goodsInfoTextView=(TextView)findViewById(R.id.goodsinfo);
		addnow=(Button)findViewById(R.id.addnow);
		alltolist=(Button)findViewById(R.id.alltolist);
		toshoplist=(ImageButton)findViewById(R.id.toshoplist);
		layout=(LinearLayout) findViewById(R.id.lastgetinfo);
		userImageView=(ImageView)findViewById(R.id.userimg_page);
		usernameTextView=(TextView)findViewById(R.id.username_goodspage);
		opentimeTextView=(TextView)findViewById(R.id.opentime_goodspage);
		buytimeTextView=(TextView)findViewById(R.id.buytime_goodspage);
		opencodeTextView=(TextView)findViewById(R.id.opencode_goodspage);
		howmanyincart=(TextView)findViewById(R.id.howmanyincart);
		howmanybg=(ImageButton)findViewById(R.id.howmanybg1);
		lefttimeTextView=(TextView)findViewById(R.id.lefttimes_goods_page);
		bottomLayout=(LinearLayout)findViewById(R.id.bottomlayout1_goodspage);
		nullLayout=(LinearLayout)findViewById(R.id.nulllayout);
		refreshBtn=(Button)findViewById(R.id.refresh_btn);
		goodsImageView2=(ImageView)findViewById(R.id.goodsimg2_page);
		
		backTextView.setOnClickListener(this);
		allshoplistTextView.setOnClickListener(this);
		addnow.setOnClickListener(this);
		alltolist.setOnClickListener(this);
		toshoplist.setOnClickListener(this);
		periodidButton.setOnClickListener(this);
		countshowTextView.setOnClickListener(this);
		goodsInfoTextView.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		
		
		// Bundle.getInt returns 0 for a missing key, so an Intent without countid takes the
		// loadGoods path and one without flag skips the countdown.
		bundle=getIntent().getExtras();
		goodsid=bundle.getInt("goodsid");
		countid=bundle.getInt("countid");
		flag=bundle.getInt("flag");
		
		// With no network only the empty-state layout is shown; refresh_btn later retries through
		// refresh.
		if(CommonDo.netIsOk(this)){
			// getLeftTime and the load below are both asynchronous, so their callbacks may arrive
			// in either order.
			if(bundle.getInt("flag")==1){
				getLeftTime();
			}
			// countid 0 means no period was given: loadGoods loads the goods by id alone, and
			// loadPeriod loads one specific period.
			if(countid==0){
				loadGoods();
			}else {
				loadPeriod();
			}
			// The listener is attached only when the network is up, so tapping the image offline
			// does nothing.
			goodsImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("goodsid", goodsid);
					intent.setClass(GoodsPageActivity.this, GoodsImgsActivity.class);
					startActivity(intent);					
				}
			});
			
			// The cart badge count is read from MainActivity's saved-goods list.
			setHowManyGoods(MainActivity.getMainActivity().getSaveGoods().size());
		}else{
			nullLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Asks the gettoopen endpoint for the seconds left before this period opens. A result array
	 * with exactly one entry hides the bottom buttons and starts countDown with its lefttime. A
	 * JSON null result replaces this page with OpenPageActivity for the same goods and period. The
	 * failure overrides only defer to the base class, leaving the page as it was.
	 */
	private void getLeftTime() {
		if(CommonDo.netIsOk(this)){
			String url = "?flag=gettoopen";
			RequestParams params = new RequestParams();
			params.add("goodsid", String.valueOf(goodsid));
			params.add("countid", String.valueOf(countid));
			HttpGetClient.get(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								// JSONObject.get throws JSONException when the key is absent,
								// which the catch below swallows, so only an explicit JSON null
								// reaches the else branch.
								if (response.get("result") != null&& !response.isNull("result")) {
									JSONArray jsonArray = response.getJSONArray("result");
									// Any other array length leaves the page unchanged.
									if (jsonArray.length() == 1) {
										long lefttime=jsonArray.getJSONObject(0).getLong("lefttime");
										lefttimeTextView.setVisibility(View.VISIBLE);
										bottomLayout.setVisibility(View.GONE);
										countDown(lefttimeTextView, lefttime);
									} 
								}else{
									Intent intent = new Intent();
									intent.putExtra("goodsid", String.valueOf(goodsid));
									intent.putExtra("countid", countid);
									intent.setClass(GoodsPageActivity.this,OpenPageActivity.class);
									// finish() does not stop the following startActivity; it only
									// removes this page from the back stack.
									finish();
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	/**
	 * Routes each registered view by id. Extras differ by target: GoodsInfoActivity,
	 * GoodsImgsActivity and AllBuyListActivity get goodsid as an int, while PeriodActivity and
	 * OpenPageActivity get it as a String, so receivers must read the matching type.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodsinfo:
			Intent goodsInfoIntent=new Intent();
			goodsInfoIntent.putExtra("goodsid", goodsid);
			goodsInfoIntent.setClass(this, GoodsInfoActivity.class);
			startActivity(goodsInfoIntent);
			
			break;
		case R.id.allshoplist:
			Intent intent=new Intent();
			intent.putExtra("goodsid", goodsid);
			intent.putExtra("countid", countid);
			intent.setClass(this, AllBuyListActivity.class);
			startActivity(intent);
			break;
		case R.id.countshow:
			// With no shared shows the link does nothing.
			if(showcount>0){
				Intent goodsShowIntent=new Intent();
				goodsShowIntent.putExtra("goodsid", goodsid);
				goodsShowIntent.setClass(this, GoodsShowActivity.class);
				startActivity(goodsShowIntent);
			}
			break;
		case R.id.addnow:
			addToCart(1);
			break;
		case R.id.alltolist:
			addToCart(2);
			break;
		case R.id.toshoplist:
			//直接使用完成动作
			finish();
			// MainActivity is switched to page 3 after this page is finished.
			MainActivity.getMainActivity().selectPage(3);
			break;
		case R.id.refresh_btn:
			refresh();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.periodid:
			Intent periodIntent=new Intent();
			periodIntent.putExtra("countid", countid);
			periodIntent.putExtra("goodsid", String.valueOf(goodsid));
			periodIntent.setClass(this, PeriodActivity.class);
			startActivity(periodIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Retry path for the refresh button, repeating onCreate's loading. Instead of calling
	 * getLeftTime, it restarts the countdown from the lefttime extra of the launching Intent;
	 * Bundle.getLong gives 0 when that is absent, and then no countdown starts. countid may
	 * already hold the server's period from an earlier load, so a retry can go through loadPeriod
	 * even if the page first used loadGoods.
	 */
	private void refresh() {
		if(CommonDo.netIsOk(this)){
			nullLayout.setVisibility(View.GONE);
			if(bundle.getLong("lefttime")!=0){
				lefttimeTextView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				countDown(lefttimeTextView, bundle.getLong("lefttime"));
			}
			if(countid==0){
				loadGoods();
			}else {
				loadPeriod();
			}
			// setOnClickListener replaces the earlier listener, so repeated refreshes leave a
			// single handler.
			goodsImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("goodsid", goodsid);
					intent.setClass(GoodsPageActivity.this, GoodsImgsActivity.class);
					startActivity(intent);					
				}
			});
			setHowManyGoods(MainActivity.getMainActivity().getSaveGoods().size());
		}else{
			nullLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the saved snapshot as an AddGoodsChanged event and then refreshes the badge from
	 * MainActivity's saved-goods list. Before any load succeeds, the event carries 0 and null
	 * fields.
	 */
	private void addToCart(int mode) {
		EventBus.getDefault().post(new AddGoodsChanged(goodsid, savaGoodsName, savePeriodid, saveGoodsPrice, saveGoodsImg, savePartin, countid));
		// Mode 1 closes the page and opens page 3 of MainActivity, any other value plays the
		// fly-to-cart animation.
		if(mode==1){
			//直接使用完成动作
			finish();
			MainActivity.getMainActivity().selectPage(3);
		}else{
			//使用动画
			AnimationSet set = new AnimationSet(false);
			// Shrinks the image to 10% of its size, pivoting at a point 10% in from its own
			// top-left corner.
			ScaleAnimation scale = new ScaleAnimation(1f, 0.1f, 1f, 0.1f,Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,0.1f);
			set.addAnimation(scale);
			// Offsets the image right by MainActivity's getWidth() minus 16 and down by its
			// getHeight() minus 16, in pixels from its start position.
			TranslateAnimation translateAnimation = new TranslateAnimation(0f,MainActivity.getMainActivity().getWidth()-16, 0, MainActivity.getMainActivity().getHeight()-16);
			translateAnimation.setDuration(400);
			set.addAnimation(translateAnimation);
			// The whole set lasts 400 ms after a 100 ms start delay; setFillAfter keeps the image
			// shrunk and moved once it ends.
			set.setDuration(400);
			set.setStartOffset(100);
			set.setFillAfter(true);
			// goodsImageView2 is filled with the goods picture only by loadGoods; loadPeriod does
			// not set it.
			goodsImageView2.startAnimation(set);
		}
		setHowManyGoods(MainActivity.getMainActivity().getSaveGoods().size());
	}
	
	/**
	 * Loads the goods by id with the getgoodsbyid endpoint under a progress dialog. A JSON null
	 * periodid in the result marks the goods as already drawn: the buy controls are hidden and
	 * countid is set one past the server's countid. Otherwise the period's progress and the
	 * addToCart snapshot are filled. The lastget entry is parsed in its own try, so it runs even
	 * if the first block threw, and fills the previous winner's block when showflag is 1.
	 */
	private void loadGoods() {
		if(CommonDo.netIsOk(this)){
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("goodsid", String.valueOf(goodsid));
			String url = "?flag=getgoodsbyid";
			HttpGetClient.get(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							
							try {
								if (response.get("result") != null&& !response.isNull("result")) {
									jsonArray = response.getJSONArray("result");
									if (jsonArray.length() == 1) {
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										// Config.PICIP is prefixed to the relative image path to
										// form the key passed to the image cache.
										String imageString=Config.PICIP+jsonObject.getString("goodsimg");
										String goodsnameString=jsonObject.getString("goodsname");
										int goodsprice=jsonObject.getInt("goodsprice");
										
										String discript=jsonObject.getString("discript");
										goodspriceTextView.setText("价值：￥"+goodsprice);
										int serverCountid=jsonObject.getInt("countid");
										showcount=jsonObject.getInt("showcount");
										
										if(jsonObject.get("periodid") == null|| jsonObject.isNull("periodid")){
											periodidButton.setText("已揭晓");
											goodsnameTextView.setText(Html.fromHtml("<font color=\"#ff0000\">(该商品已下架)</font>"+goodsnameString+"  <font color=\"#ff0000\">"+discript+"</font>"));

											howmanyLayout.setVisibility(View.GONE);
											allshoplistTextView.setVisibility(View.GONE);
											bottomLayout.setVisibility(View.GONE);
											
											// Example: server countid 7 with null periodid sets
											// countid to 8, so the winner block's click opens
											// period 7 through countid-1.
											serverCountid++;
											countid=serverCountid;
										}else{
											int partin=jsonObject.getInt("partin");
											periodidButton.setText("第"+serverCountid+"期");
											
											countid = serverCountid;
											if (!MainActivity.IMAGE_CACHE.get(imageString,goodsImageView2)) {
												goodsImageView2.setImageResource(R.drawable.load2);
											}
											
											goodsnameTextView.setText(Html.fromHtml("(第"+serverCountid+"期)&nbsp;"+goodsnameString+"  <font color=\"#ff0000\">"+discript+"</font>"));
											// Remaining slots are price minus participants: price
											// 200 with 30 taken shows 170 left.
											goodsleftnumberTextView.setText(""+(goodsprice-partin));
											goodspartnumberTextView.setText(""+partin);
											goodsneednumberTextView.setText(""+goodsprice);
											// Integer percentage, truncated: 30 of 200 gives 15, 1
											// of 200 gives 0.
											goodsprogress.setProgress(partin*100/goodsprice);
											
											// savePeriodid is set only on this branch, so for a
											// drawn goods the snapshot keeps its previous value.
											savePartin=partin;
											savePeriodid=jsonObject.getInt("periodid");
										}
										
										if (!MainActivity.IMAGE_CACHE.get(imageString,goodsImageView)) {
											goodsImageView.setImageResource(R.drawable.load2);
										}
										
										countshowTextView.setText("晒单("+showcount+")");	
										savaGoodsName=goodsnameString;
										
										saveGoodsPrice=goodsprice;
										saveGoodsImg=imageString;
									}
									// Dismissal also runs in the finally block, so the dialog
									// closes whether parsing succeeds, throws, or finds a null
									// result.
									CommonDo.dismissDialog();
							}
							} catch (JSONException e) {
								e.printStackTrace();
							}
								finally{
									CommonDo.dismissDialog();
								}
								//get last one
								try {
									if(response.get("lastget")!=null&&!response.isNull("lastget")){
										jsonArray2 = response.getJSONArray("lastget");
										if (jsonArray2.length() == 1) {
											JSONObject jsonObject = jsonArray2.getJSONObject(0);
											int showflag=jsonObject.getInt("showflag");
											// A showflag other than 1 hides the winner block; a
											// lastget array of any length other than 1 leaves the
											// block as laid out.
											if(showflag==1){
												String userimg =jsonObject.getString("userimg");
												String username=jsonObject.getString("username");
												String opentime=jsonObject.getString("opentime");
												String parttime=jsonObject.getString("parttime");
												String opencode=jsonObject.getString("opencode");
												final String userid = jsonObject.getString("userid");
												String province=jsonObject.getString("province");
												String city =jsonObject.getString("city");
												String area=jsonObject.getString("area");
												
												opentimeTextView.setText("揭晓时间:"+opentime);
												// Location text grows one level at a time, province,
												// then city, then area, each added only when the
												// previous level is present.
												if (jsonObject.get("province") == null|| jsonObject.isNull("province")) {
													usernameTextView.setText(Html.fromHtml("<font color=\"#2eaaeb\">"+username+"</font>"));
												} else {
													if (jsonObject.get("city") == null|| jsonObject.isNull("city")) {
														usernameTextView.setText(Html.fromHtml("<font color=\"#2eaaeb\">  "+username+"</font><font color=\"#cccccc\">("+province+")</font>"));
													} else {
														if (jsonObject.get("area") == null|| jsonObject.isNull("area")){
															usernameTextView.setText(Html.fromHtml("<font color=\"#2eaaeb\">  "+username+"</font><font color=\"#cccccc\">("+province+city+")</font>"));
														}else{
															usernameTextView.setText(Html.fromHtml("<font color=\"#2eaaeb\">  "+username+"</font><font color=\"#cccccc\">("+province+city+area+")</font>"));
														}
													}
												}
												buytimeTextView.setText("微购时间:"+parttime);
												opencodeTextView.setText(Html.fromHtml("幸运微购码:<font color=\"#FF6600\">"+opencode+"</font>"));
												userImageView.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														// Posted sticky so a subscriber that registers later
														// still receives the chosen user id.
														EventBus.getDefault().postSticky( new UserHomeEvent(userid));
													}
												});
												if (!MainActivity.IMAGE_CACHE.get(userimg, userImageView)) {
													userImageView.setImageResource(R.drawable.load);
												}
												// The click reads countid when tapped, not when
												// registered, so it follows later loads and opens
												// the period before it.
												layout.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.putExtra("countid", countid-1);
														intent.putExtra("goodsid", String.valueOf(goodsid));
														intent.setClass(GoodsPageActivity.this,OpenPageActivity.class);
														startActivity(intent);
													}
												});
											}else{
												layout.setVisibility(View.GONE);
											}
										}
									}else{
										layout.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
						// Each failure variant closes the progress dialog, since onSuccess will
						// not run.
						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,errorResponse);
							CommonDo.dismissDialog();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,errorResponse);
							CommonDo.dismissDialog();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,throwable);
							CommonDo.dismissDialog();
						}
					});
		}else{
			nullLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads one period by goods id and countid with the getgoodsbyidcountid endpoint. Unlike
	 * loadGoods, it does not check periodid for null, does not fill goodsImageView2, and skips the
	 * showflag check. The winner block is hidden whenever flag is 1; otherwise it is filled from a
	 * single-entry lastget.
	 */
	private void loadPeriod() {
		if(CommonDo.netIsOk(this)){
			CommonDo.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.add("goodsid", String.valueOf(goodsid));
			params.add("countid", String.valueOf(countid));
			String url = "?flag=getgoodsbyidcountid";
			HttpGetClient.get(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							
							try {
								if (response.get("result") != null&& !response.isNull("result")) {
									jsonArray = response.getJSONArray("result");
									if (jsonArray.length() == 1) {
										JSONObject jsonObject = jsonArray.getJSONObject(0);
										String imageString=Config.PICIP+jsonObject.getString("goodsimg");
										String goodsnameString=jsonObject.getString("goodsname");
										// serverCountid replaces countid, so the Intent's period
										// number serves only as the request key.
										final int serverCountid=jsonObject.getInt("countid");
										int goodsprice=jsonObject.getInt("goodsprice");
										int partin=jsonObject.getInt("partin");
										
										String discript=jsonObject.getString("discript");
										showcount=jsonObject.getInt("showcount");
										periodidButton.setText("第"+serverCountid+"期");
										
										countid = serverCountid;
										if (!MainActivity.IMAGE_CACHE.get(imageString,goodsImageView)) {
											goodsImageView.setImageResource(R.drawable.load2);
										}
										
										goodsnameTextView.setText(Html.fromHtml("(第"+serverCountid+"期)&nbsp;"+goodsnameString+"  <font color=\"#ff0000\">"+discript+"</font>"));
										goodspriceTextView.setText("价值：￥"+goodsprice);
										goodsleftnumberTextView.setText(""+(goodsprice-partin));
										goodspartnumberTextView.setText(""+partin);
										goodsneednumberTextView.setText(""+goodsprice);
										goodsprogress.setProgress(partin*100/goodsprice);
										countshowTextView.setText("晒单("+showcount+")");
										savaGoodsName=goodsnameString;
										savePeriodid=jsonObject.getInt("periodid");
										saveGoodsPrice=goodsprice;
										saveGoodsImg=imageString;
										savePartin=partin;
									}
									CommonDo.dismissDialog();
							}
							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								CommonDo.dismissDialog();
							}
								
								// Pages with flag 1 show a countdown instead of the previous
								// winner, so the block is hidden without reading lastget.
								if(flag==1){
									layout.setVisibility(View.GONE);
								}else{
										try {
											if(response.get("lastget")!=null&&!response.isNull("lastget")){
												jsonArray2 = response.getJSONArray("lastget");
												if (jsonArray2.length() == 1) {
													JSONObject jsonObject = jsonArray2.getJSONObject(0);
													String userimg =jsonObject.getString("userimg");
													String username=jsonObject.getString("username");
													String opentime=jsonObject.getString("opentime");
													String parttime=jsonObject.getString("parttime");
													String opencode=jsonObject.getString("opencode");
													final String userid = jsonObject.getString("userid");
													String province=jsonObject.getString("province");
													String city =jsonObject.getString("city");
													String area=jsonObject.getString("area");
													
													opentimeTextView.setText("揭晓时间:"+opentime);
													if (jsonObject.get("province") == null|| jsonObject.isNull("province")) {
														// Without a province the name is shown plainly,
														// without the colour span used by the other
														// branches.
														usernameTextView.setText(Html.fromHtml(username));
													} else {
														if (jsonObject.get("city") == null|| jsonObject.isNull("city")) {
															usernameTextView.setText(Html.fromHtml("<font color=\"#2daebf\">"+username+"</font>("+province+")"));
														} else {
															if (jsonObject.get("area") == null|| jsonObject.isNull("area")){
																usernameTextView.setText(Html.fromHtml("<font color=\"#2daebf\">"+username+"</font>("+province+city+")"));
															}else{
																usernameTextView.setText(Html.fromHtml("<font color=\"#2daebf\">"+username+"</font>("+province+city+area+")"));
															}
														}
													}
													buytimeTextView.setText("微购时间:"+parttime);
													opencodeTextView.setText(Html.fromHtml("幸运微购码:<font color=\"#FF6600\">"+opencode+"</font>"));
													userImageView.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															EventBus.getDefault().postSticky( new UserHomeEvent(userid));
														}
													});
													if (!MainActivity.IMAGE_CACHE.get(userimg, userImageView)) {
														// loadGoods uses R.drawable.load for this placeholder;
														// this path uses load2.
														userImageView.setImageResource(R.drawable.load2);
													}
													layout.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent();
															intent.putExtra("countid", countid-1);
															intent.putExtra("goodsid", String.valueOf(goodsid));
															intent.setClass(GoodsPageActivity.this,OpenPageActivity.class);
															startActivity(intent);
														}
													});
												}
											}else{
												layout.setVisibility(View.GONE);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
								}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,errorResponse);
							CommonDo.dismissDialog();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,errorResponse);
							CommonDo.dismissDialog();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,throwable);
							CommonDo.dismissDialog();
						}
					});
		}else{
			nullLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Updates the cart badge: a count of 0 hides both the background and the number, and any other
	 * value shows them with the count as text.
	 */
	public void setHowManyGoods(int count){
		if(count==0){
			howmanybg.setVisibility(View.GONE);
			howmanyincart.setVisibility(View.GONE);
		}else{
			howmanybg.setVisibility(View.VISIBLE);
			howmanyincart.setVisibility(View.VISIBLE);
			howmanyincart.setText(""+count);
		}
	}
	
	/**
	 * Counts down lefttime seconds, converted to milliseconds for CountDownTimer, ticking every 10
	 * ms so the millisecond field keeps changing. On finish the text switches to a calculating
	 * notice. 2000 ms later, on timer2's thread, OpenPageActivity is started for the current goods
	 * and period and this page finishes.
	 */
	private void countDown(final TextView tv, long lefttime) {
		if (timer != null) {
			timer.cancel();
		}
		// Example: lefttime 90 gives a 90000 ms timer.
		timer = new CountDownTimer(lefttime * 1000, 10) 
		{ 
		@Override 
		public void onFinish() 
		{ 
			tv.setText("正在计算..."); 
		//等待2000毫秒后跳转到揭晓页
			timer2.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent intent = new Intent();
					// countid is read when the task runs, so it reflects the latest load.
					intent.putExtra("countid", countid);
					intent.putExtra("goodsid", String.valueOf(goodsid));
					intent.setClass(GoodsPageActivity.this,OpenPageActivity.class);
					startActivity(intent);
					GoodsPageActivity.this.finish();
				}
			}, 2000);
			
		} 

		@Override 
		public void onTick(long millisUntilFinished) 
		{ 
			// The remaining milliseconds are formatted as a GMT time of day, keeping only minutes,
			// seconds and milliseconds.
			Date date=new Date(millisUntilFinished);
			// Example: 65432 ms left formats as 01:05:432; whole hours are dropped, so 3600500 ms
			// shows 00:00:500.
			SimpleDateFormat sdf=new SimpleDateFormat("揭晓倒计时   mm:ss:SSS",Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String str=sdf.format(date);
			tv.setText(str); 
		} 
		}; 
		timer.start(); 
	}
	
	/**
	 * Cancelling both timers stops further ticks and the pending jump to OpenPageActivity once the
	 * page is gone; a cancelled java.util.Timer accepts no new tasks.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		timer2.cancel();
		super.onDestroy();
	}
	/**
	 * Reports the session to the Umeng analytics agent, paired with the onPause call below.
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
}

/*
 * Drives the screen for one round of a points game: it loads the current round, runs a countdown
 * to the draw, fetches the result, and sends the user's entries and silver exchanges to the
 * server. initView issues a getgameinfo request whose callback fills the shared fields sliver,
 * grade, gameid and partflag. It then starts countDown, whose onFinish calls open. The click
 * handlers read those fields to decide whether to prompt, refuse or send the user to login. After
 * a server-side change succeeds, initView is called again, so every view and field is reloaded
 * from one place.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements View.OnClickListener
{
	/**
	 * Only the view references held in these fields are set in onCreate, so no click handler runs
	 * before they exist.
	 */
	private TextView titleTextView,lefttimeTextView,opentimeTextView,resultTextView,resultTextView2;
	private TextView partin1,partin2,gameabouTextView,ispartinTextView;
	private Button singleButton,doubleButton,exchangeButton,doButton;
	private ImageView userimgImageView;
	private TextView leftgradeTextView,leftsliverTextView;
	private TextView backTextView;
	private WebView webView;
	private ACache mCache;
	private LinearLayout layout;

	/**
	 * Both values are set only from a getgameinfo response that has a non-null totalgrade. Until
	 * then they stay 0, so singleClick, doublebtnClick and exchangeClick refuse to act.
	 */
	private int sliver=0,grade=0;
	private int gameid=0;
	/**
	 * partflag starts at 1, so entry is refused until the server reports partcount of 0 or less.
	 */
	private int partflag=1,partcount=0;
	/**
	 * Only one timer is kept. countDown cancels the previous one, and onDestroy cancels the last.
	 */
	private CountDownTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_game);
		
		backTextView=(TextView)findViewById(R.id.back);
		userimgImageView=(ImageView)findViewById(R.id.userimg_game);
		leftgradeTextView=(TextView)findViewById(R.id.leftgrade);
		leftsliverTextView=(TextView)findViewById(R.id.leftsliver);
		singleButton=(Button)findViewById(R.id.singlebtn);
		doubleButton=(Button)findViewById(R.id.doublebtn);
		exchangeButton=(Button)findViewById(R.id.exchange);
		partin1=(TextView)findViewById(R.id.partin1_game);
		partin2=(TextView)findViewById(R.id.partin2_game);
		layout=(LinearLayout)findViewById(R.id.layout_game);
		titleTextView=(TextView)findViewById(R.id.gametitle);
		lefttimeTextView=(TextView)findViewById(R.id.lefttime_game);
		opentimeTextView=(TextView)findViewById(R.id.opentime_game);
		resultTextView=(TextView)findViewById(R.id.result_game);
		resultTextView2=(TextView)findViewById(R.id.result2_game);
		gameabouTextView=(TextView)findViewById(R.id.about);
		ispartinTextView=(TextView)findViewById(R.id.ispartin);
		doButton=(Button)findViewById(R.id.gameabout);
		
		backTextView.setOnClickListener(this);
		singleButton.setOnClickListener(this);
		doubleButton.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		doButton.setOnClickListener(this);
		
		mCache = ACache.get(this);
		
		initView();
	}
	
	/**
	 * Shows or hides the user panel depending on whether a cached userid exists. It then requests
	 * round info, passing the userid only when it exists, and loads the user's record page into
	 * the WebView. It runs again after any successful change so the screen matches the server.
	 */
	private void initView()
	{
		final RequestParams params=new RequestParams();
		if(mCache.getAsString("userid")!=null)
		{
			layout.setVisibility(View.VISIBLE);
			params.add("userid",mCache.getAsString("userid"));
		}
		else
		{
			layout.setVisibility(View.GONE);
		}
		// The avatar lookup runs even when the user is logged out.
		MainActivity.IMAGE_CACHE.get(mCache.getAsString("userimg"), userimgImageView);
		if (CommonDo.netIsOk(GameActivity.this))
		{
			CommonDo.showProgressDialog(GameActivity.this);
			String url = "?flag=getgameinfo";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() 
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response)
				{
					try
					{
						// Both checks are needed: a missing key makes get throw JSONException, and
						// an explicit null value passes that call but fails isNull.
						if(response.get("result")!=JSONObject.NULL&&!response.isNull("result"))
						{
							// Only the first element of the result array is read; any others are
							// ignored.
							JSONObject object=response.getJSONArray("result").getJSONObject(0);
							// The balance and entry fields are read only when totalgrade is
							// present. Without it, grade, sliver and partflag keep their previous
							// values.
							if(object.get("totalgrade")!=JSONObject.NULL&&!object.isNull("totalgrade"))
							{
								int totalgrade=object.getInt("totalgrade");
								grade=totalgrade;
								int totalsliver=object.getInt("totalsliver");
								sliver=totalsliver;
								leftgradeTextView.setText(Html.fromHtml("可用积分:"+totalgrade));
								leftsliverTextView.setText(Html.fromHtml("可用银币:"+totalsliver));
								
								// The status label shows partcount; partvalue 1 picks one wording
								// and any other value picks the other.
								partcount=object.getInt("partcount");
								if(partcount>0)
								{
									int partvalue=object.getInt("partvalue");
									partflag=1;
									if(partvalue==1)
										ispartinTextView.setText(Html.fromHtml("本期参与单数"+partcount+"积分"));
									else
										ispartinTextView.setText(Html.fromHtml("本期参与双数"+partcount+"积分"));
								}
								else
								{
									// Setting 0 here is the only way partflag becomes 0, and that
									// is what lets the entry buttons open the points prompt.
									partflag=0;
									ispartinTextView.setText(Html.fromHtml("本期未参与"));
								}
							}
							
							// gameid is kept for open and partin, which send it back to identify
							// this round.
							gameid=object.getInt("gameid");
							titleTextView.setText("第"+gameid+"期乐翻天");
							String lefttime=object.getString("lefttime");
							// lefttime must be a whole number of seconds; countDown parses it with
							// Long.parseLong.
							countDown(lefttime);
							String gameabout=object.getString("gameabout");
							gameabouTextView.setText(Html.fromHtml("新时时彩<br />"+gameabout));
							String opentime=object.getString("opentime");
							opentimeTextView.setText(Html.fromHtml(opentime));
							
							// The two participant totals are filled only when the array has
							// exactly two entries. Any other length leaves the old labels
							// unchanged.
							JSONArray jsonArray=object.getJSONArray("partin");
							if(jsonArray.length()==2)
							{
								JSONObject object2=jsonArray.getJSONObject(0);
								partin1.setText(Html.fromHtml("参与人数:"+object2.getString("total")));
								object2=jsonArray.getJSONObject(1);
								partin2.setText(Html.fromHtml("参与人数:"+object2.getString("total")));
							}
						}
						CommonDo.dismissDialog();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The finally block dismisses the progress dialog even when parsing
						// throws, so the spinner cannot stay up after a malformed response.
						CommonDo.dismissDialog();
					}
					
				}
			});
		}
		
		// This part runs whether or not the network check passed, so the record page is requested
		// even when offline.
		webView=(WebView)findViewById(R.id.webview_partgame);
		webView.getSettings().setJavaScriptEnabled(true);
		
		backTextView.setOnClickListener(this);
		// The progress dialog shown here is dismissed in MyWebViewClient.onPageFinished.
		CommonDo.showProgressDialog(this);
		if(mCache.getAsString("userid")==null)
		{
			webView.loadUrl(Config.BASE + "/android/notlogin.php?info=登陆后可查看您的参与记录");
		}
		else
		{
			// The cached userid is appended to the URL as a raw query value.
			webView.loadUrl(Config.BASE + "/android/mygame.php?userid="+mCache.getAsString("userid"));
		}
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	/**
	 * Keeps link navigation inside the embedded WebView and closes the progress dialog when a page
	 * finishes.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		/**
		 * Loading the URL in the same view and returning true stops the system from opening an
		 * external handler for clicked links.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			CommonDo.dismissDialog();
		}
	}

	/**
	 * Starts a one-second ticking timer for the given number of seconds and shows the entry
	 * buttons only while more than 300 seconds remain. When the timer reaches zero, open fetches
	 * the draw result.
	 */
	private void countDown(String lefttime)
	{
		long leftSeconds=Long.parseLong(lefttime);
		// The boundary is strict: with exactly 300 seconds left, the buttons start hidden.
		if(leftSeconds>300)
		{
			singleButton.setVisibility(View.VISIBLE);
			doubleButton.setVisibility(View.VISIBLE);
		}
		else
		{
			singleButton.setVisibility(View.GONE);
			doubleButton.setVisibility(View.GONE);
		}
		// initView can run again after an entry or an exchange. Without this cancel, two timers
		// would both write the label and both call open when they finish.
		if(timer!=null)
			timer.cancel();
		timer=new CountDownTimer(leftSeconds*1000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Example: 3725000 ms gives sec=3725, hour=1, min=(3725%3600)/60=2, remainSec=5,
				// which the label shows as 01, 02 and 05 with zero padding. Hours are not capped
				// at 24.
				long sec=millisUntilFinished/1000;
				long hour=sec/(60*60);
				long min=(sec%(60*60))/60;
				long remainSec=(sec%(60*60))%60;
				// The tick only ever hides the buttons and never shows them again. Once below 300
				// seconds, they stay hidden until countDown is called again with a larger value.
				if(sec<300)
				{
					singleButton.setVisibility(View.GONE);
					doubleButton.setVisibility(View.GONE);
				}
				lefttimeTextView.setText("距离本期揭晓 "+((hour<10)?"0":"")+hour+"时"+((min<10)?"0":"")+min+"分"+((remainSec<10)?"0":"")+remainSec+"秒");
			}
			
			// When the countdown ends, the label is replaced with a waiting message and the result
			// request is sent once.
			@Override
			public void onFinish()
			{
				lefttimeTextView.setText("马上揭晓...");
				open();
			}
		};
		timer.start();
	}
	
	/**
	 * Requests the result for the stored gameid. It runs only when the network check passes; if it
	 * fails, nothing retries.
	 */
	private void open()
	{
		if (CommonDo.netIsOk(GameActivity.this))
		{
			final RequestParams params=new RequestParams();
			params.add("gameid", ""+gameid);
			String url = "?flag=getgameresult";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() 
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response)
				{
					try
					{
						// When the result is present, the countdown and open-time labels are
						// swapped for the two result labels. value 1 picks the first wording and
						// any other value picks the second. The entry buttons are hidden whatever
						// time remained.
						if(response.get("result")!=JSONObject.NULL&&!response.isNull("result"))
						{
							String result=response.getString("result");
							int value=response.getInt("value");
							lefttimeTextView.setVisibility(View.GONE);
							opentimeTextView.setVisibility(View.GONE);
							resultTextView.setVisibility(View.VISIBLE);
							resultTextView2.setVisibility(View.VISIBLE);
							resultTextView.setText(result);
							resultTextView2.setText((value==1)?"单数":"双数");
							singleButton.setVisibility(View.GONE);
							doubleButton.setVisibility(View.GONE);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Sends each registered view id to its handler. The listener is set on five views in onCreate,
	 * and on the back view again in initView, which replaces the same listener.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.exchange:
				exchangeClick();
				break;

			case R.id.singlebtn:
				singleClick();
				break;
				
			case R.id.doublebtn:
				doublebtnClick();
				break;
			
			case R.id.back:
				finish();
				break;
			
			case R.id.gameabout:
				aboutClick();
				break;
				
			default:
				break;
		}
	}

	private void aboutClick()
	{
		new AlertDialog.Builder(this).setItems(new String[]{"我的参与记录","游戏规则"}, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				aboutItemChosen(which);
			}
		}).show();
	}

	/**
	 * Item index 0 opens the record screen, or the login screen when no userid is cached. Any
	 * other index opens the rules screen.
	 */
	private void aboutItemChosen(int which)
	{
		if(which==0)
		{
			if(mCache.getAsString("userid")==null)
			{
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent=new Intent();
				intent.setClass(this, MyGameActivity.class);
				startActivity(intent);
			}
		}
		else
		{
			Intent intent=new Intent();
			intent.setClass(this, GameRuleActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The checks run in order: logged out, then already entered, then zero points. Only when all
	 * pass does the prompt open, with gamevalue 1.
	 */
	private void singleClick()
	{
		if(mCache.getAsString("userid")==null)
		{
			Intent intent=new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
		else if(partflag==1)
		{
			AppMsg.makeText(GameActivity.this, "您已参与本期活动！一期只能参与一次！", AppMsg.STYLE_CONFIRM).show();
		}
		else if(grade==0)
		{
			AppMsg.makeText(GameActivity.this, "积分不足，参与微购后可获得积分！", AppMsg.STYLE_CONFIRM).show();
		}
		else
		{
			askPoints(1);
		}
	}

	/**
	 * Opens a numeric input dialog for the number of points to enter. The typed value is clamped
	 * to the range from 1 to grade while the user types, and it is passed to partin on confirm.
	 */
	private void askPoints(final int gamevalue)
	{
		final EditText editText=new EditText(GameActivity.this);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setHint("参与积分数量");
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// Calling setText here fires this watcher again. The second pass sees a value
				// already in range and changes nothing, so the loop stops. Example with grade=40:
				// typing 75 becomes 40, and typing 0 becomes 1.
				if(editText.getText().length()>0)
				{
					if(editText.getText().toString().equals("0")||Integer.parseInt(editText.getText().toString())<=0)
						editText.setText("1");
					if(Integer.parseInt(editText.getText().toString())>grade)
						editText.setText(grade+"");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{}
			@Override
			public void afterTextChanged(Editable s)
			{}
		});
		new AlertDialog.Builder(GameActivity.this)
									.setTitle("请输入积分数量")
									.setView(editText)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog,int which)
												{
													// An empty field can still reach partin, because the
													// watcher does nothing on empty text.
													partin(editText,gamevalue);
												}
											})
									.setNegativeButton("取消", null).show();
	}

	/**
	 * Checks the entered amount on the client and sends the userid, amount, gameid and gamevalue
	 * to the server. Each known result string maps to a message, and an unknown string is ignored
	 * silently.
	 */
	private void partin(EditText editText,int gamevalue)
	{
		if(editText.length()==0)
		{
			AppMsg.makeText(GameActivity.this, "请输入参与积分数量！", AppMsg.STYLE_CONFIRM).show();
		}
		else
		{
			// The server still answers "zero" separately, so the minimum is checked on both sides.
			if(Integer.parseInt(editText.getText().toString())<=0)
			{
				AppMsg.makeText(GameActivity.this, "至少兑换1金币！", AppMsg.STYLE_CONFIRM).show();
			}
			else
			{
				if (CommonDo.netIsOk(GameActivity.this))
				{
					RequestParams params=new RequestParams();
					params.add("userid",mCache.getAsString("userid"));
					params.add("howmany", editText.getText().toString());
					params.add("gameid", ""+gameid);
					params.add("gamevalue", gamevalue+"");
					String url = "?flag=partingame1";
					HttpGetClient.get(url, params, new JsonHttpResponseHandler() 
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response)
						{
							try
							{
								if(response.get("result")!=JSONObject.NULL&&!response.isNull("result"))
								{
									if(response.getString("result").equals("grade"))
									{
										AppMsg.makeText(GameActivity.this, "积分不足", AppMsg.STYLE_CONFIRM).show();
									}
									else if(response.getString("result").equals("ok"))
									{
										AppMsg.makeText(GameActivity.this, "参与成功！", AppMsg.STYLE_CONFIRM).show();
										// Reloading after "ok" or "partin" makes the server set
										// partcount, which turns partflag back to 1 and blocks a
										// second entry in the same round.
										initView();
									}
									else if(response.getString("result").equals("error"))
									{
										AppMsg.makeText(GameActivity.this, "系统出错，请稍后再试！", AppMsg.STYLE_CONFIRM).show();
									}
									else if(response.getString("result").equals("partin"))
									{
										AppMsg.makeText(GameActivity.this, "您已参与本期活动！一期只能参与一次！", AppMsg.STYLE_CONFIRM).show();
										initView();
									}
									else if(response.getString("result").equals("timeout"))
									{
										AppMsg.makeText(GameActivity.this, "本期已截止，请等待开奖后参与下一期！", AppMsg.STYLE_CONFIRM).show();
									}
									else if(response.getString("result").equals("zero"))
									{
										AppMsg.makeText(GameActivity.this, "至少参与1积分！", AppMsg.STYLE_CONFIRM).show();
									}
									else if(response.getString("result").equals("gameover"))
									{
										// For "gameover", the reload waits until the user confirms
										// the dialog.
										new AlertDialog.Builder(GameActivity.this)
													.setTitle("本期已结束").setMessage("请刷新页面！")
													.setPositiveButton("确定", new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
															initView();
														}
													}).show();
									}
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Works the same way as singleClick but sends gamevalue 2.
	 */
	private void doublebtnClick()
	{
		if(mCache.getAsString("userid")==null)
		{
			Intent intent=new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
		else if(partflag==1)
		{
			AppMsg.makeText(GameActivity.this, "您已参与本期活动！一期只能参与一次！", AppMsg.STYLE_CONFIRM).show();
		}
		else if(grade==0)
		{
			AppMsg.makeText(GameActivity.this, "积分不足，参与微购后可获得积分！", AppMsg.STYLE_CONFIRM).show();
		}
		else
		{
			askPoints(2);
		}
	}

	/**
	 * Exchanges silver in units of 25. The maximum is sliver/25 whole units, so sliver=130 allows
	 * 5 and the extra 5 silver is not used. Balances below 25 are refused before any dialog
	 * appears.
	 */
	private void exchangeClick()
	{
		if(sliver==0)
		{
			AppMsg.makeText(GameActivity.this, "银币不足，参与游戏可获得银币！", AppMsg.STYLE_CONFIRM).show();
		}
		else if(sliver<25)
		{
			AppMsg.makeText(GameActivity.this, "至少需要25银币！", AppMsg.STYLE_CONFIRM).show();
		}
		else
		{
			final EditText editText=new EditText(GameActivity.this);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setHint("兑换金币数量");
			// This watcher clamps the value the same way as in askPoints, but the upper limit is
			// sliver/25. With sliver=130, typing 9 becomes 5. Because sliver is at least 25 here,
			// the limit is at least 1.
			editText.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count)
				{
					if(editText.getText().length()>0)
					{
						if(editText.getText().toString().equals("0")||Integer.parseInt(editText.getText().toString())<=0)
							editText.setText("1");
						
						if(Integer.parseInt(editText.getText().toString())>sliver/25)
							editText.setText(sliver/25+"");
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after)
				{}
				@Override
				public void afterTextChanged(Editable s)
				{}
			});
			new AlertDialog.Builder(GameActivity.this).setView(editText)
										.setTitle("您当前可兑换"+sliver/25+"金币")
										.setPositiveButton("兑换",new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												// Only an empty field is rejected here; the range is
												// already enforced by the watcher.
												if(editText.getText().length()==0)
												{
													AppMsg.makeText(GameActivity.this, "请输入兑换金币数量！", AppMsg.STYLE_CONFIRM).show();
												}
												else
												{
													excharge(Integer.parseInt(editText.getText().toString()));
												}
											}	
										}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Sends the userid and the unit count, and maps the server's result string to a message. Only
	 * "ok" and "zero" reload the screen, so the silver and point labels refresh only in those
	 * cases.
	 */
	private void excharge(int howmany)
	{
		if (CommonDo.netIsOk(GameActivity.this))
		{
			RequestParams params=new RequestParams();
			params.add("userid",mCache.getAsString("userid"));
			params.add("howmany", howmany+"");
			String url = "?flag=excharge";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() 
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response)
				{
					try
					{
						if(response.get("result")!=JSONObject.NULL&&!response.isNull("result"))
						{
							if(response.getString("result").equals("silver"))
							{
								AppMsg.makeText(GameActivity.this, "银币不足", AppMsg.STYLE_CONFIRM).show();
							}
							else if(response.getString("result").equals("ok"))
							{
								initView();
								AppMsg.makeText(GameActivity.this, "兑换成功！", AppMsg.STYLE_INFO).show();
							}
							else if(response.getString("result").equals("zero"))
							{
								initView();
								AppMsg.makeText(GameActivity.this, "至少兑换1金币！", AppMsg.STYLE_CONFIRM).show();
							}
							else if(response.getString("result").equals("error"))
							{
								AppMsg.makeText(GameActivity.this, "系统出错，请稍后再试！", AppMsg.STYLE_CONFIRM).show();
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Reports this screen's resume and pause events to the analytics agent, paired with the
	 * lifecycle.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling the timer stops later ticks and the final open call from touching views after
		// the activity is gone.
		if(timer!=null)
			timer.cancel();
		super.onDestroy();
	}
}

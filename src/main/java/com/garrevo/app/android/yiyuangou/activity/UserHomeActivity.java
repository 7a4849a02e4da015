/*
 * Shows one user's page: avatar, name and region from one request, and below them a paged list of
 * that user's goods under three tabs (type 1 buy records, 2 wins, 3 shown orders). onCreate reads
 * the user id from the launching intent, wires the back, tab, row-click and scroll listeners,
 * registers with EventBus and calls initView, which fetches the profile and page 1 of tab 1.
 * getUserList picks the tab, starts a fresh list and adapter when the tab changes or page 1 is
 * asked for, and hands off to getUserBuyListPageByUserid, whose reply handlers append rows to the
 * current list. The list, adapter, current type and last loaded pageindex are shared by these
 * callbacks, and a reply is dropped when the list it was sent for has since been replaced.
 * Unopened buy rows reach the list through an AddUserGoodsEvent handled by onEvent instead of
 * being added directly.
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.biz.UserManager;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.AddUserGoodsEvent;
import com.garrevo.app.android.yiyuangou.model.UserGoods;
import com.garrevo.app.android.yiyuangou.model.UserGoodsAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the back label and the three tab labels all go through one onClick
 * switch.
 */
public class UserHomeActivity extends Activity implements View.OnClickListener{

	private TextView backTextView;
	
	//启动参数
	private Bundle bundle;
	
	private ImageView userImageView;
	private TextView usernameTextView;
	private TextView userhomeshoplistTextView;
	private TextView userhomeusergetTextView;
	private TextView userhomeusershareTextView;
	private ListView userhomelist;

	/**
	 * Set as the list's empty view, so it shows whenever the current adapter holds no rows,
	 * including while a fresh page 1 is still loading.
	 */
	private TextView nolistTextView;
	
	//存放List
	private ArrayList<UserGoods> userGoodsArrayList;
	
	//加载更多变量
	private int pageindex = 1;
	/**
	 * Holds the result array of the most recent accepted page; each reply handler reassigns it
	 * before looping over it.
	 */
	private JSONArray jsonArray;

	/**
	 * Tab of the list on screen: 1 buy records, 2 wins, 3 shown orders. It starts at 1 to match
	 * initView's first request, and the scroll listener reads it so paging stays on the current
	 * tab.
	 */
	private int type = 1;
	
	//适配器
	private ArrayAdapter<UserGoods> userGoodsAdapter;
	
	//用户
	private UserManager userManager;
	
	/**
	 * Shows the region in brackets; getUserImage fills it only when province is present.
	 */
	private TextView useraddress;
	
	/**
	 * Id of the user whose page this is; sent with the profile request and with every list page
	 * request.
	 */
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_userhome);
		
		backTextView = (TextView)findViewById(R.id.back);
		backTextView.setOnClickListener(this);
		
		// The launching intent must carry extras with a "userid" string; without extras bundle is
		// null and the read below throws.
		bundle = this.getIntent().getExtras();
		
		userImageView = (ImageView)findViewById(R.id.userimg_userhome);
		usernameTextView = (TextView)findViewById(R.id.username_userhome);
		userhomeshoplistTextView = (TextView)findViewById(R.id.userhomeshoplist);
		userhomeusergetTextView = (TextView)findViewById(R.id.userhomeuserget);
		userhomeusershareTextView = (TextView)findViewById(R.id.userhomeusershare);
		userhomelist = (ListView)findViewById(R.id.userhomelist);
		useraddress = (TextView)findViewById(R.id.useraddress_userhome);
		nolistTextView = (TextView)findViewById(R.id.nolist_userhome);
		
		userManager = new UserManager();
		
		userid = bundle.getString("userid");
		
		userhomeshoplistTextView.setOnClickListener(this);
		userhomeusergetTextView.setOnClickListener(this);
		userhomeusershareTextView.setOnClickListener(this);
		
		// Registered before initView starts any request, so rows posted by the buy tab's handler
		// find a subscriber; onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		//设置滚动条监听器
		userhomelist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case SCROLL_STATE_IDLE:
					// Loads the next page when scrolling stops with the last row visible. On an
					// empty list getCount()-1 is -1 and so is getLastVisiblePosition(), so an idle
					// stop still requests a page. pageindex moves on only when that page has come.
					if( view.getLastVisiblePosition() == view.getCount()-1 ){
						
						//增加分页，传入参数
						getUserList(userid,type,pageindex+1);
					}
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		//商品详情点击事件
		userhomelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row comes from the current adapter, so it is one of the UserGoods built by
				// the reply handlers.
				UserGoods userGoods = (UserGoods) parent.getItemAtPosition(position);
				
				//如果是晒单
				if( userGoods.getIsshow() != null ){
					// Tests run in order: a non-null isshow opens ShowActivity, else a non-null
					// username opens OpenPageActivity, else GoodsPageActivity. Win rows are built
					// with username "", which is not null.
					Intent intent = new Intent();
					intent.putExtra("goodsid", userGoods.getGoodsid());
					intent.putExtra("countid", userGoods.getCountid());
					intent.setClass(UserHomeActivity.this, ShowActivity.class);
					startActivity(intent);
				}
				//如果是已揭晓
				else if( userGoods.getUsername() != null ){
					Intent intent = new Intent();
					intent.putExtra("countid", userGoods.getCountid());
					// goodsid is sent as a String here, unlike the other two branches, which put
					// it with the getter's own type.
					intent.putExtra("goodsid", String.valueOf(userGoods.getGoodsid()));
					intent.setClass(UserHomeActivity.this, OpenPageActivity.class);
					startActivity(intent);
				}
				//其他
				else{
					Intent intent = new Intent();
					intent.putExtra("goodsid", userGoods.getGoodsid());
					intent.putExtra("countid", userGoods.getCountid());
					
					// When isopen is 2 and showflag is 0, GoodsPageActivity also receives an int
					// extra flag = 1; any other pair sends no flag.
					if(userGoods.getIsopen()==2 && userGoods.getShowflag()==0){
						intent.putExtra("flag", 1);
									
					}
					intent.setClass(UserHomeActivity.this, GoodsPageActivity.class);
					startActivity(intent);
				}
			}
		});
		
		initView();
	}

	/**
	 * Builds an empty list and adapter, then starts the two requests; the getUserList(userid, 1,
	 * 1) call rebuilds them once more because page 1 always starts from a fresh list.
	 */
	private void initView(){
		//初始化适配器
		userGoodsArrayList = new ArrayList<UserGoods>();
		userGoodsAdapter = new UserGoodsAdapter(UserHomeActivity.this, R.id.allgoods, userGoodsArrayList);
		userhomelist.setAdapter(userGoodsAdapter);
		userhomelist.setEmptyView(nolistTextView);
		
		//获取用户信息
		getUserImage(userid);
		
		//获取用户列表信息
		getUserList(userid, 1,1);
	}
	
	/**
	 * 获取用户头像、用户名和地区
	 * @param userid
	 */
	private void getUserImage(String userid){
		RequestParams params = new RequestParams();
		params.add("userid",userid);
		String url = "?"+"flag="+"getuserinfolite";
		// Only onSuccess is overridden; a failed request leaves the avatar, name and address views
		// as the layout set them.
		HttpGetClient.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				try {
					// A missing "result" key makes get throw JSONException, caught below, and a
					// JSON null result leaves the header untouched.
					if (response.get("result") != JSONObject.NULL && !response.isNull("result")) {
						// Only the first element of the result array is read.
						JSONObject jsonObject = response.getJSONArray("result").getJSONObject(0);
						String userimg = jsonObject.getString("userimg");
						String usernameString = jsonObject.getString("username");
						String province = jsonObject.getString("province");
						String city = jsonObject.getString("city");
						String area = jsonObject.getString("area");
						
						if (!MainActivity.IMAGE_CACHE.get(userimg, userImageView)) {
							userImageView.setImageResource(R.drawable.load);
						}
						usernameTextView.setText(usernameString);
						// Each level is shown only when every level above it is present: province
						// "A", city "B" and a null area give "(AB)"; a null province leaves the
						// text unset even if city and area exist.
						if(jsonObject.get("province") != JSONObject.NULL && !jsonObject.isNull("province")){
							if(jsonObject.get("city") != JSONObject.NULL && !jsonObject.isNull("city")){
								if(jsonObject.get("area") != JSONObject.NULL && !jsonObject.isNull("area")){
									// Text goes through Html.fromHtml, so any markup in the region
									// names is rendered as HTML.
									useraddress.setText(Html.fromHtml("("+province+city+area+")"));
								}else{
									useraddress.setText(Html.fromHtml("("+province+city+")"));
								}
							}else{
								useraddress.setText(Html.fromHtml("("+province+")"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		});
	}
	
	/**
	 * Selects tab and page: restyles the tab bar, starts from a fresh list when the tab changes or
	 * pageIndex is 1, then sends the request; later pages append to the list left by earlier ones.
	 */
	private void getUserList(String userid,int type,int pageIndex){
		
		//如果分类变了，则清空list
		if( this.type != type ){
			// The list is replaced rather than cleared: handlers still in flight hold the old
			// list, and the identity check in getUserBuyListPageByUserid then drops their replies.
			userGoodsArrayList = new ArrayList<UserGoods>();
			userGoodsAdapter = new UserGoodsAdapter(UserHomeActivity.this, R.id.allgoods, userGoodsArrayList);
			userhomelist.setAdapter(userGoodsAdapter);
			// Updated here so the scroll listener's next page request stays on this tab.
			this.type = type;
		}
		//清除单独选项卡
		clearNav();
		
		// Only types 1 to 3 have a label to highlight; clearNav has already reset all three.
		if( type == 1 ){
			userhomeshoplistTextView.setBackgroundResource(R.drawable.btnbg6);
			userhomeshoplistTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
			userhomeshoplistTextView.setPadding(0, 10, 0, 10);
		}else if (type == 2) {
			userhomeusergetTextView.setBackgroundResource(R.drawable.btnbg6);
			userhomeusergetTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
			userhomeusergetTextView.setPadding(0, 10, 0, 10);
		} else if (type == 3) {
			userhomeusershareTextView.setBackgroundResource(R.drawable.btnbg6);
			userhomeusershareTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor1));
			userhomeusershareTextView.setPadding(0, 10, 0, 10);
		}
		
		//如果为第一页
		if(pageIndex==1){
			// Page 1 always starts a fresh list even on the same tab, so re-tapping a tab reloads
			// it instead of appending its first page a second time.
			userGoodsArrayList = new ArrayList<UserGoods>();
			userGoodsAdapter = new UserGoodsAdapter(UserHomeActivity.this, R.id.allgoods, userGoodsArrayList);
			userhomelist.setAdapter(userGoodsAdapter);
			userhomelist.setEmptyView(nolistTextView);
		}
		
		// pageIndex is passed on as is; the field pageindex changes only when this page's reply is
		// accepted.
		getUserBuyListPageByUserid(userid, Config.USERGOODSPAGESIZE, pageIndex, type);
	}
	
	/**
	 * Sends one page request for the given tab and fills the current list from the reply; any type
	 * other than 1 or 2 takes the shown-order branch.
	 */
	public void getUserBuyListPageByUserid(String userid,int pageSize,final int pageIndex,int type){
		// A reply for a tab left since is dropped, so it never reaches the new tab's list
		final ArrayList<UserGoods> list = userGoodsArrayList;
		//如果为购买
		if(type == 1){
			if (CommonDo.netIsOk(UserHomeActivity.this)) {
				CommonDo.showProgressDialog(UserHomeActivity.this);
				RequestParams params = new RequestParams();
				params.add("pagesize", String.valueOf(pageSize));
				params.add("pageindex", String.valueOf(pageIndex));
				params.add("userid", userid);
				String url = "?"+"flag="+"getuserbuylistpage2";
				HttpGetClient.get(url, params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if(list != userGoodsArrayList){
								return;
							}
							if (response.get("result") != JSONObject.NULL && !response.isNull("result")) {
								// pageindex moves to this page before rows are parsed, so a
								// JSONException on, say, row 3 leaves rows 0 to 2 shown and the
								// next scroll asks for the following page.
								pageindex = pageIndex;
								jsonArray = response.getJSONArray("result");
								for(int i=0,size=jsonArray.length();i<size;i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// Every image path is prefixed with Config.PICIP.
									String goodsimg = Config.PICIP+jsonObject.getString("goodsimg");
									String goodsname = jsonObject.getString("goodsname");
									int countid = jsonObject.getInt("countid");
									int goodsid = jsonObject.getInt("goodsid");
									
									//如果为未揭晓商品
									if( jsonObject.get("username") == JSONObject.NULL ){
										long price = jsonObject.getLong("goodsprice");
										long partin = jsonObject.getLong("partin");
										int isopen = jsonObject.getInt("isopen");
										int showflag = jsonObject.getInt("showflag");
										
										// With EventBus's default onEvent mode the subscriber runs
										// on this thread before post returns, so these rows keep
										// their order among the directly added ones.
										EventBus.getDefault().post(new AddUserGoodsEvent(new UserGoods(countid, goodsimg, goodsname, price, goodsid, partin,isopen,showflag)));
									}else{
										// An opened item keeps the winner's name and opening code;
										// a row with no username key at all already threw at the
										// get above.
										String username = jsonObject.getString("username");
										// opencode arrives as a string and is parsed to long; a
										// non-numeric value throws NumberFormatException, which
										// the JSONException catch does not take, though finally
										// still dismisses the dialog.
										long opencode = Long.parseLong(jsonObject.getString("opencode"));
										String opentime = jsonObject.getString("opentime");
										userGoodsArrayList.add(new UserGoods(goodsimg, goodsname, username, opencode, opentime, goodsid, countid));
										userGoodsAdapter.notifyDataSetChanged();
									}
									
								}
								CommonDo.dismissDialog();
							}else{
								// This tab shows the all-loaded message on any page, page 1
								// included, whenever result is null.
								AppMsg.makeText(UserHomeActivity.this, "已全部加载！", AppMsg.STYLE_INFO).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// finally also runs on the early return for a stale reply, so
							// dismissDialog is called on every success path.
							CommonDo.dismissDialog();
						}
					}
					
					// The three onFailure overloads cover text, array and object error bodies;
					// each only dismisses the dialog and leaves pageindex alone, so the next idle
					// scroll asks for the same page again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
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
		//如果为中奖
		else if(type == 2){
			if(CommonDo.netIsOk(UserHomeActivity.this)){
				CommonDo.showProgressDialog(UserHomeActivity.this);
				RequestParams params = new RequestParams();
				params.add("pagesize", String.valueOf(pageSize));
				params.add("pageindex", String.valueOf(pageIndex));
				params.add("userid", userid);
				String url = "?"+"flag="+"getuserwinpage";
				HttpGetClient.get(url, params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if(list != userGoodsArrayList){
								return;
							}
							if (response.get("result") != JSONObject.NULL && !response.isNull("result")) {
								pageindex = pageIndex;
								jsonArray = response.getJSONArray("result");
								for(int i=0,size=jsonArray.length();i<size;i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									String goodsimg = Config.PICIP+jsonObject.getString("goodsimg");
									String goodsname = jsonObject.getString("goodsname");
									jsonObject.getLong("goodsprice");
									int countid = jsonObject.getInt("countid");
									// Within each row the "result" field is the opening code,
									// distinct from the top-level "result" array.
									long openCode = jsonObject.getLong("result");
									String opentime = jsonObject.getString("opentime");
									int goodsid = jsonObject.getInt("goodsid");
									// Win rows get username "" and use the same constructor as
									// opened buy rows.
									userGoodsArrayList.add(new UserGoods(goodsimg, goodsname, "", openCode, opentime, goodsid, countid));
									
									userGoodsAdapter.notifyDataSetChanged();
								}
								CommonDo.dismissDialog();
									
							}else{
								// The all-loaded message appears only past page 1; an empty first
								// page just leaves the empty view showing.
								if( pageIndex > 1 )
								AppMsg.makeText(UserHomeActivity.this, "已全部加载！", AppMsg.STYLE_INFO).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							CommonDo.dismissDialog();
						}
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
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
		//否则为晒单
		else {
			if(CommonDo.netIsOk(UserHomeActivity.this)){
				CommonDo.showProgressDialog(UserHomeActivity.this);
				RequestParams params = new RequestParams();
				params.add("userid", userid);
				params.add("pagesize", String.valueOf(pageSize));
				params.add("pageindex", String.valueOf(pageIndex));
				params.add("type", "0");
				String url = "?"+"flag="+"getshowgoodspage";
				HttpGetClient.get(url, params, new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if(list != userGoodsArrayList){
								return;
							}
							if (response.get("result") != JSONObject.NULL && !response.isNull("result")) {
								pageindex = pageIndex;
								jsonArray = response.getJSONArray("result");
								for(int i=0,size=jsonArray.length();i<size;i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									
									String goodsname = jsonObject.getString("goodsname");
									String goodsimg = Config.PICIP+jsonObject.getString("goodsimg");
									int goodsid = jsonObject.getInt("goodsid");
									int countid = jsonObject.getInt("countid");
									// isshow is read as a string; it is the field the row-click
									// handler checks first.
									String isshow = jsonObject.getString("isshow");
									
									userGoodsArrayList.add(new UserGoods(goodsid,countid,goodsimg,goodsname,isshow));
									userGoodsAdapter.notifyDataSetChanged();
								}	
								CommonDo.dismissDialog();
							}else{
								if( pageIndex > 1 )
								AppMsg.makeText(UserHomeActivity.this, "已全部加载！", AppMsg.STYLE_INFO).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							CommonDo.dismissDialog();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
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
			}else{
				// Only this branch reports an offline state; when offline, the buy and win
				// branches send nothing and show nothing.
				AppMsg.makeText(UserHomeActivity.this, "网络已断开，请检查网络！", AppMsg.STYLE_CONFIRM).show();
			}
		}
	}
	
	/**
	 * 清除导航栏样式
	 */
	private void clearNav(){
		// Resets all three tab labels to the unselected background and colour; getUserList then
		// restyles the chosen one.
		userhomeshoplistTextView.setBackgroundResource(R.drawable.btnbg5);
		userhomeusergetTextView.setBackgroundResource(R.drawable.btnbg5);
		userhomeusershareTextView.setBackgroundResource(R.drawable.btnbg5);
		
		userhomeshoplistTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
		userhomeusergetTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
		userhomeusershareTextView.setTextColor(getResources().getColor(R.color.goodsnavcolor2));
		
		// Padding is set after the background because a new background drawable can replace a
		// view's padding with its own.
		userhomeshoplistTextView.setPadding(0, 10, 0, 10);
		userhomeusergetTextView.setPadding(0, 10, 0, 10);
		userhomeusershareTextView.setPadding(0, 10, 0, 10);
		
	}
	
	/**
	 * EventBus subscriber for rows from the buy tab. It appends to whichever list and adapter are
	 * current; a page that lands after a tab switch is dropped before it posts.
	 */
	public void onEvent(AddUserGoodsEvent event){
		userGoodsArrayList.add(event.getUserGoods());
		userGoodsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// The back label finishes the activity; each tab label resets pageindex and asks for page
		// 1 of its type, which rebuilds the list even when that tab is already current.
		switch( v.getId() ){
		case R.id.back:
			finish();
			break;
		//购买
		case R.id.userhomeshoplist:
			// A later scroll continues from page 1 of the new tab.
			pageindex = 1;
			getUserList(userid, 1, 1);
			break;
		//中奖
		case R.id.userhomeuserget:
			pageindex = 1;
			getUserList(userid, 2, 1);
			break;
		//晒单
		case R.id.userhomeusershare:
			pageindex = 1;
			getUserList(userid, 3, 1);
			break;
		}	
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the register in onCreate, so EventBus no longer holds this finished activity
		// or delivers rows to it.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng's page statistics expect MobclickAgent.onResume and onPause to be called in pairs
		// from each activity's own lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

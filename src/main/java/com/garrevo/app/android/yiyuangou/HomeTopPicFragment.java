/*
 * Shows a banner carousel fed from the server. initView() fetches the recommended-picture list and
 * builds one page view per entry into pageview, then initPager() wraps those views in a ViewPager
 * with a line indicator. A Handler advances the pager every 5000 ms and reschedules itself through
 * autoDo() until onDestroy() clears isLoop. Tapping a banner passes that entry's type and value to
 * openLink(), which opens a goods page, a category, a navigation item or another activity.
 * onCreateView() must run first, since loading, clicks and paging all rely on rootView and mCache
 * set there.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrevo.app.android.yiyuangou.activity.ChargeActivity;
import com.garrevo.app.android.yiyuangou.activity.GameActivity;
import com.garrevo.app.android.yiyuangou.activity.GetGoldActivity;
import com.garrevo.app.android.yiyuangou.activity.LoginActivity;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.LinePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName:  HomeTopPicFragment   
 * @Description:首页顶部轮播图片 
 *
 */
public class HomeTopPicFragment extends Fragment {
	/**
	 * Rebuilt in initPager() for each set of pages loaded.
	 */
	private PagerAdapter adapter;
	private LinearLayout layout;
	private LayoutInflater inflater;
	private ViewPager pager;
	private LinePageIndicator linePageIndicator;
	/**
	 * Cleared only in onDestroy(); once it is false, autoDo() cancels the pending advance without
	 * scheduling another, so the carousel stops.
	 */
	private boolean isLoop = true;// 是否轮播
	/**
	 * Moves the banner one page forward per message and wraps from the last page to page 0. With 4
	 * pages, index 3 goes to 0. Each message schedules the next one through autoDo().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// pager is non-null here because messages are only sent from autoDo(), which is first
			// reached at the end of initPager().
			int lastReal = pager.getAdapter().getCount() - 1;
			if (pager.getCurrentItem() == lastReal) {
				pager.setCurrentItem(0, true);
			} else {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}
			autoDo();
		}
	};
	/**
	 * Pages for the current load, in server order. The adapter reads this field on each call, so
	 * replacing the list changes what getCount() and instantiateItem() return.
	 */
	private ArrayList<View> pageview;
	private View rootView;
	private PagerAdapter mPagerAdapter;
	private JSONArray jsonArray;
	private ACache mCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so the banner is fetched only once and
		// later calls return the same pages.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home_top_pic,
					container, false);
			pageview = new ArrayList<View>();
			mCache=ACache.get(rootView.getContext());
			initView();
		}
		return rootView;
	}

	

	/**
	 * Starts a fresh page list and fetches again. rootView must already exist because initView()
	 * takes its context from it. With no network, nothing is fetched and the new list stays empty.
	 */
	public void refresh() {
		pageview = new ArrayList<View>();
		initView();
	}

	private void initView() {
		// Without a network connection the method returns with no request and no progress dialog.
		if (CommonDo.netIsOk(getActivity())) {
			CommonDo.showProgressDialog(rootView.getContext());
			// Relative query string that HttpGetClient.get() appends to Config.IPIP.
			String url = "?flag=getrecommentpic";
			HttpGetClient.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						jsonArray = response.getJSONArray("result");
						// A missing or non-numeric type or value throws JSONException and ends the
						// loop. The pages built so far are kept, but initPager() is never called, so
						// no adapter is attached.
						if (jsonArray != null) {
							int size=jsonArray.length();
							for (int i = 0; i < size; i++) {
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								// Captured as finals so each page's click listener keeps its own
								// entry's type and value.
								final int type=jsonObject.getInt("type");
								final int value=jsonObject.getInt("value");
								// img is a path joined onto Config.PICIP2 to form the image URL.
								String goodsimg=Config.PICIP2+jsonObject.getString("img");
								String bgcolor=jsonObject.getString("bgcolor");
								// 自动轮播图片
								inflater = LayoutInflater.from(rootView.getContext());
								View view1 = inflater.inflate(
										R.layout.fragment_one_pic, null, false);
								LinearLayout layout=(LinearLayout) view1.findViewById(R.id.onepiclayout);
								ImageView imageView = (ImageView) view1
										.findViewById(R.id.onepic);
								// Color.parseColor throws IllegalArgumentException for an
								// unparseable bgcolor. The catch only handles JSONException, but
								// the finally block still closes the dialog.
								layout.setBackgroundColor(Color.parseColor(bgcolor));
								// When the cache call returns false, the load2 placeholder is
								// shown instead.
								if (!MainActivity.IMAGE_CACHE.get(goodsimg, imageView)) {
									imageView.setImageResource(R.drawable.load2);
								}
								imageView.setOnClickListener(new View.OnClickListener() {
								    //   1.商品详情   2.分类菜单    3.导航    4.其他页面
									@Override
									public void onClick(View v) {
										openLink(type,value);
									}
								});
								pageview.add(view1);
							}
							// Reached only after every entry has parsed, so the pager is built
							// from the full list.
							initPager();
						}
						CommonDo.dismissDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						CommonDo.dismissDialog();
					}
				}

				// Each failure overload (string, array or object error body) only closes the
				// progress dialog and leaves the pages and pager as they were.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					CommonDo.dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable,
						JSONArray errorResponse) {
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
	/**
	 * Routes a banner tap. Type 1 posts a GoodsPageEvent carrying value on the default EventBus.
	 * Types 2 and 3 switch the main activity to page 1 and pass value to that page's
	 * AllGoodsFragment as a menu or navigation choice. Type 4 opens an activity chosen by value.
	 * Any other type, or a type 4 value outside 1 to 3, does nothing.
	 */
	private void openLink(int type,int value){
		switch (type) {
		case 1:
			EventBus.getDefault().post(new GoodsPageEvent(value));
			break;
		case 2:
			MainActivity.getMainActivity().selectPage(1);
			// Assumes page 1 of the main activity holds an AllGoodsFragment; the cast throws
			// otherwise.
			AllGoodsFragment goodsFragment=(AllGoodsFragment) MainActivity.getMainActivity().getFragment(1);
			goodsFragment.selectMenuOut(value);
			break;
		case 3:
			MainActivity.getMainActivity().selectPage(1);
			AllGoodsFragment goodsFragment1=(AllGoodsFragment) MainActivity.getMainActivity().getFragment(1);
			goodsFragment1.selectNavOut(value);
			break;
		case 4:
			if(value==1){//领金币
				Intent intent=new Intent();
				intent.setClass(rootView.getContext(), GetGoldActivity.class);
				startActivity(intent);
			}else if(value==2){//充值
				// A missing userid in the cache sends the user to the login screen instead of the
				// charge screen.
				if(mCache.getAsString("userid")==null){
					Intent intent=new Intent();
					intent.setClass(rootView.getContext(), LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.setClass(rootView.getContext(), ChargeActivity.class);
					startActivity(intent);
				}
				
			}else if(value==3){//游戏
				Intent intent=new Intent();
				intent.setClass(rootView.getContext(), GameActivity.class);
				startActivity(intent);
			}
			break;
         
		}
	}

	/**
	 * Runs after each successful load. It replaces the pager's adapter and the indicator binding,
	 * then starts the timer.
	 */
	private void initPager() {
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// Each page is a view built ahead of time. It is added as is and also serves as the page
		// key, so the identity check in isViewFromObject is enough, and removing the key removes
		// the page even after refresh() has started a new list.
		mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageview.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};
		pager.setAdapter(mPagerAdapter);
		// 滑动到最后一页时，直接滚动到第一页,实现循环效果
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					int curr = pager.getCurrentItem();
					int lastReal = pager.getAdapter().getCount() - 2;
					if (curr == 0) {
						pager.setCurrentItem(lastReal, false);
					} else if (curr > lastReal) {
						pager.setCurrentItem(1, false);
					}
				}
			}
		});
		linePageIndicator = (LinePageIndicator) rootView
				.findViewById(R.id.indicator);
		linePageIndicator.setViewPager(pager);
		autoDo();
	}

	/**
	 * Schedules the next advance in 5000 ms while isLoop is true. A pending one is replaced, so a
	 * refresh does not add a second timer.
	 */
	private void autoDo() {
		handler.removeMessages(0);
		if (isLoop) {
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so a message already being handled does not reschedule, then pending ones
		// are dropped.
		isLoop = false;
		handler.removeMessages(0);
	}
    
	
}

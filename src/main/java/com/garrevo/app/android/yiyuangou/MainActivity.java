/*
 * Hosts the app's five-tab main screen: a ViewPager fed by a fixed list of five fragments, kept in
 * step with a footer bar whose icons and labels are restyled when a tab is clicked or a page is
 * swiped to. onCreate sets up crash handling, a background service, push and database managers, a
 * connectivity receiver and an EventBus subscription, and onDestroy undoes the service, bus,
 * receiver and timer. The activity also holds in-memory cart state: add-goods events are merged
 * into the saveGoods list by goods id, and the footer badge shows the list size. A static
 * reference and static screen size let other classes reach it through getMainActivity.
 */
package com.garrevo.app.android.yiyuangou;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;
import cn.trinea.android.common.util.FileUtils;

import com.devspark.appmsg.AppMsg;
import com.igexin.sdk.PushManager;
import com.garrevo.app.android.yiyuangou.common.AssetsDatabaseManager;
import com.garrevo.app.android.yiyuangou.common.WorkServices;
import com.garrevo.app.android.yiyuangou.model.SaveAutoBuyGoods;
import com.garrevo.app.android.yiyuangou.model.SaveGoods;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout footer1;
	private LinearLayout footer2;
	private LinearLayout footer3;
	private LinearLayout footer4;
	private LinearLayout footer5;
	private ImageButton footerbtn1;
	private ImageButton footerbtn2;
	private ImageButton footerbtn3;
	private ImageButton footerbtn4;
	private ImageButton footerbtn5;
	private TextView footerbtn1tTextView;
	private TextView footerbtn2tTextView;
	private TextView footerbtn3tTextView;
	private TextView footerbtn4tTextView;
	private TextView footerbtn5tTextView;
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * Filled once in initView in tab order (home, all goods, new open, cart, my home); the adapter
	 * and getFragment index straight into it, so positions 0..4 must match the footer order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Set by connectionReceiver: false when neither mobile nor Wi-Fi is connected, true otherwise;
	 * it starts true before any broadcast arrives.
	 */
	private boolean netflag = true;
	/**
	 * Holds the last clicked tab as 1..5, one more than the pager index; only onClick changes it,
	 * so swipes and selectPage leave it at the tab clicked before.
	 */
	private int pageflag = 1;// 主界面
	/**
	 * True for the two seconds after a first back press; a second press while it is true exits the
	 * app.
	 */
	private boolean isQuit = false;
	/**
	 * Runs the task that clears isQuit; cancelled in onDestroy, after which it accepts no more
	 * tasks.
	 */
	private Timer timer = new Timer();

	private TextView howmanyincart;
	private ImageButton howmanybg;
	/**
	 * Cart entries keyed by goods id; onEvent adds at most one entry per id, so the size counts
	 * distinct goods, not quantity.
	 */
	private ArrayList<SaveGoods> saveGoods = new ArrayList<SaveGoods>();
	// 用户有哪些商品可以自动出价

	private ArrayList<SaveAutoBuyGoods> saveAutoBuyGoods = new ArrayList<SaveAutoBuyGoods>();
	/** 屏幕宽度 */
	private static int width;
	/** 屏幕高度 */
	private static int height;

	/**
	 * Shared image cache; initView installs the listener that derives a compress value from each
	 * file's size.
	 */
	public static final ImageCache IMAGE_CACHE = CacheManager.getImageCache();
	/**
	 * Set by the constructor, so getMainActivity returns the most recently constructed instance,
	 * or null before any exists.
	 */
	private static MainActivity mainActivity;
	public ProgressDialog mypDialog;

	public MainActivity() {
		mainActivity = this;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// initView looks views up by id, so it has to follow setContentView; it also fills
		// mFragments before the adapter below reads its size.
		initView();
		startService(new Intent(MainActivity.this, WorkServices.class));
		PushManager.getInstance().initialize(getApplicationContext());
		// 初始化sql
		AssetsDatabaseManager.initManager(getApplication());// 获取管理对象，因为数据库需要通过管理对象才能够获取
		IntentFilter intentFilter = new IntentFilter();
		// here we instantiate a new intent filter..
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// here we add the action, it means that now we will set a listener which
		// listens to the actions written inside it.
		registerReceiver(connectionReceiver, intentFilter);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Registers this activity with the default EventBus so onEvent(AddGoodsChanged) receives
		// posted events; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		// The adapter reads mFragments directly, so getCount is 5 and getItem(i) returns the same
		// instances that getFragment(i) hands out.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// With five pages, a limit of 5 keeps every page's fragment attached alongside the current
		// one, so switching tabs does not recreate their views.
		mViewPager.setOffscreenPageLimit(5); // 一次性创建5个界面
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 在滑动过程中会调用
			// arg0（假设滑动到索引为1的表签）滑动的是哪张表情
			// arg1 当前这张表情（索引为1）滑动的比例， 0.99~0 即向左滑动时为0.99~0；向右滑动时为
			// 0~0.99
			// arg2 滑动距离的像素
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// 当页卡被选中的时候调用
			@Override
			public void onPageSelected(int arg0) {
				// Clears all five footer tabs, then highlights only the swiped-to page; same
				// styling as setTabSelection but pageflag is not touched.
				resetTabBtn();
				switch (arg0) {
					case 0:
						footer1.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.footerbgcolor));
						((ImageButton) footer1.findViewById(R.id.footnav1img)).setImageResource(R.drawable.f1);
						((ImageButton) footer1.findViewById(R.id.footnav1img)).setBackgroundColor(MainActivity.this.getResources().getColor(
								R.color.footerbgcolor));
						((TextView) (footer1.findViewById(R.id.footnav1))).setTextColor(MainActivity.this.getResources().getColor(
								R.color.footernavcolor2));
						break;
					case 1:
						footer2.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.footerbgcolor));
						((ImageButton) footer2.findViewById(R.id.footnav2img)).setBackgroundColor(MainActivity.this.getResources()
								.getColor(R.color.footerbgcolor));
						((ImageButton) footer2.findViewById(R.id.footnav2img)).setImageResource(R.drawable.f2);
						((TextView) (footer2.findViewById(R.id.footnav2))).setTextColor(MainActivity.this.getResources().getColor(
								R.color.footernavcolor2));
						break;
					case 2:
						footer3.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.footerbgcolor));
						((ImageButton) footer3.findViewById(R.id.footnav3img)).setBackgroundColor(MainActivity.this.getResources()
								.getColor(R.color.footerbgcolor));
						((ImageButton) footer3.findViewById(R.id.footnav3img)).setImageResource(R.drawable.f3);
						((TextView) (footer3.findViewById(R.id.footnav3))).setTextColor(MainActivity.this.getResources().getColor(
								R.color.footernavcolor2));
						break;

					case 3:
						footer4.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.footerbgcolor));
						((ImageButton) footer4.findViewById(R.id.footnav4img)).setBackgroundColor(MainActivity.this.getResources()
								.getColor(R.color.footerbgcolor));
						((ImageButton) footer4.findViewById(R.id.footnav4img)).setImageResource(R.drawable.f4);
						((TextView) (footer4.findViewById(R.id.footnav4))).setTextColor(MainActivity.this.getResources().getColor(
								R.color.footernavcolor2));
						break;

					case 4:
						footer5.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.footerbgcolor));
						((ImageButton) footer5.findViewById(R.id.footnav5img)).setBackgroundColor(MainActivity.this.getResources()
								.getColor(R.color.footerbgcolor));
						((ImageButton) footer5.findViewById(R.id.footnav5img)).setImageResource(R.drawable.f5);
						((TextView) (footer5.findViewById(R.id.footnav5))).setTextColor(MainActivity.this.getResources().getColor(
								R.color.footernavcolor2));
						break;

					default:
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Stores the display size in the static width and height; getWidth and getHeight return 0
		// until this has run.
		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		width = outSize.x;
		height = outSize.y;

	}

	/**
	 * Binds the footer views and routes clicks on each tab's icon and label to onClick, then
	 * builds the five fragments and highlights the first tab.
	 */
	private void initView() {
		footer1 = (LinearLayout) findViewById(R.id.footer1);
		footer2 = (LinearLayout) findViewById(R.id.footer2);
		footer3 = (LinearLayout) findViewById(R.id.footer3);
		footer4 = (LinearLayout) findViewById(R.id.footer4);
		footer5 = (LinearLayout) findViewById(R.id.footer5);
		footerbtn1 = (ImageButton) findViewById(R.id.footnav1img);
		footerbtn2 = (ImageButton) findViewById(R.id.footnav2img);
		footerbtn3 = (ImageButton) findViewById(R.id.footnav3img);
		footerbtn4 = (ImageButton) findViewById(R.id.footnav4img);
		footerbtn5 = (ImageButton) findViewById(R.id.footnav5img);
		footerbtn1tTextView = (TextView) findViewById(R.id.footnav1);
		footerbtn2tTextView = (TextView) findViewById(R.id.footnav2);
		footerbtn3tTextView = (TextView) findViewById(R.id.footnav3);
		footerbtn4tTextView = (TextView) findViewById(R.id.footnav4);
		footerbtn5tTextView = (TextView) findViewById(R.id.footnav5);
		howmanyincart = (TextView) findViewById(R.id.howmanyincart);
		howmanybg = (ImageButton) findViewById(R.id.howmanybg);
		footerbtn1.setOnClickListener(this);
		footerbtn2.setOnClickListener(this);
		footerbtn3.setOnClickListener(this);
		footerbtn4.setOnClickListener(this);
		footerbtn5.setOnClickListener(this);
		footerbtn1tTextView.setOnClickListener(this);
		footerbtn2tTextView.setOnClickListener(this);
		footerbtn3tTextView.setOnClickListener(this);
		footerbtn4tTextView.setOnClickListener(this);
		footerbtn5tTextView.setOnClickListener(this);
		
		HomeFragment tab01 = new HomeFragment();
		AllGoodsFragment tab02 = new AllGoodsFragment();
		NewOpenFragment tab03 = new NewOpenFragment();
		CartFragment tab04 = new CartFragment();
		MyHomeFragment tab05 = new MyHomeFragment();
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab03);
		mFragments.add(tab04);
		mFragments.add(tab05);
		
		// Only styles the footer; the pager's current item also starts at 0, so the two agree at
		// launch.
		setTabSelection(0);

		// 图片压缩
		IMAGE_CACHE.setCompressListener(new ImageCache.CompressListener() {
			@Override
			public int getCompressSize(String pathName) {
				// A missing file yields 1.
				if (FileUtils.isFileExist(pathName)) {
					// Size in units of 1000 bytes, truncated; e.g. 350,000 bytes gives 350, and
					// 350 / 100 + 1 returns 4, while 100,000 bytes gives 100, which is not above
					// 100, so 1 is returned.
					long size = FileUtils.getFileSize(pathName) / 1000;
					if (size > 100) {
						return (int) (size / 100) + 1;
					}
				}
				return 1;
			}
		});

	}

	/**
	 * Replaces the action bar contents with the inflated layout, filling its width and height, and
	 * hides the home icon; does nothing when getActionBar returns null.
	 */
	public void setActionBarLayout(int layoutId) {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(v, layout);
		}
	}

	@Override
	public void onClick(View view) {
		// Each tab's icon and label ids share the same steps: move the pager, restyle the footer,
		// then set pageflag to the tab number. Tabs 2 and 3 run their reload check before pageflag
		// is updated, so the check sees the tab clicked before.
		switch (view.getId()) {
			case R.id.footnav1img:
				mViewPager.setCurrentItem(0);
				setTabSelection(0);
				pageflag = 1;
				break;
			case R.id.footnav1:
				mViewPager.setCurrentItem(0);
				setTabSelection(0);
				pageflag = 1;
				break;
			case R.id.footnav2img:
				mViewPager.setCurrentItem(1);
				setTabSelection(1);
				isloadgoods();
				pageflag = 2;
				break;
			case R.id.footnav2:
				mViewPager.setCurrentItem(1);
				setTabSelection(1);
				isloadgoods();
				pageflag = 2;
				break;
			case R.id.footnav3img:
				mViewPager.setCurrentItem(2);
				setTabSelection(2);
				isloadopengoods();
				pageflag = 3;
				break;
			case R.id.footnav3:
				mViewPager.setCurrentItem(2);
				setTabSelection(2);
				isloadopengoods();
				pageflag = 3;
				break;

			case R.id.footnav4img:
				mViewPager.setCurrentItem(3);
				setTabSelection(3);
				pageflag = 4;
				break;
			case R.id.footnav4:
				mViewPager.setCurrentItem(3);
				setTabSelection(3);
				pageflag = 4;
				break;
			case R.id.footnav5img:
				mViewPager.setCurrentItem(4);
				setTabSelection(4);
				pageflag = 5;
				break;
			case R.id.footnav5:
				mViewPager.setCurrentItem(4);
				setTabSelection(4);
				pageflag = 5;
				break;

			default:
				break;
		}
	}

	/**
	 * Resets the goods type and selects the first nav item only when arriving from another tab; a
	 * repeated click on tab 2 keeps its current filter. The casts require index 1 of mFragments to
	 * be an AllGoodsFragment.
	 */
	private void isloadgoods() {
		if (pageflag != 2) {
			((AllGoodsFragment) getFragment(1)).resetGoodstype();
			((AllGoodsFragment) getFragment(1)).selectNavOut(0);
		}
	}

	/**
	 * Like isloadgoods, reinitialises the new-open fragment only when pageflag shows another tab
	 * was last clicked; index 2 must hold a NewOpenFragment.
	 */
	private void isloadopengoods() {
		if (pageflag != 3) {
			((NewOpenFragment) getFragment(2)).initOut();
		}
	}

	/**
	 * 将指定索引的底部标签设置为选中状态
	 */
	private void setTabSelection(int index) {
		// Resetting first leaves exactly one tab highlighted; an index outside 0..4 leaves all
		// five unselected.
		resetTabBtn();
		switch (index) {
			case 0:
				footer1.setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer1.findViewById(R.id.footnav1img)).setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer1.findViewById(R.id.footnav1img)).setImageResource(R.drawable.f1);
				((TextView) footer1.findViewById(R.id.footnav1)).setTextColor(getResources().getColor(R.color.footernavcolor2));
				break;
			case 1:
				footer2.setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer2.findViewById(R.id.footnav2img)).setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer2.findViewById(R.id.footnav2img)).setImageResource(R.drawable.f2);
				((TextView) footer2.findViewById(R.id.footnav2)).setTextColor(getResources().getColor(R.color.footernavcolor2));
				break;
			case 2:
				footer3.setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer3.findViewById(R.id.footnav3img)).setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer3.findViewById(R.id.footnav3img)).setImageResource(R.drawable.f3);
				((TextView) footer3.findViewById(R.id.footnav3)).setTextColor(getResources().getColor(R.color.footernavcolor2));
				break;
			case 3:
				footer4.setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer4.findViewById(R.id.footnav4img)).setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer4.findViewById(R.id.footnav4img)).setImageResource(R.drawable.f4);
				((TextView) footer4.findViewById(R.id.footnav4)).setTextColor(getResources().getColor(R.color.footernavcolor2));
				break;

			case 4:
				footer5.setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer5.findViewById(R.id.footnav5img)).setBackgroundColor(getResources().getColor(R.color.footerbgcolor));
				((ImageButton) footer5.findViewById(R.id.footnav5img)).setImageResource(R.drawable.f5);
				((TextView) footer5.findViewById(R.id.footnav5)).setTextColor(getResources().getColor(R.color.footernavcolor2));
				break;

			default:
				break;
		}
	}
	
	/**
	 * 重新设置按钮样式，将五个按钮全部设置为未选中状态
	 */
	protected void resetTabBtn() {

		footer1.setBackgroundColor(getResources().getColor(R.color.footercolor));
		footer2.setBackgroundColor(getResources().getColor(R.color.footercolor));
		footer3.setBackgroundColor(getResources().getColor(R.color.footercolor));
		footer4.setBackgroundColor(getResources().getColor(R.color.footercolor));
		footer5.setBackgroundColor(getResources().getColor(R.color.footercolor));

		((ImageButton) footer1.findViewById(R.id.footnav1img)).setBackgroundColor(getResources().getColor(R.color.footercolor));
		((ImageButton) footer2.findViewById(R.id.footnav2img)).setBackgroundColor(getResources().getColor(R.color.footercolor));
		((ImageButton) footer3.findViewById(R.id.footnav3img)).setBackgroundColor(getResources().getColor(R.color.footercolor));
		((ImageButton) footer4.findViewById(R.id.footnav4img)).setBackgroundColor(getResources().getColor(R.color.footercolor));
		((ImageButton) footer5.findViewById(R.id.footnav5img)).setBackgroundColor(getResources().getColor(R.color.footercolor));

		((ImageButton) footer1.findViewById(R.id.footnav1img)).setImageResource(R.drawable.f11);
		((ImageButton) footer2.findViewById(R.id.footnav2img)).setImageResource(R.drawable.f21);
		((ImageButton) footer3.findViewById(R.id.footnav3img)).setImageResource(R.drawable.f31);
		((ImageButton) footer4.findViewById(R.id.footnav4img)).setImageResource(R.drawable.f41);
		((ImageButton) footer5.findViewById(R.id.footnav5img)).setImageResource(R.drawable.f51);

		((TextView) footer1.findViewById(R.id.footnav1)).setTextColor(Color.GRAY);
		((TextView) footer2.findViewById(R.id.footnav2)).setTextColor(Color.GRAY);
		((TextView) footer3.findViewById(R.id.footnav3)).setTextColor(Color.GRAY);
		((TextView) footer4.findViewById(R.id.footnav4)).setTextColor(Color.GRAY);
		((TextView) footer5.findViewById(R.id.footnav5)).setTextColor(Color.GRAY);
	}
	
	
	/**
	 * 切换到指定页面并选中对应的底部标签
	 */
	public void selectPage(int pageid) {
		// Moves the pager and footer together but leaves pageflag unchanged; onKeyDown calls it
		// with 0 to return to the home tab.
		mViewPager.setCurrentItem(pageid);
		setTabSelection(pageid);
	}

	/**
	 * Minimal fragment that only inflates the fragment_load layout; it is not one of the five
	 * pager pages.
	 */
	public static class PlaceholderFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_load, container, false);
			return rootView;
		}
	}

	/**
	 * Registered in onCreate for connectivity-change broadcasts and unregistered in onDestroy;
	 * each broadcast recomputes netflag from the current mobile and Wi-Fi state.
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 设备可能没有移动网络或WiFi，此时对应的NetworkInfo为null
			boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
			boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
			// Only when both are down is the alert shown; e.g. Wi-Fi off but mobile data connected
			// sets netflag true with no message.
			if (!mobConnected && !wifiConnected) {
				AppMsg.makeText(MainActivity.this, "网络已断开！", AppMsg.STYLE_ALERT).show();
				netflag = false;
			} else {
				netflag = true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Undoes onCreate's setup: stops WorkServices, leaves the EventBus, drops the receiver,
		// and cancels the back-key timer, discarding any pending isQuit reset.
		super.onDestroy();
		stopService(new Intent(MainActivity.this, WorkServices.class));
		EventBus.getDefault().unregister(this);
		unregisterReceiver(connectionReceiver);
		timer.cancel();
	}

	// 此处对添加商品事件的处理
	/**
	 * 添加商品event
	 */
	public void onEvent(AddGoodsChanged event) {
		int countid = event.getCountid();
		int clickid = event.getGoodsId();
		String goodsnameString = event.getGoodsName();
		int goodsPeriodid = event.getPeriodid();
		long goodsprice = event.getGoodsprice();
		String goodsimg = event.getGoodsimg();
		long partin = event.getPartin();
		// Records whether any cart entry already has this goods id.
		boolean flag = false;
		// A match posts ChangeGoodsNumberEvent with the existing entry; nothing is added and the
		// entry's count is not changed here.
		for (SaveGoods goods : saveGoods) {
			if (goods.getGoodsId() == clickid) {
				flag = true;
				EventBus.getDefault().post(new ChangeGoodsNumberEvent(goods));
			}
		}

		// New goods start with count 1 and are announced with AddGoodsEvent after being appended.
		if (!flag) {
			SaveGoods saveGood = new SaveGoods();
			saveGood.setGoodsId(event.getGoodsId());
			saveGood.setGoodsname(goodsnameString);
			saveGood.setPeriodid(goodsPeriodid);
			saveGood.setGoodsprice(goodsprice);
			saveGood.setGoodsNum(1);
			saveGood.setGoodsimg(goodsimg);
			saveGood.setPartin(partin);
			saveGood.setCountid(countid);
			saveGoods.add(saveGood);
			EventBus.getDefault().post(new AddGoodsEvent(saveGood));
		}

		// The badge shows distinct entries: with ids 5 and 7 in the cart, another add of 5 keeps
		// it at 2, while an add of 9 makes it 3.
		setHowManyGoods(saveGoods.size());
	}

	// 统计结算的商品总数
	/**
	 * size 为 0 时隐藏购物车数量角标
	 * 
	 * @param size
	 */
	public void setHowManyGoods(int size) {
		// Zero hides both badge views; any other size shows them with the number as text.
		if (size == 0) {
			hideHowmanyBg();
		} else {
			howmanybg.setVisibility(View.VISIBLE);
			howmanyincart.setVisibility(View.VISIBLE);
			howmanyincart.setText(size + "");
		}
	}

	/**
	 * Both getters return the statics filled in onCreate, so every instance reports the same
	 * values.
	 */
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Returns the live list, not a copy; callers' changes reach the badge only when
	 * setHowManyGoods is called.
	 */
	public ArrayList<SaveGoods> getSaveGoods() {
		return saveGoods;
	}

	public void resetSaveGoods() {
		// Swaps in a new empty list rather than clearing, so a list obtained earlier from
		// getSaveGoods keeps its old contents; the badge is hidden to match.
		saveGoods = new ArrayList<SaveGoods>();
		hideHowmanyBg();
	}

	private void hideHowmanyBg() {
		howmanybg.setVisibility(View.GONE);
		howmanyincart.setVisibility(View.GONE);
	}

	/**
	 * These forward to the window's progress bar; updateProgress passes its value to setProgress
	 * unchanged.
	 */
	public void showProgress() {
		setProgressBarVisibility(true);
	}

	public void hideProgress() {
		setProgressBarVisibility(false);
	}

	public void updateProgress(int progress) {
		setProgress(progress);
	}

	/**
	 * Returns the live list; setSaveAutoBuyGoods stores the caller's list itself and
	 * resetSaveAutoBuyGoods swaps in a new empty one.
	 */
	public ArrayList<SaveAutoBuyGoods> getSaveAutoBuyGoods() {
		return saveAutoBuyGoods;
	}

	public void setSaveAutoBuyGoods(ArrayList<SaveAutoBuyGoods> saveAutoBuyGoods) {
		this.saveAutoBuyGoods = saveAutoBuyGoods;
	}

	public void resetSaveAutoBuyGoods() {
		this.saveAutoBuyGoods = new ArrayList<SaveAutoBuyGoods>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键 按下
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First back press arms isQuit, shows the warning, jumps to the home tab and schedules
			// isQuit to clear after 2000 ms; a second press inside that window finishes the
			// activity and ends the process.
			if (!isQuit) {
				isQuit = true;
				AppMsg.makeText(this, "再按一次返回键退出程序", AppMsg.STYLE_CONFIRM).show();
				selectPage(0);
				// The task runs on the timer's own thread, not the UI thread.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				finish();
				System.exit(0);
			}
		}
		// Returns false for every key, back included.
		return false;
	}

	/**
	 * The id is the pager position 0..4; any other value makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public Fragment getFragment(int id) {
		return mFragments.get(id);
	}

	/**
	 * Reports resume and pause to the analytics agent after the superclass call.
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

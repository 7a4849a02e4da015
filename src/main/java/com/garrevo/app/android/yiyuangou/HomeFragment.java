/*
 * Builds the home tab once and then reuses it. onCreateView inflates the layout only while
 * rootView is null. It adds the four section fragments in one transaction and wires the auto-buy
 * and refresh buttons, so later calls return the same view without adding the sections again.
 * nullLayout is the offline notice. It is shown when there is no network at creation, and refresh
 * hides it and reloads the top pictures and picture slots once the network is back.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrevo.app.android.yiyuangou.activity.AutoBuyActivity;
import com.garrevo.app.android.yiyuangou.common.CommonDo;

/**
 * 首页：轮播图、快捷入口、微购快抢入口、图片位和最新上架。各部分由活动的 FragmentManager 加入本页的容器
 * （此版本支持库没有子 Fragment），事务在本页视图加入 ViewPager 之后才执行。
 */
public class HomeFragment extends Fragment {
	private View rootView;
	private LinearLayout nullLayout;
	private HomeTopPicFragment topPicFragment;
	private HomePicFragment picFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container, false);
			nullLayout = (LinearLayout) rootView.findViewById(R.id.nulllayout);
			topPicFragment = new HomeTopPicFragment();
			picFragment = new HomePicFragment();
			getFragmentManager().beginTransaction().add(R.id.hometoppic, topPicFragment)
					.add(R.id.homenav, new HomeNavFragment()).add(R.id.homepic, picFragment)
					.add(R.id.homenew, new NewRecommentFragment()).commit();

			rootView.findViewById(R.id.autobuy_home).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(rootView.getContext(), AutoBuyActivity.class);
					startActivity(intent);
				}
			});
			rootView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
			// Only the notice is shown here; the section fragments have already been added either
			// way.
			if (!CommonDo.netIsOk(getActivity())) {
				nullLayout.setVisibility(View.VISIBLE);
			}
		}
		return rootView;
	}

	/**
	 * 网络恢复后重新加载轮播图和图片位。
	 */
	private void refresh() {
		if (CommonDo.netIsOk(getActivity())) {
			nullLayout.setVisibility(View.GONE);
			// Only these two sections are reloaded; the nav and newest sections are left as they
			// are.
			topPicFragment.refresh();
			picFragment.refresh();
		} else {
			nullLayout.setVisibility(View.VISIBLE);
		}
	}
}

/*
 * Pages for the download screen, taken in order from a caller-supplied list of fragments.
 */
package com.hc.zhuijujiang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 下载记录页的 ViewPager 适配器（已下载 / 正在下载）。
 * 换新适配器时旧页面被移除，onNewIntent 新建的 Fragment 才会显示。
 */
public class DownLoadingViewPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * The caller's list is kept by reference, not copied, so getItem and getCount always reflect
	 * its current contents.
	 */
	private final ArrayList<Fragment> mFragments;

	public DownLoadingViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}

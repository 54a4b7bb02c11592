/*
 * Keeps fragments and their titles in two parallel lists filled by addFragment. Position indexes
 * both lists, so pages and tab titles follow the order of adding.
 */
package com.solsarel.aj.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 页签式 ViewPager 的适配器：按加入的顺序放 Fragment 和它的标题
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();

	public MyViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Pages should be added before the adapter is attached, or notifyDataSetChanged should follow.
	 * Otherwise ViewPager throws when it finds the count changed.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}

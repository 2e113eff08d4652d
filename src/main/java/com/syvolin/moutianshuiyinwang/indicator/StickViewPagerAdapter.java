package com.syvolin.moutianshuiyinwang.indicator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.syvolin.goods.GoodsClass;

import java.util.ArrayList;

/** One page per fragment; page i is titled with the name of class i. */
public class StickViewPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;
	private final ArrayList<GoodsClass> titles;

	public StickViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<GoodsClass> titles) {
		super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
		this.fragments = fragments;
		this.titles = titles;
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
		return titles.get(position).getName();
	}
}

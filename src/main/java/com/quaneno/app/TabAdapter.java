/*
 * Feeds a view pager from two lists kept in step. addFragment appends a fragment and its tab title
 * at the same index, and the pager reads the count, pages and titles by position.
 */
package com.quaneno.app;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {

	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	TabAdapter(FragmentManager manager) {
		super(manager);
	}

	/**
	 * The order of calls sets the order of the tabs.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	@Nullable
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

}

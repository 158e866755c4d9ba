/*
 * Turns a list of CoTheCategory into ViewPager pages, with one new ListCoTheFragment per category.
 * Each fragment gets that category's id and name as arguments, and the name also serves as the
 * page title.
 */
package com.brasatia.chinesechess.cothe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AdapterViewPagerCoThe extends FragmentPagerAdapter {
	private ArrayList<CoTheCategory> listCoThe;

	public AdapterViewPagerCoThe(FragmentManager fm) {
		super(fm);
		loadListCoThe(null);
	}

	/**
	 * Null becomes an empty list so getCount and getItem never see null; a non-null list is kept
	 * by reference, not copied.
	 */
	public void loadListCoThe(ArrayList<CoTheCategory> listCoThe) {
		if (listCoThe == null) {
			this.listCoThe = new ArrayList<CoTheCategory>();
		} else {
			this.listCoThe = listCoThe;
		}
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int index) {
		Fragment f = new ListCoTheFragment();
		// The bundle carries the category at this index under the keys "cat_id" and "cat_name".
		Bundle bundle = new Bundle(1);
		bundle.putInt("cat_id", listCoThe.get(index).getId());
		bundle.putString("cat_name", listCoThe.get(index).getName());
		f.setArguments(bundle);
		return f;
	}

	@Override
	public int getCount() {
		return listCoThe.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return listCoThe.get(position).getName();
	}

}

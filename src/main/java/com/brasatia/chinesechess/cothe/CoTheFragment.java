/*
 * Shows one pager page per category, with the categories loaded off the main thread from
 * CoTheDatabase and a line indicator bound to the pager. The host activity's title follows the
 * selected page. Loading starts in onActivityCreated and is cancelled in onDestroyView. When
 * results arrive, the adapter is filled and the title is set to the first category's name.
 */
package com.brasatia.chinesechess.cothe;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasatia.chinesechess.R;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;

public class CoTheFragment extends Fragment implements ViewPager.OnPageChangeListener {

	ViewPager viewPager;
	AdapterViewPagerCoThe adapter;
	LinePageIndicator titles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_cothe, parent, false);
		titles = (LinePageIndicator) v.findViewById(R.id.indicator);
		viewPager = (ViewPager) v.findViewById(R.id.vpPager);
		// Page fragments are managed by the activity's fragment manager.
		adapter = new AdapterViewPagerCoThe(getActivity()
				.getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		titles.setViewPager(viewPager);
		titles.setOnPageChangeListener(this);

		// make customize pageindicator
		final float density = getResources().getDisplayMetrics().density;
		// Colours are ARGB: semi-transparent red for the selected line and opaque grey for the
		// others.
		titles.setSelectedColor(0x88FF0000);
		titles.setUnselectedColor(0xFF888888);
		titles.setStrokeWidth(4 * density);
		titles.setLineWidth(30 * density);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelLoadData();
	}

	private LoadData loadData;

	private void loadData() {
		// Cancels any earlier task, so only the latest load delivers its result.
		cancelLoadData();
		loadData = new LoadData();
		loadData.execute();
	}

	private void cancelLoadData() {
		if (loadData != null) {
			loadData.cancel(true);
		}
	}

	private class LoadData extends
			AsyncTask<Void, Void, ArrayList<CoTheCategory>> {
		@Override
		protected ArrayList<CoTheCategory> doInBackground(Void... params) {
			// Runs on a background thread; a null result leaves the adapter empty, because
			// loadListCoThe turns null into an empty list.
			CoTheDatabase cs = new CoTheDatabase(getActivity());
			return cs.getListCoTheCategory();
		}

		@Override
		protected void onPostExecute(ArrayList<CoTheCategory> result) {
			super.onPostExecute(result);
			adapter.loadListCoThe(result);
			// The title changes only for a non-empty result; a null or empty one leaves the
			// previous title.
			if (result != null && !result.isEmpty()) {
				changeTitle(result.get(0).getName());
			}
		}
	}

	@Override
	public void onPageSelected(int index) {
		// The adapter's page title is the category name at that index.
		changeTitle(adapter.getPageTitle(index).toString());
	}

	private void changeTitle(String title) {
		// Only a CategoryCoTheActivityTwo host receives the title; any other host is left alone.
		if (getActivity() instanceof CategoryCoTheActivityTwo) {
			((CategoryCoTheActivityTwo) getActivity()).changeTitleApp(title);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

}

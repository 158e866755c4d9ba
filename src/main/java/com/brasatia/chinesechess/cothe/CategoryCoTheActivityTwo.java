/*
 * Screen that hosts CoTheFragment in its content frame, under a title bar that the fragment
 * updates through changeTitleApp. On create it shows the banner and starts a Handler loop that
 * runs every 5 seconds and calls MainActivity.HienThiQCBanner again when network availability has
 * flipped since the last check. Closing through the back key or closeSetting calls
 * MainActivity.loadQCFull, removes the loop's callbacks and finishes with a slide-out animation.
 * onDestroy removes those callbacks as well.
 */
package com.brasatia.chinesechess.cothe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.activities.MainActivity;

import common_utils.CheckInternet;

public class CategoryCoTheActivityTwo extends FragmentActivity {

	TextView txtTitle;
	/**
	 * Network state seen at the previous check; the runnable compares the current state against it
	 * to detect a change.
	 */
	boolean lastNetworkAvailble = false;
	// Refreshes the banner whenever network availability changes, checked every 5 seconds
	Runnable rNetworkHienthiQcBanner = new Runnable() {
		@Override
		public void run() {
			if (lastNetworkAvailble == false && CheckInternet.isNetworkAvailable(getApplicationContext())) 
			{
				MainActivity.HienThiQCBanner(CategoryCoTheActivityTwo.this);
			}
			else if (lastNetworkAvailble == true && !CheckInternet.isNetworkAvailable(getApplicationContext())) 
			{
				MainActivity.HienThiQCBanner(CategoryCoTheActivityTwo.this);
			}

			// Records the current state for the next comparison: with a previous false and a
			// current true, the banner was refreshed above and the field becomes true.
			if (CheckInternet.isNetworkAvailable(getApplicationContext())) 
			{
				lastNetworkAvailble = true;
			}
			else 
			{
				lastNetworkAvailble = false;
			}
			// Reposts itself, so the loop only stops when callbacks are removed on close or destroy.
			h.postDelayed(rNetworkHienthiQcBanner, 5000);	

		}		
	};
	/**
	 * Created while the activity is constructed on the main thread, so the runnable it posts runs
	 * on that thread.
	 */
	Handler h = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cothe_category_activity_two);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new CoTheFragment(), "cothe")
				.commit();
		txtTitle = (TextView) findViewById(R.id.tv_title_settings);
		txtTitle.setText(getString(R.string.string_cothe));
		txtTitle.requestFocus();
		MainActivity.HienThiQCBanner(CategoryCoTheActivityTwo.this);
		// Seeds the previous state, so the loop's first run doesn't refresh the banner a second
		// time when the network is already up.
		if (CheckInternet.isNetworkAvailable(getApplicationContext())) 
		{
			lastNetworkAvailble = true;
		}
		h.post(rNetworkHienthiQcBanner);	
	}

	/**
	 * Called by CoTheFragment when the page changes; setSelected(true) lets a marquee-styled title
	 * scroll.
	 */
	public void changeTitleApp(String title) {
		txtTitle.setText(title);
		txtTitle.setSelected(true);
	}

	public void closeSetting(View v) {
		processClose();
	}

	@Override
	public void onBackPressed() {
		processClose();
	}

	private void processClose() {
		MainActivity.loadQCFull(CategoryCoTheActivityTwo.this);
		// Stops the banner polling loop.
		h.removeCallbacksAndMessages(null);
		super.onBackPressed();
		finish();
		// Passes -1 as the enter animation and slide_out_bottom as the exit animation.
		overridePendingTransition(-1, R.anim.slide_out_bottom);
	}

	@Override
	protected void onDestroy() {
		h.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that comes back to this screen triggers MainActivity.hoiRateApp.
		MainActivity.hoiRateApp(this);
	}
}

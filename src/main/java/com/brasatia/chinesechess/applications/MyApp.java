/*
 * Creates one process-wide analytics instance and tracker when the application starts, and offers
 * static helpers that other code calls to send events through that tracker.
 */
package com.brasatia.chinesechess.applications;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyApp extends Application {

	/**
	 * Static so the static helpers can reach them; both stay null until onCreate has run.
	 */
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	public static final String GA_ID = "UA-XXXXXXXX-X";

	public static GoogleAnalytics analytics() {
		return analytics;
	}

	private static Tracker tracker() {
		return tracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The tracker must be created from the analytics instance before the reporting options
		// below are set on it.
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(GA_ID);
		// Enable Exception reporting.
		tracker.enableExceptionReporting(true);
		// Enable Remarketing, Demographics &interest reporting.
		tracker.enableAdvertisingIdCollection(true);
		// Enable automatic activity tracking.
		tracker.enableAutoActivityTracking(true);
	}

	public static void sendTrackerScreenName(String screenName) {
	}

	/**
	 * Every event sent here has the action "click", and the given name becomes its label.
	 */
	public static void sendTrackerAction(String actionName) {
		tracker().send(
				new HitBuilders.EventBuilder().setAction("click")
						.setLabel(actionName).build());
	}

	public static void setupAds(Activity mActivity, int mListAdsRes,
			int nativeAdsRes) {
		if (mListAdsRes != 0 && nativeAdsRes != 0) {
			return;
		}
	}

}

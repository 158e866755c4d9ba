/*
 * Manages banner and full-screen (interstitial) ads through shared static state: one interstitial
 * object, one Handler, and a flag that gates showing. Setup picks a tablet or phone ad unit from
 * screen width, attaches a close listener that requests the next ad, and loads a request built by
 * getAdRequest. flagQC drops to 0 when an interstitial is shown and rQuangcao raises it again
 * three minutes later. A self-rescheduling runnable polls connectivity to reload after the device
 * comes back online, and releaseQc_Callbacks stops all scheduled work.
 */
package com.brasatia.chinesechess;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.telpoo.frame.delegate.Idelegate;
import com.telpoo.frame.utils.RootSupport;
import com.telpoo.frame.utils.ScreenUtils;

import common_utils.CheckInternet;

public class MyAdmobController {
	/**
	 * 1 lets an interstitial be shown and 0 blocks it; the show paths clear it and rQuangcao sets
	 * it back.
	 */
	public static int flagQC = 1;
	/**
	 * Created when the class is initialized, so it is bound to that thread's Looper; every
	 * runnable here is posted through it.
	 */
	public static Handler h = new Handler();

	/**
	 * The previous runnable's pending post is removed first, so repeated calls replace the loop
	 * instead of adding another.
	 */
	public static void listenNetworkChangeToRequestAdsFull(Activity ac) {
		if (h == null) {
			h = new Handler();
		}
		if (rCheckNetworkLoadQcFull != null) {
			h.removeCallbacks(rCheckNetworkLoadQcFull);
		}
		rCheckNetworkLoadQcFull = new RCheckNetworkLoadQcFull(ac);
		h.post(rCheckNetworkLoadQcFull);
	}

	/**
	 * Reposts itself, so once started it reopens the window every 180000 ms (3 * 60 * 1000) until
	 * the handler is cleared.
	 */
	public static Runnable rQuangcao = new Runnable() {
		@Override
		public void run() {
			flagQC = 1;
			h.postDelayed(rQuangcao, 3 * 60 * 1000);
		}
	};

	/**
	 * Returns early if an ad is already loaded. The unit id is assigned only while none is set;
	 * the tablet id is chosen when the window width is at least 728 times the display density,
	 * e.g. 1456 at density 2.0.
	 */
	public static void KhoitaoQuangCaoFull(final Activity ac) {

		if (mInterstitialAd == null) {
			mInterstitialAd = new PublisherInterstitialAd(ac);
		}

		if (mInterstitialAd.isLoaded()) {
			return;
		}
		if (mInterstitialAd != null && mInterstitialAd.getAdUnitId() != null && !mInterstitialAd.getAdUnitId().equals("")) {

		} else {
			if (ScreenUtils.getWindowsWidth(ac) >= 728 * ac.getResources().getDisplayMetrics().density) {
				mInterstitialAd.setAdUnitId(keyAdmobManhinhTablet);

			} else {
				mInterstitialAd.setAdUnitId(keyAdmobManhinhMobile);
			}
		}

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	/**
	 * Same setup as KhoitaoQuangCaoFull but with no early return for a loaded ad, so it always
	 * issues a load; it also starts rQuangcao, which sets flagQC to 1 at once.
	 */
	public static void XulyQCFull(final Activity mainActivity) {
		if (mInterstitialAd == null) {
			mInterstitialAd = new PublisherInterstitialAd(mainActivity);
		}
		if (mInterstitialAd != null && mInterstitialAd.getAdUnitId() != null && !mInterstitialAd.getAdUnitId().equals("")) {

		} else {
			if (ScreenUtils.getWindowsWidth(mainActivity) >= 728 * mainActivity.getResources().getDisplayMetrics().density) {
				mInterstitialAd.setAdUnitId(keyAdmobManhinhTablet);
			} else {
				mInterstitialAd.setAdUnitId(keyAdmobManhinhMobile);
			}
		}

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
		h.post(rQuangcao);
	}

	public static PublisherInterstitialAd mInterstitialAd;

	public static void requestNewInterstitial() {
		PublisherAdRequest adRequest = getAdRequest();
		if (mInterstitialAd != null) {
			mInterstitialAd.loadAd(adRequest);
		}
	}

	public final static String adposition = "bottom";

	public final static String appcat = "productivity";
	public final static String appname = "chinese_chess";
	/**
	 * Builds a new request on each call; the root flag is the boolean turned into the string
	 * "true" or "false".
	 */
	public static PublisherAdRequest getAdRequest() {
		// Request for Ads

		Bundle bundle = new Bundle();
		bundle.putString("appname", appname);
		bundle.putString("appcat", appcat);
		bundle.putString("adposition", adposition);
		bundle.putString("jb", RootSupport.isDeviceRooted() + "");

		AdMobExtras extras = new AdMobExtras(bundle);

		PublisherAdRequest.Builder adrq = new PublisherAdRequest.Builder();
		adrq.addNetworkExtras(extras);

		return adrq.build();
	}

	public static String keyAdmobManhinhTablet = "ADMOB_INTERSTITIAL_UNIT_ID";
	public static String keyAdmobManhinhMobile = "ADMOB_INTERSTITIAL_UNIT_ID";
	public static String keyAdmobBannerTablet = "ADMOB_BANNER_UNIT_ID";
	public static String keyAdmobBannerMobile = "ADMOB_BANNER_UNIT_ID";

	/**
	 * Returns at once when the activity has no rootAdBanner. The container follows current
	 * connectivity, while the new ad view stays GONE until onAdLoaded, so an empty slot is not
	 * drawn; LEADERBOARD is used at the same width threshold, BANNER otherwise.
	 */
	public static void HienThiQCBanner(final Activity ac) {

		if (ac.findViewById(R.id.rootAdBanner) == null)
			return;
		if (CheckInternet.isNetworkAvailable(ac)) {
			ac.findViewById(R.id.rootAdBanner).setVisibility(View.VISIBLE);
		} else {
			ac.findViewById(R.id.rootAdBanner).setVisibility(View.GONE);
		}

		final PublisherAdView adView = new PublisherAdView(ac);

		if (ScreenUtils.getWindowsWidth(ac) >= 728 * ac.getResources().getDisplayMetrics().density) {
			adView.setAdUnitId(keyAdmobBannerTablet);
			adView.setAdSizes(AdSize.LEADERBOARD);
		} else {
			adView.setAdUnitId(keyAdmobBannerMobile);
			adView.setAdSizes(AdSize.BANNER);
		}
		adView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout rootAdBanner = (RelativeLayout) ac.findViewById(R.id.rootAdBanner);
		// Destroys and removes any earlier ad view so repeated calls do not stack banners.
		for (int i = 0; i < rootAdBanner.getChildCount(); i++) {
			((PublisherAdView) rootAdBanner.getChildAt(i)).destroy();
		}
		rootAdBanner.removeAllViews();
		rootAdBanner.setPadding(0, 5, 0, 5);

		rootAdBanner.addView(adView, rllp);

		AdListener adListener = new AdListener() {
			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int erorcode) {
				super.onAdFailedToLoad(erorcode);
			}
		};

		// Create an ad request.
		PublisherAdRequest adRequest = getAdRequest();
		// Start loading the ad in the background.
		adView.setAdListener(adListener);
		adView.loadAd(adRequest);
	}

	/**
	 * Starts false, so the first poll that finds a network requests an interstitial.
	 */
	static boolean lastNetworkAvailble;

	static RCheckNetworkLoadQcFull rCheckNetworkLoadQcFull;

	static class RCheckNetworkLoadQcFull implements Runnable {

		Activity ac;

		public RCheckNetworkLoadQcFull(Activity ac) {
			super();
			this.ac = ac;
		}

		@Override
		public void run() {
			// Loads only on an offline-to-online change, so staying online does not repeat loads.
			if (!lastNetworkAvailble && CheckInternet.isNetworkAvailable(ac)) {
				requestNewInterstitial();
			}
			if (CheckInternet.isNetworkAvailable(ac)) {
				lastNetworkAvailble = true;
			} else {
				lastNetworkAvailble = false;
			}
			h.postDelayed(this, 4000);
		}
	}

	/**
	 * A null ad goes through full setup; otherwise a load is requested only when none is loaded or
	 * in progress and the device is online.
	 */
	public static void checkAndKhoitaoQuangcaoFull(Activity ac) {
		if (mInterstitialAd == null) {
			MyAdmobController.KhoitaoQuangCaoFull(ac);
		} else {
			if ((!mInterstitialAd.isLoaded()) && (!mInterstitialAd.isLoading()) && CheckInternet.isNetworkAvailable(ac)) {
				requestNewInterstitial();
			}
		}
	}

	/**
	 * Runs callback with (0, 0) right away when offline, when no ad is loaded, or while flagQC is
	 * 0. Otherwise it shows the ad, swaps in a listener that reloads and then runs callback on
	 * close, and restarts the three-minute window by removing and reposting rQuangcao.
	 */
	public static void showAdsFullBeforeDoAction(final Activity ac, final Idelegate callback) {
		checkAndKhoitaoQuangcaoFull(ac);
		if (!CheckInternet.isNetworkAvailable(ac)) {
			callback.callBack(0, 0);
			return;
		}

		if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
			callback.callBack(0, 0);
			return;
		}

		if (flagQC == 1) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
						callback.callBack(0, 0);
					}

				});
				flagQC = 0;
				h.removeCallbacks(rQuangcao);
				h.postDelayed(rQuangcao, 3 * 60 * 1000);

			} else {
				callback.callBack(0, 0);
			}
		} else {
			callback.callBack(0, 0);
		}
	}

	/**
	 * Shows a loaded ad only while flagQC is 1, then blocks further shows for three minutes; with
	 * no loaded ad it falls back to setup, which starts a load.
	 */
	public static void loadQCFull(final Activity ac) {
		if (flagQC == 1) {
			// Runs first so mInterstitialAd is non-null before its listener is replaced below.
			checkAndKhoitaoQuangcaoFull(ac);

			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
				}

			});

			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				flagQC = 0;
				h.removeCallbacks(rQuangcao);
				h.postDelayed(rQuangcao, 3 * 60 * 1000);
			} else {
				KhoitaoQuangCaoFull(ac);
			}

		}
	}

	/**
	 * Removes every pending runnable on the shared handler, including both polling loops, and sets
	 * flagQC to 1 so the next show is allowed at once.
	 */
	public static void releaseQc_Callbacks() {
		if (h != null)
			h.removeCallbacksAndMessages(null);
		rCheckNetworkLoadQcFull = null;
		flagQC = 1;
	}

}

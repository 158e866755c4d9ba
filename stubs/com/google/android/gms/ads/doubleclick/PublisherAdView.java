// Stand-in for the banner view: an empty view that never loads an ad, so it stays hidden.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSizes(AdSize... sizes) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(PublisherAdRequest request) {
	}

	public void destroy() {
	}
}

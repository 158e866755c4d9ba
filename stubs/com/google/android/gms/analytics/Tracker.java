// Stand-in for an analytics tracker: sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void enableExceptionReporting(boolean on) {
	}

	public void enableAdvertisingIdCollection(boolean on) {
	}

	public void enableAutoActivityTracking(boolean on) {
	}

	public void send(Map<String, String> hit) {
	}
}

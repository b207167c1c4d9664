// Stand-in for the Google Analytics SDK's tracker (an analytics service, not to be had here):
// it takes the app's calls and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void stop() {
	}
}

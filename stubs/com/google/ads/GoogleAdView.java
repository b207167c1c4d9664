// Stand-in for the AdSense SDK's ad view (an ad service, not to be had here):
// an empty view that layouts can hold; it shows no ads.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GoogleAdView extends View {
	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAds(AdSenseSpec adSenseSpec) {
	}
}

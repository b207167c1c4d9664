// Stand-in for the AdSense SDK's ad request settings (an ad service, not to be had here):
// it takes the app's settings and keeps none, as no ads are shown.
package com.google.ads;

public class AdSenseSpec {
	public enum AdType { IMAGE }

	public AdSenseSpec(String clientId) {
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		return this;
	}

	public AdSenseSpec setKeywords(String keywords) {
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		return this;
	}
}

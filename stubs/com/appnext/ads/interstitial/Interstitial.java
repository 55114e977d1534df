// Stand-in for the Appnext interstitial ad, which can't be had here: it never has an ad loaded,
// and writes a log line when asked to show one.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {
	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
		Log.i("Interstitial", "showAd");
	}

	public void setOnAdErrorCallback(OnAdError callback) {
	}
}

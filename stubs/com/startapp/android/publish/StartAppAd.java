// Stand-in for the StartApp ad SDK, which can't be had here: it shows no ad, and writes a log
// line for each splash and ad that the app asks for.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	public static final String TAG = "StartAppAd";

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
		Log.i(TAG, "showSplash");
	}

	public static void showAd(Context context) {
		Log.i(TAG, "showAd");
	}

	public static void onBackPressed(Activity activity) {
	}
}

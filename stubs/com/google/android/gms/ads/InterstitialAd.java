// Stand-in for the ad service's full-screen ad, which is not served here: it shows no ads and only logs what it
// is asked to do, under the tag "InterstitialAd".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "InterstitialAd";

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		Log.d(TAG, "setAdUnitId " + adUnitId);
	}

	public void loadAd(AdRequest request) {
		Log.d(TAG, "loadAd");
	}

	public void show() {
		Log.d(TAG, "show");
	}
}

// Stand-in for the channel SDK's analytics service (no analytics here: calls are only logged).
package com.lanveria.godsdk.core;

import android.content.Context;
import android.util.Log;

public class GodSDKAnalytics {
	private static final String TAG = "GodSDKAnalytics";
	private static GodSDKAnalytics instance;

	public static synchronized GodSDKAnalytics getInstance() {
		if (instance == null) {
			instance = new GodSDKAnalytics();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public void onResumeSession(Context context) {
		Log.i(TAG, "onResumeSession");
	}

	public void onPauseSession(Context context) {
		Log.i(TAG, "onPauseSession");
	}

	public void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess");
	}
}

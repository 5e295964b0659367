// Stand-in for the channel SDK's customer-service entry: keeps the app's listener for the customer-service plugin.
package com.lanveria.godsdk.core;

import android.util.Log;

import com.lanveria.godsdk.callback.CServiceListener;

public class GodSDKCService {
	private static final String TAG = "GodSDKCService";
	private static GodSDKCService instance;

	private CServiceListener mCServiceListener;

	public static synchronized GodSDKCService getInstance() {
		if (instance == null) {
			instance = new GodSDKCService();
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public void setCServiceListener(CServiceListener listener) {
		mCServiceListener = listener;
	}

	public CServiceListener getCServiceListener() {
		return mCServiceListener;
	}
}

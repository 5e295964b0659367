// Stand-in for the channel SDK's share service (sharing is not rebuilt here: it only keeps the app's listener).
package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.ShareListener;

public class GodSDKShare {
	private static GodSDKShare instance;

	private ShareListener mShareListener;

	public static synchronized GodSDKShare getInstance() {
		if (instance == null) {
			instance = new GodSDKShare();
		}
		return instance;
	}

	public void setShareListener(ShareListener listener) {
		mShareListener = listener;
	}
}

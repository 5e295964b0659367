/*
 * On each connectivity broadcast, checks the active network: if it is connected, downloads resume,
 * otherwise they pause.
 */
package com.lanveria.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.common.Log;

/**
 * 网络状态变化：断网时暂停全部下载，恢复时交给 SourceDownloadManager
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and is treated as disconnected, as is a network that exists
		// but is not yet connected.
		boolean connected = info != null && info.isConnected();
		Log.d(SourceDownloadManager.TAG, "network connected: " + connected);
		if (connected) {
			SourceDownloadManager.resumeDownloadTask();
		} else {
			SourceDownloadManager.pauseDownloadTask();
		}
	}
}

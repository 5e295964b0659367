// Stand-in for the channel SDK's push service: hands the calls to the PUSH plugin the SDK created.
package com.lanveria.godsdk.core;

import android.content.Context;
import android.util.Log;

import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.protocol.PushPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

public class GodSDKPush {
	private static final String TAG = "GodSDKPush";
	private static GodSDKPush instance;

	// 推送插件的协议没有设置监听的方法，这里保存
	private PushListener mPushListener;

	public static synchronized GodSDKPush getInstance() {
		if (instance == null) {
			instance = new GodSDKPush();
		}
		return instance;
	}

	private PushPluginProtocol getPush() {
		return (PushPluginProtocol) GodSDK.getInstance().getPluginByType(SDKPluginProtocol.PluginType.PUSH);
	}

	public void setPushListener(PushListener listener) {
		mPushListener = listener;
	}

	public void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	// 没有推送插件时为 null
	public String getRegistrationId(Context context) {
		PushPluginProtocol push = getPush();
		return push == null ? null : push.getRegistrationId(context);
	}

	public void turnOnPush(Context context) {
		PushPluginProtocol push = getPush();
		if (push != null) {
			push.turnOnPush(context);
		}
	}
}

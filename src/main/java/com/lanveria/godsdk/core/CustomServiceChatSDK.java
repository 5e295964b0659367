/*
 * Forwards results from the customer-service plugin to the CServiceListener held by
 * GodSDKCService, choosing the call by the map's "method" entry and passing TAG as the source. An
 * unknown or null method matches no branch and is dropped after logging.
 */
package com.lanveria.godsdk.core;

import com.lanveria.common.Log;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;

import java.util.Map;

/**
 * 客服聊天：把客服插件的回调按 "method" 转给 GodSDKCService 的监听
 */
public class CustomServiceChatSDK {
	public static final String TAG = "CustomService";
	// 客服插件本身
	private CustomServiceSDK mSDK;

	public CustomServiceChatSDK(CustomServiceSDK sdk) {
		mSDK = sdk;
	}

	public void onCallBack(Map<String, Object> result) {
		String method = (String) result.get("method");
		Log.d(TAG, "onCallBack " + method);
		// Fetched on each callback, so a listener set later on GodSDKCService is used.
		CServiceListener listener = GodSDKCService.getInstance().getCServiceListener();
		if ("onGetUnreadMsgNum".equals(method)) {
			listener.onGetUnreadMsgNum((Integer) result.get("num"), TAG);
		} else if ("onError".equals(method)) {
			// "code" must be an Integer and "msg" a String, or the casts throw ClassCastException.
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus((Integer) result.get("code"));
			status.setMsg((String) result.get("msg"));
			listener.onError(status, TAG);
		} else if ("onGetDynamicInfo".equals(method)) {
			listener.onGetDynamicInfo((String) result.get("info"), TAG);
		}
	}
}

// Stand-in for the channel SDK's customer-service listener.
package com.lanveria.godsdk.callback;

public interface CServiceListener {
	void onGetUnreadMsgNum(int num, String tag);

	void onError(CallbackStatus status, String tag);

	void onGetDynamicInfo(String info, String tag);
}

// Stand-in for the channel SDK's share listener.
package com.lanveria.godsdk.callback;

public interface ShareListener {
	void onComplete(CallbackStatus status, String shareTag, int code);

	void onCancel(CallbackStatus status, String shareTag, int code);

	void onError(CallbackStatus status, String shareTag, int code);
}

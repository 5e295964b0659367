// Stand-in for the channel SDK's init and quit listener.
package com.lanveria.godsdk.callback;

public interface SDKListener {
	void onInitSuccess(CallbackStatus status);

	void onInitFailed(CallbackStatus status);

	void onQuitSuccess(CallbackStatus status);

	void onQuitCancel(CallbackStatus status);
}

// Stand-in for the channel SDK's billing listener.
package com.lanveria.godsdk.callback;

public interface IAPListener {
	void onPaySuccess(CallbackStatus status, String pmode);

	void onPayFailed(CallbackStatus status, String pmode);
}

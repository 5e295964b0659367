// Stand-in for the channel SDK's ads listener.
package com.lanveria.godsdk.callback;

public interface AdsListener {
	void onCallBack(CallbackStatus status, String adsTag);
}

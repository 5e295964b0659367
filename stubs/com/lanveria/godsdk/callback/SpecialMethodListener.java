// Stand-in for the channel SDK's listener of special (channel-only) account methods.
package com.lanveria.godsdk.callback;

import java.util.Map;

public interface SpecialMethodListener {
	void onCallSuccess(CallbackStatus status, Map<String, Object> result);

	void onCallFailed(CallbackStatus status, Map<String, Object> result);
}

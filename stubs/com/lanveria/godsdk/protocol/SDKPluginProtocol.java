// Stand-in for the channel SDK's plugin protocol, which every plugin named in the settings implements.
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;

import java.util.Map;

public interface SDKPluginProtocol {
	enum PluginType {
		SDK, CUSTOMSERVICE, PUSH
	}

	// params: 设置中 "<插件类名>.<KEY>" 去掉前缀后的 KEY -> 值
	boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener);

	boolean isQuitRequired();

	void quit(Activity activity, SDKListener listener);

	void release(Activity activity);

	ActivityLifeCycleListener getActivityLifeCycleListener();

	// 该类型由本插件提供时返回其对象，否则 null
	Object getPluginByType(PluginType type) throws Exception;
}

// Stand-in for the channel SDK's core: reads its settings from the manifest meta-data and creates and inits the plugins named there.
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GodSDK {
	private static final String TAG = "GodSDK";
	private static GodSDK instance;

	private SDKListener mSDKListener;
	private boolean mDebugMode = false;
	// 读设置用的 Context，initSDK 时记下（设置本身每次现读）
	private Context mContext;
	// initSDK 返回 true 的插件；返回 false 或创建失败的不保留
	private final List<SDKPluginProtocol> mPlugins = new ArrayList<SDKPluginProtocol>();
	private final Debugger mDebugger = new Debugger();

	public interface IGodSDKIterator<T> {
		boolean hasNext();

		T next();
	}

	// SDK 日志，d 只在调试模式下输出
	public class Debugger {
		public void i(String msg) {
			Log.i(TAG, msg);
		}

		public void d(String msg) {
			if (mDebugMode) {
				Log.d(TAG, msg);
			}
		}

		public void e(String msg) {
			Log.e(TAG, msg);
		}
	}

	public static synchronized GodSDK getInstance() {
		if (instance == null) {
			instance = new GodSDK();
		}
		return instance;
	}

	public Debugger getDebugger() {
		return mDebugger;
	}

	public void setSDKListener(SDKListener listener) {
		mSDKListener = listener;
	}

	public void setDebugMode(boolean debug) {
		mDebugMode = debug;
		Log.i(TAG, "setDebugMode " + debug);
	}

	/**
	 * 同步完成：创建 GODSDK_PLUGINS 里的插件并逐个 initSDK，然后回调一次 onInitSuccess；
	 * 设置读不到时回调 onInitFailed。再次调用会换掉之前的插件。
	 */
	public void initSDK(Activity activity, IGodSDKIterator<Integer> iterator) {
		// 迭代器的用途不明，只数一下
		int count = 0;
		while (iterator.hasNext()) {
			iterator.next();
			count++;
		}
		Log.i(TAG, "initSDK, iterator gave " + count + " codes");

		mContext = activity.getApplicationContext();
		Bundle metaData = readMetaData(activity);
		if (metaData == null) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMsg("settings not readable");
			mSDKListener.onInitFailed(status);
			return;
		}
		mPlugins.clear();
		for (String className : getSettingList(activity, "GODSDK_PLUGINS")) {
			try {
				SDKPluginProtocol plugin = (SDKPluginProtocol) Class.forName(className).newInstance();
				if (plugin.initSDK(activity, getPluginParams(metaData, plugin), mPluginListener)) {
					mPlugins.add(plugin);
				} else {
					Log.e(TAG, "plugin " + className + " initSDK returned false, dropped");
				}
			} catch (Exception e) {
				Log.e(TAG, "plugin " + className + " failed", e);
			}
		}
		Log.i(TAG, "initSDK done, plugins: " + mPlugins.size());
		mSDKListener.onInitSuccess(CallbackStatus.obtain());
	}

	// "<插件类名>.<KEY>" 去掉前缀
	private Map<String, String> getPluginParams(Bundle metaData, SDKPluginProtocol plugin) {
		String prefix = plugin.getClass().getSimpleName() + ".";
		Map<String, String> params = new HashMap<String, String>();
		for (String key : metaData.keySet()) {
			if (key.startsWith(prefix)) {
				params.put(key.substring(prefix.length()), String.valueOf(metaData.get(key)));
			}
		}
		return params;
	}

	// 插件的初始化结果只记日志
	private SDKListener mPluginListener = new SDKListener() {
		@Override
		public void onInitSuccess(CallbackStatus status) {
			Log.i(TAG, "plugin onInitSuccess " + status);
		}

		@Override
		public void onInitFailed(CallbackStatus status) {
			Log.e(TAG, "plugin onInitFailed " + status);
		}

		@Override
		public void onQuitSuccess(CallbackStatus status) {
			Log.i(TAG, "plugin onQuitSuccess " + status);
		}

		@Override
		public void onQuitCancel(CallbackStatus status) {
			Log.i(TAG, "plugin onQuitCancel " + status);
		}
	};

	// 保留的插件中第一个给出非 null 的对象
	public Object getPluginByType(SDKPluginProtocol.PluginType type) {
		for (SDKPluginProtocol plugin : mPlugins) {
			try {
				Object obj = plugin.getPluginByType(type);
				if (obj != null) {
					return obj;
				}
			} catch (Exception e) {
				Log.e(TAG, "getPluginByType " + type + " failed", e);
			}
		}
		return null;
	}

	List<SDKPluginProtocol> getPlugins() {
		return mPlugins;
	}

	public boolean isQuitRequired() {
		return Boolean.parseBoolean(getSetting(mContext, "GODSDK_QUIT_REQUIRED"));
	}

	// 确认退出：确定 -> onQuitSuccess，取消 -> onQuitCancel
	public void quit(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("确定要退出游戏吗？")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSDKListener.onQuitSuccess(CallbackStatus.obtain());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSDKListener.onQuitCancel(CallbackStatus.obtain());
					}
				})
				.show();
	}

	public void release(Activity activity) {
		for (SDKPluginProtocol plugin : mPlugins) {
			plugin.release(activity);
		}
	}

	public static String getChannelSymbol(Context context) {
		return getSetting(context, "GODSDK_CHANNEL_SYMBOL");
	}

	Context getContext() {
		return mContext;
	}

	// manifest <application> 的 meta-data；initSDK 之前没有 Context 时为 null
	static Bundle readMetaData(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// aapt 会把数字、布尔值存成 Integer/Boolean，一律转成文字；没有时为 null
	static String getSetting(Context context, String key) {
		Bundle metaData = readMetaData(context);
		if (metaData == null || metaData.get(key) == null) {
			return null;
		}
		return String.valueOf(metaData.get(key));
	}

	// 逗号分隔的设置，保持顺序；没有时为空
	static Set<String> getSettingList(Context context, String key) {
		Set<String> list = new LinkedHashSet<String>();
		String value = getSetting(context, key);
		if (value != null) {
			for (String item : value.split(",")) {
				if (item.trim().length() > 0) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}

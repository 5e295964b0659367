// Stand-in for the channel SDK's activity agent: forwards the activity lifecycle to every plugin the SDK keeps.
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.ArrayList;
import java.util.List;

public class ActivityAgent {

	private static List<ActivityLifeCycleListener> listeners() {
		List<ActivityLifeCycleListener> list = new ArrayList<ActivityLifeCycleListener>();
		for (SDKPluginProtocol plugin : GodSDK.getInstance().getPlugins()) {
			list.add(plugin.getActivityLifeCycleListener());
		}
		return list;
	}

	public static void onCreate(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onCreate(activity);
		}
	}

	public static void onStart(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onStart(activity);
		}
	}

	public static void onRestart(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onRestart(activity);
		}
	}

	public static void onResume(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onPause(activity);
		}
	}

	public static void onStop(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onStop(activity);
		}
	}

	public static void onDestroy(Activity activity) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onDestroy(activity);
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onNewIntent(activity, intent);
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		for (ActivityLifeCycleListener l : listeners()) {
			l.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
	}
}

// Stand-in for the push client (no push server here: regist makes the client id locally and keeps it in the app's preferences).
package com.lanveria.android.push.main;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lanveria.util.UtilTool;

public class LanveriaPushManager {
	private static final String TAG = "LanveriaPushManager";
	private static final String PREFS = "lanveria_push";
	private static final String KEY_CLIENT_ID = "client_id";
	private static boolean sDebug = false;

	// client id = MD5(appId/包名/ANDROID_ID)
	public static void regist(Context context, String appId) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String clientId = UtilTool.encodeString("MD5", appId + "/" + context.getPackageName() + "/" + androidId);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_CLIENT_ID, clientId).commit();
		Log.i(TAG, "regist appId = " + appId + ", clientId = " + clientId);
	}

	// regist 之前为 null
	public static String getClientId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
	}

	public static void setDebug(Context context, boolean debug) {
		sDebug = debug;
		Log.i(TAG, sDebug ? "debug on" : "debug off");
	}
}

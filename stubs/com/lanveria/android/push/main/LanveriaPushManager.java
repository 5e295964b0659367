// Stand-in for the push client (no push server here: regist makes the client id locally and keeps it in the app's preferences).
package com.lanveria.android.push.main;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LanveriaPushManager {
	private static final String TAG = "LanveriaPushManager";
	private static final String PREFS = "lanveria_push";
	private static final String KEY_CLIENT_ID = "client_id";
	private static boolean sDebug = false;

	// client id = MD5(appId/包名/ANDROID_ID)
	public static void regist(Context context, String appId) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String clientId = md5(appId + "/" + context.getPackageName() + "/" + androidId);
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

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}

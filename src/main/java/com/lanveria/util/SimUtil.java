/*
 * Reads SIM and device identifiers through the running AppGame's TelephonyManager, falling back to
 * ANDROID_ID when reading the device id is refused.
 */
package com.lanveria.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.lordland.mini.AppGame;

public class SimUtil {

	private static TelephonyManager getTelephonyManager() {
		// Needs AppGame.getInstance() to be set, which happens only in AppGame.onCreate.
		return (TelephonyManager) AppGame.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	}

	// SIM 卡运营商代码（MCC+MNC）
	public static String getSimOperator() {
		return getTelephonyManager().getSimOperator();
	}

	// 设备号；没有权限读取时（新系统不再给普通应用）用 ANDROID_ID
	@SuppressWarnings("deprecation")
	public static String getDeviceId() {
		try {
			// May also return null without throwing, and that null is passed on unchanged.
			return getTelephonyManager().getDeviceId();
		} catch (SecurityException e) {
			return Settings.Secure.getString(AppGame.getInstance().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
	}
}

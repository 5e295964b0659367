/*
 * Thin wrappers over android.util.Log. The three-argument forms join the two parts with no
 * separator: e("Utility", "zipFile a.txt", "java.io.IOException") logs "zipFile
 * a.txtjava.io.IOException".
 */
package com.lanveria.common;

/**
 * 项目日志，转给 android.util.Log。只有消息时用默认 tag。
 */
public class Log {
	/**
	 * Used by i(String), the only form without a tag.
	 */
	public static final String TAG = "lanveria";

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, String msg2) {
		android.util.Log.d(tag, msg + msg2);
	}

	public static void d(String tag, int value) {
		android.util.Log.d(tag, String.valueOf(value));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, String msg2) {
		android.util.Log.e(tag, msg + msg2);
	}
}

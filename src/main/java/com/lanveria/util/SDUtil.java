/*
 * Checks whether external storage is mounted and mirrors the answer into Dict for Lua.
 */
package com.lanveria.util;

import android.os.Environment;

import com.lanveria.engine.made.Dict;

public class SDUtil {

	/**
	 * 外部存储是否已挂载，结果同时写入 Dict（SDCard.exist：1 有，0 没有）给 Lua。
	 */
	public static boolean isSDCardExist() {
		// Only MEDIA_MOUNTED counts; read-only mounting and every other state give 0.
		boolean exist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		Dict.setInt("SDCard", "exist", exist ? 1 : 0);
		return exist;
	}
}

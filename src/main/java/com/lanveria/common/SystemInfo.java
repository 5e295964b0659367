/*
 * Passes the installed package's versionCode and versionName to Lua through Dict, and opens an
 * update URL with the system ACTION_VIEW handler. Both go through AppGame.getInstance(), so they
 * must run after AppGame.onCreate.
 */
package com.lanveria.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.HandMachine;

/**
 * 版本信息交给 Lua，以及打开更新地址。
 */
public class SystemInfo {
	private static final String TAG = "SystemInfo";

	public void setVersion() {
		AppGame game = AppGame.getInstance();
		try {
			PackageInfo info = game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
			Dict.setInt(HandMachine.kVersion_sync, HandMachine.kversionCode, info.versionCode);
			Dict.setString(HandMachine.kVersion_sync, HandMachine.kversionName, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
		}
	}

	// 空地址不打开
	public void updateVersion(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// If no installed app handles the URL, startActivity throws ActivityNotFoundException,
		// which is not caught here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		AppGame.getInstance().startActivity(intent);
	}
}

/*
 * Entry activity that hands off to Game at once. On creation it requests a home-screen shortcut
 * once per install, starts Game in a new, cleared task and finishes itself. It also starts an
 * orientation listener that switches between landscape and reverse landscape until onDestroy
 * disables it.
 */
package com.lanveria.lordland.mini;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.lanveria.common.Log;

public class LoginAcitivity extends Activity {
	/**
	 * Points at the current instance from onCreate until onDestroy, and is null otherwise.
	 */
	public static LoginAcitivity loginActivity;
	private OrientationEventListener mOrientationListener;
	/**
	 * Starts as landscape, so readings in the landscape range do not request it again until
	 * reverse landscape has been chosen.
	 */
	private int m_currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private String TAG = "lanveria";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "--------LoginAcitivity：onCreate----start----");
		addShortcut();
		loginActivity = this;
		Intent newIntent = new Intent(this, Game.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清空该activity对应的task中该activity之上的所有activity
		startActivity(newIntent);// 启动Game主界面
		finish();// 结束此activity,关闭
		// finish() only schedules the close, so this line still runs. The listener then stays
		// active until onDestroy disables it.
		startOrientationChangeListener();
		Log.i(TAG, "--------LoginAcitivity：onCreate----end----");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOrientationListener.disable();
		loginActivity = null;
	}

	private void addShortcut() {
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"InstallShortcut", MODE_PRIVATE);
		boolean hasInstalled = mSharedPreferences.getBoolean(
				"InstallShortcut", false);
		if (hasInstalled) {
			return;
		}
		// 创建的快捷方式对应用户期望的快捷方式
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this
				.getString(R.string.by_app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this,
						R.drawable.icon));
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);

		// 创建目标Intent，对应要启动的activity
		Intent targetIntent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		// The launcher category and task flags make the shortcut open the app the way its launcher
		// icon does, bringing an existing task forward.
		targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// 执行create_shortcut的目标，一旦点击快捷图标，就需要启动该activity
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);

		// 发送广播,希望launcher创建快捷方式
		sendBroadcast(shortcut);
		// The flag is set after the broadcast whether or not the launcher acts on it, so the
		// request is sent at most once while the preference survives.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("InstallShortcut", true);
		editor.commit();
	}

	private final void startOrientationChangeListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				// Angles 30–150 request reverse landscape and 210–330 request landscape. Other angles,
				// including unknown (-1), keep the current request. The stored value avoids
				// requesting the same one twice.
				if (((rotation >= 30) && (rotation <= 150))) {
					if (m_currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
						m_currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						LoginAcitivity.this
								.setRequestedOrientation(m_currentOrientation);
					}
				} else if ((rotation >= 210) && (rotation <= 330)) {
					if (m_currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						m_currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						LoginAcitivity.this
								.setRequestedOrientation(m_currentOrientation);
					}
				}
			}
		};
		mOrientationListener.enable();
	}
}

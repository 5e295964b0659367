/*
 * Shows a message to the player from any thread. Each method takes the AppGame instance and posts
 * to its UI thread either a short Toast or an AlertDialog with one OK button. Both need
 * AppGame.getInstance() to be set, which happens in its onCreate.
 */
package com.lanveria.common;

import android.app.AlertDialog;
import android.widget.Toast;

import com.lanveria.lordland.mini.AppGame;

/**
 * 提示框：都在 UI 线程里显示。
 */
public class BaseDialog {

	// 短提示
	public static void showMessage(final String msg) {
		final AppGame game = AppGame.getInstance();
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(game, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 带确定按钮的提示框
	public static void showReportMessage(final String msg) {
		final AppGame game = AppGame.getInstance();
		game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null listener on OK means the button only dismisses the dialog.
				new AlertDialog.Builder(game)
						.setMessage(msg)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}
}

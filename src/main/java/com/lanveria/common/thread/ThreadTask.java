/*
 * Runs onThreadRun on a new thread and then onAfterUIRun on the activity's UI thread, optionally
 * behind a cancelable ProgressDialog. Cancelling the dialog with back calls onUIBackPressed at
 * once. The worker still finishes, but its onAfterUIRun is then skipped. Each start call makes its
 * own thread and dialog.
 */
package com.lanveria.common.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 在新线程里跑任务，完成后回到 UI 线程。showDialog 时显示等待框（需在 UI 线程调用）。
 */
public class ThreadTask {

	public static void start(final Activity activity, String msg, boolean showDialog,
			final OnThreadTask task) {
		ProgressDialog dialog = null;
		if (showDialog) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(msg);
			dialog.setCancelable(true);
			// Only the back key can cancel, so onUIBackPressed never fires from a stray tap.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					task.onUIBackPressed();
				}
			});
			dialog.show();
		}
		// dialog is reassigned above, so the inner Runnable needs this final copy.
		final ProgressDialog waitDialog = dialog;
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With no dialog there is nothing to cancel, so onAfterUIRun always runs.
						if (waitDialog != null) {
							// 已被返回键取消
							if (!waitDialog.isShowing()) {
								return;
							}
							waitDialog.dismiss();
						}
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}

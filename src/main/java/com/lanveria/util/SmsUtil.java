/*
 * Sends a text message after the player agrees. sendSms shows a confirm dialog on the UI thread:
 * cancel or back reports sendCancel, and OK calls send. send registers a one-shot receiver on the
 * application context for SMS_SENT_ACTION and sends with a PendingIntent that broadcasts that
 * action to this package. It reports success only when the broadcast's result code is RESULT_OK.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.lanveria.common.Log;

/**
 * 计费短信：先让玩家确认，再发送并回报发送结果。
 */
public class SmsUtil {
	private static final String TAG = "SmsUtil";
	/**
	 * setPackage in send addresses the sent broadcast to this app.
	 */
	public static final String SMS_SENT_ACTION = "com.lanveria.util.SmsUtil.SMS_SENT";

	public static interface SendSmsCallBack {
		public void sendCancel();

		public void sendFailed();

		public void sendSuccesfully();
	}

	public static void sendSms(final Activity activity, final String number, final String content,
			final SendSmsCallBack callBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setMessage("将发送短信到 " + number + "：\n" + content)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								send(activity, number, content, callBack);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The negative button dismisses the dialog rather than cancelling
								// it, so the cancel listener does not fire as well and sendCancel
								// is reported once.
								callBack.sendCancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Reached when the back key cancels the dialog.
								callBack.sendCancel();
							}
						})
						.show();
			}
		});
	}

	private static void send(Activity activity, String number, String content,
			final SendSmsCallBack callBack) {
		// The application context lets the receiver outlive the activity that showed the dialog.
		final Context context = activity.getApplicationContext();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Unregisters on first delivery, so one send gets one answer and the receiver does
				// not stay registered.
				context.unregisterReceiver(this);
				// Any result other than RESULT_OK, such as a generic failure or no service, counts
				// as failure.
				int resultCode = getResultCode();
				Log.i(TAG, "sms sent result: " + resultCode);
				if (resultCode == Activity.RESULT_OK) {
					callBack.sendSuccesfully();
				} else {
					callBack.sendFailed();
				}
			}
		};
		IntentFilter filter = new IntentFilter(SMS_SENT_ACTION);
		// RECEIVER_NOT_EXPORTED exists from API 33; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		Intent intent = new Intent(SMS_SENT_ACTION);
		intent.setPackage(context.getPackageName());
		// Newer Android requires a PendingIntent to state its mutability, hence FLAG_IMMUTABLE.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		try {
			SmsManager.getDefault().sendTextMessage(number, null, content, sentIntent, null);
		} catch (Exception e) {
			// 没有发短信权限或号码无效时不会有回执
			Log.e(TAG, "send sms failed: " + e.toString());
			// Unregistered here, since no broadcast will come to do it.
			context.unregisterReceiver(receiver);
			callBack.sendFailed();
		}
	}
}

// Stand-in shared by the carriers' SMS billing channels (no channel is reachable here: every order answers unpaid).
package com.lanveria.iap.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

abstract class SmsChannelPay {
	private final Handler mHandler;
	private final String mChannel;

	SmsChannelPay(Handler handler, String channel) {
		mHandler = handler;
		mChannel = channel;
	}

	/**
	 * 读出 porder、pmode、proom，回复计费失败（通道不可用）
	 */
	public void startPay(String data) {
		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		Bundle bundle = new Bundle();
		bundle.putString("orderid", json.optString("porder"));
		bundle.putInt("pmode", json.optInt("pmode"));
		bundle.putInt("proom", json.optInt("proom"));
		bundle.putString("msg", mChannel + " SMS billing channel is not available here");
		Log.i(mChannel, "startPay: " + data + " -> unpaid");
		Message message = new Message();
		message.what = SmsPay.SMS_PAY_FIALE;
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
}

// Stand-in for the China Mobile SMS billing channel (not reachable here: orders answer unpaid).
package com.lanveria.iap.smspay;

import android.os.Handler;

public class MobilePay extends SmsChannelPay {
	private static MobilePay instance;

	private MobilePay(Handler handler) {
		super(handler, "MobilePay");
	}

	public static MobilePay getInstance(Handler handler) {
		if (instance == null) {
			instance = new MobilePay(handler);
		}
		return instance;
	}
}

// Stand-in for the China Unicom Luoma SMS billing channel (not reachable here: orders answer unpaid).
package com.lanveria.iap.smspay;

import android.os.Handler;

public class LiantongLuomaPay extends SmsChannelPay {
	private static LiantongLuomaPay instance;

	private LiantongLuomaPay(Handler handler) {
		super(handler, "LiantongLuomaPay");
	}

	public static LiantongLuomaPay getInstance(Handler handler) {
		if (instance == null) {
			instance = new LiantongLuomaPay(handler);
		}
		return instance;
	}
}

// Stand-in for the China Telecom Luoma SMS billing channel (not reachable here: orders answer unpaid).
package com.lanveria.iap.smspay;

import android.os.Handler;

public class TeleLuomaPay extends SmsChannelPay {
	private static TeleLuomaPay instance;

	private TeleLuomaPay(Handler handler) {
		super(handler, "TeleLuomaPay");
	}

	public static TeleLuomaPay getInstance(Handler handler) {
		if (instance == null) {
			instance = new TeleLuomaPay(handler);
		}
		return instance;
	}
}

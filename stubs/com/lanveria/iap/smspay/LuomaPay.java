// Stand-in for the Luoma SMS billing channel (not reachable here: orders answer unpaid).
package com.lanveria.iap.smspay;

import android.os.Handler;

public class LuomaPay extends SmsChannelPay {
	private static LuomaPay instance;

	private LuomaPay(Handler handler) {
		super(handler, "LuomaPay");
	}

	public static LuomaPay getInstance(Handler handler) {
		if (instance == null) {
			instance = new LuomaPay(handler);
		}
		return instance;
	}
}

// Stand-in for the second China Unicom Luoma SMS billing channel (not reachable here: orders answer unpaid).
package com.lanveria.iap.smspay;

import android.os.Handler;

public class LiantongLuomaPay2 extends SmsChannelPay {
	private static LiantongLuomaPay2 instance;

	private LiantongLuomaPay2(Handler handler) {
		super(handler, "LiantongLuomaPay2");
	}

	public static LiantongLuomaPay2 getInstance(Handler handler) {
		if (instance == null) {
			instance = new LiantongLuomaPay2(handler);
		}
		return instance;
	}
}

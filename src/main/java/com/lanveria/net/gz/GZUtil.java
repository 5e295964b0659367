/*
 * Lazily created singleton. initGZ registers one listener for HandMachine.GETGZ, and each event
 * reads "url" from its Bundle and starts a GetContentFromGZ download thread.
 */
package com.lanveria.net.gz;

import android.os.Bundle;

import com.lanveria.lordland.mini.HandMachine;

/**
 * 注册字符串事件 HandMachine.GETGZ：Bundle 的 "url" 交给 GetContentFromGZ 去取。
 */
public class GZUtil {
	private static GZUtil mInstance = null;
	private HandMachine.EventFunc mGZListener = null;

	public static GZUtil instance() {
		if (mInstance == null) {
			mInstance = new GZUtil();
		}
		return mInstance;
	}

	// Game 每次 onInit 都会调用，只注册一次
	public void initGZ() {
		// mGZListener also serves as the already-registered flag.
		if (mGZListener != null) {
			return;
		}
		mGZListener = new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				// data must be a Bundle, or the cast throws ClassCastException inside the
				// listener.
				String url = ((Bundle) data).getString("url");
				new GetContentFromGZ(url).execute();
			}
		};
		HandMachine.getHandMachine().addEventListener(HandMachine.GETGZ, mGZListener);
	}
}

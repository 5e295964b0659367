// Stand-in for the Lua game engine's activity (the engine and its Lua thread are not rebuilt here).
package com.lanveria.engine.made;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppActivity extends Activity {
	private static AppActivity sInstance;
	private final Handler mLuaHandler = new Handler(Looper.getMainLooper());

	/**
	 * 当前运行的 Activity
	 */
	public static AppActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
	}

	/**
	 * 引擎在 Lua 线程执行 r；这里没有 Lua 线程，投递到主线程
	 */
	public void runOnLuaThread(Runnable r) {
		mLuaHandler.post(r);
	}
}

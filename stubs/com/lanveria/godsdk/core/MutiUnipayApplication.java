// Stand-in for the channel SDK's application base class.
package com.lanveria.godsdk.core;

import android.app.Application;

public class MutiUnipayApplication extends Application {
	// 子类可按进程名判断
	public boolean isUniPayMainProcess() {
		return true;
	}
}

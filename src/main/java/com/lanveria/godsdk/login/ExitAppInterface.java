/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.lanveria.godsdk.login;

/**
 * 退出游戏时需要收到通知的登录方式
 */
public interface ExitAppInterface {
	void exitApp();
}

/*
 * Adds show and hide calls to LoginInterface's login, logout and account change.
 */
package com.lanveria.godsdk.login;

/**
 * 带悬浮账号窗口的登录方式
 */
public interface LoginInterfaceEx extends LoginInterface {
	void showFlowWindow();

	void hideFlowWindow();
}

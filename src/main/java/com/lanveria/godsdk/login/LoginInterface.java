/*
 * Login and account change each take one string argument, and logout takes none.
 */
package com.lanveria.godsdk.login;

/**
 * 登录方式，由 LoginCenter 按标识注册和调用
 */
public interface LoginInterface {
	void login(String params);

	void logout();

	void changeAccount(String params);
}

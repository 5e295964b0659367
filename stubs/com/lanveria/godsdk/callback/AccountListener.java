// Stand-in for the channel SDK's account listener (login, logout, switch account).
package com.lanveria.godsdk.callback;

public interface AccountListener {
	void onLoginSuccess(CallbackStatus status, String loginTag);

	void onLoginFailed(CallbackStatus status, String loginTag);

	void onLogoutSuccess(CallbackStatus status, String loginTag);

	void onLogoutFailed(CallbackStatus status, String loginTag);

	void onSwitchAccountSuccess(CallbackStatus status, String loginTag);

	void onSwitchAccountFailed(CallbackStatus status, String loginTag);

	// 以下由 SDK 自己的界面发起
	void onSDKLogout(CallbackStatus status, String loginTag);

	void onSDKLogoutSuccess(CallbackStatus status, String loginTag);

	void onSDKLogoutFailed(CallbackStatus status, String loginTag);

	void onSDKSwitchAccount(CallbackStatus status, String loginTag);

	void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag);

	void onSDKSwitchAccountFailed(CallbackStatus status, String loginTag);
}

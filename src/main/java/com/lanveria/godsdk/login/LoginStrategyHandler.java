/*
 * Entry point that Lua calls to start a login or an account switch. Each public method reads the
 * login tag and parameters from the "LoginInfo" Dict table. It then posts a GodSDKHelper request
 * onto the AppGame handler. Only the tag is passed on to GodSDKHelper; the parameters are read but
 * go no further.
 */
package com.lanveria.godsdk.login;

import com.lanveria.common.Log;
import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.GodSDKHelper;
import com.lanveria.lordland.mini.AppGame;

/**
 * 此类是对登录逻辑处理的入口方法的封装
 * 
 */
public class LoginStrategyHandler {

	/**
	 * tag
	 */
	public static final String TAG = "lanveria";

	private static LoginStrategyHandler instance = null;

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private LoginStrategyHandler() {
	}

	public static LoginStrategyHandler getInstance() {
		if (instance == null) {
			instance = new LoginStrategyHandler();
		}
		return instance;
	}

	/**
	 * Queues the runnable on the AppGame handler; the caller returns before the request is made.
	 */
	private void postInMainThread(Runnable r) {
		AppGame.getHandler().post(r);
	}

	/**
	 * 登录
	 * 
	 * @param guidTag
	 * @param params
	 */
	private void startGodSdkLogin(final String guidTag, final String params) {
		postInMainThread(new Runnable() {

			@Override
			public void run() {
				// params is captured but only guidTag reaches requestLogin.
				GodSDKHelper.getInstance().requestLogin(guidTag);
			}
		});
	}

	/**
	 * 切换账号
	 * 
	 * @param guidTag
	 * @param params
	 */
	private void startGodSdkSwitchAccount(final String guidTag,
			final String params) {
		postInMainThread(new Runnable() {

			@Override
			public void run() {
				GodSDKHelper.getInstance().requestSwitchAccount(guidTag);
			}
		});
	}

	/**
	 * 获取lua中登录的渠道
	 */
	public final static String LOGIN_CALLBACK = "startGodSDKLogin";
	/**
	 * 获取lua中切换账号例的渠道
	 */
	public final static String SWITCH_ACCOUNT_CALLBACK = "startGodSdkSwitchAccount";

	/**
	 * Lua must write loginTag and loginParams into this table before calling either public method.
	 */
	public final static String TABLE_NAME = "LoginInfo";
	/**
	 * 登录方式的key
	 */
	public final static String KEY_LOGINTAG = "loginTag";
	/**
	 * 登录参数的key
	 */
	public final static String KEY_PARAMS = "loginParams";
	public final static String KEY_FLAG = "loginFlag";
	public final static String KEY_OPENID = "open_id";
	
	public final static String UNKNOWN = "unknown";

	/**
	 * 用户登录，lua层调用
	 */
	public void startGodSdkLogin() {
		// Both values are read from the table at the moment Lua calls in.
		String guidTag = Dict.getString(TABLE_NAME, KEY_LOGINTAG);
		String params = Dict.getString(TABLE_NAME,KEY_PARAMS);

		Log.i(TAG,"--------------LoginStrategyHandler.startGodSdkLogin-----------------");
		Log.i(TAG,"----------guidTag ="+guidTag+"---------params = " + params);
		startGodSdkLogin(guidTag, params);
	}

	/**
	 * 切换账号，lua层调用
	 */
	public void startGodSdkSwitchAccount() {
		// Same keys as startGodSdkLogin; only the request made differs.
		String loginTag = Dict.getString(TABLE_NAME, KEY_LOGINTAG);
		String params = Dict.getString(TABLE_NAME,KEY_PARAMS);
		startGodSdkSwitchAccount(loginTag, params);
	}

}

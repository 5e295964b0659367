/*
 * Keeps a table of login implementations keyed by a flag string and sends every login action
 * through it. login, logout and changeAccount look up one implementation by flag and call it on
 * the UI thread through AppGame. exitApp, showFlowWindow and hideFlowWindow go to every registered
 * implementation that also implements the matching extra interface. The sendLogin methods carry
 * results the other way: each posts to the Lua thread and raises a HandMachine event named by the
 * flag.
 */
package com.lanveria.godsdk.login;

import com.lanveria.common.Log;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.HandMachine;
import com.lanveria.lordland.mini.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录中心
 */
public class LoginCenter {
	public final static String TAG = "lanveria";
	private static LoginCenter instance = null;
	/**
	 * Creates the instance lazily on first use; the logins table belongs to this one shared
	 * instance.
	 */
	public static LoginCenter getInstance() {
		if (instance == null) {
			instance = new LoginCenter();
		}
		return instance;
	}
	// key：用户标识 value：登录方式
	private Map<String, LoginInterface> logins = new HashMap<String, LoginInterface>();
	
	/**
	 * Never returns null: an unregistered flag logs an error and yields a fresh do-nothing
	 * implementation, so logout("x") with nothing under "x" only logs.
	 */
	private LoginInterface getLoginMethod(String loginFlag) {
		LoginInterface method = logins.get(loginFlag);
		if (method == null) {
			Log.e(TAG,"没找到登录方式："+loginFlag);
			method = new LoginInterface() {
				
				@Override
				public void login(String params) {
				}
				
				@Override
				public void logout() {
				}

				@Override
				public void changeAccount(String params) {
				}
			};
		}
		return method;
	}

	/**
	 * 切换账号
	 * @param loginFlag 账号标识
	 * @param params 切换所需的参数
	 */
	public void changeAccount(final String loginFlag, final String params) {
		// The flag is looked up inside the runnable, so the lookup happens when the UI thread runs
		// it, not when this method is called.
		AppGame.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getLoginMethod(loginFlag).changeAccount(params);
			}
		});
	}
	
	/**
	 * 当退出游戏时调用
	 */
	public void exitApp() {
		AppGame.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Implementations that are not ExitAppInterface are skipped, so with none
				// registered this does nothing.
				for (String loginFlag : logins.keySet()) {
					LoginInterface method = logins.get(loginFlag);
					if (method instanceof ExitAppInterface) {
						((ExitAppInterface)method).exitApp();
					}
				}
			}
		});
	}

	/**
	 * 判断是否有exitApp方法需要覆写
	 * @return boolean
	 */
	public boolean hasExitAppDelegate() {
		// Unlike exitApp this runs on the calling thread; it returns true at the first
		// ExitAppInterface found and false for an empty table.
		for (String loginFlag : logins.keySet()) {
			LoginInterface method = logins.get(loginFlag);
			if (method instanceof ExitAppInterface) {
				return true;
			}
		}
		return false;
	}	
	/**
	 * 隐藏账号窗口
	 */
	public void hideFlowWindow() {
		AppGame.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for (String loginFlag : logins.keySet()) {
					LoginInterface method = logins.get(loginFlag);
					if (method instanceof LoginInterfaceEx) {
						((LoginInterfaceEx)method).hideFlowWindow();
					}
				}
			}
		});
	}

	/**
	 * 登录
	 * @param loginFlag 登录标识
	 * @param params 登录所需的参数
	 */
	public void login(final String loginFlag, final String params) {
		AppGame.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getLoginMethod(loginFlag).login(params);
			}
		});
	}

	/**
	 * 登出账号
	 * @param loginFlag 账号标识
	 */
	public void logout(final String loginFlag) {
		AppGame.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getLoginMethod(loginFlag).logout();
			}
		});
	}

	/**
	 * 注册登录方式
	 * @param flag
	 * @param method
	 */
	public void regist(String flag, LoginInterface method) {
		// HashMap.put replaces any implementation already registered under the same flag.
		logins.put(flag, method);
	}

	/**
	 * 取消注册登录方式
	 * @param flag
	 */
	public void unregist(String flag) {
		// Removing a flag that was never registered changes nothing.
		logins.remove(flag);
	}

	/**
	 * 取消登录回调lua layer
	 * @param flag
	 */
	public void sendLoginCancel(final String flag) {
		// Unlike fail and success this does not hide the loading indicator; cancel and fail both
		// send a null payload, so Lua can tell them apart only by the flag.
		AppGame.getInstance().runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(flag, null);
			}
		});
	}

	/**
	 * 登录操作失败回调lua layer
	 * @param flag
	 */
	public void sendLoginFail(final String flag) {
		// The loading indicator is hidden at once on the calling thread, before the Lua event is
		// queued.
		Utility.instance.hideLoading();
		AppGame.getInstance().runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(flag, null);
			}
		});
	}

	/**
	 * 登录操作成功回调lua layer
	 * @param flag
	 * @param result lua执行时传入的参数
	 */
	public void sendLoginSuccess(final String flag, final String result) {
		Utility.instance.hideLoading();
		AppGame.getInstance().runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				// The result string is the event's argument; fail and cancel pass null here.
				HandMachine.getHandMachine().luaCallEvent(flag, result);
			}
		});
	}

	/**
	 * 显示账号窗口
	 */
	public void showFlowWindow() {
		AppGame.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Each LoginInterfaceEx gets showFlowWindow; the others are skipped.
				for (String loginFlag : logins.keySet()) {
					LoginInterface method = logins.get(loginFlag);
					if (method instanceof LoginInterfaceEx) {
						((LoginInterfaceEx)method).showFlowWindow();
					}
				}
			}
		});
	}

}

// Stand-in for the third-party guest sign-in wrapper (signs in at once with a guest id made from the device).
package com.lanveria.thirdpart;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanveria.godsdk.login.LoginCenter;
import com.lanveria.godsdk.login.LoginInterface;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.HandMachine;

import org.json.JSONException;
import org.json.JSONObject;

public class Guset {
	private static final String TAG = "Guset";
	private static Guset mInstance = null;

	public static Guset instance() {
		if (mInstance == null) {
			mInstance = new Guset();
		}
		return mInstance;
	}

	/**
	 * 注册游客登录
	 */
	public void init() {
		LoginCenter.getInstance().regist(HandMachine.kGuestZhLogin, new LoginInterface() {

			@Override
			public void login(String params) {
				JSONObject json = new JSONObject();
				try {
					json.put("id", guestId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "login: " + json);
				LoginCenter.getInstance().sendLoginSuccess(HandMachine.kGuestZhLogin, json.toString());
			}

			@Override
			public void logout() {
				Log.i(TAG, "logout");
			}

			@Override
			public void changeAccount(String params) {
				login(params);
			}
		});
	}

	// 游客 id：ANDROID_ID，取不到时用设备指纹的 hash
	private String guestId() {
		String id = Settings.Secure.getString(AppGame.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = Integer.toHexString(Build.FINGERPRINT.hashCode());
		}
		return "guest_" + id;
	}
}

// Stand-in for the third-party phone-number sign-in wrapper (no code is sent: the number given signs in).
package com.lanveria.thirdpart;

import android.util.Log;

import com.lanveria.godsdk.login.LoginCenter;
import com.lanveria.godsdk.login.LoginInterface;
import com.lanveria.lordland.mini.HandMachine;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNum {
	private static final String TAG = "PhoneNum";
	private static PhoneNum mInstance = null;

	public static PhoneNum instance() {
		if (mInstance == null) {
			mInstance = new PhoneNum();
		}
		return mInstance;
	}

	/**
	 * 注册手机号登录。params 为 JSON：{"phone":"手机号"}，成功时回 {"phone":"手机号"}
	 */
	public void init() {
		LoginCenter.getInstance().regist(HandMachine.kPhoneNumLogin, new LoginInterface() {

			@Override
			public void login(String params) {
				String phone = "";
				try {
					phone = new JSONObject(params).optString("phone");
				} catch (JSONException e) {
					Log.i(TAG, "params not json: " + params);
				}
				if (phone.length() == 0) {
					LoginCenter.getInstance().sendLoginFail(HandMachine.kPhoneNumLogin);
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "login: " + json);
				LoginCenter.getInstance().sendLoginSuccess(HandMachine.kPhoneNumLogin, json.toString());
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
}

// Stand-in for the channel SDK's account service (sign-in is not rebuilt here: a supported tag logs in at once, sessions are kept in memory).
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GodSDKAccount {
	private static final String TAG = "GodSDKAccount";
	private static final List<String> SPECIAL_METHODS = Arrays.asList("getLoginExtraInfos",
			"getLenovoAccessToken", "doObtainAnZhiSessionKey");
	private static GodSDKAccount instance;

	private AccountListener mAccountListener;
	// 登录标签 -> 用户 id、会话 id
	private final Map<String, String> mUserIds = new HashMap<String, String>();
	private final Map<String, String> mSessionIds = new HashMap<String, String>();
	private int mSwitchCount = 0;

	public static synchronized GodSDKAccount getInstance() {
		if (instance == null) {
			instance = new GodSDKAccount();
		}
		return instance;
	}

	public void setAccountListener(AccountListener listener) {
		mAccountListener = listener;
	}

	public void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public Set<String> getSupportLoginTags() {
		return GodSDK.getSettingList(GodSDK.getInstance().getContext(), "GODSDK_LOGIN_TAGS");
	}

	public String getDefaultLoginTag() {
		return GodSDK.getSetting(GodSDK.getInstance().getContext(), "GODSDK_DEFAULT_LOGIN_TAG");
	}

	public boolean isSupportSwitchAccount(String loginTag) {
		return GodSDK.getSettingList(GodSDK.getInstance().getContext(), "GODSDK_SWITCH_ACCOUNT_TAGS")
				.contains(loginTag);
	}

	public boolean isSupportLogout(String loginTag) {
		return GodSDK.getSettingList(GodSDK.getInstance().getContext(), "GODSDK_LOGOUT_TAGS")
				.contains(loginTag);
	}

	public boolean isFloatViewRequired() {
		return Boolean.parseBoolean(GodSDK.getSetting(GodSDK.getInstance().getContext(),
				"GODSDK_FLOAT_VIEW_REQUIRED"));
	}

	public void showFloatView(Activity activity) {
		Log.i(TAG, "showFloatView");
	}

	public void hideFloatView(Activity activity) {
		Log.i(TAG, "hideFloatView");
	}

	public boolean isLogined(Context context, String loginTag) {
		return mUserIds.containsKey(loginTag);
	}

	public String getUserId(Context context, String loginTag) {
		return mUserIds.get(loginTag);
	}

	// 支持的标签立即登录成功，用户 id 由标签和设备得出
	public void requestLogin(Activity activity, String loginTag) {
		CallbackStatus status = CallbackStatus.obtain();
		if (!GodSDK.getSettingList(activity, "GODSDK_LOGIN_TAGS").contains(loginTag)) {
			status.setMsg("unsupported login tag: " + loginTag);
			mAccountListener.onLoginFailed(status, loginTag);
			return;
		}
		startSession(loginTag, loginTag + "_" + getDevice(activity), status);
		mAccountListener.onLoginSuccess(status, loginTag);
	}

	public void requestLogout(Activity activity, String loginTag) {
		CallbackStatus status = CallbackStatus.obtain();
		if (!GodSDK.getSettingList(activity, "GODSDK_LOGOUT_TAGS").contains(loginTag)) {
			status.setMsg("logout not supported: " + loginTag);
			mAccountListener.onLogoutFailed(status, loginTag);
			return;
		}
		mUserIds.remove(loginTag);
		mSessionIds.remove(loginTag);
		mAccountListener.onLogoutSuccess(status, loginTag);
	}

	// 换一个新账号：用户 id 带上切换次数
	public void requestSwitchAccount(Activity activity, String loginTag) {
		CallbackStatus status = CallbackStatus.obtain();
		if (!GodSDK.getSettingList(activity, "GODSDK_SWITCH_ACCOUNT_TAGS").contains(loginTag)) {
			status.setMsg("switch account not supported: " + loginTag);
			mAccountListener.onSwitchAccountFailed(status, loginTag);
			return;
		}
		mSwitchCount++;
		startSession(loginTag, loginTag + "_" + getDevice(activity) + "_" + mSwitchCount, status);
		mAccountListener.onSwitchAccountSuccess(status, loginTag);
	}

	private void startSession(String loginTag, String userId, CallbackStatus status) {
		String sid = UUID.randomUUID().toString();
		mUserIds.put(loginTag, userId);
		mSessionIds.put(loginTag, sid);
		status.getExtras().put("sid", sid);
		Log.i(TAG, "login " + loginTag + ", userId = " + userId);
	}

	// 设备标识：ANDROID_ID（可能为 null）、机型和包名的摘要
	private String getDevice(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String seed = androidId + "/" + Build.MODEL + "/" + context.getPackageName();
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").substring(0, 16);
	}

	public boolean isSupportMethod(String loginTag, String methodName) {
		return getSupportLoginTags().contains(loginTag) && SPECIAL_METHODS.contains(methodName);
	}

	/**
	 * 渠道特有方法，结果由当前会话得出：getLoginExtraInfos、getLenovoAccessToken 返回 Map，
	 * doObtainAnZhiSessionKey 返回 String。未登录或不支持时返回 null（有 listener 时回调 onCallFailed）。
	 */
	public Object callSpecialMethod(String loginTag, String methodName, Map<String, Object> params,
			SpecialMethodListener listener) {
		CallbackStatus status = CallbackStatus.obtain();
		Map<String, Object> result = new HashMap<String, Object>();
		if (!isSupportMethod(loginTag, methodName) || !mUserIds.containsKey(loginTag)) {
			status.setMsg(methodName + " failed: " + loginTag + " not logged in or not supported");
			if (listener != null) {
				listener.onCallFailed(status, result);
			}
			return null;
		}
		String userId = mUserIds.get(loginTag);
		String sid = mSessionIds.get(loginTag);
		Object value;
		if ("getLoginExtraInfos".equals(methodName)) {
			result.put("uid", userId);
			result.put("sid", sid);
			result.put("loginInfo", new JSONObject(result).toString());
			value = result;
		} else if ("getLenovoAccessToken".equals(methodName)) {
			result.put("token", UUID.nameUUIDFromBytes(("token/" + sid).getBytes()).toString());
			value = result;
		} else {
			value = UUID.nameUUIDFromBytes(("session_key/" + sid).getBytes()).toString();
			result.put("session_key", value);
		}
		if (listener != null) {
			listener.onCallSuccess(status, result);
		}
		return value;
	}
}

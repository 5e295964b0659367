/*
 * Connects the game's Lua layer and Activity to the GodSDK modules for account, payment, ads,
 * push, share and customer service, through one lazily created instance. init() attaches the
 * listener fields and then starts the SDK. The onInitSuccess callback caches the quit and
 * float-view flags and writes the supported payment modes, login tags and channel data into Dict
 * for Lua to read. Login results pass from the account listener through getLoginInfo, which builds
 * the shared json field for each channel tag and hands it to LoginCenter, sometimes from an
 * asynchronous callback. Payments record an order id per payment mode in orders so the IAP
 * callbacks can report through IapResponse. The Activity lifecycle methods forward to
 * ActivityAgent, and onDestroy ends the process only after a confirmed quit.
 */
package com.lanveria.godsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lanveria.common.BaseDialog;
import com.lanveria.common.EventCenter;
import com.lanveria.common.Log;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.engine.made.Dict;
import com.lanveria.engine.made.Sys;
import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.godsdk.core.AdsMode;
import com.lanveria.godsdk.core.AdsType;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKAds;
import com.lanveria.godsdk.core.GodSDKAnalytics;
import com.lanveria.godsdk.core.GodSDKCService;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.godsdk.core.GodSDKShare;
import com.lanveria.godsdk.login.LoginCenter;
import com.lanveria.iap.IapResponse;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.LuaCallManager;
import com.lanveria.lordland.mini.Utility;
import com.lanveria.thirdpart.umen.Umen;
import com.lanveria.util.RandomName;
import com.lanveria.util.UtilTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKHelper {
	/**
	 * Cached copy of GodSDK's quit requirement. It stays false until onInitSuccess runs
	 * checkIsQuitRequired, so quit() does nothing before a successful init.
	 */
	private boolean mIsQuitRequired = false;
	/**
	 * Cached at init success. It decides whether onResume, onPause and onLoginSuccess show or hide
	 * the account float view.
	 */
	private boolean mIsFloatViewRequired = false;
	/**
	 * The event handlers are kept in fields so registEventProcessor can see they already exist and
	 * register each one only once.
	 */
	private EventCenter.EventProcessor checkIsLoginProcessor;
	private EventCenter.EventProcessor checkIsQuitProcessor;
	private static boolean mDebugSwitch = true;
	private static boolean mDebugADS = true;
	private static boolean mDebugKeFuSwitch = true;
	/**
	 * Set by onQuitSuccess and cleared by onQuitCancel. onDestroy releases the SDK and kills the
	 * process only while it is true.
	 */
	private boolean mShouldDestoryAndKillProcess = false;
	/**
	 * Set only when requestSwitchAccount falls back to a logout. onLogoutSuccess then starts a
	 * fresh login for the same tag and clears it.
	 */
	private boolean mIsChangeAccount = false;
	/**
	 * While true, onLoginSuccess consumes one success without reporting it. onLoginFailed also
	 * clears it.
	 */
	private boolean mIsLoginCmdFromPayFail = false;
	/**
	 * The login JSON gets the Lenovo token under this key, while the next field names the key the
	 * token is read from in the SDK's result map.
	 */
	private String accessToken = "accessToken";
	private String lenovoAccessToken = "token";
	/**
	 * Taken from the pay request's "proom" field, 0 when absent. onPaySuccess shows the success
	 * message only when it equals 1, and the value from the last request is kept across payments.
	 */
	private int proom = 0;

	public static final String TAG = "lanveria";
	private static GodSDKHelper instance;
	/**
	 * Login payload shared by getLoginInfo, which replaces it with a new object on each login, and
	 * by the helpers and callbacks that add keys and send it. An asynchronous callback sends
	 * whichever object the field holds when it runs.
	 */
	private JSONObject json;

	private GodSDKHelper() {
	}
	
	private void checkIsFloatViewRequired() {
		mIsFloatViewRequired = GodSDKAccount.getInstance().isFloatViewRequired();
	}

	private void checkIsQuitRequired() {
		mIsQuitRequired = GodSDK.getInstance().isQuitRequired();
		Log.d(TAG, "IsQuitRequired = " + (mIsQuitRequired ? "true" : "false"));
	}

	/**
	 * Requests the channel's token through a special-method callback. Only onCallSuccess reports
	 * the login, so when the method is unsupported or the call fails, LoginCenter gets neither a
	 * success nor a failure from here.
	 */
	private void getLenovoAccessToken(String loginTag,Map<String, Object> params) {
		boolean isSupportLenovoAccessToken = GodSDKAccount.getInstance()
				.isSupportMethod(loginTag,
						"getLenovoAccessToken"); 
		Log.i("xw", "----------getLenovoAccessToken   isSupportLenovoAccessToken ="
				+ isSupportLenovoAccessToken);
		
		if (isSupportLenovoAccessToken) {
			GodSDKAccount.getInstance().callSpecialMethod(loginTag,
					"getLenovoAccessToken", params,
					new SpecialMethodListener() {

						@Override
						public void onCallSuccess(CallbackStatus status,
								Map result) {
							try {
								
								Log.i("xw", "----------getLenovoAccessToken   access_token ="+ result.get(lenovoAccessToken) );
								json.put(accessToken,
										result.get(lenovoAccessToken));
								LoginCenter.getInstance().sendLoginSuccess(loginTag, json.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}

						@Override
						public void onCallFailed(CallbackStatus status,
								Map result) {
							Log.i("xw", "-------------getLenovoAccessToken   onCallFailed------------");
						}
					});
		} else {
			Log.i("xw", "----------getLenovoAccessToken isSupportLenovoAccessToken = " + isSupportLenovoAccessToken);
		}
	}

	/**
	 * Lazy singleton: the unsynchronized null check is repeated inside the synchronized
	 * initInstance, so two first callers still end up sharing one instance.
	 */
	public static GodSDKHelper getInstance() {
		if (null == instance) {
			initInstance();
		}
		return instance;
	}

	/**
	 * Default login path. A synchronous special call returns a map, and every entry is merged into
	 * json, replacing any key already present. The merged object is then sent as the login
	 * success. An unsupported method or a null map sends nothing.
	 */
	private void getLoginExtraInfos(String loginTag,Map<String, Object> params) {
		boolean isSupportLoginExtraInfos = GodSDKAccount.getInstance()
				.isSupportMethod(loginTag,
						"getLoginExtraInfos");
		Log.d(TAG, "----------getLoginExtraInfos   isSupportLoginExtraInfos ="
				+ isSupportLoginExtraInfos);
		if (isSupportLoginExtraInfos) {
			Map<String, Object> extraInfos = (Map<String, Object>) GodSDKAccount
					.getInstance().callSpecialMethod(loginTag,
							"getLoginExtraInfos", params,
							null);
			Log.i("getLoginExtraInfos extraInfos = " + extraInfos);
			if (null != extraInfos) {
				Log.d(TAG, "----------getLoginExtraInfos   size = "
						+ extraInfos.size());
				Set<String> key = extraInfos.keySet();
				try {
					for (String k : key) {
						Log.d(TAG, "----------getLoginExtraInfos   " + k + "="
								+ extraInfos.get(k));
						json.put(k, extraInfos.get(k));
					}
					Log.i("getLoginExtraInfos reuslt = " + json.toString());
					LoginCenter.getInstance().sendLoginSuccess(loginTag, json.toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "----------getLoginExtraInfos   extraInfos = null");
			}
		}
	}

	/**
	 * Unlike getLoginExtraInfos, this does not use the json field. The map's "loginInfo" value is
	 * cast to String and forwarded to LoginCenter unchanged, so the channel supplies the whole
	 * login payload.
	 */
	private void getLoginExtraInfosEx(String loginTag,Map<String, Object> params) {
		boolean isSupportLoginExtraInfos = GodSDKAccount.getInstance()
				.isSupportMethod(loginTag,
						"getLoginExtraInfos");
		Log.i("xw", "----------getLoginExtraInfosEx   isSupportLoginExtraInfos ="
				+ isSupportLoginExtraInfos);
		if (isSupportLoginExtraInfos) {
			Map<String, Object> extraInfos = (Map<String, Object>) GodSDKAccount
					.getInstance().callSpecialMethod(loginTag,
							"getLoginExtraInfos", params,
							null);
			if (null != extraInfos) {
				String loginJson = (String) extraInfos.get("loginInfo");
				Log.i("xw", "----------getLoginExtraInfosEx   loginJson" + loginJson);
				LoginCenter.getInstance().sendLoginSuccess(loginTag, loginJson);
			} else {
				Log.i("xw", "----------getLoginExtraInfosEx   extraInfos = null");
			}
		}
	}

	/**
	 * Calls the special method with no parameters and no listener. It adds the returned string to
	 * json as session_key before sending the payload; a null result only logs.
	 */
	private void getSessionKey(String loginTag,Map<String, Object> params) {
		boolean isSupportAnZhiSessionKey = GodSDKAccount.getInstance()
				.isSupportMethod(loginTag,"doObtainAnZhiSessionKey");
		Log.i("xw", "----------getSessionKey   isSupportAnZhiSessionKey ="
				+ isSupportAnZhiSessionKey);
		if (isSupportAnZhiSessionKey) {
			Object obj = GodSDKAccount
					.getInstance()
					.callSpecialMethod(loginTag,"doObtainAnZhiSessionKey",null,null);
			String sessionKey = (String) obj;
			if (null != obj) {
				try {
					json.put("session_key", sessionKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LoginCenter.getInstance().sendLoginSuccess(loginTag, json.toString());
			} else {
				Log.i("xw", "----------getSessionKey   extraInfos = null");
			}
		}
	}

	private static synchronized void initInstance() {
		if (null == instance) {
			instance = new GodSDKHelper();
		}
	}

	/**
	 * For example "12" parses to 12, while "12a" yields 0. The parse error is printed and not
	 * rethrown, so payment callbacks continue with code 0.
	 */
	private int parseIntOrZero(String code){
		int intCode = 0;
		try {
			intCode = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return intCode;
	}
	/**
	 * Registers two queries that Lua can trigger through EventCenter. Each handler computes its
	 * answer when the event fires and stores 1 or 0 in Dict under lanveria_godsdk, where the
	 * caller reads it back.
	 */
	private void registEventProcessor() {
		if (null == checkIsQuitProcessor) {
			checkIsQuitProcessor = new EventCenter.EventProcessor() {

				@Override
				public void onEvent(String key, String msg) {
					// Asks GodSDK directly instead of reading the cached mIsQuitRequired, so the
					// answer does not depend on onInitSuccess having run.
					Dict.setInt("lanveria_godsdk", "quit", (GodSDK.getInstance().isQuitRequired()) ? 1 : 0);
				}
			};
			EventCenter.getInstance().registEvent("checkIsQuitRequired", checkIsQuitProcessor);
		}

		if (null == checkIsLoginProcessor) {
			checkIsLoginProcessor = new EventCenter.EventProcessor() {

				@Override
				public void onEvent(String key, String msg) {
					// The event message is the login tag to check: a message "tagA" stores 1 under
					// "login" when that tag is logged in, and 0 otherwise.
					String loginTag = msg;
					boolean isLogin = GodSDKAccount.getInstance()
							.isLogined(AppGame.getInstance(), loginTag);
					Log.d(TAG, "loginTag = " + loginTag + ", isLogin = "
							+ (isLogin ? "true" : "false"));
					Dict.setInt("lanveria_godsdk", "login", (isLogin) ? 1 : 0);
				}
			};
			EventCenter.getInstance().registEvent("checkIsLogin", checkIsLoginProcessor);
		}
	}
	
	@SuppressLint("NewApi")
	private void setLanveriaPushClientID() {
		String registrationId = GodSDKPush.getInstance().getRegistrationId(AppGame.getInstance());
		Log.i("tiancai", "clientid:" + registrationId);
		// An empty id is not written, so an id stored earlier, for example by
		// setLanveriaPushClientID(String), is kept.
		if (!TextUtils.isEmpty(registrationId)) {
			Dict.setString("lanveria_push", "lanveria_push_client_id", registrationId);
		}
	}
	
	/**
	 * Called from onInitSuccess after the quit flag is cached, because setOtherInfos reads that
	 * cache. The login-after-init call is posted to the Lua thread and the flag is cleared, so one
	 * setLoginAfterInitFlag(true) triggers it once.
	 */
	private void setGodSDKInfoForLua() {
		setSupportPmodesForLua();
		setSupportLoginTagForLua();//设置登陆方式
		setOtherInfos();
		setLanveriaPushClientID();
		if(mLoginAfterInit) {
			AppActivity.getInstance().runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					Sys.callLua("NativeEvent.loginAfterInit");
				}
			});
			mLoginAfterInit = false;
		}
	}



	private void setOtherInfos() {
		// Goes through isQuitRequired(), which returns the cached field; this is why
		// checkIsQuitRequired must run before setGodSDKInfoForLua.
		Dict.setInt("lanveria_godsdk", "quit", (getInstance().isQuitRequired()) ? 1 : 0);
		String channelSymbol = getInstance().getChannelSymbol(AppGame
				.getInstance());
		Log.d(TAG, "channelSymbol = " + channelSymbol);
		// An empty channel symbol skips the write, so any value already in Dict is kept.
		if (!TextUtils.isEmpty(channelSymbol)) {
			Dict.setString("lanveria_godsdk", "channel_symbol", channelSymbol);
		}
	}

	private void setSupportLoginTagForLua() {
		Set<String> loginTags = getInstance().getSupportLoginTagsForLua();
		Log.i(TAG, "GodSDKHelper.getSupportLoginTagsForLua = " + loginTags);
		if (null != loginTags) {
			// Stored as a JSON array string in the set's iteration order; for example, tags {tagA,
			// tagB} become ["tagA","tagB"]. A null set leaves the key untouched.
			Dict.setString("lanveria_godsdk", "login_tags", new JSONArray(loginTags)
					.toString());
		}
		String defaultLoginTag = getInstance().getDefaultLoginTagsForLua();
		if (!TextUtils.isEmpty(defaultLoginTag)) {
			Dict.setString("lanveria_godsdk", "default_login_tag", defaultLoginTag);
		}
	}

	private void setSupportPmodesForLua() {
		Set<String> pmodes = getInstance().getSupportingPmodesForLua();
		Log.i(TAG, "GodSDKHelper.getSupportPmodesString pmodesString ==" + pmodes);
		if (null != pmodes) {
			Dict.setString("lanveria_godsdk", "pmodes", new JSONArray(pmodes).toString());
		}
	}
	
	/**
	 * Returns whatever value either setLanveriaPushClientID variant last wrote into Dict.
	 */
	public String getLanveriaPushClientID() {
		return Dict.getString("lanveria_push", "lanveria_push_client_id");
	}
	/**
	 * 获取当前渠道标识
	 * @param context
	 * @return
	 */
	public String getChannelSymbol(Context context) {
		return GodSDK.getChannelSymbol(context);
	}
	/**
	 * 获取默认的渠道标签
	 * @return
	 */
	public String getDefaultLoginTagsForLua() {
		return GodSDKAccount.getInstance().getDefaultLoginTag();
	}
	/**
	 * 获取当前SDK支持的登陆渠道
	 * @return
	 */
	public Set<String> getSupportLoginTagsForLua() {
		return GodSDKAccount.getInstance().getSupportLoginTags();
	}
	/**
	 * 获取当前SDK支持的支付渠道
	 * @return
	 */
	public Set<String> getSupportingPmodesForLua() {
		return GodSDKIAP.getInstance().getSupportingPmodes();
	}
	/**
	 * SDK初始化
	 */
	public void init() {
		// Listeners are attached before initSDK so the init result and later callbacks reach the
		// fields declared below. Debug modes come from the static switches, and customer service
		// and ads each use their own switch.
		GodSDK.getInstance().setSDKListener(mSDKListner);
		GodSDKIAP.getInstance().setIAPListener(mIAPListener);
		GodSDKAccount.getInstance().setAccountListener(mAccountListener);
		GodSDKPush.getInstance().setPushListener(mPushListener);
		GodSDK.getInstance().setDebugMode(mDebugSwitch);
		GodSDKIAP.getInstance().setDebugMode(mDebugSwitch);
		GodSDKAccount.getInstance().setDebugMode(mDebugSwitch);
		GodSDKPush.getInstance().setDebugMode(mDebugSwitch);
		GodSDKAnalytics.getInstance().setDebugMode(mDebugSwitch);
		GodSDKCService.getInstance().setDebugMode(mDebugKeFuSwitch);
		GodSDKShare.getInstance().setShareListener(mSDKShareListner);
		GodSDKCService.getInstance().setCServiceListener(mCServiceListener);
		
		GodSDKAds.getInstance().setAdsListener(mAdsListener);
		GodSDKAds.getInstance().setDebugMode(mDebugADS);
		
		Log.i(TAG, "---------GodSDK  onInit----Start---------");
		// 初始化当前应用的SDK
		Log.d(TAG, "---------GodSDK  onInit----isGodSDKinitOK == " + isGodSDKinitOK);
		// Reset before each initSDK call, so onResume skips the analytics session until this run's
		// onInitSuccess sets it again.
		isGodSDKinitOK = false;
		// The iterator gives initSDK the integers 20001 through 20100 in order. i starts at 20000,
		// next() pre-increments, and hasNext() stops once i reaches 20100, which yields 100
		// values.
		GodSDK.getInstance().initSDK(AppGame.getInstance(),
				new GodSDK.IGodSDKIterator<Integer>() {

					private final int end = 20100;
					private int i = 20000;

					@Override
					public boolean hasNext() {
						return i < end;
					}

					@Override
					public Integer next() {
						return ++i;
					}
				});
		
		registEventProcessor();
		ActivityAgent.onCreate(AppGame.getInstance());
	}

	public boolean isQuitRequired() {
		return mIsQuitRequired;
	}
	/** Activity生命周期回调**/
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		ActivityAgent.onActivityResult(AppGame.getInstance(), requestCode, resultCode, data);
	}

	public void onCreate() {
		ActivityAgent.onCreate(AppGame.getInstance());
	}

	public void onDestroy() {
		ActivityAgent.onDestroy(AppGame.getInstance());
		// Analytics is notified and the SDK released before killProcess, because killProcess ends
		// this process and nothing after it runs.
		if (mShouldDestoryAndKillProcess) {
			GodSDKAnalytics.getInstance().onKillProcess(AppGame.getInstance());
			GodSDK.getInstance().release(AppGame.getInstance());
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void onNewIntent(Intent intent) {
		ActivityAgent.onNewIntent(AppGame.getInstance(), intent);
	}

	public void onPause() {
		ActivityAgent.onPause(AppGame.getInstance());
		
		GodSDKAnalytics.getInstance().onPauseSession(AppGame.getInstance());
		
		// The float view is hidden only when init success found it required, which mirrors the
		// show call in onResume.
		if (mIsFloatViewRequired) {
			GodSDKAccount.getInstance().hideFloatView(AppGame.getInstance());
		}
	}

	public void onRestart() {
		ActivityAgent.onRestart(AppGame.getInstance());
	}

	private boolean isGodSDKinitOK = false;
	public void onResume() {
		ActivityAgent.onResume(AppGame.getInstance());
		Log.d(TAG, "---------GodSDK  onResume----isGodSDKinitOK == " + isGodSDKinitOK);
		// Guarded so no analytics session resumes before the SDK reports init success.
		if(isGodSDKinitOK){
			GodSDKAnalytics.getInstance().onResumeSession(AppGame.getInstance());
		}
		if (mIsFloatViewRequired) {
			GodSDKAccount.getInstance().showFloatView(AppGame.getInstance());
		}
	}

	public void onStart() {
		ActivityAgent.onStart(AppGame.getInstance());
	}

	public void onStop() {
		ActivityAgent.onStop(AppGame.getInstance());
	}

	void putDataIntoJson(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void quit() {
		// Uses the flag cached at init success. requestGodSDKQuit below calls GodSDK quit without
		// this check.
		if (mIsQuitRequired) {
			GodSDK.getInstance().quit(AppGame.getInstance());
		}
	}

	/**
	 * Shows a full-screen ad in exit mode on the default channel. The payload is, for example,
	 * {"AdsChannel":"<default channel>","desc":"normal","isCancel":true}. A null or empty channel
	 * set shows nothing.
	 */
	public void requestGodSDKADS() {
		Set<String> supportingAdsChannels = GodSDKAds.getInstance()
				.getSupportingAdsChannels();
		if (null != supportingAdsChannels && !supportingAdsChannels.isEmpty()) {
			JSONObject json = new JSONObject();
			try {
				json.put("AdsChannel", GodSDKAds.getInstance().getDefaultAdsChannel());
				json.put("desc", "normal");
				json.put("isCancel", true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			GodSDKAds.getInstance().showAds(AppGame.getInstance(),
					AdsType.AD_TYPE_FULLSCREEN,AdsMode.ADS_MODE_EXIT, json.toString());
		} else {
			AppGame.getInstance().runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	}
	
	/**
	 * Hides the banner on the default ads channel when any channel is supported.
	 */
	public void requestGodSDKHideADS() {
		Set<String> supportingAdsChannels = GodSDKAds.getInstance()
				.getSupportingAdsChannels();
		if (null != supportingAdsChannels && !supportingAdsChannels.isEmpty()) {
			JSONObject json = new JSONObject();
			try {
				json.put("AdsChannel", GodSDKAds.getInstance().getDefaultAdsChannel());
			} catch (Exception e) {
				e.printStackTrace();
			}
			GodSDKAds.getInstance().hideAds(AppGame.getInstance(),
						AdsType.AD_TYPE_BANNER, json.toString());
		} else {
			AppGame.getInstance().runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Records the order id before starting the payment, so the IAP callbacks can find it by
	 * payment mode.
	 */
	@TargetApi(9)
	public void requestGodSDKPay(String msg, String pmode) {
		String porder = "";
		JSONObject parm;
		try {
			parm = new JSONObject(msg);
			proom = parm.optInt("proom");		
			String orderId = parm.optString("orderid");
			// optString returns "" for a missing key, so a blank "orderid" falls back to "porder";
			// for example, {"orderid":"","porder":"A1"} records A1.
			if (orderId == null || orderId.isEmpty()) {
				porder = parm.optString("porder");
			} else {
				porder = orderId;
			}
			// 以支付方式为键记录订单号，供支付回调使用
			orders.put(pmode, porder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		// The payment starts even when msg is not valid JSON. In that case no order is recorded
		// and proom keeps its previous value.
		GodSDKIAP.getInstance().requestPay(AppGame.getInstance(), msg, pmode);
		
	}

	public void requestGodSDKQuit() {
		Log.i(TAG, "-----------------GodSDKHelper.requestGodSDKQuit-------------------");
		GodSDK.getInstance().quit(AppGame.getInstance());
	}

	/**
	 * Despite its name, this shows a banner ad on the default channel when any channel is
	 * supported.
	 */
	public void requestGodSDKSuspendADS() {
		Log.i(TAG, "-----------------GodSDKHelper.requestGodSDKADS-------------------");
		Set<String> supportingAdsChannels = GodSDKAds.getInstance()
				.getSupportingAdsChannels();
		if (null != supportingAdsChannels && !supportingAdsChannels.isEmpty()) {
			JSONObject json = new JSONObject();
			try {
				json.put("AdsChannel", GodSDKAds.getInstance().getDefaultAdsChannel());
			} catch (Exception e) {
				e.printStackTrace();
			}
			GodSDKAds.getInstance().showAds(AppGame.getInstance(),
						AdsType.AD_TYPE_BANNER, json.toString());
		} else {
			AppGame.getInstance().runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	}

	public void requestLogin(String loginTag) {
		Log.i(TAG, "-----------------GodSDKHelper.requestLogin-------------------");
		GodSDKAccount.getInstance().requestLogin(AppGame.getInstance(),
				loginTag);
	}

	/**
	 * Not logged in leads to a plain login. Otherwise a native account switch is preferred.
	 * Failing that, a logout marks mIsChangeAccount so onLogoutSuccess logs in again. For other
	 * tags, only the listed ones get a logout followed by a login.
	 */
	public void requestSwitchAccount(String loginTag) {
		if (!GodSDKAccount.getInstance().isLogined(AppGame.getInstance(),loginTag)) {
			requestLogin(loginTag);
		} else {
			if (GodSDKAccount.getInstance().isSupportSwitchAccount(loginTag)) {
				Log.d(TAG, "Support SwitchAccount, loginTag = " + loginTag);
				GodSDKAccount.getInstance().requestSwitchAccount(AppGame.getInstance(),loginTag);
			} else if (GodSDKAccount.getInstance().isSupportLogout(loginTag)) {
				Log.d(TAG, "Support Logout, loginTag = " + loginTag);
				mIsChangeAccount = true;
				GodSDKAccount.getInstance().requestLogout(AppGame.getInstance(),loginTag);
			} else {
				Log.d(TAG, "don't support SwitchAccount and Logout, loginTag = "
								+ loginTag);
				// These tags request the logout and then the login at once, without waiting for
				// the logout callback; mIsChangeAccount stays false so onLogoutSuccess does not
				// log in a second time.
				if(loginTag.equals("aihui") || loginTag.equals("oppo") || loginTag.equals("xiaomi")){
					mIsChangeAccount = false;
					GodSDKAccount.getInstance().requestLogout(AppGame.getInstance(),loginTag);
					
					requestLogin(loginTag);
				}
				if(loginTag.equals("letv")|| loginTag.equals("letvstore")){
					mIsChangeAccount = false;
					GodSDKAccount.getInstance().requestLogout(AppGame.getInstance(),loginTag);
					requestLogin(loginTag);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void setLanveriaPushClientID(String clientId) {
		if (!TextUtils.isEmpty(clientId)) {
			Dict.setString("lanveria_push", "lanveria_push_client_id", clientId);
		}
	}

	private SDKListener mSDKListner = new SDKListener() {

		@Override
		public void onInitFailed(CallbackStatus status) {
			Log.i(TAG, "----------GodSDK  onInitFailed-------------");

		}

		@Override
		public void onInitSuccess(CallbackStatus status) {
			Log.i(TAG, "-----------GodSDK  onInitSuccess------------");

			GodSDK.getInstance().getDebugger()
					.i("----------call back onInitSuccess  SDKListener ");

			Log.i(TAG, "-----------GodSDK onInit Completed------------");

			// Set first so that onResume, from here on, resumes analytics sessions.
			isGodSDKinitOK = true;

			// Both flags are cached before setGodSDKInfoForLua, which writes the quit flag to
			// Dict, and before the float view is shown on the next resume or login.
			checkIsQuitRequired();

			checkIsFloatViewRequired();

			// Lanveria Push 打开推送
			GodSDKPush.getInstance().turnOnPush(AppGame.getInstance());
			
			Umen.init();

			setGodSDKInfoForLua();
		}

		@Override
		public void onQuitCancel(CallbackStatus status) {
			Log.d(TAG, "-----------GodSDK  onQuitCancel-------------");

			mShouldDestoryAndKillProcess = false;
		}

		@Override
		public void onQuitSuccess(CallbackStatus status) {
			Log.d(TAG, "----------GodSDK  onQuitSuccess------------");

			// Set before exitApp so that the later onDestroy releases the SDK and kills the
			// process.
			mShouldDestoryAndKillProcess = true;

			Utility.instance.exitApp();
		}
	};

	public void setLoginAfterInitFlag(boolean mLoginAfterInit){
		// The static flag is set through an instance method and read once by setGodSDKInfoForLua
		// when init succeeds.
		GodSDKHelper.mLoginAfterInit = mLoginAfterInit;
	}

	private static boolean mLoginAfterInit = false;
	private AccountListener mAccountListener = new AccountListener() {

		@Override
		public void onLoginFailed(CallbackStatus status, String loginTag) {
			mIsLoginCmdFromPayFail = false;
			Log.i("xw", "-----------------GodSDKHelper.onLoginFailed---------------");

			LoginCenter.getInstance().sendLoginFail(loginTag);
		}

		@Override
		public void onLoginSuccess(CallbackStatus status, String loginTag) {
			// Consumes exactly one success while the flag is set: there is no float view and no
			// login report for it.
			if (mIsLoginCmdFromPayFail) {
				mIsLoginCmdFromPayFail = false;
				return;
			}
			Log.i(TAG,
					"-----------------GodSDKHelper.onLoginSuccess---------------");

			Log.d(TAG, "----------mIsFloatViewRequired = "
					+ mIsFloatViewRequired);
			
			if (mIsFloatViewRequired) {
				GodSDKAccount.getInstance().showFloatView(AppGame.getInstance());
			}

			getLoginInfo(status, loginTag);
		}

		// Starts a new json object for each login and picks the payload source by tag. Some tags
		// send at once; others delegate to helpers that may send later or not at all.
		private void getLoginInfo(CallbackStatus status, String loginTag) {
			String userId = GodSDKAccount.getInstance().getUserId(
					AppGame.getInstance(), loginTag);
			Log.d(TAG, "----------userId = " + userId);
			Log.d(TAG, "----------loginTag = " + loginTag);
			
			Map<String, Object> params = new HashMap<>();
			params.put("Activity", AppGame.getInstance());
			json = new JSONObject();
			switch (loginTag) {
			case "aihui":
				try {
					json.put("id", userId);
					json.put("name", RandomName.randomName(0));
				} catch (final JSONException e) {
					e.printStackTrace();
				}
				LoginCenter.getInstance().sendLoginSuccess(loginTag, json.toString());
				break;
			case "lenovo":
				getLenovoAccessToken(loginTag, params);
				break;
			// The session id comes from the callback status extras, not from a special method.
			case "uc": //uc hack
				
				putDataIntoJson("sid",
						status.getExtras().get("sid"));
				
				LoginCenter.getInstance().sendLoginSuccess(loginTag, json.toString());
				break;
			case "ali_uc":
				putDataIntoJson("sid",
						status.getExtras().get("sid"));
				LoginCenter.getInstance().sendLoginSuccess(loginTag, json.toString());
				break;
			case "heyouxi":
				try {	
					json.put("sex", 0);
					json.put("id", userId);
					json.put("name", RandomName.randomName(0));
				} catch (final JSONException e) {
					e.printStackTrace();
				}
				LoginCenter.getInstance().sendLoginSuccess(loginTag, json.toString());
				break;
				case "hisence":
					getLoginExtraInfosEx(loginTag, params);
					break;
				case "wandoujia":
					getLoginExtraInfosEx(loginTag, params);
					break;
				// No break here: after adding userName, control falls through to the default case,
				// which merges the extra infos into the same json and sends it.
				case "letv":
					putDataIntoJson("userName",
							RandomName.randomName(0));
				
				default: // 默认的登录方式
					getLoginExtraInfos(loginTag, params);
	
					break;
				}
		}

		@Override
		public void onLogoutFailed(CallbackStatus status, String loginTag) {
			Log.e(TAG,
					"onLogoutFailed, CallbackStatus = " + status.toString()
							+ ", loginTag = " + loginTag);
		}

		@Override
		public void onLogoutSuccess(CallbackStatus status, String loginTag) {
			Log.d(TAG,
					"onLogoutSuccess, CallbackStatus = " + status.toString()
							+ ", loginTag = " + loginTag);

			// Only the logout started by requestSwitchAccount's logout branch leads to a new login
			// here; other logouts only log.
			if (mIsChangeAccount) {
				requestLogin(loginTag);
				mIsChangeAccount = false;
			}

		}

		@Override
		public void onSDKLogout(CallbackStatus status, String loginTag) {
			Log.d(TAG,
					"onSDKLogout, CallbackStatus = " + status.toString()
							+ ", loginTag = " + loginTag);
		}

		@Override
		public void onSDKLogoutFailed(CallbackStatus status, String loginTag) {
			Log.d(TAG,
					"onSDKLogoutFailed, CallbackStatus = " + status.toString()
							+ ", loginTag = " + loginTag);
		}

		@Override
		public void onSDKLogoutSuccess(CallbackStatus status, String loginTag) {
			Log.d(TAG,
					"onSDKLogoutSuccess, CallbackStatus = " + status.toString()
							+ ", loginTag = " + loginTag);
		}

		@Override
		public void onSDKSwitchAccount(CallbackStatus status, String loginTag) {
			Log.d(TAG,
					"onSDKSwitchAccount, CallbackStatus = " + status.toString()
							+ ", loginTag = " + loginTag);
		}

		@Override
		public void onSDKSwitchAccountFailed(CallbackStatus status,
								String loginTag) {
					Log.d(TAG, "onSDKSwitchAccountFailed, CallbackStatus = "
							+ status.toString() + ", loginTag = " + loginTag);
					LoginCenter.getInstance().sendLoginFail(loginTag);
		}

		@Override
		public void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag) {

					Log.d(TAG,
							"onSDKSwitchAccountSuccess, CallbackStatus = "
									+ status.toString() + ", loginTag = "
									+ loginTag);

					// A switch success leads to a new login for huawei, a delayed new login for
					// letv, and otherwise a rebuilt login payload through getLoginInfo.
					switch (loginTag) {
					case "huawei":
						requestLogin(loginTag);
						break;
					case "letv":
						if (loginTag.equals("letv")) {
							// 延迟2秒后重新登录
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									requestLogin(loginTag);
								}
							}, 2000);
							break;
						}
					default:
						getLoginInfo(status, loginTag);
						break;
					}
		}

		@Override
		public void onSwitchAccountFailed(CallbackStatus status, String loginTag) {
			Log.d(TAG,
					"onSwitchAccountFailed, CallbackStatus = "
							+ status.toString() + ", loginTag = " + loginTag);
			LoginCenter.getInstance().sendLoginFail(loginTag);
		}

		@Override
		public void onSwitchAccountSuccess(CallbackStatus status, String loginTag) {
			Log.d(TAG,
					"onSwitchAccountSuccess, CallbackStatus = "
							+ status.toString() + ", loginTag = " + loginTag);
			getLoginInfo(status, loginTag);

		}
	
	};

	/**
	 * Maps a payment mode to the order id of the latest request for it. A second request with the
	 * same mode replaces the first one's entry.
	 */
	private Map<String, String> orders = new HashMap<String, String>();

	private IAPListener mIAPListener = new IAPListener() {

		@Override
		public void onPayFailed(CallbackStatus status, String platformCode) {
			// A null status returns before anything is reported to IapResponse.
			if (status == null)
				return;

			int mainStatus = status.getMainStatus();
			int subStatus = status.getSubStatus();
			Log.d(TAG, "---mainStatus =  " + mainStatus, "---subStatus = "
					+ subStatus);

			// Null when no request recorded an order under this platform code, in which case
			// IapResponse receives a null order id.
			String orderId = orders.get(platformCode);
			String errmsg = status.getMsg();
			
			// A null or non-numeric platform code becomes 0 (parseIntOrZero).
			int intCode = parseIntOrZero(platformCode);
			
			// Main status 20101 takes the cancel path with code "C". 20100, 20102 and any other
			// value report failure "F" with the status message; only the dialog text differs.
			switch (mainStatus) {
			case 20100:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
				IapResponse.instance().onPayResponseFail("F", orderId, intCode,errmsg);
				break;
			case 20101:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
				IapResponse.instance().onPayResponseCancel("C", orderId, intCode);
				break;
			case 20102:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_send_sms_timeout")));
				IapResponse.instance().onPayResponseFail("F", orderId, intCode,errmsg);
				break;
			default:
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
				IapResponse.instance().onPayResponseFail("F", orderId, intCode,errmsg);
				break;
			}
		}

		@Override
		public void onPaySuccess(CallbackStatus status, String platformCode) {
			String checkcode = null;
			boolean result = true;
			String orderid = null;
			
			int resultCode = 0; 

			try {
				// Order id and check code from the SDK extras take precedence; a missing or
				// failing lookup leaves them null.
				Map<String, Object> extras = status.getExtras();
				if (null!=extras)
				{
					checkcode = (String) extras.get("checkcode");
					orderid = (String) extras.get("orderid");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (null == orderid) {
				// Falls back to the id recorded by requestGodSDKPay for this platform code.
				orderid = orders.get(platformCode);
			}

			Log.d(TAG, "---checkcode =  " + checkcode, "---subStatus = "
					+ orderid);

			// The result of saving the order becomes the reported result code: true gives 1, false
			// gives 0.
			result = IapResponse.instance().savePayInfo(0, orderid);
			
			resultCode = result?1:0;	
			
			int intCode = parseIntOrZero(platformCode);
			
			IapResponse.instance().onPayResponse("P", orderid, "", resultCode, intCode);
			
			if (proom==1) {
				BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
			}
		}

	};

	
	private AdsListener mAdsListener = new AdsListener() {

		@Override
		public void onCallBack(CallbackStatus status, String adsTag) {
			Log.d(TAG, "-----------AdsStatus.RESULT_CODE_EXIT = 50900");
			Log.d(TAG, "----------status.getMainStatus() = " + status.getMainStatus());
			
			// Only main status 50900 exits the app, and the exit runs on the Lua thread; other
			// statuses only log.
			if (status.getMainStatus() == 50900) {
				//结束游戏  退出游戏
				AppGame.getInstance().runOnLuaThread(new Runnable() {
					
					@Override
					public void run() {
						Utility.instance.exitApp();
					}
				});
			}
		}
	};

	private PushListener mPushListener = new PushListener() {

		@Override
		public void onAddAliasFailed(CallbackStatus status, String tag) {

		}

		@Override
		public void onAddAliasSuccess(CallbackStatus status, String tag) {

		}

		@Override
		public void onRemoveAliasFailed(CallbackStatus status, String tag) {

		}

		@Override
		public void onRemoveAliasSuccess(CallbackStatus status, String tag) {

		}

		@Override
		public void onRemoveTagsFailed(CallbackStatus status, String tag) {

		}

		@Override
		public void onRemoveTagsSuccess(CallbackStatus status, String tag) {

		}

		@Override
		public void onSetTagsFailed(CallbackStatus status, String tag) {

		}

		@Override
		public void onSetTagsSuccess(CallbackStatus status, String tag) {

		}

	};

	//分享回调接口
	private ShareListener mSDKShareListner = new ShareListener() {
		// Each share outcome reports one code to Lua: 0 for cancel, 1 for complete and -1 for
		// error.
		@Override
		public void onCancel(CallbackStatus status, String shareTag, int code) {
			Log.i("onCancel share result=" + status.getMsg() + ",arg1=" + shareTag
					+ ",arg2=" + code);
			LuaCallManager.onShareResult(0);
			
		}
		@Override
		public void onComplete(CallbackStatus status, String shareTag, int code) {
			Log.i("onComplete share result=" + status.getMsg() + ",arg1=" + shareTag
					+ ",arg2=" + code);
			LuaCallManager.onShareResult(1);
		}
		@Override
		public void onError(CallbackStatus status, String shareTag, int code) {
			Log.i("onError share result=" + status.getMsg() + ",arg1=" + shareTag
					+ ",arg2=" + code);
			LuaCallManager.onShareResult(-1);
		}
	};

	private CServiceListener mCServiceListener = new CServiceListener() {

		@Override
		public void onGetDynamicInfo(String info, String tag) {

		}

		@Override
		public void onError(CallbackStatus status, String tag) {
			// Three main statuses each log their own message; any other status is ignored.
			int mainstatus = status.getMainStatus();
			if (mainstatus == 100100) {
				Log.d("CServiceListener__onError__js", "进入客服失败");
			} else if (mainstatus == 100200) {
				Log.d("CServiceListener__onError__js", "设置环境失败");
			} else if (mainstatus == 100300) {
				Log.d("CServiceListener__onError__js", "获取未读消息失败");
			}

		}

		@Override
		public void onGetUnreadMsgNum(int num, String tag) {

			Log.d("CServiceListener__onGetUnreadMsgNum__111 js__num:", num);
			// The unread count from customer service is passed straight to the Lua call manager.
			LuaCallManager.getInstance().getUnreadMsg(num);
			Log.d("CServiceListener__onGetUnreadMsgNum__js__num:", num);

		}

	};

}

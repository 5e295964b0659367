// Stand-in for the channel SDK's ads service (no ads network here: a full-screen ad is a plain dialog, a banner a plain text view).
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class GodSDKAds {
	private static final String TAG = "GodSDKAds";
	private static final String BANNER_TAG = "godsdk_banner";
	// 退出广告关闭
	private static final int RESULT_CODE_EXIT = 50900;
	private static GodSDKAds instance;

	private AdsListener mAdsListener;

	public static synchronized GodSDKAds getInstance() {
		if (instance == null) {
			instance = new GodSDKAds();
		}
		return instance;
	}

	public void setAdsListener(AdsListener listener) {
		mAdsListener = listener;
	}

	public void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public Set<String> getSupportingAdsChannels() {
		return GodSDK.getSettingList(GodSDK.getInstance().getContext(), "GODSDK_ADS_CHANNELS");
	}

	// 第一个渠道为默认
	public String getDefaultAdsChannel() {
		Set<String> channels = getSupportingAdsChannels();
		return channels.isEmpty() ? null : channels.iterator().next();
	}

	public void showAds(Activity activity, AdsType type, String json) {
		showAds(activity, type, null, json);
	}

	/**
	 * 全屏广告：一个写着渠道名的对话框，退出模式下关闭时回调 50900；横幅：android.R.id.content 里的一个 TextView。
	 */
	public void showAds(Activity activity, AdsType type, final AdsMode mode, String json) {
		final String channel = getChannel(json);
		Log.i(TAG, "showAds " + type + ", mode = " + mode + ", channel = " + channel);
		if (type == AdsType.AD_TYPE_BANNER) {
			getBanner(activity, channel).setVisibility(View.VISIBLE);
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(channel)
				.setMessage("广告：" + channel)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mode == AdsMode.ADS_MODE_EXIT) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(RESULT_CODE_EXIT);
					mAdsListener.onCallBack(status, channel);
				}
			}
		});
		dialog.show();
	}

	// 只有横幅可以隐藏
	public void hideAds(Activity activity, AdsType type, String json) {
		Log.i(TAG, "hideAds " + type);
		View banner = activity.findViewById(android.R.id.content).findViewWithTag(BANNER_TAG);
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}
	}

	// 横幅只添加一次
	private View getBanner(Activity activity, String channel) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View banner = content.findViewWithTag(BANNER_TAG);
		if (banner == null) {
			TextView text = new TextView(activity);
			text.setTag(BANNER_TAG);
			text.setText(channel);
			content.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			banner = text;
		}
		return banner;
	}

	// json 中的 AdsChannel，没有时用默认渠道
	private String getChannel(String json) {
		String channel = null;
		try {
			channel = new JSONObject(json).optString("AdsChannel", null);
		} catch (JSONException e) {
			Log.e(TAG, "bad ads json: " + json);
		}
		return channel != null ? channel : getDefaultAdsChannel();
	}
}

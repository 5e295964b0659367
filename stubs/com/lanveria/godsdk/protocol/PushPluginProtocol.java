// Stand-in for the channel SDK's push plugin protocol (what a PUSH plugin hands out).
package com.lanveria.godsdk.protocol;

import android.content.Context;

import com.lanveria.godsdk.callback.PushListener;

import java.util.List;

public interface PushPluginProtocol {
	String getPushName();

	void turnOnPush(Context context);

	void turnOffPush(Context context);

	String getRegistrationId(Context context);

	boolean isSupportSetTags();

	void setTags(Context context, List<String> tags, PushListener listener);

	void setTags(Context context, List<String> tags, PushListener listener, String param);

	boolean isSupportRemovetTags();

	void removeTags(Context context, List<String> tags, PushListener listener);

	boolean isSupportAddAlias();

	void addAlias(Context context, String alias, PushListener listener);

	boolean isSupportRemoveAlias();

	void removeAlias(Context context, String alias, PushListener listener);
}

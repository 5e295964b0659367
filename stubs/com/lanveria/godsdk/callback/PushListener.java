// Stand-in for the channel SDK's push listener (tags and aliases).
package com.lanveria.godsdk.callback;

public interface PushListener {
	void onSetTagsSuccess(CallbackStatus status, String tag);

	void onSetTagsFailed(CallbackStatus status, String tag);

	void onRemoveTagsSuccess(CallbackStatus status, String tag);

	void onRemoveTagsFailed(CallbackStatus status, String tag);

	void onAddAliasSuccess(CallbackStatus status, String tag);

	void onAddAliasFailed(CallbackStatus status, String tag);

	void onRemoveAliasSuccess(CallbackStatus status, String tag);

	void onRemoveAliasFailed(CallbackStatus status, String tag);
}

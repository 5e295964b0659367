// Stand-in for the channel SDK's activity lifecycle listener that each plugin hands out.
package com.lanveria.godsdk.callback;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifeCycleListener {
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults);
}

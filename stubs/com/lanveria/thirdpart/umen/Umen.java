// Stand-in for the third-party analytics wrapper (nothing is reported: calls are only logged).
package com.lanveria.thirdpart.umen;

import android.util.Log;

public class Umen {
	public static void init() {
		Log.i("Umen", "init");
	}

	public static void event(String eventId) {
		Log.i("Umen", "event: " + eventId);
	}
}

// Stand-in for the Lua game engine's sound player (no sound is played: the volumes are kept and logged).
package com.lanveria.engine.made;

import android.util.Log;

public class AppSound {
	private static float sMusicVolume;
	private static float sEffectVolume;

	public static void setMusicVolume(float volume) {
		sMusicVolume = volume;
		Log.i("AppSound", "music volume: " + sMusicVolume);
	}

	public static void setEffectVolume(float volume) {
		sEffectVolume = volume;
		Log.i("AppSound", "effect volume: " + sEffectVolume);
	}
}

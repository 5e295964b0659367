// Stand-in for the Lua game engine's Sys (there is no Lua here: calls are only logged).
package com.lanveria.engine.made;

import android.util.Log;

public class Sys {
	public static void callLua(String function) {
		Log.i("Sys", "callLua: " + function);
	}
}

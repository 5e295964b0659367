package com.lanveria.lordland.mini;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}

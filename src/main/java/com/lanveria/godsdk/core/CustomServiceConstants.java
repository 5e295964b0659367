/*
 * Process-wide static settings, holding the Java defaults null and false until written.
 */
package com.lanveria.godsdk.core;

/**
 * 客服插件的设置，由 CustomServiceSDK.initSDK 写入
 */
public class CustomServiceConstants {
	public static String GAME_ID;
	public static String SITE_ID;
	public static String MODEL;
	public static boolean SSL;
	public static boolean ABROAD;
}

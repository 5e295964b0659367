/*
 * Reads a string resource from the running AppGame, and hashes text into lowercase hex.
 */
package com.lanveria.util;

import com.lanveria.lordland.mini.AppGame;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilTool {

	// 取字符串资源
	public static String getMsg(int resId) {
		// Needs AppGame.getInstance() to be set; an unknown id throws Resources.NotFoundException.
		return AppGame.getInstance().getString(resId);
	}

	/**
	 * text 的 UTF-8 字节按 algorithm（如 "MD5"）做摘要，返回小写十六进制串。
	 */
	public static String encodeString(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			// "MD5" gives 16 bytes and so 32 hex characters; "SHA-256" gives 64 characters.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking maps each byte to 0..255, so -1 prints "ff" and every byte takes exactly
				// two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name is reported as a bad argument.
			throw new IllegalArgumentException(e);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}

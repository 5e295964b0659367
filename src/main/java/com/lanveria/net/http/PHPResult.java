package com.lanveria.net.http;

/**
 * 服务器请求结果：code 结果码，json 服务器返回的原文。
 */
public class PHPResult {
	public int code;
	public String json;
}

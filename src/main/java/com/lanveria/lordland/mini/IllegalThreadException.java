/*
 * Checked exception whose text is read through getError. The no-argument form stores a default
 * text in mistake but leaves the exception's own message null.
 */
package com.lanveria.lordland.mini;

/**
 * 创建异常类 非法线程调用的异常类
 */
class IllegalThreadException extends Exception{
	private static final long serialVersionUID = 5014653039158031528L;
	private String mistake;	
	public IllegalThreadException() {
		//默认mistake为非法线程调用！
		mistake = "can't call this function by current thread";
	}
	public IllegalThreadException(String ErrorMessage) {
		super(ErrorMessage);
		mistake = ErrorMessage;
	}
	public String getError(){
		return mistake;
	}
}

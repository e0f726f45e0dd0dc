package com.neusoft.jfsl.data;

/**
 * 异常信息
 */
public class ExceptionMsg {
	/** ID */
	private int id = -1;
	/** 设备 */
	private String dev;
	/** 应用版本 */
	private String app;
	/** 系统版本 */
	private String os;
	/** 异常 */
	private String exp;
	/** 令牌 */
	private String token;
}

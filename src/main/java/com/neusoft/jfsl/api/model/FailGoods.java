/*
 * Read-only name of a product that failed, with the message explaining why.
 */
package com.neusoft.jfsl.api.model;

/**
 * 提交失败的商品
 */
public class FailGoods {
	private String Name;
	private String Msg;

	public String getName() {
		return Name;
	}

	public String getMsg() {
		return Msg;
	}
}

/*
 * Holds the ID and message of one cart entry that failed to save; no accessors are declared.
 */
package com.neusoft.jfsl.message.model;

/**
 * 保存失败的购物车项
 */
public class CartErrModel {
	private String Id;
	private String Msg;
}

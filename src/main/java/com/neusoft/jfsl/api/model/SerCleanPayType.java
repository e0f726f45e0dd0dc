/*
 * Read-only cleaning payment method name, Serializable with a fixed serialVersionUID.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 保洁支付方式
 */
public class SerCleanPayType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Name;

	public String getName() {
		return Name;
	}
}

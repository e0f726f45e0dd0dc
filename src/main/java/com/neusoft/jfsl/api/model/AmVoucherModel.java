/*
 * Read-only voucher record: row id, voucher id, name, amount and validity window, all strings,
 * Serializable with a fixed serialVersionUID.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 优惠券; StartTime/EndTime:秒
 */
public class AmVoucherModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Id;
	private String VouId;
	private String Name;
	private String Money;
	/**
	 * The value is in seconds, so multiply the parsed number by 1000 before comparing it with
	 * System.currentTimeMillis().
	 */
	private String StartTime;
	private String EndTime;

	public String getId() {
		return Id;
	}

	public String getVouId() {
		return VouId;
	}

	public String getName() {
		return Name;
	}

	public String getMoney() {
		return Money;
	}

	public String getStartTime() {
		return StartTime;
	}

	public String getEndTime() {
		return EndTime;
	}
}

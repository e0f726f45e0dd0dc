/*
 * Read-only order with its numbers, status and type codes, the store's type, type name and phone,
 * the total price, and the OrderGoodItem list. Every scalar is a string. The total stays as sent
 * and is not recomputed from GoodList here, and GoodList is null until filled.
 */
package com.neusoft.jfsl.api.model;

import java.util.List;

/**
 * 订单
 */
public class OrderItem {
	private String Id;
	private String OrderNo;
	private String DispId;
	private String Ostatus;
	private String Otype;
	private String OrgType;
	private String OrgTypeName;
	private String OrgTel;
	private String TotalPrice;
	private List<OrderGoodItem> GoodList;

	public String getId() {
		return Id;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public String getDispId() {
		return DispId;
	}

	public String getOstatus() {
		return Ostatus;
	}

	public String getOtype() {
		return Otype;
	}

	public String getOrgType() {
		return OrgType;
	}

	public String getOrgTypeName() {
		return OrgTypeName;
	}

	public String getOrgTel() {
		return OrgTel;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public List<OrderGoodItem> getGoodList() {
		return GoodList;
	}
}

/*
 * Write-only per-store part of an order submission, grouping the OrderList products.
 */
package com.neusoft.jfsl.api.model;

import java.util.ArrayList;

/**
 * 提交订单的店铺
 */
public class OrderStoreList {
	private String OrgId;
	private String OrgType;
	private String Remark;
	private ArrayList<OrderList> Products;

	public void setOrgId(String orgId) {
		OrgId = orgId;
	}

	public void setOrgType(String orgType) {
		OrgType = orgType;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	/**
	 * Keeps the caller's list itself, so changes made to that list afterwards show up here too.
	 */
	public void setProducts(ArrayList<OrderList> products) {
		Products = products;
	}
}

/*
 * Write-only item awaiting payment: an int id that defaults to 0, plus name, description, quantity
 * and total as strings that stay null unless their setters run.
 */
package com.neusoft.jfsl.api.model;

/**
 * 待付款商品
 */
public class WaitingForPaymentItem {
	private int GoodId;
	private String GoodName;
	private String Good_desc;
	private String Good_quantity;
	private String Good_total;

	public void setGoodId(int goodId) {
		GoodId = goodId;
	}

	public void setGoodName(String goodName) {
		GoodName = goodName;
	}

	public void setGood_desc(String good_desc) {
		Good_desc = good_desc;
	}

	public void setGood_quantity(String good_quantity) {
		Good_quantity = good_quantity;
	}

	public void setGood_total(String good_total) {
		Good_total = good_total;
	}
}

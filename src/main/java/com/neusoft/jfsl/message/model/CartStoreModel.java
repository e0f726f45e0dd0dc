/*
 * Serializable bean for one store's entry in a shopping cart: its id, name, type, delivery price,
 * the cart items under it, and two flags. Every field is plain state behind a getter and setter
 * with no checks, so callers keep the flags consistent with the items themselves.
 */
package com.neusoft.jfsl.message.model;

import java.io.Serializable;
import java.util.List;

public class CartStoreModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String OrgName;

	private String OrgType;

	private float DeliveryPrice;

	/**
	 * Starts false, and nothing here compares the items against DeliveryPrice, so whoever calls
	 * the setter decides its value.
	 */
	private boolean overDeliveryPrice = false;

	private List<CartModel> Items;
	private String OrgId;
	private boolean isChecked = true;

	public String getOrgType() {
		return OrgType;
	}

	public void setOrgType(String orgType) {
		OrgType = orgType;
	}

	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}

	public List<CartModel> getItems() {
		return Items;
	}

	public void setItems(List<CartModel> items) {
		Items = items;
	}

	public float getDeliveryPrice() {
		return DeliveryPrice;
	}

	public void setDeliveryPrice(float deliveryPrice) {
		DeliveryPrice = deliveryPrice;
	}

	public boolean isOverDeliveryPrice() {
		return overDeliveryPrice;
	}

	public void setOverDeliveryPrice(boolean overDeliveryPrice) {
		this.overDeliveryPrice = overDeliveryPrice;
	}

	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String orgId) {
		OrgId = orgId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}

/*
 * Write-only line for a batch cart save, holding item id, quantity and type; each int stays 0 if
 * its setter is not called.
 */
package com.neusoft.jfsl.api.model;

/**
 * 购物车批量保存项
 */
public class CartList {
	private int Id;
	private int Num;
	private int Type;

	public void setId(int id) {
		Id = id;
	}

	public void setNum(int num) {
		Num = num;
	}

	public void setType(int type) {
		Type = type;
	}
}

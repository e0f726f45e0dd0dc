/*
 * Like CartListAllResponse, but its entries are CartModel and it has no delivery price.
 * CurrentDateTime starts at "", Total at 0 and Carts at null.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.message.model.CartModel;

import java.util.ArrayList;

public class CartListResponse extends HttpApiResponse {

	/*	+ CurrentDateTime ：服务器端系统当前时间
		+ Total：购物车订单总数
		+ Carts：购物车中订单列表。*/
	private String CurrentDateTime = "";
	private int Total = 0;
	private ArrayList<CartModel> Carts;
	
	public String getCurrentDateTime() {
		return CurrentDateTime;
	}
	public void setCurrentDateTime(String currentDateTime) {
		this.CurrentDateTime = currentDateTime;
	}
	public ArrayList<CartModel> getCarts() {
		return Carts;
	}
	public void setCarts(ArrayList<CartModel> carts) {
		this.Carts = carts;
	}
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		this.Total = total;
	}
}

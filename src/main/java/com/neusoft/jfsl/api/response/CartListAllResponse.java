/*
 * Lists cart contents as CartStoreModel entries, together with a total count, the server's
 * date-time and a delivery price string. CurrentDateTime starts at "" and Total at 0.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.message.model.CartStoreModel;

import java.util.ArrayList;

public class CartListAllResponse extends HttpApiResponse {
	/*	+ CurrentDateTime ：服务器端系统当前时间
		+ Total：购物车订单总数
		+ Carts：购物车中订单列表。*/
	private String CurrentDateTime = "";
	private int Total = 0;
	private ArrayList<CartStoreModel> Carts;
	/**
	 * DeliveryPrice has no default and stays null unless it is set, unlike CurrentDateTime and
	 * Total. It is kept as a string, not as a number.
	 */
	private String DeliveryPrice;
	
	public String getCurrentDateTime() {
		return CurrentDateTime;
	}
	public void setCurrentDateTime(String currentDateTime) {
		this.CurrentDateTime = currentDateTime;
	}
	public ArrayList<CartStoreModel> getCarts() {
		return Carts;
	}
	public void setCarts(ArrayList<CartStoreModel> carts) {
		this.Carts = carts;
	}
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		this.Total = total;
	}
	public String getDeliveryPrice() {
		return DeliveryPrice;
	}
	public void setDeliveryPrice(String deliveryPrice) {
		this.DeliveryPrice = deliveryPrice;
	}
	
}

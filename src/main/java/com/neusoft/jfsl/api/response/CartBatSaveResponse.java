/*
 * Reply paired with CartBatSaveRequest: it carries the updated cart total as a string and a list
 * of CartErrModel entries for the carts that failed. Both are null until set.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.message.model.CartErrModel;

import java.util.ArrayList;

public class CartBatSaveResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
	
	//更新成功后的总数
	private String Total;
	//失败的购物车列表
	private ArrayList<CartErrModel> FailCarts;
	
	public String getTotal() {
		return Total;
	}
	public void setTotal(String total) {
		this.Total = total;
	}
	public ArrayList<CartErrModel> getFailCarts() {
		return FailCarts;
	}
	public void setFailCarts(ArrayList<CartErrModel> failCarts) {
		FailCarts = failCarts;
	}
}

/*
 * Carries one page of order items along with the total order count and a current time string.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.OrderItem;

import java.util.List;

/**
 * 订单列表
 * 
 */
public class OrderListResponse extends HttpApiResponse {
    private static final long serialVersionUID = 2524685798843150813L;
    /**
     * OrderList stays null until set, so callers reading it before the response is filled must
     * guard against null; Total defaults to 0.
     */
    private List<OrderItem> OrderList;//订单列表
    private int Total;//总数量
    private String CurrentDateTime;//当前时间
    public List<OrderItem> getOrderList() {
		return OrderList;
	}
	public void setOrderList(List<OrderItem> orderList) {
		OrderList = orderList;
	}
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		Total = total;
	}
	public String getCurrentDateTime() {
		return CurrentDateTime;
	}
	public void setCurrentDateTime(String currentDateTime) {
		CurrentDateTime = currentDateTime;
	}
}

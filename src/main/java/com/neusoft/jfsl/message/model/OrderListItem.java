/*
 * Groups an order line's id, name, price and count, all as strings.
 */
package com.neusoft.jfsl.message.model;

public class OrderListItem {
	private String id;
	private String name;
	private String price;
	private String count;	
}

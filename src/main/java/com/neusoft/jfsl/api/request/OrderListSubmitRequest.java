/*
 * Takes contact, phone, house number and a list of OrderStoreList items through setters, then
 * packs them with the token into one JSON string sent as the sole parameter. ORDER_LIST_SUBMIT is
 * the path and OrderSubmitResponse the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.google.gson.Gson;
import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.model.OrderStoreList;
import com.neusoft.jfsl.api.response.OrderSubmitResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderListSubmitRequest implements HttpApiRequest<OrderSubmitResponse> {
	private String token;
	private String contact;
	private String tel;
	private String housenumber;
	private ArrayList<OrderStoreList> orderList;

	public void setToken(String token) {
		this.token = token;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setHousenumber(String housenumber) {
		this.housenumber = housenumber;
	}

	public void setOrderList(ArrayList<OrderStoreList> orderList) {
		this.orderList = orderList;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ORDER_LIST_SUBMIT;
	}

	/**
	 * 与CartBatSaveRequest相同，所有字段由Gson组成一个JSON对象，放在"body"下提交
	 */
	@Override
	public Map<String, String> GetParameters() {
		// Values are Objects because orderList is a list; Gson writes each value by its runtime
		// type, so the list becomes a JSON array.
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String> postmap = new HashMap<String, String>();
		// JSON keys start with a capital letter (Token, Contact, Tel, Housenumber, OrderList),
		// unlike the lowercase keys of the flat requests.
		map.put("Token", token);
		map.put("Contact", contact);
		map.put("Tel", tel);
		map.put("Housenumber", housenumber);
		map.put("OrderList", orderList);
		// A default Gson leaves out entries whose value is null, so unset fields are absent from
		// the JSON.
		postmap.put("body", new Gson().toJson(map));
		return postmap;
	}

	@Override
	public Class<OrderSubmitResponse> getResponseClass() {
		return OrderSubmitResponse.class;
	}
}

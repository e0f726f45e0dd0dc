/*
 * Submits a washing order: the contact fields go into the map as given, and the order lines in
 * orderList are serialized with Gson into one JSON array string.
 */
package com.neusoft.jfsl.api.request;

import com.google.gson.Gson;
import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ServiceWashSubmitResponse;
import com.neusoft.jfsl.message.model.WashingOrderList;
import com.neusoft.jfsl.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 洗衣订单提交；orderList以JSON数组发送
 */
public class ServiceWashSubmitRequest implements HttpApiRequest<ServiceWashSubmitResponse> {
	private String token;
	private String id;
	private String name;
	private String phone;
	private String desc;
	private ArrayList<WashingOrderList> orderList;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Keeps the caller's list itself, so later edits to it change what the next GetParameters call
	 * sends.
	 */
	public void setOrderList(ArrayList<WashingOrderList> orderList) {
		this.orderList = orderList;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SER_WASHING_SUBMIT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("name", name);
		map.put("phone", phone);
		map.put("desc", desc);
		// There is no null check here: if setOrderList was never called, Gson turns null into the
		// text null, and that is the value sent under orderList.
		map.put("orderList", new Gson().toJson(orderList));
		return map;
	}

	@Override
	public Class<ServiceWashSubmitResponse> getResponseClass() {
		return ServiceWashSubmitResponse.class;
	}
}

/*
 * Sends the payment choice for an existing order: the order number, pay method, merchant id and
 * type as strings, plus the chosen vouchers as a JSON array. The reply, UpaywayResponse, carries
 * the order total and the amount due after vouchers.
 */
package com.neusoft.jfsl.api.request;

import com.google.gson.Gson;
import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.model.Vouchers;
import com.neusoft.jfsl.api.response.UpaywayResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpaywayRequest implements HttpApiRequest<UpaywayResponse> {
	private String token;
	private String orderNo;
	private String payway;
	private String orgId;
	private String orgType;
	private ArrayList<Vouchers> vouchers;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	/**
	 * Keeps the caller's list object; it is serialized only when GetParameters runs.
	 */
	public void setVouchers(ArrayList<Vouchers> vouchers) {
		this.vouchers = vouchers;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.CUSTOM_ORDER_UPAYWAY;
	}

	@Override
	public Map<String, String> GetParameters() {
		// Vouchers are not null-checked: without setVouchers, Gson yields the text null, and an
		// empty list gives [].
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("orderNo", orderNo);
		map.put("payway", payway);
		map.put("orgId", orgId);
		map.put("orgType", orgType);
		// 优惠券列表以JSON数组提交
		map.put("vouchers", new Gson().toJson(vouchers));
		return map;
	}

	@Override
	public Class<UpaywayResponse> getResponseClass() {
		return UpaywayResponse.class;
	}
}

/*
 * Sends only the token for the ORDER_INFO path; the reply type is OrderInfodResponse, spelled as
 * that class is named.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.OrderInfodResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单各状态数量
 */
public class OrderInfoRequest implements HttpApiRequest<OrderInfodResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ORDER_INFO;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// The map holds just this one entry, so no order or page is selected by the request
		// itself.
		map.put("token", token);
		return map;
	}

	@Override
	public Class<OrderInfodResponse> getResponseClass() {
		return OrderInfodResponse.class;
	}
}

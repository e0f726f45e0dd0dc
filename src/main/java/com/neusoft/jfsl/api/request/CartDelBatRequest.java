/*
 * Gathers a token and an org type for the batch cart delete path and exposes them as two map
 * entries.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.CartDelBatResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class CartDelBatRequest implements HttpApiRequest<CartDelBatResponse> {
	private String token;
	private String orgType;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.CART_BATDEL_V2;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// This key is camel-cased as "orgType", while CartListAllRequest uses "orgtype", and each
		// request keeps the spelling its own code writes.
		map.put("orgType", orgType);
		return map;
	}

	@Override
	public Class<CartDelBatResponse> getResponseClass() {
		return CartDelBatResponse.class;
	}
}

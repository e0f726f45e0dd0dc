/*
 * Collects a token and an org type for the full cart list path and returns them as a two-entry
 * map.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.CartListAllResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class CartListAllRequest implements HttpApiRequest<CartListAllResponse> {
	private String token;
	private String orgtype;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.CART_LIST_ALL;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The key here is lower-case "orgtype", unlike "orgType" in CartDelBatRequest. HashMap
		// keys are case-sensitive, so the two keys are not interchangeable.
		map.put("orgtype", orgtype);
		return map;
	}

	@Override
	public Class<CartListAllResponse> getResponseClass() {
		return CartListAllResponse.class;
	}
}

/*
 * Reads a token and a type filter into a two-entry map for the DISCOUNT_COLLECT_LIST path. It has
 * no paging fields, unlike the list requests that send pageLen and pageNo.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.DiscountCollectListResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class DiscountCollectListRequest implements HttpApiRequest<DiscountCollectListResponse> {
	private String token;
	private String type;

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.DISCOUNT_COLLECT_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// A null type is passed on as a null value.
		map.put("type", type);
		return map;
	}

	@Override
	public Class<DiscountCollectListResponse> getResponseClass() {
		return DiscountCollectListResponse.class;
	}
}

/*
 * Sends a token and an org id to the DISCOUNT_CATEGORY path as a two-entry map. Its fields and
 * keys match DiscountMainRequest, and only the path and the response class differ.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.DiscountGoodsSlideResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class DiscountGoodsSlideRequest implements HttpApiRequest<DiscountGoodsSlideResponse> {
	private String token;
	private String orgid;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.DISCOUNT_CATEGORY;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The key is lower-case "orgid", the same spelling that DiscountGoodsRequest uses.
		map.put("orgid", orgid);
		return map;
	}

	@Override
	public Class<DiscountGoodsSlideResponse> getResponseClass() {
		return DiscountGoodsSlideResponse.class;
	}
}

/*
 * Sends a token and a target id to the DISCOUNT_COLLECT_DEL path as a two-entry map.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.DiscountCollectDelResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class DiscountCollectDelRequest implements HttpApiRequest<DiscountCollectDelResponse> {
	private String token;
	/**
	 * This value is carried under the camel-cased key "targetId", unlike the "id" key of
	 * DiscountCollectAddRequest and the "target_id" key of AppendReviewRequest.
	 */
	private String targetId;

	public void setToken(String token) {
		this.token = token;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.DISCOUNT_COLLECT_DEL;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("targetId", targetId);
		return map;
	}

	@Override
	public Class<DiscountCollectDelResponse> getResponseClass() {
		return DiscountCollectDelResponse.class;
	}
}

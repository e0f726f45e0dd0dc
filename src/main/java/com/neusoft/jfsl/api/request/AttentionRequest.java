/*
 * Sends a token and an id to the attention path from Constants.Api.Http. It carries the same two
 * keys as CancelAttentionRequest and differs only in its path and response class.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AttentionResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class AttentionRequest implements HttpApiRequest<AttentionResponse> {
	private String token;
	private String id;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.COLLECTIVE_SHOPPING_ATTENTION;
	}

	@Override
	public Map<String, String> GetParameters() {
		// Both keys are put even when their values are null, so the map always holds exactly two
		// entries.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		return map;
	}

	@Override
	public Class<AttentionResponse> getResponseClass() {
		return AttentionResponse.class;
	}
}

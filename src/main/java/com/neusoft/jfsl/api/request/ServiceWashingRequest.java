/*
 * Requests washing details with the session token as the only parameter, pairing the
 * SER_WASHING_INFO path with ServiceWashingResponse.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ServiceWashingResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 洗衣详情
 */
public class ServiceWashingRequest implements HttpApiRequest<ServiceWashingResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SER_WASHING_INFO;
	}

	@Override
	public Map<String, String> GetParameters() {
		// A new map on each call, holding a single token entry that is null if setToken was
		// skipped.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return map;
	}

	@Override
	public Class<ServiceWashingResponse> getResponseClass() {
		return ServiceWashingResponse.class;
	}
}

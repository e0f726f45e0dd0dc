/*
 * Requests the detail list of one service: the caller sets the token and serviceId, and
 * GetParameters packs both into a new map for the path that GetApiPath returns.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ServiceDetailResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务具体列表
 */
public class ServiceDetailRequest implements HttpApiRequest<ServiceDetailResponse> {
	private String token;
	private String serviceId;

	public void setToken(String token) {
		this.token = token;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SERVICE_DETAIL;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// If setServiceId was skipped, the key is still sent, holding null.
		map.put("serviceId", serviceId);
		return map;
	}

	@Override
	public Class<ServiceDetailResponse> getResponseClass() {
		return ServiceDetailResponse.class;
	}
}

/*
 * Sends the session token to the cleaning-info path: the caller sets the token, the HTTP layer
 * reads the path and the parameter map, and the result is typed as ServiceCleanInfoResponse.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ServiceCleanInfoResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取保洁信息
 */
public class ServiceCleanInfoRequest implements HttpApiRequest<ServiceCleanInfoResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SER_CLEAN_INFO;
	}

	@Override
	public Map<String, String> GetParameters() {
		// A new map is built on each call, so a later setToken is picked up by the next call.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return map;
	}

	@Override
	public Class<ServiceCleanInfoResponse> getResponseClass() {
		return ServiceCleanInfoResponse.class;
	}
}

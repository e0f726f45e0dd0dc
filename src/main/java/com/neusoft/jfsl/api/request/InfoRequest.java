/*
 * Sends an id and a token as string parameters for the INFO path, and InfoResponse is the reply
 * type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.InfoResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取个人信息
 */
public class InfoRequest implements HttpApiRequest<InfoResponse> {
	private String id;
	private String token;

	public void setId(String id) {
		this.id = id;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.INFO;
	}

	@Override
	public Map<String, String> GetParameters() {
		// The id is put before the token, but HashMap keeps no insertion order, so that order is
		// not preserved.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("token", token);
		return map;
	}

	@Override
	public Class<InfoResponse> getResponseClass() {
		return InfoResponse.class;
	}
}

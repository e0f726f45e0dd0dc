/*
 * Carries only a token to the CHAT_IP_PORT path, and GetParameters returns a one-entry map keyed
 * "token".
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ChatIpPortResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取即时通信服务器地址
 */
public class ChatIpPortRequest implements HttpApiRequest<ChatIpPortResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.CHAT_IP_PORT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// The entry is present even when the token is null, because HashMap stores null values.
		map.put("token", token);
		return map;
	}

	@Override
	public Class<ChatIpPortResponse> getResponseClass() {
		return ChatIpPortResponse.class;
	}
}

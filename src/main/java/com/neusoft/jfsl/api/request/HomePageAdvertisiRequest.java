/*
 * Builds the parameters for the GET_ADVERTISI_LIST path from a token, an id and a terminal value,
 * and names HomePageAdvertisiResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HomePageAdvertisiResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class HomePageAdvertisiRequest implements HttpApiRequest<HomePageAdvertisiResponse> {
	private String token;
	private String id;
	/**
	 * Unlike the other home page requests, this one also sends a terminal field, passed through as
	 * set.
	 */
	private String terminal;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.GET_ADVERTISI_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("terminal", terminal);
		return map;
	}

	@Override
	public Class<HomePageAdvertisiResponse> getResponseClass() {
		return HomePageAdvertisiResponse.class;
	}
}

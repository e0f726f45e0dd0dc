/*
 * Pairs a token with an id and returns them as string parameters for the GET_ACTIVITY1_LIST path,
 * naming HomePageActivity1Response as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HomePageActivity1Response;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class HomePageActivity1Request implements HttpApiRequest<HomePageActivity1Response> {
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
		return Constants.Api.Http.GET_ACTIVITY1_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		// The map is rebuilt on every call, so a caller may alter the returned map without
		// touching the request's fields.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		return map;
	}

	@Override
	public Class<HomePageActivity1Response> getResponseClass() {
		return HomePageActivity1Response.class;
	}
}

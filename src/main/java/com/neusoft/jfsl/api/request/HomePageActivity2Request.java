/*
 * Sends the same token and id pair as the first activity request but for GET_ACTIVITY2_LIST, with
 * HomePageActivity2Response as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HomePageActivity2Response;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class HomePageActivity2Request implements HttpApiRequest<HomePageActivity2Response> {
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
		return Constants.Api.Http.GET_ACTIVITY2_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		// An id or token that was never set is put in as a null value rather than left out.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		return map;
	}

	@Override
	public Class<HomePageActivity2Response> getResponseClass() {
		return HomePageActivity2Response.class;
	}
}

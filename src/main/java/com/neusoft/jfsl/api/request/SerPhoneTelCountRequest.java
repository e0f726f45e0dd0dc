/*
 * Sends a token and an id as string parameters for SERPHONE_TELCOUNT, with
 * SerPhoneTelCountResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelCountResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 电话拨打次数加一
 */
public class SerPhoneTelCountRequest implements HttpApiRequest<SerPhoneTelCountResponse> {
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
		return Constants.Api.Http.SERPHONE_TELCOUNT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// No count value is sent; the request carries only the id, so no increment is computed in
		// this class.
		map.put("id", id);
		return map;
	}

	@Override
	public Class<SerPhoneTelCountResponse> getResponseClass() {
		return SerPhoneTelCountResponse.class;
	}
}

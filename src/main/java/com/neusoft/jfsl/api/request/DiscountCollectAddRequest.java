/*
 * Sends token, id and type to the DISCOUNT_COLLECT_ADD path as three map entries, each filled from
 * its own setter.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.DiscountCollectAddResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class DiscountCollectAddRequest implements HttpApiRequest<DiscountCollectAddResponse> {
	private String token;
	private String id;
	private String type;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.DISCOUNT_COLLECT_ADD;
	}

	@Override
	public Map<String, String> GetParameters() {
		// DiscountCollectDelRequest sends its item under "targetId" rather than "id", so an
		// identifier used with both classes goes through different setters.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("type", type);
		return map;
	}

	@Override
	public Class<DiscountCollectAddResponse> getResponseClass() {
		return DiscountCollectAddResponse.class;
	}
}

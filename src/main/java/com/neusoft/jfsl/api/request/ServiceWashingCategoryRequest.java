/*
 * Requests the washing categories with the token as the only parameter; the reply is read as
 * ServiceWashingCategoryResponse.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ServiceWashingCategoryResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 洗衣分类
 */
public class ServiceWashingCategoryRequest implements HttpApiRequest<ServiceWashingCategoryResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SER_WASHING_CATEGORY;
	}

	@Override
	public Map<String, String> GetParameters() {
		// Built anew on each call; an unset token is sent as a null value under the key token.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return map;
	}

	/**
	 * Ties this request to its response type for whoever runs it.
	 */
	@Override
	public Class<ServiceWashingCategoryResponse> getResponseClass() {
		return ServiceWashingCategoryResponse.class;
	}
}

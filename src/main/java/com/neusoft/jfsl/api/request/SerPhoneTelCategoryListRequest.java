/*
 * Sends only the token for the SERPHONE_TELCATEGORYLIST path and names
 * SerPhoneTelCategoryListResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelCategoryListResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 电话类别列表
 */
public class SerPhoneTelCategoryListRequest implements HttpApiRequest<SerPhoneTelCategoryListResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SERPHONE_TELCATEGORYLIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// With no paging fields, the map has exactly one entry.
		map.put("token", token);
		return map;
	}

	@Override
	public Class<SerPhoneTelCategoryListResponse> getResponseClass() {
		return SerPhoneTelCategoryListResponse.class;
	}
}

/*
 * Holds a token and two paging ints for the ABOUTME_USER_POI path and emits three string entries.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.DistrictPoiResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户可绑定的小区(POI)列表，分页
 */
public class DistrictPoiRequest implements HttpApiRequest<DistrictPoiResponse> {
	private String token;
	/**
	 * Unset paging ints default to 0 and are sent as "0".
	 */
	private int pageNo;
	private int pageLen;

	public void setToken(String token) {
		this.token = token;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageLen(int pageLen) {
		this.pageLen = pageLen;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ABOUTME_USER_POI;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// For pageNo 2 and pageLen 20, the map gets "2" and "20". The order of the puts has no
		// effect, because HashMap does not keep insertion order.
		map.put("pageNo", String.valueOf(pageNo));
		map.put("pageLen", String.valueOf(pageLen));
		return map;
	}

	@Override
	public Class<DistrictPoiResponse> getResponseClass() {
		return DistrictPoiResponse.class;
	}
}

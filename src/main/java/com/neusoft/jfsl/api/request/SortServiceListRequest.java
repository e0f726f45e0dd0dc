/*
 * Requests the service navigation list, sending the token together with navType and terminalType
 * as plain strings; nothing here checks which values the server accepts.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.SortServiceListResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务导航列表
 */
public class SortServiceListRequest implements HttpApiRequest<SortServiceListResponse> {
	private String token;
	private String navType;
	private String terminalType;

	public void setToken(String token) {
		this.token = token;
	}

	public void setNavType(String navType) {
		this.navType = navType;
	}

	/**
	 * Stored as given; no default terminal type is filled in.
	 */
	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SER_SORT_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		// All three keys are always added, so unset values are sent as nulls rather than left out.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("navType", navType);
		map.put("terminalType", terminalType);
		return map;
	}

	@Override
	public Class<SortServiceListResponse> getResponseClass() {
		return SortServiceListResponse.class;
	}
}

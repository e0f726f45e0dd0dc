/*
 * Sends only the version string, without a token, to the GET_SYSTEM_VERSION path as a one-entry
 * map.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.GetVersionResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取最新版本信息
 */
public class GetVersionRequest implements HttpApiRequest<GetVersionResponse> {
	private String version;

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.GET_SYSTEM_VERSION;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// The caller supplies the version value and nothing here fills it in, so an unset field is
		// sent as null.
		map.put("version", version);
		return map;
	}

	@Override
	public Class<GetVersionResponse> getResponseClass() {
		return GetVersionResponse.class;
	}
}

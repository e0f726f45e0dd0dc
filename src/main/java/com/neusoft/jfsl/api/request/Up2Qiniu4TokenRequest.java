/*
 * Sends the app's session token to the path that GetApiPath returns and gets back an
 * Up2Qiniu4TokenResponse, whose Uptoken field holds the upload token.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.Up2Qiniu4TokenResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取上传七牛的token
 */
public class Up2Qiniu4TokenRequest implements HttpApiRequest<Up2Qiniu4TokenResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.GET_QINIU_UP_TOKEN;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// This is the session token; the upload token comes back in the response.
		map.put("token", token);
		return map;
	}

	@Override
	public Class<Up2Qiniu4TokenResponse> getResponseClass() {
		return Up2Qiniu4TokenResponse.class;
	}
}

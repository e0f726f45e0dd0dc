/*
 * Sends only the token as a string parameter for the LOTTERY_INFO path and names
 * LotteryInfoResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.LotteryInfoResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class LotteryInfoRequest implements HttpApiRequest<LotteryInfoResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.LOTTERY_INFO;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// The single entry is the token; with no setter call it is a null value.
		map.put("token", token);
		return map;
	}

	@Override
	public Class<LotteryInfoResponse> getResponseClass() {
		return LotteryInfoResponse.class;
	}
}

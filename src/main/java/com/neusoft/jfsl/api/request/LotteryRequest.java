/*
 * Sends the token alone as a string parameter for the LOTTERY_GET path, with LotteryResponse as
 * the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.LotteryResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class LotteryRequest implements HttpApiRequest<LotteryResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.LOTTERY_GET;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// Same one-key map as the lottery info request; only the path and reply type differ.
		map.put("token", token);
		return map;
	}

	@Override
	public Class<LotteryResponse> getResponseClass() {
		return LotteryResponse.class;
	}
}

/*
 * Sends a token and a prizeId as string parameters for the LOTTERY_RESULT path and names
 * LotteryStateResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.LotteryStateResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class LotteryStateRequest implements HttpApiRequest<LotteryStateResponse> {
	private String token;
	private String prizeId;

	public void setToken(String token) {
		this.token = token;
	}

	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.LOTTERY_RESULT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The prizeId key is camel case, matching the setter; the value is passed through
		// untouched.
		map.put("prizeId", prizeId);
		return map;
	}

	@Override
	public Class<LotteryStateResponse> getResponseClass() {
		return LotteryStateResponse.class;
	}
}

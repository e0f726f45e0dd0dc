/*
 * Holds only a token and sends it as the single "token" parameter to the activity list path, with
 * ActivityListResponse as the paired response type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.ActivityListResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class ActivityListRequest implements HttpApiRequest<ActivityListResponse> {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ACTIVITY_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		// An unset token still produces the key "token" mapped to null, because HashMap accepts
		// null values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return map;
	}

	@Override
	public Class<ActivityListResponse> getResponseClass() {
		return ActivityListResponse.class;
	}
}

/*
 * Sends a token and the target_id of the comment to delete as string parameters for the
 * HELPME_COMMENT_DEL path, with HelpMeComDelResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HelpMeComDelResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除评论
 */
public class HelpMeComDelRequest implements HttpApiRequest<HelpMeComDelResponse> {
	private String token;
	private String target_id;

	public void setToken(String token) {
		this.token = token;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.HELPME_COMMENT_DEL;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The key keeps the underscore form target_id, matching the field, unlike the camel-case
		// keys such as districtId used by other requests.
		map.put("target_id", target_id);
		return map;
	}

	@Override
	public Class<HelpMeComDelResponse> getResponseClass() {
		return HelpMeComDelResponse.class;
	}
}

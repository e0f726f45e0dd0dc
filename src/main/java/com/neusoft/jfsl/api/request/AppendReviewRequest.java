/*
 * Bundles a token, a target identifier and text content into three parameters for the append
 * review path.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AppendReviewResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class AppendReviewRequest implements HttpApiRequest<AppendReviewResponse> {
	private String token;
	/**
	 * The field name matches the literal map key "target_id", and that underscore spelling is what
	 * the parameter map carries.
	 */
	private String target_id;
	private String content;

	public void setToken(String token) {
		this.token = token;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.APPEND_REVIEW;
	}

	@Override
	public Map<String, String> GetParameters() {
		// A fresh map is built on each call, and any field left unset is sent as a null value
		// under its key.
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("target_id", target_id);
		map.put("content", content);
		return map;
	}

	@Override
	public Class<AppendReviewResponse> getResponseClass() {
		return AppendReviewResponse.class;
	}
}

/*
 * Gathers a token, an id, a timestamp and paging ints for the ORDER_EVALUATE_LIST path. Its fields
 * and keys match CommentRequest, but it uses a different path and response class.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.EvaluateResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class EvaluateRequest implements HttpApiRequest<EvaluateResponse> {
	private String token;
	private String id;
	private String timestamp;
	private int pageLen;
	/**
	 * Like pageLen, this defaults to 0, so both are sent as "0" unless set.
	 */
	private int pageNo;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setPageLen(int pageLen) {
		this.pageLen = pageLen;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.ORDER_EVALUATE_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("timestamp", timestamp);
		// pageLen 10 with pageNo 1 yields "10" and "1".
		map.put("pageLen", String.valueOf(pageLen));
		map.put("pageNo", String.valueOf(pageNo));
		return map;
	}

	@Override
	public Class<EvaluateResponse> getResponseClass() {
		return EvaluateResponse.class;
	}
}

/*
 * Builds the paged parameter set for the collective purchase path. Four strings, including a
 * timestamp, are written as they are, and the page length and number are converted to text, giving
 * a fresh six-entry map on each call.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.CollectivePurchaseResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class CollectivePurchaseRequest implements HttpApiRequest<CollectivePurchaseResponse> {
	private String token;
	private String id;
	private String type;
	/**
	 * This value is sent under the camel-cased key "timeStamp", whereas CollectiveShoppingRequest,
	 * CommentRequest and EvaluateRequest use "timestamp".
	 */
	private String timeStamp;
	private int pageLen;
	private int pageNo;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setPageLen(int pageLen) {
		this.pageLen = pageLen;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.COLLECTIVE_PURCHASE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("type", type);
		map.put("timeStamp", timeStamp);
		// Unset ints are sent as "0". For pageLen 10 and pageNo 2, the map gets "10" and "2".
		map.put("pageLen", String.valueOf(pageLen));
		map.put("pageNo", String.valueOf(pageNo));
		return map;
	}

	@Override
	public Class<CollectivePurchaseResponse> getResponseClass() {
		return CollectivePurchaseResponse.class;
	}
}

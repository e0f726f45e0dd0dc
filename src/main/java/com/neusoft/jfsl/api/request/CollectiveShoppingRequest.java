/*
 * Assembles the paged, filterable list query for the collective shopping list path. Token, id,
 * state, key and timestamp pass through as strings, and the two paging ints become decimal text,
 * giving seven map entries on each call.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.CollectiveShoppingResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class CollectiveShoppingRequest implements HttpApiRequest<CollectiveShoppingResponse> {
	private String token;
	private String id;
	private String state;
	/**
	 * This value is written under the key "key". A null is kept as a null value rather than
	 * dropped, unlike phone in GetValidateCodeRequest.
	 */
	private String key;
	private String timestamp;
	private int pageLen;
	private int pageNo;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setKey(String key) {
		this.key = key;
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
		return Constants.Api.Http.COLLECTIVE_SHOPPING_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("state", state);
		map.put("key", key);
		map.put("timestamp", timestamp);
		// For pageLen 15 and pageNo 1, the map holds "15" and "1", and ints that were never set
		// give "0".
		map.put("pageLen", String.valueOf(pageLen));
		map.put("pageNo", String.valueOf(pageNo));
		return map;
	}

	@Override
	public Class<CollectiveShoppingResponse> getResponseClass() {
		return CollectiveShoppingResponse.class;
	}
}

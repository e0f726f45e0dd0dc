/*
 * Asks for one page of phone entries in a category: token, categoryId, order, page number and page
 * length become string parameters for SERPHONE_TELLIST, with SerPhoneTelListResponse as the reply
 * type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelListResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 电话列表
 */
public class SerPhoneTelListRequest implements HttpApiRequest<SerPhoneTelListResponse> {
	private String token;
	private String categoryId;
	/**
	 * order is a free string sent as set; this class does not limit its values.
	 */
	private String order;
	private int pageNo;
	private int pageLen;

	public void setToken(String token) {
		this.token = token;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageLen(int pageLen) {
		this.pageLen = pageLen;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.SERPHONE_TELLIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("categoryId", categoryId);
		map.put("order", order);
		// Paging ints are sent as decimal text, e.g. pageNo 1 with pageLen 20 gives "1" and "20";
		// if unset, both are "0".
		map.put("pageNo", String.valueOf(pageNo));
		map.put("pageLen", String.valueOf(pageLen));
		return map;
	}

	@Override
	public Class<SerPhoneTelListResponse> getResponseClass() {
		return SerPhoneTelListResponse.class;
	}
}

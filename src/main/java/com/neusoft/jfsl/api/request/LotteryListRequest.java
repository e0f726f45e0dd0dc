/*
 * Asks for a page of the lottery list: token, timestamp, page length and page number go out as
 * string parameters for LOTTERY_LIST, with LotteryListResponse as the reply type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.LotteryListResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class LotteryListRequest implements HttpApiRequest<LotteryListResponse> {
	private String token;
	private String timestamp;
	/**
	 * pageLen and pageNo are Strings here, unlike the int paging fields elsewhere, so they are
	 * sent exactly as given with no number check, and are null rather than "0" if unset.
	 */
	private String pageLen;
	private String pageNo;

	public void setToken(String token) {
		this.token = token;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setPageLen(String pageLen) {
		this.pageLen = pageLen;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.LOTTERY_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("timestamp", timestamp);
		map.put("pageLen", pageLen);
		map.put("pageNo", pageNo);
		return map;
	}

	@Override
	public Class<LotteryListResponse> getResponseClass() {
		return LotteryListResponse.class;
	}
}

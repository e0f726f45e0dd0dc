/*
 * Asks for one page of comments on the entry named by aid: token, aid, page number and page length
 * become string parameters for HELPME_COMMENT_LIST, and HelpMeEvaluateListResponse is the reply
 * type.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.HelpMeEvaluateListResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论列表
 */
public class HelpMeEvaluateListRequest implements HttpApiRequest<HelpMeEvaluateListResponse> {
	private String token;
	private String aid;
	/**
	 * pageNo and pageLen default to 0 when their setters are not called, and are then sent as "0".
	 */
	private int pageNo;
	private int pageLen;

	public void setToken(String token) {
		this.token = token;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageLen(int pageLen) {
		this.pageLen = pageLen;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.HELPME_COMMENT_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("aid", aid);
		// String.valueOf turns the ints into decimal text, e.g. pageNo 2 and pageLen 10 become "2"
		// and "10".
		map.put("pageNo", String.valueOf(pageNo));
		map.put("pageLen", String.valueOf(pageLen));
		return map;
	}

	@Override
	public Class<HelpMeEvaluateListResponse> getResponseClass() {
		return HelpMeEvaluateListResponse.class;
	}
}

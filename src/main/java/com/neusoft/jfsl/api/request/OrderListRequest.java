/*
 * Queries the customer's orders at v2/api/custom/order/list, filtered by a type string and paged
 * by pageLen, pageNo and timestamp. The public constants are the type strings this class offers.
 * Every setting is a string passed through unchanged, and the reply is OrderListResponse.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.OrderListResponse;

import java.util.HashMap;
import java.util.Map;

public class OrderListRequest implements HttpApiRequest<OrderListResponse> {
	/**
	 * When a constant is passed to setType, its value is the literal sent under "type". Nothing
	 * here checks that type is one of these constants.
	 */
	public static final String ALL = "all";// 所有订单
	public static final String UNPAYMENT = "unpayment";// 未付款
	public static final String PAYMENT = "payment";
	public static final String UNRECV = "unrecv";// 未收货
	public static final String UNAPPRAISAL = "unappraisal";// 未评价
	public static final String COMPLETE = "complete";
	public static final String REFUND = "refund";
	public static final String UNREFUND = "unrefund";
	public static final String PREPARE = "prepare";
	public static final String APPRAISAL = "appraisal";

	private String token;
	private String type;
	private String timestamp;
	private String pageLen;
	private String pageNo;

	@Override
	public String GetApiPath() {
		return "v2/api/custom/order/list";
	}

	/**
	 * All five keys are always put. Unset fields have no defaults here and go in as null, unlike
	 * HelpMeRequest, which fills in page defaults.
	 */
	@Override
	public Map<String, String> GetParameters() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("type", type);
		map.put("pageLen", pageLen);
		map.put("pageNo", pageNo);
		map.put("timestamp", timestamp);
		return map;
	}

	@Override
	public Class<OrderListResponse> getResponseClass() {

		return OrderListResponse.class;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	/**
	 * The argument named status becomes the "type" parameter.
	 */
	public void setType(String status) {
		this.type = status;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPageLen() {
		return pageLen;
	}

	public void setPageLen(String pageLen) {
		this.pageLen = pageLen;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

}

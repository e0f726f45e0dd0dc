/*
 * Builds the parameter set for the DISCOUNT path. Six strings cover token, id, org id, key, order
 * and timestamp, and two paging ints are turned into text, giving eight entries on each call.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.DiscountGoodsResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class DiscountGoodsRequest implements HttpApiRequest<DiscountGoodsResponse> {
	private String token;
	private String id;
	private String orgid;
	private String key;
	/**
	 * The order value is passed as it is, without checks, and nothing here limits which values are
	 * accepted.
	 */
	private String order;
	private String timeStamp;
	private int pageLen;
	private int pageNo;

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOrder(String order) {
		this.order = order;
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
		return Constants.Api.Http.DISCOUNT;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", id);
		map.put("orgid", orgid);
		map.put("key", key);
		map.put("order", order);
		// This uses the camel-cased "timeStamp" key, as CollectivePurchaseRequest does.
		map.put("timeStamp", timeStamp);
		// pageLen 10 and pageNo 3 give "10" and "3", and unset values give "0".
		map.put("pageLen", String.valueOf(pageLen));
		map.put("pageNo", String.valueOf(pageNo));
		return map;
	}

	@Override
	public Class<DiscountGoodsResponse> getResponseClass() {
		return DiscountGoodsResponse.class;
	}
}

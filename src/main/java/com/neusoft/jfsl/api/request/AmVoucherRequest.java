/*
 * Gathers filter and paging values for the voucher list path and flattens them into a string map.
 * The five string fields pass through unchanged, while the two int paging fields are turned into
 * decimal text.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.AmVoucherResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class AmVoucherRequest implements HttpApiRequest<AmVoucherResponse> {
	private String token;
	private String vstate;
	private String oid;
	private String id;
	private String timestamp;
	/**
	 * Primitive ints default to 0, so an unset pageLen or pageNo is sent as "0" rather than being
	 * left out.
	 */
	private int pageLen;
	private int pageNo;

	public void setToken(String token) {
		this.token = token;
	}

	public void setVstate(String vstate) {
		this.vstate = vstate;
	}

	public void setOid(String oid) {
		this.oid = oid;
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
		return Constants.Api.Http.GET_VOUCHER_LIST;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("vstate", vstate);
		map.put("oid", oid);
		map.put("id", id);
		map.put("timestamp", timestamp);
		// String.valueOf converts the ints, so pageLen 20 and pageNo 3 become "20" and "3".
		map.put("pageLen", String.valueOf(pageLen));
		map.put("pageNo", String.valueOf(pageNo));
		return map;
	}

	@Override
	public Class<AmVoucherResponse> getResponseClass() {
		return AmVoucherResponse.class;
	}
}

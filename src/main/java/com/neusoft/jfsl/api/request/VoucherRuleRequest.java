/*
 * Looks up the voucher rule for one merchant: orgid and usertype are sent with the token, and
 * VoucherRuleResponse returns the rule type and its value as strings.
 */
package com.neusoft.jfsl.api.request;

import com.neusoft.jfsl.api.HttpApiRequest;
import com.neusoft.jfsl.api.response.VoucherRuleResponse;
import com.neusoft.jfsl.utils.Constants;

import java.util.HashMap;
import java.util.Map;

public class VoucherRuleRequest implements HttpApiRequest<VoucherRuleResponse> {
	private String token;
	private String orgid;
	private String usertype;

	public void setToken(String token) {
		this.token = token;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	@Override
	public String GetApiPath() {
		return Constants.Api.Http.GET_VOUCHER_RULE;
	}

	@Override
	public Map<String, String> GetParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		// The key here is the lower-case orgid, while UpaywayRequest sends orgId; each request
		// uses its own spelling.
		map.put("orgid", orgid);
		map.put("usertype", usertype);
		return map;
	}

	@Override
	public Class<VoucherRuleResponse> getResponseClass() {
		return VoucherRuleResponse.class;
	}
}

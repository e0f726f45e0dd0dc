/*
 * Carries the rule type and rule value returned for VoucherRuleRequest as strings, with a getter
 * and a setter for each.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;

public class VoucherRuleResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	// Type:1 减免金额 2 折扣比例  Rule:规则数值
	private String Type;
	private String Rule;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getRule() {
		return Rule;
	}

	public void setRule(String rule) {
		Rule = rule;
	}
}

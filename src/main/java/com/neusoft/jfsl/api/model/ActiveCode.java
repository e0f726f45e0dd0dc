/*
 * Holds a single code string, set and read through plain accessors.
 */
package com.neusoft.jfsl.api.model;

public class ActiveCode {
	private String Code;//验证码

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}
	
}

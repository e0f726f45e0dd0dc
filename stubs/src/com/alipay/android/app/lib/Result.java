package com.alipay.android.app.lib;

/**
 * Stand-in for the Alipay result reader. getResult() is the message of a result text of the form
 * resultStatus={code};memo={message}, or null when there is no result text.
 */
public class Result {

	private String result;

	public Result(String raw) {
		if (raw != null) {
			int start = raw.indexOf("memo={");
			result = start < 0 ? raw : raw.substring(start + 6, raw.indexOf('}', start));
		}
	}

	public String getResult() {
		return result;
	}
}

package com.alipay.android.app.lib;

/**
 * Stand-in for the Alipay helper that builds the order text the app signs and pays. It joins the
 * subject, body and price the app passes as key="value" pairs.
 */
public class AlipayRoot {

	public String getNewOrderInfo(String subject, String body, String price) {
		return "subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
	}
}

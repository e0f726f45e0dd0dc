package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

/**
 * Stand-in for the Alipay payment SDK. No payment is made: pay() always answers with a result
 * that carries no success status (no "9000"), so the app's own check finds the order unpaid.
 */
public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		Log.i("AlipayStandIn", "not paid: " + orderInfo);
		return "resultStatus={4000};memo={支付宝不可用，未支付};result={}";
	}
}

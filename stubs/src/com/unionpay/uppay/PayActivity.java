package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the UnionPay payment screen. It pays nothing: it finishes at once with the extra
 * pay_result "cancel", so the app's check of the result finds no payment.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("UnionPayStandIn", "not paid: tn " + getIntent().getStringExtra("tn"));
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}

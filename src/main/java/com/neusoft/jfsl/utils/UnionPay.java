/*
 * Starts a UnionPay payment. pay() shows a progress dialog and fetches a transaction number on a
 * background thread. It then hands the number to a handler that closes the dialog and launches the
 * payment activity. onResult turns the returned pay_result extra into a toast.
 */
package com.neusoft.jfsl.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;

public final class UnionPay {

    public static final int RESULT_CODE = 10;
    private static final String serverMode = "01";

    public static void pay(final Activity activity) {
        Util.showProgressDialog(activity, "正在处理支付请求，请稍后...");
        // Created on the calling thread, which must have a looper, so handleMessage runs there.
        final Handler unionpayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Util.closeDialog();
                // A message with a null obj is shown as a network error; this covers the
                // IOException path and a null response.
                if (msg.obj == null) {
                    Toast.makeText(activity, "网络出错，请重试.", Toast.LENGTH_SHORT).show();
                } else {
                    UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, (String) msg.obj, serverMode);
                }
            }
        };
        Thread tnGetThread = new Thread() {
            @Override
            public void run() {
                try {
                    // 取流水号的地址：系统属性unionpay.tn.url，未设时为银联测试服务器
                    String url = System.getProperty("unionpay.tn.url", "http://202.101.25.178:8080/sim/gettn");
                    // The response body is used unchanged as the transaction number.
                    String tn = WebUtils.doGet(url, null, "utf-8");
                    Message msg = unionpayHandler.obtainMessage();
                    msg.obj = tn;
                    unionpayHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    unionpayHandler.sendMessage(unionpayHandler.obtainMessage());// 网络出错
                }
            }
        };
        tnGetThread.start();
    }

    /**
     * Does nothing for null data; any pay_result other than success, fail or cancel, compared
     * ignoring case, shows the unknown-error toast.
     */
    public static void onResult(Activity activity, Intent data) {
        if (data != null) {
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (payResult.equalsIgnoreCase("fail")) {
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (payResult.equalsIgnoreCase("cancel")) {
                Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
            }
        }

    }
}

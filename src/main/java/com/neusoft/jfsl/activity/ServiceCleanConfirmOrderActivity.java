/*
 * Shows a cleaning order summary built from the previous screen's intent extras and submits it to
 * the server. onCreate wires the confirm button, then initData copies the extras into fields and
 * initView renders them; this order matters because initView reads priceItem and those strings.
 * sendRequest runs the HTTP call on a new thread and reports back through mHandler on the main
 * thread. There the progress dialog is closed and the screen either finishes with RESULT_OK or
 * toasts the error. When the response carries order number, ids and total fee, the worker thread
 * also opens DiscountSurePayActivity with them.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.SerCleanTypePrice;
import com.neusoft.jfsl.api.request.ServiceCleanSubmitRequest;
import com.neusoft.jfsl.api.response.ServiceCleanSubmitResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;

public class ServiceCleanConfirmOrderActivity extends TitleActivity {

    /**
     * Message codes the worker thread sends to mHandler.
     */
    private static final int REQUEST_SUCCESS = 0;

    private static final int REQUEST_FAILED = 1;

    private TextView contacter, tel, other, zone, detailAddress, cleanArea,
            date, price;

    private Button btn;

    /**
     * Strings copied from intent extras; the numbered date/time pairs are optional extra slots and
     * stay null when the caller omits them.
     */
    private String name, sOther, sDistrict, sDetailAddress, sCleanArea,
            sCleanAreaPos, sData1, sTime1, sData2, sTime2, sData3, sTime3,
            telNumber, sData, sTime, sPrice, id;

    private User user;

    /**
     * Selected cleaning type from the "PriceItem" extra; its id becomes the request's ctype and
     * its name decides whether the extra slots are shown.
     */
    private SerCleanTypePrice priceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_clean_order_detail);

        // Logged-in user, supplying the district shown on screen and the token sent with the
        // request.
        user = JfslApplication.getInstance().getCurrentUser();
        contacter = (TextView) findViewById(R.id.ser_clean_edit_contacts);
        tel = (TextView) findViewById(R.id.ser_clean_edit_phone);
        other = (TextView) findViewById(R.id.ser_clean_edit_other);
        detailAddress = (TextView) findViewById(R.id.ser_clean_edit_address);
        cleanArea = (TextView) findViewById(R.id.ser_clean_area_detail);
        zone = (TextView) findViewById(R.id.ser_clean_subsctibe_address);
        date = (TextView) findViewById(R.id.ser_clean_subscribe_date);
        price = (TextView) findViewById(R.id.ser_clean_price);
        btn = (Button) findViewById(R.id.ser_clean_confirm);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
        initData();
        initView();
    }

    private void initData() {
        name = getIntent().getStringExtra("contacter");
        telNumber = getIntent().getStringExtra("tel");
        sOther = getIntent().getStringExtra("other");
        sDistrict = getIntent().getStringExtra("district");
        sDetailAddress = getIntent().getStringExtra(
                "detailAddress");
        sCleanArea = getIntent().getStringExtra("area");
        sCleanAreaPos = getIntent().getStringExtra(
                "areaPos");
        sData = getIntent().getStringExtra("date");
        sTime = getIntent().getStringExtra("time");
        sData1 = getIntent().getStringExtra("date1");
        sTime1 = getIntent().getStringExtra("time1");
        sData2 = getIntent().getStringExtra("date2");
        sTime2 = getIntent().getStringExtra("time2");
        sData3 = getIntent().getStringExtra("date3");
        sTime3 = getIntent().getStringExtra("time3");

        sPrice = getIntent().getStringExtra("price");
        id = getIntent().getStringExtra("id");
        // Read as a generic extra and cast, so the caller must put a SerCleanTypePrice under the
        // "PriceItem" key.
        priceItem = (SerCleanTypePrice) getIntent().getExtras().get(
                "PriceItem");
    }

    private void initView() {
        contacter.setText(name);
        tel.setText(telNumber);
        other.setText(sOther);
        // The zone line shows the user's own district, not the "district" extra, which only feeds
        // the submitted address.
        zone.setText(user.getDistrict());
        detailAddress.setText(sDetailAddress);
        cleanArea.setText(sCleanArea);
        // Date and slot are joined with four spaces for display; the submitted form below uses a
        // single space.
        date.setText(sData + "    " + sTime);
        price.setText(Html.fromHtml("<font color='red'>" + sPrice + "</font>"
                + "   "));

        TextView cleanType = (TextView) findViewById(R.id.ser_clean_type_txt);
        cleanType.setText(priceItem.getName());

        LinearLayout otherThreeDate = (LinearLayout) findViewById(R.id.date_time_back);
        // Only price items whose name contains this character show the three extra date rows; for
        // others the block is removed from layout with GONE.
        if (priceItem.getName().contains("四")) {
            otherThreeDate.setVisibility(View.VISIBLE);
            TextView date1 = (TextView) otherThreeDate
                    .findViewById(R.id.ser_clean_subscribe_date_1);
            TextView date2 = (TextView) otherThreeDate
                    .findViewById(R.id.ser_clean_subscribe_date_2);
            TextView date3 = (TextView) otherThreeDate
                    .findViewById(R.id.ser_clean_subscribe_date_3);
            // Each extra row is filled only when both its date and time are present; otherwise it
            // keeps the text from the layout.
            if (sData1 != null && sTime1 != null) {
                date1.setText(sData1 + "    " + sTime1);
            }
            if (sData2 != null && sTime2 != null) {
                date2.setText(sData2 + "    " + sTime2);
            }
            if (sData3 != null && sTime3 != null) {
                date3.setText(sData3 + "    " + sTime3);
            }
        } else {
            otherThreeDate.setVisibility(View.GONE);
        }

    }

    /**
     * 提交服务信息
     */
    private void sendRequest() {
        // Returns with a toast when offline, before the progress dialog is shown, so no dialog is
        // left open.
        if (!Util.isNetworkActive(getApplicationContext())) {
            Util.toastMessage(this, this.getString(R.string.network_error_message), Toast.LENGTH_SHORT);
            return;
        }
        // mHandler closes this dialog for both success and failure messages.
        Util.showProgressDialog(this, getResources().getString(R.string.data_loading));

        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceCleanSubmitRequest mRequest = new ServiceCleanSubmitRequest();
                // District and detail address are concatenated with no separator, e.g. "A" and "B"
                // give "AB".
                if (sDistrict != null) {
                    mRequest.setAddress(sDistrict + sDetailAddress);
                } else {
                    mRequest.setAddress(sDetailAddress);
                }
                mRequest.setCtype(priceItem.getId());
                mRequest.setArea(sCleanAreaPos);
                mRequest.setSarea(sCleanArea);
                mRequest.setContacts(name);
                // Main slot first, then each complete extra slot; with all three present the value
                // is "D T,D1 T1,D2 T2,D3 T3,", where the comma after the main slot comes with slot
                // 1 and each extra slot ends in a comma.
                String Date = sData + " " + sTime;
                if (sData1 != null && sTime1 != null) {
                    Date += "," + sData1 + " " + sTime1 + ",";
                }
                if (sData2 != null && sTime2 != null) {
                    Date += sData2 + " " + sTime2 + ",";
                }
                if (sData3 != null && sTime3 != null) {
                    Date += sData3 + " " + sTime3 + ",";
                }
                mRequest.setDate(Date);
                mRequest.setId(id);
                mRequest.setInfo(sOther);
                mRequest.setPhone(telNumber);
                mRequest.setToken(user.getToken());

                try {
                    ServiceCleanSubmitResponse response = DefaultHttpApiClient
                            .getDefaulRestApiClient().execute(mRequest);

                    Message message = Message.obtain();

                    if (response != null) {
                        // A negative code counts as failure and the server's msg becomes the toast
                        // text; zero or positive counts as success.
                        if (response.getCode() < 0) {
                            message.what = REQUEST_FAILED;
                            message.obj = response.getMsg();
                        } else {
                            message.what = REQUEST_SUCCESS;
                            message.obj = null;

                            if (response.getOrderNo() != null
                                    && response.getOrderIds() != null
                                    && response.getTotalFee() != null) {

                                // Started from the worker thread with this activity as context;
                                // the success message sent afterwards still finishes this screen.
                                Intent intent = new Intent();
                                intent.setClass(
                                        ServiceCleanConfirmOrderActivity.this,
                                        DiscountSurePayActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("SUBJECT",
                                        String.valueOf(response.getOrderNo()));
                                bundle.putString(
                                        "ORDERIDS",
                                        response.getOrderIds());
                                bundle.putString("PRICE",
                                        String.valueOf(response.getTotalFee()));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                // Without full order data, only price id "1" gets a success toast,
                                // posted to mHandler so it runs on the main thread; other ids
                                // finish without a toast.
                                if (priceItem.getId().equals("1")) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.toastMessage(ServiceCleanConfirmOrderActivity.this,
                                                    ServiceCleanConfirmOrderActivity.this.getString(R.string.confirm_clean_order_success), Toast.LENGTH_SHORT);
                                        }
                                    });

                                }
                            }

                        }
                    } else {
                        // A null response is handled like a failure, using the generic error text.
                        message.what = REQUEST_FAILED;
                        message.obj = getResources().getString(R.string.some_errors_occur);
                    }
                    // Sent for each response outcome; the catch below sends its own failure
                    // message.
                    mHandler.sendMessage(message);

                } catch (HttpApiException e) {
                    // Only HttpApiException is caught; it is reported with the same generic error
                    // text as a null response.
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = REQUEST_FAILED;
                    message.obj = getResources().getString(R.string.some_errors_occur);
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    Util.closeDialog();
                    // RESULT_OK tells the caller the order was submitted; finish closes this
                    // screen even when the payment screen was opened.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case REQUEST_FAILED:
                    // msg.obj holds the server message or the generic error string; the screen
                    // stays open so the user can confirm again.
                    Util.toastMessage(ServiceCleanConfirmOrderActivity.this,
                            String.valueOf(msg.obj), Toast.LENGTH_SHORT);
                    Util.closeDialog();

                    break;
            }
        }
    };

}

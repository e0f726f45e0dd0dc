/*
 * Lets the user report a wrong service phone entry whose category, number and id arrive as intent
 * extras, choosing one of two causes by tapping a row. The save button checks the network and, for
 * cause "0", the format of the corrected number, then saveCorrect sends token, id, corrected
 * number and cause from a worker thread. The worker reports back through mHandler with arg1 set to
 * REQUEST_SUCCESS or REQUEST_FAILED, and the handler either closes the screen or shows the error
 * text. mErrorType is the state shared by the row clicks, the validation and the request.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.SerPhoneTelCorrectRequeste;
import com.neusoft.jfsl.api.response.SerPhoneTelCorrectResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicePhoneErrorRecovery extends TitleActivity {
    private ImageView mErrorNumberImg;
    private ImageView mErrorRepetitionImg;
    private TextView mErrorRecoveryCategory;
    private TextView mErrorRecoveryPhone;
    private EditText mRightPhoneNum;
    private RelativeLayout mErrorNumber;
    private RelativeLayout mErrorRepetition;
    /**
     * Cause code sent to the server. It starts as "0", the number-row cause, and only the row
     * click listener changes it; the save button validates the corrected number only while it is
     * "0".
     */
    private String mErrorType = "0";
    private TitleBarView mErrorRecoveryTitleBar;
    //Request status variable define
    private static final int REQUEST_SUCCESS = 1;
    /**
     * Values the worker thread puts in Message.arg1 and mHandler switches on.
     */
    private static final int REQUEST_FAILED = 0;
    /**
     * Read from the "id" extra and only logged here; the request takes the id from the phone
     * view's tag instead.
     */
    private String mErrorId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content; the title bar
        // comes from the layout as a TitleBarView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service_phone_error_recovery);
        // Must run before the listeners are attached below, since the row fields are null until
        // initView finds them.
        initView();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows share this listener, so the tapped row decides which cause is
                // selected: the number row selects "0", the repetition row selects "1".
                switch (v == mErrorNumber ? 1 : 0) {
                    case 0:
                        mErrorType = "1";
                        mErrorNumberImg.setBackgroundResource(0);
                        mErrorRepetitionImg.setBackgroundResource(R.drawable.ico_select);
                        // Only the wrong-number cause asks for a corrected number, so the field is
                        // hidden; its text is not cleared and saveCorrect still sends whatever it
                        // holds.
                        mRightPhoneNum.setVisibility(View.GONE);
                        break;
                    case 1:
                        mErrorType = "0";
                        mErrorNumberImg.setBackgroundResource(R.drawable.ico_select);
                        mErrorRepetitionImg.setBackgroundResource(0);
                        mRightPhoneNum.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        };
        mErrorNumber.setOnClickListener(clickListener);
        mErrorRepetition.setOnClickListener(clickListener);
    }

    /**
     * Init view
     */
    private void initView(){
        mErrorRecoveryTitleBar = (TitleBarView) findViewById(R.id.ser_phone_error_recovery_title_bar);
        mErrorRecoveryTitleBar.setTitle(getResources()
                .getString(R.string.ser_phone_error_title));
        // Registers this activity with the title bar; onClickSaveButton below is where a save
        // starts.
        mErrorRecoveryTitleBar.setListener(this);
        mErrorRecoveryCategory = (TextView) findViewById(R.id.ser_phone_error_recovery_category);
        mErrorRecoveryPhone = (TextView) findViewById(R.id.ser_phone_error_recovery_phone);
        mRightPhoneNum = (EditText) findViewById(R.id.ser_phone_right_num);
        mErrorNumberImg = (ImageView) findViewById(R.id.ser_phone_error_num_img);
        mErrorRepetitionImg = (ImageView) findViewById(R.id.ser_phone_error_repetition_img);
        mErrorNumber = (RelativeLayout) findViewById(R.id.ser_phone_error_num_layout);
        mErrorRepetition = (RelativeLayout) findViewById(R.id.ser_phone_error_repetition_layout);

        Intent intent = getIntent();
        mErrorId = intent.getStringExtra("id");
        Log.i("TAG", "mErrorId    " + mErrorId);
        String mErrorCategory = intent.getStringExtra("category");
        mErrorRecoveryCategory.setText(mErrorCategory);
        String mErrorPhone = intent.getStringExtra("phone");
        mErrorRecoveryPhone.setText(mErrorPhone);
        // The id travels with the phone view and is sent with the correction
        mErrorRecoveryPhone.setTag(intent.getStringExtra("id"));
    }

    /**
     *  Save error correct to server
     */
    private void saveCorrect(){
        // The dialog stays up until the worker thread calls Util.closeDialog after either the
        // normal path or the HttpApiException path.
        Util.showProgressDialog(this, getString(R.string.processing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Request fields are read from the views on the worker thread: the id from the tag
                // set in initView, the cause from mErrorType.
                SerPhoneTelCorrectRequeste mRequest = new SerPhoneTelCorrectRequeste();
                JfslApplication jfslapp = JfslApplication.getInstance();
                User cui = jfslapp.getCurrentUser();
                mRequest.setToken(cui.getToken());
                mRequest.setId(mErrorRecoveryPhone.getTag().toString());
                mRequest.setPhone(mRightPhoneNum.getText().toString());
                mRequest.setCause(mErrorType);
                try {
                    SerPhoneTelCorrectResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(mRequest);
                    Message message = Message.obtain();
                    if (response != null) {
                        // A negative code counts as a rejection and the server's own message is
                        // shown; zero or any positive code counts as success.
                        if (response.getCode() < 0) {
                            message.arg1 = REQUEST_FAILED;
                            message.obj = response.getMsg();
                        } else {
                            message.arg1 = REQUEST_SUCCESS;
                        }
                    } else {
                        // No response object is reported with the generic network error text, the
                        // same as an HttpApiException.
                        message.arg1 = REQUEST_FAILED;
                        message.obj = getResources().getString(
                                R.string.network_occur_error);
                    }
                    // The handler belongs to the thread that built the activity, so handleMessage
                    // runs there rather than on this worker.
                    mHandler.sendMessage(message);
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.arg1 = REQUEST_FAILED;
                    message.obj = getResources().getString(
                            R.string.network_occur_error);
                    mHandler.sendMessage(message);
                }
                Util.closeDialog();
            }
        }).start();
    }
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; arg1
     * decides between showing the failure text and finishing the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case REQUEST_FAILED:
                    // msg.obj holds either the server message or the network error string; string
                    // concatenation and String.valueOf turn a null into the text "null" instead of
                    // throwing.
                    Toast.makeText(getBaseContext(), "数据提交失败" + msg.obj, Toast.LENGTH_SHORT).show();
                    Util.toastMessage(getBaseContext(),
                            String.valueOf(msg.obj), Toast.LENGTH_SHORT);

                    break;
                case REQUEST_SUCCESS:
                    // Success just closes the screen; nothing is returned to the caller.
                    finish();
                    break;
            }
        }

    };
    @Override
    public void onClickSaveButton() {
        super.onClickSaveButton();
        // Checked first, so neither validation nor a request happens while offline.
        if (!Util.isNetworkActive(getApplicationContext())) {
            Util.toastMessage(ServicePhoneErrorRecovery.this,
                    getString(R.string.network_error_message),
                    Toast.LENGTH_SHORT);
        } else {
            // Only the wrong-number cause needs a valid corrected number; the other cause is
            // submitted straight away.
            if ("0".equals(mErrorType)) {
                if (mRightPhoneNum.getText() != null) {
                    // Accepted when either isPhoneNO or Util.isMobileNO matches; an empty field
                    // matches none of isPhoneNO's four patterns.
                    if (isPhoneNO(mRightPhoneNum.getText().toString()) || Util.isMobileNO(mRightPhoneNum.getText().toString())) {
                        saveCorrect();
                    } else {
                        Util.toastMessage(getBaseContext(), getResources().getString(R.string.ser_phone_right_num), Toast.LENGTH_SHORT);
                    }
                } else {
                    Util.toastMessage(getBaseContext(), getResources().getString(R.string.ser_phone_right_num), Toast.LENGTH_SHORT);
                }
            } else {
                saveCorrect();
            }
        }
    }
    /**
     * Any one of four whole-string shapes passes: "0" plus 2 or 3 digits, an optional hyphen and 7
     * or 8 digits (e.g. "010-12345678" is "0", "10", "-", eight digits), exactly 5 digits, exactly
     * 7 or 8 digits, or exactly 11 digits. A trailing space makes every one fail.
     */
    public static boolean isPhoneNO(String mobiles){
        Pattern p = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");
        Matcher m = p.matcher(mobiles);
        Pattern p1 = Pattern.compile("^\\d{5}$");
        Matcher m1 = p1.matcher(mobiles);
        Pattern p2 = Pattern.compile("^\\d{7,8}$");
        Matcher m2 = p2.matcher(mobiles);
        Pattern p3 = Pattern.compile("^\\d{11}$");
        Matcher m3 = p3.matcher(mobiles);
        Log.i("TAG", m.matches()+"---"+"");
        return m.matches()||m1.matches()||m2.matches()||m3.matches();

    }
}

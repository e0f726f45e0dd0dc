/*
 * Edits the user's nickname. The field is prefilled with the current nickname. A TextWatcher keeps
 * mNickName in step with the field and shows the clear button only while there is text. Save
 * rejects a name longer than 20 characters, stops when there is no network, and does nothing if
 * the name is unchanged. Otherwise it shows a progress dialog and sends the request on a worker
 * thread. mHandler closes the dialog and either reports the failure or updates the stored and
 * in-memory user, sets the result, broadcasts "refresh_userinfo" and finishes.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.AboutMeEditRequest;
import com.neusoft.jfsl.api.response.AboutMeEditResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 个人中心--修改昵称
 *
 */
public class AboutMeEditUserNameActivity extends TitleActivity {

    private TitleBarView amEditTitleBar;
    private EditText editname;
    private ImageView clearall;
    /**
     * Starts as the current nickname and is updated after every edit; it is the value checked and
     * submitted.
     */
    private String mNickName;
    private User user;

    private static final int REQUEST_FAILED = 0;
    private static final int REQUEST_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.aboutme_edit_name);
        // Read once; it is used to prefill the field and to detect an unchanged name on save.
        user = JfslApplication.getInstance().getCurrentUser();
        initView();
        clearall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editname.setText("");
                // 8 is View.GONE. Clearing the text also fires the watcher, which sets mNickName
                // to "".
                clearall.setVisibility(8);
            }
        });
    }

    private void initView() {
        amEditTitleBar = (TitleBarView) findViewById(R.id.am_editname_title_bar);
        amEditTitleBar.setTitle(getString(R.string.modify_nick_name));
        amEditTitleBar.setListener(this);
        editname = (EditText) findViewById(R.id.edit_nickname);
        editname.setText(user.getNickName());
        mNickName = user.getNickName();
        clearall = (ImageView) findViewById(R.id.clear_nickname);
        editname.addTextChangedListener(mTextWatcher);
        // Visible at start; the watcher then hides it whenever the field becomes empty.
        clearall.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * 文本输入框监听
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length()>0){
                clearall.setVisibility(View.VISIBLE);
            }else{
                clearall.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each change, including the programmatic clear, so mNickName always
            // reflects the field.
            mNickName = s.toString();
        }
    };

    @Override
    public void onClickSaveButton() {
        super.onClickSaveButton();
        //判断昵称长度是否大于20
        if(mNickName.length()>20){
        	Util.toastMessage(getBaseContext(), getString(R.string.nickname_is_to_lang), Toast.LENGTH_SHORT);
        	editname.requestFocus();
            editname.setSelection(mNickName.length());
        }else if (!Util.isNetworkActive(getApplicationContext())) {
            Util.showToastDialog(this, getString(R.string.network_error_message),
                    getString(R.string.i_known));
            return;
        } else if (mNickName.equals(user.getNickName())) {
            return;
        }else {
            // Each of the worker's three outcomes (failure code, null response, HttpApiException)
            // posts a message, and both handler branches close this dialog.
            Util.showProgressDialog(this, getString(R.string.info_submiting));
        	new Thread(new Runnable() {
				@Override
				public void run() {
					AboutMeEditRequest amrequest = new AboutMeEditRequest();
					amrequest.setNickName(mNickName);
					JfslApplication jfslapp = JfslApplication.getInstance();
					User cui = jfslapp.getCurrentUser();
					amrequest.setToken(cui.getToken());
					amrequest.setId(String.valueOf(cui.getUserId()));
					Log.i("TAG", "ID"+cui.getUserId());
					Message message;
					try {
						AboutMeEditResponse response = DefaultHttpApiClient
								.getDefaulRestApiClient().execute(amrequest);
						message = Message.obtain();
						if (response != null) {
							if (response.getCode() < 0) {
							    message.arg1 = REQUEST_FAILED;
							    message.obj = response.getMsg();
							} else {
							    message.arg1 = REQUEST_SUCCESS;
							}
						} else {
						    message.arg1 = REQUEST_FAILED;
						    message.obj = getResources().getString(R.string.network_error_message);
						}
						mHandler.sendMessage(message);
					} catch (HttpApiException e) {
						e.printStackTrace();
						message = Message.obtain();
						message.arg1 = REQUEST_FAILED;
						message.obj = getResources().getString(R.string.network_error_message);
						mHandler.sendMessage(message);
					}
					
				}


			}).start();

        }
    }
    
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
            case REQUEST_FAILED:
            	Util.closeDialog();
                // Uses contains rather than equals, so any message containing "TokenIsInvalid"
                // gets a short toast; every other failure gets a dialog.
                if(String.valueOf(msg.obj).contains("TokenIsInvalid")){
                	Util.toastMessage(AboutMeEditUserNameActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
                }else {
                	Util.showToastDialog(AboutMeEditUserNameActivity.this, String.valueOf(msg.obj), getString(R.string.i_known));
				}
                
                break;
            case REQUEST_SUCCESS:
            	Util.closeDialog();
            	// Writes the nickname to both the persisted user and the application's in-memory
            	// user, then returns result code 1 to the caller.
            	UserDataControl udc = new UserDataControl(AboutMeEditUserNameActivity.this);
				JfslApplication jfslapp = JfslApplication.getInstance();
				User cui = udc.getCurrentUser();
				cui.setNickName(mNickName);
				udc.updateUser(cui);
				jfslapp.getCurrentUser().setNickName(mNickName);
            	AboutMeEditUserNameActivity.this.setResult(REQUEST_SUCCESS); 
            	Intent i = new Intent();
            	// The "refresh_userinfo" broadcast is sent before finish(), so any registered
            	// receiver can reload the displayed user info.
            	i.setAction("refresh_userinfo");
            	AboutMeEditUserNameActivity.this.sendBroadcast(i);
                AboutMeEditUserNameActivity.this.finish();
                break;
            }
        }
    };
}

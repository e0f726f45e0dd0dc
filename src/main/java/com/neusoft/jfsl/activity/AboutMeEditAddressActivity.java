/*
 * Edits one saved delivery address: the form is prefilled from intent extras, and on save the
 * input is checked and sent to the server on a background thread. The worker thread reports back
 * through mHandler, which runs on the main thread. On success the handler rebuilds the cached
 * address list in DistrictAddressControl, swapping in the edited entry, then sets a result and
 * finishes. On failure it shows a toast and leaves the form open for another try. DistrictId ties
 * the request and the cache update to the same entry.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.SaveDistrictAddRequest;
import com.neusoft.jfsl.api.response.SaveDistrictAddResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

//地址编辑
public class AboutMeEditAddressActivity extends TitleActivity implements
		OnClickListener {
	private TitleBarView amAddressEditBar; // 界面名称栏
	private EditText amAddRealName;// /收货人姓名
	private EditText amAddPhone;// 收货人电话
	private EditText amAddPostalcode;// 邮编
	private EditText amAddDistrict;// 区域地址
	private EditText amAddDetail;// 收货详细地址
	/**
	 * Replaced in onCreate by the application's current user; its token authenticates the save
	 * request.
	 */
	private User cui = new User(); // 用来保存用户信息
	private String realName;// 收货人姓名
	private String phone; // 电话号码
	private String address;// 详细地址
	private DistrictAddressControl dac;
	/**
	 * Both sent with the request and used by the success handler to find which cached entry to
	 * replace.
	 */
	private String DistrictId; // 客户地址主键ID
	private String DistrictName; // 行政区名称
	private static final int REQUEST_FAILED = 0;
	private static final int REQUEST_SUCCESS = 1;

	/**
	 * The worker thread puts the outcome in arg1 and, on failure, the text to show in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case REQUEST_SUCCESS: {
				// Copies the cached list, swapping only the entry whose id equals DistrictId for
				// one built from the saved fields, keeping its preferred flag; e.g. cached ids A,
				// B, C with DistrictId B give A, new B, C.
				ArrayList<DistrictAddress> list = dac.getDistrictAddressData();
				ArrayList<DistrictAddress> newList = new ArrayList<DistrictAddress>();
				DistrictAddress data = new DistrictAddress();
				if (list != null && DistrictId != null) {
					for (int i = 0; i < list.size(); i++) {
						if (DistrictId.equals(list.get(i).getDistrictId())) {
							data.setDistrictId(DistrictId);
							data.setName(DistrictName);
							data.setPreferred(list.get(i).getPreferred());
							data.setAddressDetail(address);
							data.setRecvname(realName);
							data.setRecvmobile(phone);
							newList.add(data);
						} else {
							newList.add(list.get(i));
						}
					}
				}
				// The cache is replaced wholesale; when the cached list or DistrictId is null,
				// newList stays empty and the cache ends up empty.
				dac.clearData();
				dac.setData(newList);
				// Result code 1 tells the calling screen the address was saved.
				setResult(REQUEST_SUCCESS);
				finish();
				break;
			}
			case REQUEST_FAILED:
				Util.toastMessage(AboutMeEditAddressActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				Util.closeDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme_address_edit);
		dac = new DistrictAddressControl(this);

		JfslApplication jfslapp = JfslApplication.getInstance();
		cui = jfslapp.getCurrentUser();

		// Any extra may be missing and come back null; initData and the handler allow for that.
		address = getIntent().getStringExtra("address");
		realName = getIntent().getStringExtra("realName");
		phone = getIntent().getStringExtra("phone");
		DistrictId = getIntent().getStringExtra("DistrictId");
		DistrictName = getIntent().getStringExtra("DistrictName");

		initView();
		initData();

	}

	private void initView() {
		amAddressEditBar = (TitleBarView) findViewById(R.id.am_address_edit_bar);
		amAddressEditBar.setTitle("填写详细地址");
		amAddressEditBar.setListener(this);
		amAddRealName = (EditText) findViewById(R.id.am_add_real_name);
		amAddPhone = (EditText) findViewById(R.id.am_add_phone);
		amAddPostalcode = (EditText) findViewById(R.id.am_add_postalcode);
		amAddDistrict = (EditText) findViewById(R.id.am_add_district);
		amAddDetail = (EditText) findViewById(R.id.am_add_detail);
	}

	/**
	 * Name and detail are only filled when present, while phone and district are set to an empty
	 * string when missing.
	 */
	private void initData() {
		if (realName != null) {
			amAddRealName.setText(realName);

		}
		if (phone == null) {
			amAddPhone.setText("");
		} else {
			amAddPhone.setText(phone);
		}

		if (DistrictName == null) {
			amAddDistrict.setText("");
		} else {
			amAddDistrict.setText(DistrictName);
		}
		if (address != null) {
			amAddDetail.setText(address);
		}
	}


	@Override
	public void onClick(View v) {
	
	}

	public void onClickSaveButton() {
		super.onClickSaveButton();
        // Without a network only a dialog is shown and nothing is sent.
        if (!Util.isNetworkActive(getApplicationContext())) {
            Util.showToastDialog(this, getString(R.string.network_error_message), getString(R.string.i_known));
        }else{
        	// An empty detail field falls back to its hint text, and to "" when there is no hint,
        	// so address is never null below.
        	if (!amAddDetail.getText().toString().equals("")) {// address
    			address = amAddDetail.getText().toString();
    		} else {
    			if (amAddDetail.getHint() == null
    					|| amAddDetail.getHint().toString().equals("")) {
    				address = "";
    			} else {
    				address = amAddDetail.getHint().toString();
    			}
    		}
    		realName = amAddRealName.getText().toString().trim();
    		// Checks run in order: phone present, phone a valid mobile number, detail present,
    		// name present; the first failure shows its prompt and stops.
    		if (amAddPhone.getText().toString().trim().equals("")) {
    			Util.showToastDialog(this, "请输入收货人电话", getString(R.string.i_known));
    		} else {
    			if (Util.isMobileNO(amAddPhone.getText().toString().trim())) {

    				phone = amAddPhone.getText().toString().trim();

    				if ("".equals(address.trim())) {
    					Util.showToastDialog(this, "请输入详细地址", getString(R.string.i_known));
    				} else if ("".equals(realName.trim())) {
    					Util.showToastDialog(this, "请输入收件人姓名", getString(R.string.i_known));
    				} else { 
    					Util.showProgressDialog(this, getString(R.string.info_submiting));
    					// The network call runs off the main thread; the result is passed to
    					// mHandler so UI work happens on the main thread.
    					new Thread(new Runnable() {
    						public void run() {
    							SaveDistrictAddRequest amrequest = new SaveDistrictAddRequest();

    							amrequest.setToken(cui.getToken());
    							amrequest.setDetail(address);
    							amrequest.setName(realName);
    							amrequest.setPhone(phone);
    							amrequest.setDistrictId(DistrictId);
    							Message message = null;
    							try {
    								SaveDistrictAddResponse response = DefaultHttpApiClient
    										.getDefaulRestApiClient().execute(
    												amrequest);
    								message = Message.obtain();
    								if (response != null) {
    									// A negative code is a server-side rejection, and its
    									// message is shown; zero or higher counts as success.
    									if (response.getCode() < 0) {
    										message.arg1 = REQUEST_FAILED;
    										message.obj = response.getMsg();

    									} else {
    										message.arg1 = REQUEST_SUCCESS;

    									}
    								} else {
    									// A null response is reported with the generic network
    									// error text, the same as a thrown HttpApiException.
    									message.arg1 = REQUEST_FAILED;
    									message.obj = getResources().getString(
    											R.string.network_error_message);
    								}
    								mHandler.sendMessage(message);
    							} catch (HttpApiException e) {
    								e.printStackTrace();
    								message = Message.obtain();
    								message.arg1 = REQUEST_FAILED;
    								message.obj = getResources().getString(
    										R.string.network_error_message);
    								mHandler.sendMessage(message);
    							}
    							Util.closeDialog();
    						}
    					}).start();
    				}
    			} else {
    				Util.showToastDialog(this, "请输入正确的手机号", getString(R.string.i_known));
    			}
    		}
        }
	
	}

}

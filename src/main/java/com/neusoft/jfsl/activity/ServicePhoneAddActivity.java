/*
 * Lets the user submit a new service phone entry made of a category, a number and an optional
 * description. The category row loads categories from the server on a background thread and
 * delivers them to mHandler, which shows them in a dropdown list. Picking a row stores its name as
 * the text of mCategoryName and its id as that view's tag. Saving checks connectivity, the chosen
 * category and the number format, then posts the entry on another thread. Both worker threads
 * report back only through Message.arg1 codes; mHandler closes the screen on success or shows
 * toasts on failure.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.ServicePhoneCategoryListAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.SerPhoneCategoryInfo;
import com.neusoft.jfsl.api.request.SerPhoneTelAddRequest;
import com.neusoft.jfsl.api.request.SerPhoneTelCategoryListRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelAddResponse;
import com.neusoft.jfsl.api.response.SerPhoneTelCategoryListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicePhoneAddActivity extends TitleActivity implements
		AdapterView.OnItemClickListener {

	private TitleBarView mSerPhoneAdditionBar;
	private EditText mSerPhoneNum;
	private EditText mSerPhoneAddition;
	private TextView mAdditionLen;
	private RelativeLayout mCategoryLayout;
	private ImageView mCategoryArrow;
	private ListView mCategoryList;
	private TextView mCategoryName;
	private ServicePhoneCategoryListAdapter mCategoryAdapter;
	private List<SerPhoneCategoryInfo> mCategoryDataList;// 类别列表数据
	/**
	 * True while the category dropdown is open or its load is under way; the category row click
	 * toggles on it, and a failed load or a row pick resets it to false.
	 */
	private boolean mFlag = false;
	/**
	 * Denominator of the length counter shown beside the description field.
	 */
	private int ADDITION_MAX_LENGTH=50;
	// 被选中的数据
	private String mCategoryId;
	/**
	 * Form values copied on the main thread in onClickSaveButton and then read by the upload
	 * thread, so they must be set before that thread starts.
	 */
	private String mDesc;
	private String mPhone;

	// handler数据处理
	private static final int REQUEST_FAILED = 0;// 提交失败请求
	private static final int REQUEST_SUCCESS = 1;// 提交成功请求
	private static final int CATEGORY_REQUEST_SUCCESS = 2; // 加载类别成功
	private static final int CATEGORY_REQUEST_FAILED = 3; // 加载类别失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.service_phone_add);
		initView();
	}

	private void initView() {
		mSerPhoneNum = (EditText) findViewById(R.id.ser_phone_add_et);
		mSerPhoneAddition = (EditText) findViewById(R.id.ser_phone_addition);
		mAdditionLen = (TextView) findViewById(R.id.ser_phone_addition_len);
		mSerPhoneAdditionBar = (TitleBarView) findViewById(R.id.service_phone_add_title_bar);
		mSerPhoneAdditionBar.setTitle(getResources().getString(
				R.string.ser_phone_add_title));
		mSerPhoneAdditionBar.setListener(this);
		mCategoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
		mCategoryList = (ListView) findViewById(R.id.category_listview);
		mCategoryList.setOnItemClickListener(this);
		mCategoryArrow = (ImageView) findViewById(R.id.category_arrow);
		mCategoryName = (TextView) findViewById(R.id.category_name);
		
		// Keeps the counter in step with every edit of the description.
		mSerPhoneAddition.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content=mSerPhoneAddition.getText().toString();
				// Reads the whole field rather than s; for example, 12 typed characters show as
				// 12/50.
				mAdditionLen.setText(String.valueOf(String.valueOf(content.length()))+"/"+ADDITION_MAX_LENGTH);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mCategoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An open dropdown is closed without a network call; otherwise the categories are
				// fetched again each time the list is opened.
				if (mFlag == true) {
					mFlag = false;
					mCategoryList.setVisibility(View.GONE);
					mCategoryArrow.setBackgroundResource(R.drawable.btn_arrowdown);

				} else {
					mFlag = true;
					// The dialog opened here is closed by the worker thread after it has posted
					// its result.
					Util.showProgressDialog(ServicePhoneAddActivity.this, getString(R.string.processing));
					new Thread(new Runnable() {

						@Override
						public void run() {
							SerPhoneTelCategoryListRequest mRequest = new SerPhoneTelCategoryListRequest();
							JfslApplication jfslapp = JfslApplication
									.getInstance();
							User cui = jfslapp.getCurrentUser();
							// The token of the current user authenticates the request, so a
							// current user must be set.
							mRequest.setToken(cui.getToken());
							try {

								SerPhoneTelCategoryListResponse response = (SerPhoneTelCategoryListResponse) DefaultHttpApiClient
										.getDefaulRestApiClient().execute(
												mRequest);
								Message message = Message.obtain();
								if (response != null) {
									// A negative code counts as a server-side failure and its
									// message goes to the toast; any other code sends the category
									// list as the message object.
									if (response.getCode() < 0) {// 请求失败
										message.arg1 = CATEGORY_REQUEST_FAILED;
										message.obj = response.getMsg();
									} else {
										message.arg1 = CATEGORY_REQUEST_SUCCESS;
										message.obj = response
												.getCategoryList();
									}
								} else {
									// A null response is reported with the generic network error
									// text.
									message.arg1 = CATEGORY_REQUEST_FAILED;
									message.obj = ServicePhoneAddActivity.this
											.getString(R.string.network_occur_error);
								}
								mHandler.sendMessage(message);

							} catch (HttpApiException e) {
								// Only HttpApiException is caught; it produces the same failure
								// message as a null response.
								e.printStackTrace();
								Message message = Message.obtain();
								message.arg1 = CATEGORY_REQUEST_FAILED;
								message.obj = ServicePhoneAddActivity.this
										.getString(R.string.network_occur_error);
								mHandler.sendMessage(message);
							}
							// Reached after both the normal path and the caught-exception path.
							Util.closeDialog();
						}
					}).start();

				}
			}
		});
	}

	// handler数据处理
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so all view updates for both network calls happen here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes travel in arg1, not what, so the four constants above must stay distinct.
			switch (msg.arg1) {
			case REQUEST_FAILED:
				Toast.makeText(getBaseContext(), "数据提交失败", Toast.LENGTH_SHORT)
						.show();
				// A second toast follows the fixed one, with the server message or the network
				// error text.
				Util.toastMessage(getBaseContext(), String.valueOf(msg.obj),
						Toast.LENGTH_SHORT);
				break;
			case REQUEST_SUCCESS:
				finish();
				break;
			case CATEGORY_REQUEST_FAILED:
				// Resetting the flag lets the next tap on the category row try the load again.
				mFlag = false;
				Toast.makeText(getBaseContext(), "数据加载失败", Toast.LENGTH_SHORT)
						.show();
				Util.toastMessage(getBaseContext(), String.valueOf(msg.obj),
						Toast.LENGTH_SHORT);
				break;
			case CATEGORY_REQUEST_SUCCESS:
				// The adapter is rebuilt on each successful load, replacing any earlier list.
				mCategoryDataList = (List<SerPhoneCategoryInfo>) msg.obj;
				mCategoryAdapter = new ServicePhoneCategoryListAdapter(
						ServicePhoneAddActivity.this, mCategoryDataList);
				mCategoryList.setAdapter(mCategoryAdapter);
				mCategoryAdapter.notifyDataSetChanged();
				mCategoryList.setVisibility(View.VISIBLE);
				mCategoryArrow.setBackgroundResource(R.drawable.btn_arrowup);
			}
		}
	};

	// 校验手机号码格式是否有效
	private boolean checkPhone(String phone) {
		// Null or empty input fails before the regex checks run.
		if (phone != null && !"".equals(phone) && isPhoneNO(phone)) {
			return true;
		}
		return false;
	}
	
	 /**
	  * Accepts four shapes: a leading 0 with a 2-3 digit area code, an optional hyphen and 7-8
	  * digits (for example 0411-1234567 passes as 0, 411, hyphen, 7 digits), exactly 5 digits, 7-8
	  * digits alone, or exactly 11 digits. The patterns are compiled on each call.
	  */
	 public static boolean isPhoneNO(String mobiles) {  
	        Pattern p = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$"); 
	        Matcher m = p.matcher(mobiles);  
	        
	        Pattern p1 = Pattern.compile("^\\d{5}$");
	        Matcher m1 = p1.matcher(mobiles);  
	        
	        Pattern p2 = Pattern.compile("^\\d{7,8}$");
	        Matcher m2 = p2.matcher(mobiles);  
	        
	        Pattern p3 = Pattern.compile("^\\d{11}$");
	        Matcher m3 = p3.matcher(mobiles);  
	        
	        return m.matches() || m1.matches() || m2.matches() || m3.matches();
	    }  
	  
	  
	     /**
	      * Accepts only strings of exactly 11 digits, the same as the last pattern in isPhoneNO.
	      */
	     public static boolean isMobileNO(String mobiles) {  
	        Pattern p = Pattern.compile("^[\\d]{11}$");
	        Matcher m = p.matcher(mobiles);  
	        return  m.matches(); 
	    } 

	@Override
	public void onClickSaveButton() {
		super.onClickSaveButton();
		// Without an active network nothing is validated or sent.
		if (!Util.isNetworkActive(getApplicationContext())) {
			Util.toastMessage(ServicePhoneAddActivity.this, getString(R.string.network_error_message),
					Toast.LENGTH_SHORT);
		} else {
			mDesc = mSerPhoneAddition.getText().toString();
			// The tag is set only by onItemClick, so null means no category has been picked yet.
			if (mCategoryName.getTag() == null) {
				Util.toastMessage(getBaseContext(), "请选择分类信息",
						Toast.LENGTH_SHORT);
				
			} else {
				mCategoryId = mCategoryName.getTag().toString();
			
				// An invalid number only shows a toast and leaves the form as it is.
				if (checkPhone(mSerPhoneNum.getText().toString())) {
					mPhone = mSerPhoneNum.getText().toString();

					SerPhoneTelAddRequest mRequest = new SerPhoneTelAddRequest();
					mRequest.setCategoryId(mCategoryId);
					mRequest.setDesc(mDesc);
					mRequest.setPhone(mPhone);
					Util.showProgressDialog(this, getString(R.string.processing));
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The worker builds its own request from the fields copied above and
							// adds the user token.
							SerPhoneTelAddRequest mRequest = new SerPhoneTelAddRequest();
							JfslApplication jfslapp = JfslApplication
									.getInstance();
							User cui = jfslapp.getCurrentUser();
							mRequest.setToken(cui.getToken());
							mRequest.setCategoryId(mCategoryId);
							mRequest.setDesc(mDesc);
							mRequest.setPhone(mPhone);

							try {

								SerPhoneTelAddResponse response = (SerPhoneTelAddResponse) DefaultHttpApiClient
										.getDefaulRestApiClient().execute(
												mRequest);
								Message message = Message.obtain();
								if (response != null) {
									if (response.getCode() < 0) {// 请求失败
										message.arg1 = REQUEST_FAILED;
										message.obj = response.getMsg();
									} else {
										// On success no message object is set; the handler only
										// closes the screen.
										message.arg1 = REQUEST_SUCCESS;

									}
								} else {
									message.arg1 = REQUEST_FAILED;
									message.obj = ServicePhoneAddActivity.this
											.getString(R.string.network_occur_error);
								}
								mHandler.sendMessage(message);

							} catch (HttpApiException e) {
								e.printStackTrace();
								Message message = Message.obtain();
								message.arg1 = REQUEST_FAILED;
								message.obj = ServicePhoneAddActivity.this
										.getString(R.string.network_occur_error);
								mHandler.sendMessage(message);
							}
							// Closes the progress dialog whether the upload returned or threw
							// HttpApiException.
							Util.closeDialog();
						}
					}).start();

				} else {
					Util.toastMessage(getBaseContext(), "请输入正确的电话号码",
							Toast.LENGTH_SHORT);
				}

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped position and indexes mCategoryDataList, the same list given to the
		// adapter; the id stored as the tag is what onClickSaveButton sends.
		mFlag = false;
		mCategoryName.setText(mCategoryDataList.get(arg2).getName());
		mCategoryName.setTag(mCategoryDataList.get(arg2).getId());
		mCategoryList.setVisibility(View.GONE);
		mCategoryArrow.setBackgroundResource(R.drawable.btn_arrowdown);

	}

}

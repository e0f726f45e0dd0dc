/*
 * Startup screen that signs the user in again with saved credentials and then routes them to the
 * next screen. autoLoginProcess picks a credential pair and starts runnable on a worker thread.
 * runnable logs in, then fetches the user profile and district list, and posts MSG_SUCCESS with a
 * Bundle, or MSG_ERROR. On the main thread, handler saves the districts and the user locally. If
 * no district was marked preferred, it calls changeDistrict, whose REQUEST_* reply finishes the
 * routing. districtList is filled by the worker thread and read by handler, and isNotify and
 * mNotifycationIntent are set in onCreate and consumed when routing.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.DistrictListItem;
import com.neusoft.jfsl.api.request.AddDistrictRequest;
import com.neusoft.jfsl.api.request.InfoRequest;
import com.neusoft.jfsl.api.request.LoginRequest;
import com.neusoft.jfsl.api.response.AddDistrictResponse;
import com.neusoft.jfsl.api.response.InfoResponse;
import com.neusoft.jfsl.api.response.LoginResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class LoadingActivity extends TitleActivity{
	/**
	 * MSG_SUCCESS is never compared explicitly; it reaches the final else branch of handleMessage,
	 * as would any code not listed here.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_ERROR = 1;
	private static final int MSG_START = 2;
	private static final int REQUEST_FAILED = 3;
	private static final int REQUEST_SUCCESS = 4;
	private Context mContext;
	/**
	 * Set by autoLoginProcess just before the login thread starts, and read by runnable on that
	 * thread.
	 */
	private String loginname, loginpwd;
	private LoginResponse mResponse;
	private InfoResponse mUserInfoResponse;
	/**
	 * True when the launch intent carried an "activityClass" extra; each routing branch clears it
	 * after using mNotifycationIntent.
	 */
	private boolean isNotify = false;
	private Intent mNotifycationIntent;
	/**
	 * Filled by runnable while it builds the success message; handler reads it only after
	 * MSG_SUCCESS arrives, because all additions finish before that message is posted.
	 */
	private ArrayList<DistrictAddress> districtList = new ArrayList<DistrictAddress>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mContext = LoadingActivity.this;
		// Must run before MSG_START is handled, since the routing branches depend on isNotify;
		// posting MSG_START instead of calling autoLoginProcess directly defers login until after
		// onCreate returns.
		isNotify = getIntentFromNotifycation();
        handler.sendEmptyMessage(MSG_START);
	}
	
	/**
	 * Builds the redirect intent and reports whether one was requested; mNotifycationIntent is
	 * created even when no extra is present and then stays empty.
	 */
	private boolean getIntentFromNotifycation() {
		boolean isNotify = false;
		Intent intent = getIntent();
		mNotifycationIntent = new Intent();
		if (intent.getSerializableExtra("activityClass") != null) {
			Class<? extends TitleActivity> activityClass = (Class<? extends TitleActivity>) intent.getSerializableExtra("activityClass");
			mNotifycationIntent.setClass(this, activityClass);
			Bundle bundle = intent.getBundleExtra("params"); 
			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					// Every value in "params" is copied as an int; Bundle.getInt returns 0 for a
					// key holding another type, so {"id": 5} becomes extra id=5, while a String
					// value becomes 0.
					mNotifycationIntent.putExtra(key, bundle.getInt(key));
				}
			}
			isNotify = true;
		}
		return isNotify;
	}
	

	/**
	 * Created during field initialisation on the main thread, so messages from the worker threads
	 * are processed on the main thread, where activities start and local data is written.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_ERROR){
				// When login fails, the app continues with whatever user is already stored
				// locally; that user is passed to the application as is, even if it is null.
				UserDataControl udc = new UserDataControl(mContext);
				User userInfo  = udc.getCurrentUser();

				((JfslApplication) getApplicationContext())
						.setCurrentUser(userInfo);
				Intent intent = new Intent();
				if (isNotify) {
					intent = mNotifycationIntent;
					isNotify = false;
				} else {
					intent.setClass(LoadingActivity.this,
							JfslMainTabActivity.class);
				}
				startActivity(intent);
				finish();
			}else if(msg.what == REQUEST_FAILED){
				Intent intent = new Intent();
				if (isNotify) {
					intent = mNotifycationIntent;
					isNotify = false;
				} else {
					intent.setClass(LoadingActivity.this,
							JfslMainTabActivity.class);
				}
				startActivity(intent);
				finish();
			}else if(msg.what == REQUEST_SUCCESS){
				Intent intent = new Intent();
				if (isNotify) {
					intent = mNotifycationIntent;
					isNotify = false;
				} else {
					intent.setClass(LoadingActivity.this,
							JfslMainTabActivity.class);
				}
				startActivity(intent);
				finish();
			}else if(msg.what == MSG_START){
				autoLoginProcess();
			} else {
				// set District Address DB info
				DistrictAddressControl dac = new DistrictAddressControl(mContext);
				// Success path: the local district table is wiped and rebuilt from the freshly
				// fetched list; when the list is empty, the table stays empty.
				dac.clearData();
				String distristiName = "";
				String districtID = "";
				int postion=-1;
				// Uses the first entry whose preferred flag is "1". For [A "0", B "1"] postion is
				// 1 and B is used; for [A "0", B "0"] postion stays -1, so A is marked preferred
				// and later sent to the server by changeDistrict.
				if(districtList != null && districtList.size() != 0){
					//保留上次使用的district
					for(int i = 0;i< districtList.size(); i++){
						if(districtList.get(i).getPreferred().equals("1")){
							postion = i;
							break;
						}
					}

					//保证districtList中包含偏好的地址
					if(postion != -1){
					    distristiName = districtList.get(postion).getName();
						districtID = districtList.get(postion).getDistrictId();	
					}else{
						distristiName = districtList.get(0).getName();
						districtID = districtList.get(0).getDistrictId();		
						districtList.get(0).setPreferred("1");
					}
					
			
					// Saved after the fallback flag is set, so the stored list already marks the
					// chosen district as preferred.
					dac.setData(districtList);
				}
				
				// set User Info DB and SP
				Bundle data = msg.getData();
				UserDataControl udc = new UserDataControl(mContext);
				User userInfo = new User();
				User temp = new User();
				
	
				
				// The previously current user, if any, is first stored with loginFlag 0, before
				// the logged-in account is stored with loginFlag 1.
				temp = udc.getCurrentUser();
				if(udc.getCurrentUser()!=null)
				{
					temp.setLoginFlag(0);
					udc.updateUser(temp);
				}
				
				// A new row is inserted when none exists for this id. Otherwise the stored row is
				// loaded and overwritten, except for the name, which the update branch leaves
				// untouched.
				if (udc.getUser(data.getInt("id")) == null) {
					userInfo.setUserId(data.getInt("id"));
					userInfo.setToken(data.getString("token"));
					userInfo.setName(data.getString("name"));
					userInfo.setGender(data.getString("gender"));
					userInfo.setAddress(data.getString("address"));
					userInfo.setAddressDetail(data.getString("addressDetail"));
					userInfo.setCountry(data.getString("country"));
					userInfo.setState(data.getString("state"));
					userInfo.setCity(data.getString("city"));
					userInfo.setSignature(data.getString("signature"));
					// A non-empty district from the server wins; otherwise the one picked from the
					// list is used, which is "" when the list was empty.
					if(data.getString("district") != null && ! data.getString("district").equals("")){
						userInfo.setDistrict(data.getString("district"));
					}else{
						userInfo.setDistrict(distristiName);
					}

					if(data.getString("districtId") != null && ! data.getString("districtId").equals("")){
						userInfo.setDistrictId(data.getString("districtId"));
					}else{
						userInfo.setDistrictId(districtID);
					}

					userInfo.setOrgName(data.getString("orgName"));
					userInfo.setLifeId(data.getString("lifeId"));
					userInfo.setFigureUrl(data.getString("figureUrl"));
					userInfo.setNickName(data.getString("nickName"));
					userInfo.setPhone(data.getString("phone"));
					userInfo.setZip(data.getString("zip"));
					userInfo.setMail(data.getString("mail"));
					userInfo.setQRCodeUrl(data.getString("QRCodeUrl"));
					userInfo.setRealName(data.getString("realName"));
					userInfo.setLoginFlag(1);
					userInfo.setStorePhone(data.getString("storePhone"));
					userInfo.setLevel(data.getString("level"));
					userInfo.setScore(data.getString("score"));
					udc.insertUser(userInfo);
				} else {
					userInfo = udc.getUser(data.getInt("id"));
					userInfo.setUserId(data.getInt("id"));
					userInfo.setToken(data.getString("token"));
					userInfo.setGender(data.getString("gender"));
					userInfo.setAddress(data.getString("address"));
					userInfo.setAddressDetail(data.getString("addressDetail"));
					userInfo.setCountry(data.getString("country"));
					userInfo.setState(data.getString("state"));
					userInfo.setCity(data.getString("city"));
					userInfo.setSignature(data.getString("signature"));
					if(data.getString("district") != null && ! data.getString("district").equals("")){
						userInfo.setDistrict(data.getString("district"));
					}else{
						userInfo.setDistrict(distristiName);
					}

					if(data.getString("districtId") != null && ! data.getString("districtId").equals("")){
						userInfo.setDistrictId(data.getString("districtId"));
					}else{
						userInfo.setDistrictId(districtID);
					}

					userInfo.setOrgName(data.getString("orgName"));
					userInfo.setLifeId(data.getString("lifeId"));
					userInfo.setFigureUrl(data.getString("figureUrl"));
					userInfo.setNickName(data.getString("nickName"));
					userInfo.setPhone(data.getString("phone"));
					userInfo.setZip(data.getString("zip"));
					userInfo.setMail(data.getString("mail"));
					userInfo.setQRCodeUrl(data.getString("QRCodeUrl"));
					userInfo.setRealName(data.getString("realName"));
					userInfo.setLoginFlag(1);
					userInfo.setStorePhone(data.getString("storePhone"));
					userInfo.setLevel(data.getString("level"));
					userInfo.setScore(data.getString("score"));
					udc.updateUser(userInfo);
				}
			
				((JfslApplication) getApplicationContext())
						.setCurrentUser(userInfo);

				// When the list had no preferred entry, navigation waits for the REQUEST_* message
				// from changeDistrict; this call relies on the user having just been saved,
				// because changeDistrict reads its token from local storage.
				if (districtList != null && districtList.size() != 0 && postion == -1) {
					// call service to change district
					changeDistrict(districtList.get(0).getDistrictId());
				} else {
					Intent intent = new Intent();
					// Continue to the main screen if a district id is known from the list, or if
					// the server id is non-empty and not "0". For example, an empty list with
					// server districtId "0" opens the district binding screen; that branch ignores
					// the redirect.
					if ((districtID != null && ! districtID.equals("")) || (data.getString("districtId") != null && ! data.getString("districtId").equals("") && !"0".equals(data.getString("districtId")))) {
						if (isNotify) {
							intent = mNotifycationIntent;
							isNotify = false;
						} else {
							intent.setClass(LoadingActivity.this,
									JfslMainTabActivity.class);
						}
						startActivity(intent);
						finish();
					} else {
						intent.setClass(LoadingActivity.this,
								AboutMeBindingDistrictActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	};

	/**
	 * Runs on a worker thread and makes two requests in order, login and then the profile request.
	 * A null reply, missing data or a non-zero code posts MSG_ERROR after a toast.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			LoginRequest request = new LoginRequest();
			InfoRequest userInfoRequest = new InfoRequest();
			PackageManager pm = getPackageManager();
			// Stays empty if the package lookup fails; the login request is still sent.
			String appversion = "";
			try {
				appversion = pm.getPackageInfo(getPackageName(), 0).versionName;
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			String device = "ANDROID_" + Build.MODEL;
			String osversion = "ANDROID_" + Build.VERSION.RELEASE;
			request.setAppversion(appversion);
			request.setDevice(device);
			request.setOsversion(osversion);
			// Only the success path sends this message; the error paths use sendEmptyMessage.
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			// Login
			request.setName(loginname);
			request.setPwd(loginpwd);
			try {
				mResponse = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
				// A missing reply or a missing token is treated as a network error, not as a
				// rejected login.
				if (mResponse == null || mResponse.getUserToken() == null) {
					Util.toastMessage(getApplicationContext(),
							getResources()
									.getString(R.string.network_error_message),
							Toast.LENGTH_SHORT);
					handler.sendEmptyMessage(MSG_ERROR);
				} else {
					// A non-zero code shows the server's message instead of the generic network
					// error.
					if (mResponse.getCode()==0) {
						// set data to handler
						data.putInt("id", mResponse.getUserToken().getUserID());
						data.putString("token", mResponse.getUserToken()
								.getToken());
						// request user info
						userInfoRequest.setId(String.valueOf(mResponse
								.getUserToken().getUserID()));
						userInfoRequest.setToken(mResponse.getUserToken()
								.getToken());
						mUserInfoResponse = DefaultHttpApiClient
								.getDefaulRestApiClient().execute(
										userInfoRequest);
						if (mUserInfoResponse == null
								|| mUserInfoResponse.getUserInfo() == null) {
							Util.toastMessage(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.network_error_message),
									Toast.LENGTH_SHORT);
							handler.sendEmptyMessage(MSG_ERROR);
						} else {
							if (mUserInfoResponse.getCode().intValue() == 0) {
								data.putString("name", mUserInfoResponse
										.getUserInfo().getName());
								data.putString("gender", mUserInfoResponse
										.getUserInfo().getGender());
								data.putString("address", mUserInfoResponse
										.getUserInfo().getAddress());
								data.putString("addressDetail", mUserInfoResponse
										.getUserInfo().getAddressDetail());
								data.putString("country", mUserInfoResponse
										.getUserInfo().getCountry());
								data.putString("state", mUserInfoResponse
										.getUserInfo().getState());
								data.putString("city", mUserInfoResponse
										.getUserInfo().getCity());
								data.putString("district", mUserInfoResponse
										.getUserInfo().getDistrict());
								data.putString("districtId", mUserInfoResponse
										.getUserInfo().getDistrictId());
								data.putString("orgName", mUserInfoResponse
										.getUserInfo().getOrgName());
								data.putString("lifeId", mUserInfoResponse
										.getUserInfo().getLifeId());
								data.putString("figureUrl", mUserInfoResponse
										.getUserInfo().getFigureUrl());
								data.putString("nickName", mUserInfoResponse
										.getUserInfo().getNickName());
								data.putString("phone", mUserInfoResponse
										.getUserInfo().getPhone());
								data.putString("zip", mUserInfoResponse
										.getUserInfo().getZip());
								data.putString("mail", mUserInfoResponse
										.getUserInfo().getMail());
								data.putString("QRCodeUrl", mUserInfoResponse
										.getUserInfo().getQRCodeUrl());
								data.putString("realName", mUserInfoResponse
										.getUserInfo().getRealName());
								data.putString("storePhone", mUserInfoResponse
										.getUserInfo().getStorePhone());
								data.putString("signature", mUserInfoResponse
										.getUserInfo().getSignature());
								data.putString("score",mUserInfoResponse
										.getUserInfo().getScore());
								data.putString("level",mUserInfoResponse
										.getUserInfo().getLevel());
								JfslApplication.getInstance();
								String MaxDistrict = mUserInfoResponse
										.getUserInfo().getMaxDistrict();
								// The global limit changes only when the value is integer text;
								// otherwise the previous Constants.MaxDistrict value stays in
								// place.
								if(Util.isInteger(MaxDistrict))
								{
									Constants.MaxDistrict = Integer.valueOf(MaxDistrict);
								}
								// getDistrictList
								ArrayList<DistrictListItem> districtListItem = mUserInfoResponse
										.getUserInfo().getDistrictList();
								// A null list leaves districtList empty, so handler skips the
								// district table and relies on the district fields the server
								// returned.
								if(districtListItem != null){
									for (int i = 0; i < districtListItem.size(); i++) {
										DistrictAddress da = new DistrictAddress();
										da.setAddressDetail(districtListItem.get(i)
												.getAddressDetail());
										da.setDistrictId(districtListItem.get(i).getId());
										da.setName(districtListItem.get(i).getName());
										da.setPreferred(districtListItem.get(i).getPreferred());
										da.setRecvmobile(districtListItem.get(i).getRecvmobile());
										da.setRecvname(districtListItem.get(i).getRecvname());
										districtList.add(da);
									}
								}
								
								// Posted only after districtList is fully populated, because
								// handler reads it as soon as this message is handled.
								msg.setData(data);
								msg.what = MSG_SUCCESS;
								handler.sendMessage(msg);
							} else {
								Util.toastMessage(getApplicationContext(),
										mUserInfoResponse.getMsg(),
										Toast.LENGTH_SHORT);
								handler.sendEmptyMessage(MSG_ERROR);
							}
						}
					} else {
						Util.toastMessage(getApplicationContext(),
								mResponse.getMsg(), Toast.LENGTH_SHORT);
						handler.sendEmptyMessage(MSG_ERROR);
					}
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_ERROR);
			}
		}
	};
	
	/**
	 * Always posts exactly one REQUEST_FAILED or REQUEST_SUCCESS message, with arg1 copying what.
	 * The token comes from the locally stored current user, so this must run after that user is
	 * saved.
	 */
	private void changeDistrict(final  String DistrictId) {
		new Thread(new Runnable() {
			public void run() {
				UserDataControl udc = new UserDataControl(mContext);	
				AddDistrictRequest amrequest = new AddDistrictRequest();
				amrequest.setToken(udc.getCurrentUser().getToken());
				amrequest.setDistrictId(DistrictId);
				amrequest.setPreferred("true");
				Message message;
				try {
					AddDistrictResponse response = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(amrequest);
					message = Message.obtain();
					if (response == null) {
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
					} else {
						// Only a negative code counts as failure; zero or positive counts as
						// success.
						if (response.getCode() < 0) {
							// 修改区域失败
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
						} else {
							message.arg1 = REQUEST_SUCCESS;
							message.what = REQUEST_SUCCESS;
						}
					}
					handler.sendMessage(message);
				} catch (HttpApiException e) {
					e.printStackTrace();
					message = Message.obtain();
					message.arg1 = REQUEST_FAILED;
					message.what = REQUEST_FAILED;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Chooses the credential pair from the "isAnony" flag: "0" selects the regular pair and any
	 * other value selects the anonymous pair. If the chosen name or password is "", the user goes
	 * to HomeActivity without a login attempt.
	 */
	private void autoLoginProcess()
	{
	    String name = SharedPreferencesUtil.getFromFile(getBaseContext(), "UserName");
		String password = SharedPreferencesUtil.getFromFile(getBaseContext(), "UserPassword");
		String AnonyName = SharedPreferencesUtil.getFromFile(getBaseContext(), "AnonyName");
		String AnonyPassword = SharedPreferencesUtil.getFromFile(getBaseContext(), "AnonyPassword");
		String AnonyFlag= SharedPreferencesUtil.getFromFile(getBaseContext(), "isAnony");
		

		if("0".equals(AnonyFlag))
		{
			if (!"".equals(name) && !"".equals(password)) 
			{
			    loginname = name;
			    loginpwd = password;
				// The network login runs off the main thread; routing then continues in handler
				// when the worker posts its result.
				new Thread(runnable).start();
			}
			else
			{
				//HomeActivity
				Intent intent = new Intent();
				intent.setClass(LoadingActivity.this,HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}else
		{
			if (!"".equals(AnonyName) && !"".equals(AnonyPassword)) 
			{
			    loginname = AnonyName;
				loginpwd = AnonyPassword;
				new Thread(runnable).start();
			}
			else
			{
				//HomeActivity
				Intent intent = new Intent();
				intent.setClass(LoadingActivity.this,HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

}

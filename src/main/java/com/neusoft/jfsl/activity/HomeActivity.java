/*
 * Shows a three-page swipeable guide with login and phone-registration buttons, and turns a tap on
 * any guide page's image into an anonymous sign-in chain. Each network call runs on its own thread
 * and reports back only through the `handler`, by message codes or posted runnables. The chain is
 * anonymous registration, then saving the credentials, then login, then the user-info fetch, then
 * storing the user and districts locally. It may also set a preferred district on the server, and
 * it ends on the main tab screen or the district-binding screen. The login runnable fills
 * `districtList` and the handler reads it. The BROAD_FIRST_LOGIN_SUCCESS broadcast finishes this
 * activity; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.neusoft.jfsl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.DistrictListItem;
import com.neusoft.jfsl.api.request.AddDistrictRequest;
import com.neusoft.jfsl.api.request.AnonymousRequest;
import com.neusoft.jfsl.api.request.InfoRequest;
import com.neusoft.jfsl.api.request.LoginRequest;
import com.neusoft.jfsl.api.response.AddDistrictResponse;
import com.neusoft.jfsl.api.response.AnonymousResponse;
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
import com.neusoft.jfsl.view.SwitchDotView;

import java.util.ArrayList;

public class HomeActivity extends AbstractBaseActivity implements
		OnGestureListener, OnClickListener {
	/**
	 * Values in `msg.what` for `handler`. All codes are distinct (0, 1, 2, 3, 8, 9, 10), so each
	 * switch case in handleMessage matches exactly one constant.
	 */
	private static final int SHOW_PROGRESS = 2;
	private Button mLoginButton;
	private Button mPhoneRegisterButton;
	/**
	 * Set on the login worker thread and only read there. It is kept as a field rather than a
	 * local.
	 */
	private LoginResponse mResponse;
	private InfoResponse mUserInfoResponse;
	/**
	 * Minimum horizontal travel in pixels between the down and up events for onFling to count a
	 * swipe.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	/**
	 * Minimum horizontal speed, in pixels per second as reported by GestureDetector, for onFling
	 * to count a swipe.
	 */
	private static final int FLING_MIN_VELOCITY = 200;
	private GestureDetector mGestureDetector;
	/**
	 * Display height and width in pixels, read in init. They size the guide images and their
	 * buttons as fractions of the screen.
	 */
	private int dH;
	private int dW;
	private static final int DISMISS_PROGRESS = 10;
	private SwitchDotView mPageSwitchDot;
	private ViewFlipper mPageFlipper;
	private Context mContext;
	private static final int ANONY_REGIST_SUCCESS = 0;
	private static final int ANONY_REGIST_FAILD = 1;
	private static final int MSG_SUCCESS = 3;
	private static final int REQUEST_FAILED = 8;
	private static final int REQUEST_SUCCESS = 9;
	/**
	 * Filled by the login runnable from the user-info response and read by the MSG_SUCCESS case.
	 * Items are appended and the list is never cleared here.
	 */
	private ArrayList<DistrictAddress> districtList = new ArrayList<DistrictAddress>();
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;

	/**
	 * Appended to the SHA-1 digest of the anonymous password before the MD5 step in
	 * think_ucenter_md5.
	 */
	private static final String UC_AUTH_KEY = "UC_AUTH_KEY_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs inside init, so this
		// call has to come before init().
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = HomeActivity.this;
		init();
		mLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moveTo(LoginActivity.class);
			}
		});
		mPhoneRegisterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moveTo(PhoneRegisterActivity.class);
			}
		});
		// 注册广播
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("BROAD_FIRST_LOGIN_SUCCESS");
		this.registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Inflates the layout, then builds the three guide pages and adds them to the flipper. Finally
	 * it creates one switch dot per page.
	 */
	private void init() {
		Util.setDeviceWidthHeight(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The layout has to be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.activity_home);
		mGestureDetector = new GestureDetector(this, this);
		mLoginButton = (Button) findViewById(R.id.login_btn);
		mPhoneRegisterButton = (Button) findViewById(R.id.phoneRegister_btn);
		dH = wm.getDefaultDisplay().getHeight();
		dW = wm.getDefaultDisplay().getWidth();
		mPageFlipper = (ViewFlipper) findViewById(R.id.guide_flipper);
		// A long-clickable view consumes the down event itself. The rest of the touch stream keeps
		// reaching the gesture detector even though onDown returns false.
		mPageFlipper.setLongClickable(true);
		mPageFlipper.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return mGestureDetector.onTouchEvent(arg1);
			}
		});
		LayoutInflater inflater = LayoutInflater.from(this);
		// Example: on a 1080×1920 screen the guide image becomes (int)(1920*0.725)=1392 pixels
		// high and (int)(1080*0.83)=896 pixels wide.
		int h = (int)(dH * 0.725);
		int w = (int) (dW * 0.83);
		View v1 = inflater.inflate(R.layout.guide_page_1, null);
		ImageView guideImg1 = (ImageView)v1.findViewById(R.id.guide_img_1);
		LayoutParams params1 = guideImg1.getLayoutParams();
		params1.height = h;
		params1.width = w;
		guideImg1.setLayoutParams(params1);
		ImageView toSee1 = (ImageView)v1.findViewById(R.id.to_see_1);
		LayoutParams params11 = toSee1.getLayoutParams();
		// Each page's tap target is 10% of the screen height and 28.15% of its width. On 1080×1920
		// that is 192×304 pixels.
		params11.height = (int) (dH * 0.1);
		params11.width = (int) (dW * 0.2815);
		toSee1.setLayoutParams(params11);
		// All three tap targets use the activity as their listener; onClick tells them apart by
		// view id.
		v1.findViewById(R.id.to_see_1).setOnClickListener(this);
		// Pages go into the flipper in the order 1, 3, 2, and that is their display order.
		mPageFlipper.addView(v1);
		View v3 = inflater.inflate(R.layout.guide_page_3, null);
		ImageView guideImg3 = (ImageView)v3.findViewById(R.id.guide_img_3);
		LayoutParams params3 = guideImg3.getLayoutParams();
		params3.height = h;
		params3.width = w;
		guideImg3.setLayoutParams(params3);
		ImageView toSee3 = (ImageView)v3.findViewById(R.id.to_see_3);
		LayoutParams params33 = toSee3.getLayoutParams();
		params33.height = (int) (dH * 0.1);
		params33.width = (int) (dW * 0.2815);
		toSee3.setLayoutParams(params33);
		v3.findViewById(R.id.to_see_3).setOnClickListener(this);
		mPageFlipper.addView(v3);
		View v2 = inflater.inflate(R.layout.guide_page_2, null);
		ImageView guideImg2 = (ImageView)v2.findViewById(R.id.guide_img_2);
		LayoutParams params2 = guideImg2.getLayoutParams();
		params2.height = h;
		params2.width = w;
		guideImg2.setLayoutParams(params2);
		ImageView toSee2 = (ImageView)v2.findViewById(R.id.to_see_2);
		LayoutParams params22 = toSee2.getLayoutParams();
		params22.height = (int) (dH * 0.1);
		params22.width = (int) (dW * 0.2815);
		toSee2.setLayoutParams(params22);
		v2.findViewById(R.id.to_see_2).setOnClickListener(this);
		mPageFlipper.addView(v2);
		mPageSwitchDot = (SwitchDotView) findViewById(R.id.guide_swicth_dots);
		// The dot count comes from the flipper's actual child count, 3 here, so the dots follow
		// whatever pages were added above.
		mPageSwitchDot.generateDots(mPageFlipper.getChildCount());
	}

	/**
	 * Starts one of the TitleActivity screens with an explicit intent and leaves this activity
	 * running.
	 */
	private void moveTo(Class<? extends TitleActivity> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * Compares only horizontal travel and speed. Example: a move from x=500 to x=350 at 300 px/s
	 * has a travel of 150 > 100 and a speed over 200, so the first branch runs. The dot indicator
	 * is stepped together with each flip. It always returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// With fewer than two pages there is nothing to flip to.
		if (mPageFlipper.getChildCount() < 2) {
			return false;
		}
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// left fling
			mPageFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_in_form_left));
			mPageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_out_from_left));
			mPageFlipper.showPrevious();
			mPageSwitchDot.next();
		} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// right fling
			mPageFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_in));
			mPageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_out));
			mPageFlipper.showNext();
			mPageSwitchDot.pre();
		}
		return false;
	}

	/**
	 * Created during activity construction on the main thread, so every case below runs on the UI
	 * thread. Worker threads touch views only through this handler.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ANONY_REGIST_SUCCESS:
				// 保存匿名用户的用户名和加密后的密码，然后登录
				String aname = ((AnonymousResponse) msg.obj).getAnonyUserName();
				String apwd = ((AnonymousResponse) msg.obj).getAnonyUserPwd();
				SharedPreferencesUtil.saveToFile(getBaseContext(), "AnonyName", aname);
				SharedPreferencesUtil.saveToFile(getBaseContext(), "AnonyPassword",
						think_ucenter_md5(apwd, UC_AUTH_KEY));
				// The login thread starts only after both preferences are written, because it
				// reads the credentials back from them.
				new Thread(runnable).start();
				break;
			case ANONY_REGIST_FAILD:
				// Only hides the progress dialog; the toast for a failed registration is posted
				// separately by anonyrunnable.
				handler.sendEmptyMessage(DISMISS_PROGRESS);
				break;
			case DISMISS_PROGRESS:
				Util.closeDialog();
				break;
			case SHOW_PROGRESS:
				Util.showProgressDialog(HomeActivity.this,
						"数据加载中...");
				break;
			case MSG_SUCCESS:
				handler.sendEmptyMessage(DISMISS_PROGRESS);
				DistrictAddressControl dac = new DistrictAddressControl(
						mContext);
				// Clears the locally stored districts before the new list from the server is
				// written.
				dac.clearData();
				// 设为首选的行政区
				int postion = -1;
				String districtId = "";
				String distristiName = "";
				if (districtList!= null) 
				{
					//有行政区则默认选第一个为首选行政区
					if (districtList.size() != 0) 
					{
						for (int i = 0; i < districtList.size(); i++) 
						{
							if (districtList.get(i).getPreferred().equals("1")) 
							{
								postion = i;
								break;
							}
						}
						if (postion != -1) 
						{
							distristiName = districtList.get(postion).getName();
							districtId = districtList.get(postion).getDistrictId();
						}
						else
						{
							// When no district is marked preferred, the first one is chosen and
							// marked "1" locally. postion stays -1, and the code below uses that
							// to push this choice to the server.
							distristiName = districtList.get(0).getName();
							districtId = districtList.get(0).getDistrictId();
							districtList.get(0).setPreferred("1");
						}
						// Runs only for a non-empty list, so an empty list leaves the local
						// district store empty.
						dac.setData(districtList);
					}
				}
				Bundle data = msg.getData();
				UserDataControl udc = new UserDataControl(mContext);
				User user = new User();
				User selectedUser = new User();
				// userModel数据库中不存在当前用户，注册用户信息
				User user2 = udc.getCurrentUser();
				// The previously current user loses its login flag before the user saved below
				// gets flag 1.
				if (udc.getCurrentUser() != null) {
					user2.setLoginFlag(0);
					udc.updateUser(user2);
				}
				// An unknown user id is inserted as a new record and a known one is updated. The
				// update branch keeps the stored name and overwrites the other listed fields from
				// the bundle.
				if (udc.getUser(data.getInt("id")) == null) {
					user.setUserId(data.getInt("id"));
					user.setToken(data.getString("token"));
					user.setName(data.getString("name"));
					user.setGender(data.getString("gender"));
					user.setAddress(data.getString("address"));
					user.setAddressDetail(data.getString("addressDetail"));
					user.setCountry(data.getString("country"));
					user.setState(data.getString("state"));
					user.setCity(data.getString("city"));
					// The district from the server wins when it is non-empty. Otherwise the
					// district chosen from the list above is used, and if both are empty the field
					// is not set.
					if (data.getString("district") != null
							&& !data.getString("district").equals("")) {
						user.setDistrict(data.getString("district"));
					} else {
						if (distristiName != null
								&& !distristiName.equals("")) {
							user.setDistrict(distristiName);
						}
					}
					if (data.getString("districtId") != null
							&& !data.getString("districtId").equals("")) {
						user.setDistrictId(data.getString("districtId"));
					} else {
						if (districtId != null && !districtId.equals("")) {
							user.setDistrictId(districtId);
						}
					}

					user.setOrgName(data.getString("orgName"));
					user.setLifeId(data.getString("lifeId"));
					user.setFigureUrl(data.getString("figureUrl"));
					user.setNickName(data.getString("nickName"));
					user.setPhone(data.getString("phone"));
					user.setZip(data.getString("zip"));
					user.setMail(data.getString("mail"));
					user.setQRCodeUrl(data.getString("QRCodeUrl"));
					user.setRealName(data.getString("realName"));
					user.setLoginFlag(1);
					user.setStorePhone(data.getString("storePhone"));
					udc.insertUser(user);
				} else {
					user = udc.getUser(data.getInt("id"));
					user.setUserId(data.getInt("id"));
					user.setToken(data.getString("token"));
					user.setGender(data.getString("gender"));
					user.setAddress(data.getString("address"));
					user.setAddressDetail(data.getString("addressDetail"));
					user.setCountry(data.getString("country"));
					user.setState(data.getString("state"));
					user.setCity(data.getString("city"));
					if (data.getString("district") != null
							&& !data.getString("district").equals("")) {
						user.setDistrict(data.getString("district"));
					} else {
						if (distristiName != null
								&& !distristiName.equals("")) {
							user.setDistrict(distristiName);
						}
					}
					if (data.getString("districtId") != null
							&& !data.getString("districtId").equals("")) {
						user.setDistrictId(data.getString("districtId"));
					} else {
						if (districtId != null && !districtId.equals("")) {
							user.setDistrictId(districtId);
						}
					}
					user.setOrgName(data.getString("orgName"));
					user.setLifeId(data.getString("lifeId"));
					user.setFigureUrl(data.getString("figureUrl"));
					user.setNickName(data.getString("nickName"));
					user.setPhone(data.getString("phone"));
					user.setZip(data.getString("zip"));
					user.setMail(data.getString("mail"));
					user.setQRCodeUrl(data.getString("QRCodeUrl"));
					user.setRealName(data.getString("realName"));
					user.setLoginFlag(1);
					user.setStorePhone(data.getString("storePhone"));
					udc.updateUser(user);
				}
				((JfslApplication) HomeActivity.this.getApplicationContext())
						.setCurrentUser(user);
				// Taken only when a district was auto-picked from a non-empty list. changeDistrict
				// tells the server, and its reply arrives as REQUEST_SUCCESS or REQUEST_FAILED,
				// which does the navigation.
				if (districtList!= null && districtList.size() != 0 && postion == -1) 
				{
					changeDistrict(districtList.get(0).getDistrictId());
					break;
				}
				else
				{
					SharedPreferencesUtil.saveToFile(getBaseContext(), "isAnony", "1");
					// 用户没有选中的行政区，跳转行政区设置页面
					if ((districtId == null || districtId.equals(""))
							&& (data.getString("districtId") == null
									|| data.getString("districtId").equals("")
									|| "0".equals(data.getString("districtId")))) {
						moveTo(AboutMeBindingDistrictActivity.class);
						break;
					} else {
						Intent intent = new Intent(HomeActivity.this,
								JfslMainTabActivity.class);
						startActivity(intent);
						Intent i = new Intent();
						// The broadcast also reaches this activity's own receiver and finishes it.
						i.setAction("BROAD_FIRST_LOGIN_SUCCESS");
						sendBroadcast(i);
						finish();
					}
				}
				finish();
				break;
			// Both outcomes lead to the main tabs. On failure the error toast was already posted
			// by changeDistrict.
			case REQUEST_FAILED:
			case REQUEST_SUCCESS:
				SharedPreferencesUtil.saveToFile(getBaseContext(), "isAnony", "1");
				Intent mainIntent = new Intent(HomeActivity.this,
						JfslMainTabActivity.class);
				startActivity(mainIntent);
				Intent broadcast = new Intent();
				broadcast.setAction("BROAD_FIRST_LOGIN_SUCCESS");
				sendBroadcast(broadcast);
				finish();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Sends the anonymous registration request. Code 0 forwards the response to the handler as
	 * ANONY_REGIST_SUCCESS. A non-zero code toasts the server message, a null response or
	 * HttpApiException toasts the network error, and each failure path also hides the progress
	 * dialog.
	 */
	Runnable anonyrunnable = new Runnable() {

		@Override
		public void run() {
			AnonymousRequest mRequest = new AnonymousRequest();
			AnonymousResponse response = new AnonymousResponse();
			try {
				 response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mRequest);
				// On the non-zero path this message gets a what code but is never sent. The UI is
				// updated through the posted runnable instead.
				Message message = Message.obtain();
				if (response != null) {
					if (response.getCode() == 0) {
						message.what = ANONY_REGIST_SUCCESS;
						message.obj = response;
						handler.sendMessage(message);
					} else {
						message.what = ANONY_REGIST_FAILD;
						final String value = response.getMsg();
						handler.post(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(DISMISS_PROGRESS);
								Util.toastMessage(HomeActivity.this, value,
										Toast.LENGTH_LONG);
							}
						});
					}
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(DISMISS_PROGRESS);
							Util.toastMessage(HomeActivity.this,
									getString(R.string.network_occur_error),
									Toast.LENGTH_LONG);
						}
					});
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(DISMISS_PROGRESS);
						Util.toastMessage(HomeActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
					}
				});
			}
		}
	};

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Logs in with the stored anonymous credentials, then fetches user info using the returned id
	 * and token. Only when both calls succeed does it send MSG_SUCCESS. Every failure path posts a
	 * toast and hides the progress dialog, and the chain stops there.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			LoginRequest request = new LoginRequest();
			InfoRequest userInfoRequest = new InfoRequest();
			PackageManager packageManager = getPackageManager();
			// Stays empty when the package lookup fails, and the login request is still sent.
			String appversion = "";
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				appversion = packageInfo.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			String device = "ANDROID_" + Build.MODEL;
			String osversion = "ANDROID_" + Build.VERSION.RELEASE;
			request.setAppversion(appversion);
			request.setDevice(device);
			request.setOsversion(osversion);

			Message msg = Message.obtain();
			Bundle data = new Bundle();
			// 匿名用户name
			String name = SharedPreferencesUtil.getFromFile(getBaseContext(), "AnonyName");
			// 匿名用户pwd
			String pwd = SharedPreferencesUtil.getFromFile(getBaseContext(), "AnonyPassword");
			request.setName(name);
			request.setPwd(pwd);
			try {
				mResponse = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
				// Success needs a non-null response, a non-null token object and code 0. A
				// non-zero code shows the server's message; a missing response or token shows the
				// generic network error.
				if (mResponse != null && mResponse.getUserToken() != null) {
					if (mResponse.getCode() == 0) {
						// Bundle keys here match the keys the MSG_SUCCESS case reads back when
						// building the User.
						data.putInt("id", mResponse.getUserToken().getUserID());
						data.putString("token", mResponse.getUserToken()
								.getToken());

						userInfoRequest.setId(String.valueOf(mResponse
								.getUserToken().getUserID()));
						userInfoRequest.setToken(mResponse.getUserToken()
								.getToken());
						mUserInfoResponse = DefaultHttpApiClient
								.getDefaulRestApiClient().execute(
										userInfoRequest);
						if (mUserInfoResponse != null
								&& mUserInfoResponse.getUserInfo() != null) {
							if (mUserInfoResponse.getCode() == 0) {
								data.putString("name", mUserInfoResponse
										.getUserInfo().getName());
								data.putString("gender", mUserInfoResponse
										.getUserInfo().getGender());
								data.putString("address", mUserInfoResponse
										.getUserInfo().getAddress());
								data.putString("addressDetail",
										mUserInfoResponse.getUserInfo()
												.getAddressDetail());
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
								data.putString("storePhone", mUserInfoResponse.
										getUserInfo().getStorePhone());
								String maxDistrict = mUserInfoResponse.
										getUserInfo().getMaxDistrict();
								// The shared MaxDistrict constant changes only when the server
								// value parses as an integer. Otherwise it keeps its previous
								// value.
								if(Util.isInteger(maxDistrict)){
									Constants.MaxDistrict=Integer.valueOf(maxDistrict);
								}
								ArrayList<DistrictListItem> districtListItems = mUserInfoResponse.
										getUserInfo().getDistrictList();
								if (districtListItems != null) {
									for (int i = 0; i < districtListItems.size(); i++) 
									{
										// Each server district item is converted into a
										// DistrictAddress, keeping its preferred flag, which the
										// handler later compares with "1".
										DistrictAddress district = new DistrictAddress();
										district.setAddressDetail(districtListItems.get(i).getAddressDetail());
										district.setDistrictId(districtListItems.get(i).getId());
										district.setName(districtListItems.get(i).getName());
										district.setPreferred(districtListItems.get(i).getPreferred());
										district.setRecvmobile(districtListItems.get(i).getRecvmobile());
										district.setRecvname(districtListItems.get(i).getRecvname());
										districtList.add(district);
									}
								}
								// The message is sent only after districtList is filled, so the
								// handler sees the complete list.
								msg.setData(data);
								msg.what = MSG_SUCCESS;
								handler.sendMessage(msg);
							} else {
								// 登录失败
								final String value = mUserInfoResponse
										.getMsg();
								handler.post(new Runnable() {
									@Override
									public void run() {
										handler.sendEmptyMessage(DISMISS_PROGRESS);
										Util.toastMessage(HomeActivity.this,
												value, Toast.LENGTH_LONG);
									}
								});
							}
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(DISMISS_PROGRESS);
									Util.toastMessage(
											HomeActivity.this,
											getString(R.string.network_occur_error),
											Toast.LENGTH_LONG);
								}
							});
						}
					} else {
						final String value = mResponse.getMsg();
						handler.post(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(DISMISS_PROGRESS);
								Util.toastMessage(HomeActivity.this,
										value, Toast.LENGTH_LONG);
							}
						});
					}
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(DISMISS_PROGRESS);
							Util.toastMessage(HomeActivity.this,
									getString(R.string.network_occur_error),
									Toast.LENGTH_LONG);
						}
					});
				}
			} catch (HttpApiException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(DISMISS_PROGRESS);
						Util.toastMessage(HomeActivity.this,
								getString(R.string.network_occur_error),
								Toast.LENGTH_LONG);
					}
				});
			}
		}

	};

	/**
	 * Finishes this activity when the first-login broadcast arrives, whether this activity or
	 * another component sent it.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals("BROAD_FIRST_LOGIN_SUCCESS")) {
				finish();
			}

		}

	}

	/**
	 * 设置首页行政区
	 */
	private void changeDistrict(final String DistrictId) {
		// The request needs the current user's token from the local store, so this call is valid
		// only after MSG_SUCCESS has saved that user with login flag 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserDataControl udc = new UserDataControl(mContext);
				AddDistrictRequest amrequest = new AddDistrictRequest();
				amrequest.setToken(udc.getCurrentUser().getToken());
				amrequest.setDistrictId(DistrictId);
				amrequest.setPreferred("true");
				try {
					AddDistrictResponse response = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(amrequest);
					Message message = Message.obtain();
					// A null response still sends REQUEST_FAILED after the error toast, so
					// navigation to the main tabs goes ahead.
					if (response == null) {
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						handler.post(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(DISMISS_PROGRESS);
								Util.toastMessage(
										mContext,
										mContext.getString(R.string.network_occur_error),
										Toast.LENGTH_LONG);
							}
						});
					} else {
						// Only negative codes count as failure; zero and positive codes are
						// success. arg1 mirrors what but the handler reads only what.
						if (response.getCode() < 0) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							final String value = response.getMsg();
							handler.post(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(DISMISS_PROGRESS);
									Util.toastMessage(mContext, value,
											Toast.LENGTH_LONG);
								}
							});
						} else {
							message.arg1 = REQUEST_SUCCESS;
							message.what = REQUEST_SUCCESS;
						}
					}
					handler.sendMessage(message);
				} catch (HttpApiException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(DISMISS_PROGRESS);
							Util.toastMessage(mContext,
									mContext.getString(R.string.network_occur_error),
									Toast.LENGTH_LONG);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 计算用户密码
	 */
	private String think_ucenter_md5(String str, String key) {
		// MD5 of the SHA-1 digest of str with key appended. The result is the password value
		// stored and sent at login.
		return Util.md5(Util.sha1(str) + key);
	}

	@Override
	public void onClick(View v) {
		// Each of the three page buttons starts the same flow: show the progress dialog, then
		// start anonymous registration on a new thread. Each tap starts another thread.
		switch (v.getId()) 
		{
		case R.id.to_see_1:
		case R.id.to_see_2:
		case R.id.to_see_3:
			handler.sendEmptyMessage(SHOW_PROGRESS);
			new Thread(anonyrunnable).start();
			break;
		default:
			break;
		}
	}

}

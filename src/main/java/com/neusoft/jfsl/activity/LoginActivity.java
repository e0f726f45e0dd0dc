/*
 * Runs the sign-in screen. It checks the input, then a worker thread sends a login request and, if
 * that succeeds, a user-info request. The returned profile goes into a Bundle and its district
 * list into districtList. Results reach the UI thread as Message codes through handler, whose
 * success branch stores the districts and the user locally, marks that user as logged in and picks
 * the next screen. When no district is preferred, changeDistrict first asks the server to make the
 * first one preferred and reports back through the same handler. The password is sent and saved
 * only as the think_ucenter_md5 hash.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

/**
 *class description:登录界面
 */
public class LoginActivity extends TitleActivity {
    /**
     * 标题栏
     */
    private TitleBarView mTitleBar;
    /**
     * 登录请求的返回实体
     */
    private LoginResponse mResponse;

    /**
     * 用户信息请求的返回实体
     */
    private InfoResponse mUserInfoResponse;

    /**
     * 用户名
     */
    private EditText mNameText;
    /**
     * 密码框
     */
    private EditText mPasswordText;
    /**
     * 密码找回文本框
     */
    private TextView mPasswordBackText;
    /**
     * 确认登录按钮
     */
    private Button mLoginButton;

    /**
     * Set in onCreate and later used by toasts that worker threads post to handler, and by the
     * local data-control objects the handler creates.
     */
    private Context mContext;

    /**
     * Filled by the login worker thread with copies of the server's district entries, then read on
     * the UI thread by handler once the success message arrives.
     */
    private ArrayList<DistrictAddress> districtList = new ArrayList<DistrictAddress>();

    /**
     * 登录成功
     */
    private static final int LOGIN_AND_GET_USERINFO_REQUEST_SUCCESS = 1;
    /**
     * 登录请求失败
     */
    private static final int LOGIN_REQUEST_FAILED = 2;
    /**
     * 登录请求返回数据为空
     */
    private static final int LOGIN_REQUEST_NULL_POINT = 3;
    /**
     * 登录请求出现异常
     */
    private static final int LOGIN_REQUEST_EXCEPTION = 4;
    /**
     * 获取用户信息请求失败
     */
    private static final int GET_USERINFO_REQUEST_FAILED = 5;
    /**
     * 获取用户信息请求返回数据为空
     */
    private static final int GET_USERINFO_REQUEST_NULL_POINT = 6;
    /**
     * 获取用户信息请求出现异常
     */
    private static final int GET_USERINFO_REQUEST_EXCEPTION = 7;
    
    
    /**
     * 设置优先区请求失败
     */
    private static final int REQUEST_FAILED = 8;
    /**
     * 设置优先区请求成功
     */
    private static final int REQUEST_SUCCESS = 9;
    /**
     * 登录 提示对话框
     */
    private Dialog mDialog = null;

    /**
     * Appended to the SHA-1 result before the MD5 step in think_ucenter_md5. The same key is used
     * for the login request and for the saved password, so both hold the same hash.
     */
    private final static String UC_AUTH_KEY = "UC_AUTH_KEY_PLACEHOLDER";

    /**
     * 初始化View并设置点击事件
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before the listeners are attached: it sets the layout and looks up
        // mPasswordBackText and mLoginButton, which would still be null without it.
        init();
        mPasswordBackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                moveTo(PasswordBackActivity.class);
            }
        });
        // A click passes two checks before any request: an active network, then non-empty fields.
        // Only then are the loading dialog and the login thread started.
        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 检查网络连接
                if (!Util.isNetworkActive(getApplicationContext())) {
                    Util.toastMessage(LoginActivity.this,
                            getString(R.string.network_error_message), Toast.LENGTH_SHORT);
                    return;
                }
                // 校验输入内容，这里只校验了是否为空
                if (isAllCheck()) {
                    // 显示加载框
                    mDialog = Util.onCreateDialog(0, LoginActivity.this, "登录中");
                    mDialog.show();
                    // The HTTP calls block, so they run off the UI thread. Every result comes back
                    // as a Message to handler, which also closes mDialog.
                    Thread loginThread = new Thread(runnable);
                    loginThread.start();
                }
            }
        });
    }

    @Override
    public void onClickBackButton() {
        // The activity is finished first, then the base class's own back handling runs.
        this.finish();
        super.onClickBackButton();
    }

    /**
     * 初始化并设置点击事件
     */
    private void init() {
        setContentView(R.layout.activity_login);
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mNameText = (EditText) findViewById(R.id.input_name);
        mPasswordText = (EditText) findViewById(R.id.input_password);
        mPasswordBackText = (TextView) findViewById(R.id.password_back);
        mLoginButton = (Button) findViewById(R.id.button);
        mTitleBar.setListener(this);
        mTitleBar.setTitle(getResources().getString(R.string.login_title));
    }

    /**
     * 页面跳转
     *
     * @param cls
     */
    private void moveTo(Class<?> cls) {
        // Starts the given activity and closes the loading dialog if one exists. The null check
        // covers the password-recovery path, which can run before any dialog was created.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * 判断是否所有需要的字段是否有填写
     *
     * @return
     */
    private boolean isAllCheck() {

        // Only exactly empty text is rejected, so a single space passes. The name is checked
        // first, so with both fields empty only the name message is shown.
        if ("".equals(mNameText.getText().toString())) {
            Util.toastMessage(getApplicationContext(),
                    getResources().getString(R.string.login_message_no1), Toast.LENGTH_SHORT);
            return false;
        } else if ("".equals(mPasswordText.getText().toString())) {
            Util.toastMessage(getApplicationContext(),
                    getResources().getString(R.string.login_message_no2), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * 判断返回码code是否是属于服务端异常,如果是则返回false，否则返回true
     *
     * @param code
     * @return flag
     */
    private boolean isCheckResponseCode(int code) {

        boolean flag;

        // Only the sign matters. For example, code -1 gives false, while 0 or 200 give true.
        if (code < 0) {
            flag = false;
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * 登录并获取信息的异步请求
     */
    Runnable runnable = new Runnable() {

        // Runs on the thread started by the login button. It builds a LoginRequest with app,
        // device and OS details and the hashed password, calls the server, then on success calls
        // it again for user info with the returned id and token. It ends by sending exactly one
        // Message to handler and, on failures, also posting a toast.
        @Override
        public void run() {
            // 创建调用http对象
            LoginRequest request = new LoginRequest();
            // 创建请求用户信息http对象
            InfoRequest userInfoRequest = new InfoRequest();
            // 应用版本号
            String appVersion;

            // 提取应用版本号
            PackageManager packageManager = getPackageManager();
            // If the package info cannot be found, an empty version string is sent instead of
            // failing the login.
            try {
                appVersion = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
                e.printStackTrace();
            }
            // 手机机型号, 格式：ANDROID_<model>，P1G_HUAWEI
            String device = "ANDROID_" + android.os.Build.MODEL;
            // 系统版本号, 格式：ANDROID_<os version>，3.0.2
            String osversion = "ANDROID_" + Build.VERSION.RELEASE;

            request.setAppversion(appVersion);
            request.setDevice(device);
            request.setOsversion(osversion);

            // 消息对象，用来在线程之间传递数据
            Message msg = Message.obtain();

            // 携带的数据对象，在页面传递数据
            Bundle data = new Bundle();

            // The text fields are read here on the worker thread. Only the hash of the password,
            // not the typed text, is put into the request.
            request.setName(mNameText.getText().toString());
            request.setPwd(think_ucenter_md5(mPasswordText.getText().toString(), UC_AUTH_KEY));
            try {
                // 请求登陆并等待返回结果
                mResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);

                // A login response counts as usable only when both it and its user token exist.
                // Otherwise LOGIN_REQUEST_NULL_POINT is sent with no bundle.
                if (mResponse != null && mResponse.getUserToken() != null) {
                    if (isCheckResponseCode(mResponse.getCode())) {
                        // The id and token go into the bundle before the user-info call, so the
                        // handler can find or create the local user record by this id.
                        data.putInt("id", mResponse.getUserToken().getUserID());
                        data.putString("token", mResponse.getUserToken().getToken());
                        // 请求登录成功后自动调用获取信息的http请求
                        userInfoRequest.setId(String.valueOf(mResponse.getUserToken().getUserID()));
                        userInfoRequest.setToken(mResponse.getUserToken().getToken());

                        // 开始执行异步请求并等待返回结果
                        mUserInfoResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(
                                userInfoRequest);

                        // Like the login step, user info is used only when both the response and
                        // its UserInfo object are present.
                        if (mUserInfoResponse != null && mUserInfoResponse.getUserInfo() != null) {
                            // 【其他状态码判断】名片获取与赋值
                            if (isCheckResponseCode(mUserInfoResponse.getCode())) {
                                data.putString("name", mUserInfoResponse.getUserInfo().getName());
                                data.putString("gender", mUserInfoResponse.getUserInfo().getGender());
                                data.putString("address", mUserInfoResponse.getUserInfo().getAddress());
                                data.putString("addressDetail", mUserInfoResponse.getUserInfo()
                                        .getAddressDetail());
                                data.putString("country", mUserInfoResponse.getUserInfo().getCountry());
                                data.putString("state", mUserInfoResponse.getUserInfo().getState());
                                data.putString("city", mUserInfoResponse.getUserInfo().getCity());
                                data.putString("district", mUserInfoResponse.getUserInfo().getDistrict());
                                data.putString("districtId", mUserInfoResponse.getUserInfo()
                                        .getDistrictId());
                                data.putString("orgName", mUserInfoResponse.getUserInfo().getOrgName());
                                data.putString("lifeId", mUserInfoResponse.getUserInfo().getLifeId());
                                data.putString("figureUrl", mUserInfoResponse.getUserInfo()
                                        .getFigureUrl());
                                data.putString("nickName", mUserInfoResponse.getUserInfo()
                                        .getNickName());
                                data.putString("phone", mUserInfoResponse.getUserInfo().getPhone());
                                data.putString("zip", mUserInfoResponse.getUserInfo().getZip());
                                data.putString("mail", mUserInfoResponse.getUserInfo().getMail());
                                data.putString("QRCodeUrl", mUserInfoResponse.getUserInfo()
                                        .getQRCodeUrl());
                                data.putString("realName", mUserInfoResponse.getUserInfo()
                                        .getRealName());
                                data.putString("storePhone", mUserInfoResponse.getUserInfo()
                                        .getStorePhone());
                                data.putString("signature", mUserInfoResponse.getUserInfo()
                                        .getSignature());
                                data.putString("score", mUserInfoResponse.getUserInfo().getScore());
                                data.putString("level", mUserInfoResponse.getUserInfo().getLevel());

                                // The server's maxDistrict replaces the global
                                // Constants.MaxDistrict only when Util.isInteger accepts it.
                                // Otherwise the earlier value stays.
                                String maxDistrict = mUserInfoResponse.getUserInfo().getMaxDistrict();
                                if (Util.isInteger(maxDistrict)) {
                                    Constants.MaxDistrict = Integer.valueOf(maxDistrict);
                                }

                                // 添加districtlist
                                ArrayList<DistrictListItem> list = mUserInfoResponse.getUserInfo()
                                        .getDistrictList();
                                // Each DistrictListItem is copied field by field into a
                                // DistrictAddress and appended to districtList. A null list leaves
                                // districtList unchanged.
                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        DistrictAddress da = new DistrictAddress();
                                        da.setAddressDetail(list.get(i).getAddressDetail());
                                        da.setDistrictId(list.get(i).getId());
                                        da.setName(list.get(i).getName());
                                        da.setPreferred(list.get(i).getPreferred());
                                        da.setRecvmobile(list.get(i).getRecvmobile());
                                        da.setRecvname(list.get(i).getRecvname());
                                        districtList.add(da);
                                    }
                                }
                                // The success code is set only after every field and district has
                                // been copied, so the handler reads a filled bundle and list.
                                msg.what = LOGIN_AND_GET_USERINFO_REQUEST_SUCCESS;
                            } else {
                                // 【其他状态码判断】,请求失败的提示
                                msg.what = GET_USERINFO_REQUEST_FAILED;
                                // The message text is read on the worker thread and captured as a
                                // final local, so the posted Runnable can show it on the UI
                                // thread.
                                final String value = mUserInfoResponse.getMsg();
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Util.toastMessage(mContext, value, Toast.LENGTH_LONG);
                                    }
                                });
                            }

                        } else {
                            // 用户信息返回结果为空的情况
                            msg.what = GET_USERINFO_REQUEST_NULL_POINT;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Util.toastMessage(mContext,
                                            mContext.getString(R.string.network_occur_error),
                                            Toast.LENGTH_LONG);
                                }
                            });
                        }

                    } else {
                        // 登录结果返回成功的情况，但msg和响应状态码都表示有误
                        msg.what = LOGIN_REQUEST_FAILED;
                        final String value = mResponse.getMsg();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Util.toastMessage(mContext, value, Toast.LENGTH_LONG);
                            }
                        });
                    }

                    // Every branch under a usable login response sends msg with the bundle. On
                    // login failure the bundle holds nothing, and the handler's default case only
                    // closes the dialog.
                    msg.setData(data);
                    handler.sendMessage(msg);

                } else {
                    // 登录返回结果为空的情况
                    msg.what = LOGIN_REQUEST_NULL_POINT;
                    // The message carries no data. The handler only closes the dialog, and the
                    // posted toast tells the user what went wrong.
                    handler.sendMessage(msg);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Util.toastMessage(mContext,
                                    mContext.getString(R.string.network_occur_error),
                                    Toast.LENGTH_LONG);
                        }
                    });
                }
            } catch (HttpApiException e) {
                // Either request can throw, possibly after the bundle was partly filled. So a
                // fresh Message with no bundle is obtained and sent, and the handler only closes
                // the dialog.
                e.printStackTrace();
                // 捕获到登录http请求异常
                msg = Message.obtain();
                // 即使是http异常，但也发送消息让handler处理
                msg.what = LOGIN_REQUEST_EXCEPTION;
                handler.sendMessage(msg);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Util.toastMessage(mContext,
                                mContext.getString(R.string.network_occur_error), Toast.LENGTH_LONG);
                    }
                });
            }
        }
    };

    /**
     * 处理回调的handler,主要是更新ui状态
     */
    Handler handler = new Handler() {

        /**
         * handler接收到消息后调用的方法
         * <p/>
         * 这里根据不同类型的msg来设置提示。总的来说有2种：第1种是登录+获取用户信息请求都成功
         * 采取正常的页面跳转，第2种是其他的处理，即登录如果失败或者获取用户信息失败都会弹出错误提示。
         * </p>
         *
         * @param msg - 传递过来的消息对象
         */
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created this handler, the activity's UI thread. Every case
            // ends with the loading dialog being closed after the switch.
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_AND_GET_USERINFO_REQUEST_SUCCESS:
                    // Stored districts are cleared before anything new is saved. An empty
                    // districtList therefore leaves the local district store empty.
                    DistrictAddressControl dac = new DistrictAddressControl(mContext);
                    dac.clearData();
                    // -1 means no preferred district has been found yet. It also later decides
                    // whether changeDistrict must run before navigating.
                    int postion = -1;
                    String distristiName = "";
                    String districtID = "";
                    // The first entry whose preferred value is "1" wins. For example, values
                    // "0","1","0" give index 1, and "0","0" leave -1 so the first district is
                    // used.
                    if (districtList != null && districtList.size() != 0) {
                        for (int i = 0; i < districtList.size(); i++) {
                            if (districtList.get(i).getPreferred().equals("1")) {
                                postion = i;
                                break;
                            }
                        }

                        if (postion != -1) {// 优先区为第postion个
                            distristiName = districtList.get(postion).getName();
                            districtID = districtList.get(postion).getDistrictId();
                        } else// 无优先区
                        {
                            distristiName = districtList.get(0).getName();
                            districtID = districtList.get(0).getDistrictId();
                            // The first district is marked preferred before dac.setData, so it is
                            // stored locally as preferred. The server is told later through
                            // changeDistrict.
                            districtList.get(0).setPreferred("1");
                        }
                        dac.setData(districtList);
                    }
                    // 获取存放在bundle中的数据，并放入到user这个数据模型中
                    Bundle data = msg.getData();
                    // 创建用户数据库对象
                    UserDataControl udc = new UserDataControl(mContext);

                    User userInfo = new User();
                    User userDataBase = new User();
                    // Whichever user was current is set to loginFlag 0 before this login's record
                    // gets loginFlag 1, which moves the logged-in mark to the new id.
                    userDataBase = udc.getCurrentUser();
                    if (udc.getCurrentUser() != null) {
                        userDataBase.setLoginFlag(0);
                        udc.updateUser(userDataBase);
                    }
                    // A user id with no stored record is inserted with all bundle fields. A known
                    // id is loaded and updated instead.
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
                        // The district from user info wins when it is non-empty. Otherwise the
                        // chosen district's name is used. If both are empty the field is left
                        // unset.
                        if (data.getString("district") != null
                                && !data.getString("district").equals("")) {
                            userInfo.setDistrict(data.getString("district"));
                        } else if (distristiName != null && !distristiName.equals("")) {
                            userInfo.setDistrict(distristiName);
                        }
                        if (data.getString("districtId") != null
                                && !data.getString("districtId").equals("")) {
                            userInfo.setDistrictId(data.getString("districtId"));
                        } else if (districtID != null && !districtID.equals("")) {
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
                        // Unlike the insert branch, the stored name is not overwritten here. All
                        // other bundle fields replace the stored values.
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
                        if (data.getString("district") != null
                                && !data.getString("district").equals("")) {
                            userInfo.setDistrict(data.getString("district"));
                        } else if (distristiName != null && !distristiName.equals("")) {
                            userInfo.setDistrict(distristiName);
                        }
                        if (data.getString("districtId") != null
                                && !data.getString("districtId").equals("")) {
                            userInfo.setDistrictId(data.getString("districtId"));
                        } else if (districtID != null && !districtID.equals("")) {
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
                    ((JfslApplication) getApplicationContext()).setCurrentUser(userInfo);

                    // Navigation waits for the server only when districts exist but none was
                    // preferred. REQUEST_SUCCESS or REQUEST_FAILED then completes it.
                    if (districtList != null && districtList.size() != 0 && postion == -1) {
                        // 无优先区时将第一个区设为优先区
                        String DistrictId = districtList.get(0).getDistrictId();
                        changeDistrict(DistrictId);

                    } else {
                        // The username and the same hash sent to the server are saved, and isAnony
                        // "0" records a named (non-anonymous) login.
                        SharedPreferencesUtil.saveToFile(getBaseContext(), "UserName", mNameText
                                .getText().toString());
                        SharedPreferencesUtil.saveToFile(getBaseContext(), "UserPassword",
                                think_ucenter_md5(mPasswordText.getText().toString(), UC_AUTH_KEY));
                        SharedPreferencesUtil.saveToFile(getBaseContext(), "isAnony", "0");
                        // The main screen opens only if a district is known. For example, an empty
                        // chosen district with server districtId "0" leads to the binding screen,
                        // while "12" leads to the main tab.
                        if ((districtID != null && !districtID.equals(""))
                                || (data.getString("districtId") != null
                                && !data.getString("districtId").equals("") && !"0".equals(data
                                .getString("districtId")))) {
                            moveTo(JfslMainTabActivity.class);
                            Intent i1 = new Intent();
                            // Broadcasts the login to any receiver registered for this action,
                            // then finishes this screen.
                            i1.setAction("BROAD_FIRST_LOGIN_SUCCESS");
                            sendBroadcast(i1);
                            LoginActivity.this.finish();

                        } else// 未绑定区域
                        {
                            // This activity is not finished here, so going back from the binding
                            // screen returns to the login form.
                            moveTo(AboutMeBindingDistrictActivity.class);
                        }
                    }
                    break;

                case GET_USERINFO_REQUEST_FAILED:
                    // Reads mUserInfoResponse, which the worker thread set before sending this
                    // message.
                    Util.toastMessage(getApplicationContext(), mUserInfoResponse.getMsg(),
                            Toast.LENGTH_SHORT);
                    break;
                // No extra handling is needed because the worker thread has already posted a
                // toast. Only the dialog is closed after the switch.
                case LOGIN_REQUEST_EXCEPTION:
                    break;
                case GET_USERINFO_REQUEST_NULL_POINT:
                    Util.toastMessage(getApplicationContext(), "登录失败，请检查您的网络连接", Toast.LENGTH_SHORT);
                    break;
                case GET_USERINFO_REQUEST_EXCEPTION:
                    break;
                // Both results of changeDistrict lead to the same steps: save the credentials,
                // open the main screen, broadcast and finish. A failure has already been shown as
                // a toast by the worker thread.
                case REQUEST_SUCCESS:
                case REQUEST_FAILED:
                    SharedPreferencesUtil.saveToFile(getBaseContext(), "UserName", mNameText
                            .getText().toString());
                    SharedPreferencesUtil.saveToFile(getBaseContext(), "UserPassword",
                            think_ucenter_md5(mPasswordText.getText().toString(), UC_AUTH_KEY));
                    SharedPreferencesUtil.saveToFile(getBaseContext(), "isAnony", "0");
                    moveTo(JfslMainTabActivity.class);
                    Intent i = new Intent();
                    i.setAction("BROAD_FIRST_LOGIN_SUCCESS");
                    sendBroadcast(i);
                    LoginActivity.this.finish();
                    break;
                default:
                    break;
            }
            // Runs for every code, including ones with no case such as LOGIN_REQUEST_FAILED and
            // LOGIN_REQUEST_NULL_POINT, so the loading dialog closes whatever the outcome.
            if (mDialog != null) {
                mDialog.cancel();
            }
        }
    };

    /**
     * 当页面销毁了，须取消加载弹出框显示
     */
    @Override
    protected void onDestroy() {
        // Closes the dialog if the screen is destroyed while a request is still running.
        if (mDialog != null) {
            mDialog.cancel();
        }
        super.onDestroy();

    }

    /**
     * Runs on its own thread and asks the server to mark DistrictId as preferred for the current
     * user. It always sends handler either REQUEST_SUCCESS or REQUEST_FAILED, so the login flow
     * finishes either way.
     */
    private void changeDistrict(final String DistrictId) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                UserDataControl udc = new UserDataControl(mContext);
                AddDistrictRequest amrequest = new AddDistrictRequest();
                // Depends on the handler having already stored this login's user as current.
                // Otherwise getCurrentUser would return some other user or none.
                amrequest.setToken(udc.getCurrentUser().getToken());
                amrequest.setDistrictId(DistrictId);
                // The preferred flag is sent as the string "true", while local entries use "1".
                amrequest.setPreferred("true");
                Message message;
                try {
                    AddDistrictResponse response = DefaultHttpApiClient.getDefaulRestApiClient()
                            .execute(amrequest);
                    message = Message.obtain();

                    if (response == null) {
                        // arg1 mirrors what. The handler switches only on what.
                        message.arg1 = REQUEST_FAILED;
                        message.what = REQUEST_FAILED;

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Util.toastMessage(mContext,
                                        mContext.getString(R.string.network_occur_error),
                                        Toast.LENGTH_LONG);
                            }
                        });

                    } else {
                        // Uses the same sign rule as isCheckResponseCode: a negative code is a
                        // failure, and its message is toasted on the UI thread.
                        if (response.getCode() < 0) {
                            message.arg1 = REQUEST_FAILED;
                            message.what = REQUEST_FAILED;
                            final String value = response.getMsg();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Util.toastMessage(mContext, value, Toast.LENGTH_LONG);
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
                    // A new Message is built because the earlier one may not have been created
                    // when the request threw.
                    message = Message.obtain();
                    message.arg1 = REQUEST_FAILED;
                    message.what = REQUEST_FAILED;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Util.toastMessage(mContext,
                                    mContext.getString(R.string.network_occur_error),
                                    Toast.LENGTH_LONG);
                        }
                    });
                    handler.sendMessage(message);
                }

            }
        }).start();

    }

    /**
     * UCenter 密码编码算法
     */
    private String think_ucenter_md5(String str, String auth_key) {
        // The password is hashed twice: the result of Util.sha1 is joined with auth_key, and
        // Util.md5 of that string is returned.
        final String pwd = Util.sha1(str);
        return Util.md5(pwd + auth_key);
    }
}

/*
 * Shows the signed-in user's personal page: nickname, gender icon, level, score, a rounded avatar,
 * and badges counting unpaid, unreceived and unappraised orders. It also has rows that open the
 * order, group-buy, collection, voucher, district, settings and QR-scan screens. onResume starts a
 * background order request whose reply reaches mHandler and is drawn by initOrderView, then
 * refills the profile fields through initData. The avatar comes from the main tab's shared bitmap,
 * a saved file named after the user's phone, or the default drawable. A receiver registered in
 * onCreate and unregistered in onDestroy reloads the avatar, profile or badges when other screens
 * broadcast changes.
 */
package com.neusoft.jfsl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.model.OrderInfo;
import com.neusoft.jfsl.api.request.OrderInfoRequest;
import com.neusoft.jfsl.api.response.OrderInfodResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.JfslJsonUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AboutMeMainActivity extends TitleActivity
{
    /**
     * Latest created instance; onCreate finishes any earlier one, and onDestroy clears it only
     * while it still points at this object, so a late destroy of an old instance cannot wipe the
     * newer reference.
     */
    private static AboutMeMainActivity mSelf = null;

    private RelativeLayout mMyIndent; // 我的订单
    private RelativeLayout mMyCollectivePurchase; // 我的团购
    private RelativeLayout mMyCollect; // 我的收藏
    private RelativeLayout mMyVoucher; // 我的优惠券
    private RelativeLayout mMyDistrict; // 我的小区
    private RelativeLayout mQRCodeScaner;// 二维码扫描
    private RelativeLayout mSetting;

    private RelativeLayout amLayout;
    private ImageView gender;
    private TextView name, level, score;
    private ImageView mHeadImg = null;

    /**
     * Badge views for the three order counts; initOrderView hides all three when the reply carries
     * no order info.
     */
    private TextView mWait_evaluate_number, mWait_pay_number, mwait_receipt_number;

    /**
     * What-codes for mHandler: ORDER_INFO_BACK carries an OrderInfodResponse or null, and
     * GET_FIGURE_URL signals that a fresh download into bmp has finished.
     */
    private static final int ORDER_INFO_BACK = 0;

    private static final int GET_FIGURE_URL = 1; // 获取用户头像信息

    /**
     * Request code for the scanner, so onActivityResult can tell its result from the settings
     * screen, which is opened with request code 0.
     */
    private static final int SCANNIN_GREQUEST_CODE = 2;

    /**
     * bmp holds the decoded avatar source. bmpTmp holds the bitmap last prepared for mHeadImg.
     * Both are recycled in onDestroy unless shared with the main tab or the default avatar.
     */
    public Bitmap bmp = null;

    public Bitmap bmpTmp = null;

    private LinearLayout mAmNameLayout;

    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;

    /**
     * Returns null before the first onCreate and after the current instance is destroyed.
     */
    public static AboutMeMainActivity getInstence()
    {
        return mSelf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Finishing an older live instance keeps only one copy of this page, and only one
        // registered receiver, at a time.
        if (mSelf != null && mSelf != this)
        {
            mSelf.finish();
            mSelf = null;
        }
        mSelf = this;

        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aboutme_main);
        mAmNameLayout = (LinearLayout) findViewById(R.id.am_name_layout);
        mMyIndent = (RelativeLayout) findViewById(R.id.am_my_indent);
        mMyCollectivePurchase = (RelativeLayout) findViewById(R.id.am_my_collective_purchase);
        mMyCollect = (RelativeLayout) findViewById(R.id.am_my_collect);
        mHeadImg = (ImageView) findViewById(R.id.myimg);
        mMyVoucher = (RelativeLayout) findViewById(R.id.am_my_voucher);
        mMyDistrict = (RelativeLayout) findViewById(R.id.am_my_bind);
        mQRCodeScaner = (RelativeLayout) findViewById(R.id.am_qr_code_scaner);
        mSetting = (RelativeLayout) findViewById(R.id.am_setting);

        // Has to run before the listeners below, because amLayout is only assigned inside
        // initView.
        initView();

        mMyDistrict.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(AboutMeMainActivity.this, AboutMeDistrictActivity.class));
            }
        });

        mQRCodeScaner.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logs a GetCoding event through Util before opening the scanner; the scan result
                // comes back in onActivityResult under SCANNIN_GREQUEST_CODE.
                Util.collectMsg(Rule.GetCoding, "");
                startActivityForResult(new Intent(AboutMeMainActivity.this, QRCodeScanerActivity.class), SCANNIN_GREQUEST_CODE);
            }
        });

        mSetting.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opened for a result so that a result code of 1 from settings reaches the
                // shutdown path at the end of onActivityResult.
                AboutMeMainActivity.this.startActivityForResult(new Intent(AboutMeMainActivity.this, AboutMeSettingActivity.class), 0);
            }
        });

        amLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                startActivity(new Intent(AboutMeMainActivity.this, AboutMeInfoActivity.class));
            }
        });

        mMyIndent.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Only this row and the badge rows in doClientEvent check the network before
                // opening their screen.
                if (!Util.isNetworkActive(getApplicationContext()))
                {
                    Util.showToastDialog(AboutMeMainActivity.this, getString(R.string.network_error_message), getString(R.string.i_known));
                    return;
                }
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The order list gets type "all" here, while doClientEvent passes unpayment,
                // unrecv or unappraisal for the badge rows.
                bundle.putString("type", "all");
                intent.putExtras(bundle);
                intent.setClass(AboutMeMainActivity.this, AboutMeOrderListActivity.class);
                startActivity(intent);
            }
        });

        mMyCollectivePurchase.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(AboutMeMainActivity.this, AboutMeCollectivePurchaseActivity.class);
                startActivity(intent);
            }
        });

        mMyCollect.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(AboutMeMainActivity.this, AboutMeCollectActivity.class);
                startActivity(intent);
            }
        });

        mMyVoucher.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("state", "1");
                intent.setClass(AboutMeMainActivity.this, AboutMeVoucherActivity.class);
                startActivity(intent);
            }
        });

        // The receiver covers five actions; each onCreate registers it once and the matching
        // onDestroy unregisters it.
        mBroadcastReceiver = new RefreshBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("broad_has_send_new_figure");
        mIntentFilter.addAction("broad_change_district");
        mIntentFilter.addAction("figure_download_complete");
        mIntentFilter.addAction("refresh_userinfo");
        mIntentFilter.addAction("broad_refresh_order_info");
        registerReceiver(mBroadcastReceiver, mIntentFilter);

        mAmNameLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Only bitmaps this page owns are recycled; the main tab's mBitmap and the default
        // avatar's bitmap are drawn elsewhere and must stay valid.
        if (bmp != null && !bmp.isRecycled() && !isSharedBitmap(bmp))
        {
            bmp.recycle();
            bmp = null;
        }

        if (bmpTmp != null && !bmpTmp.isRecycled() && !isSharedBitmap(bmpTmp))
        {
            bmpTmp.recycle();
            bmpTmp = null;
        }

        unregisterReceiver(mBroadcastReceiver);

        if (mSelf == this)
        {
            mSelf = null;
        }
    }

    /**
     * Compares by reference against the main tab's mBitmap and against the bitmap behind the
     * default_avatar drawable; any other bitmap counts as owned by this page.
     */
    private boolean isSharedBitmap(Bitmap b)
    {
        JfslMainTabActivity main = JfslMainTabActivity.getInstance();
        if (main != null && main.mBitmap == b)
        {
            return true;
        }
        return b == ((BitmapDrawable) getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; background threads post their results here.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ORDER_INFO_BACK:
                {
                    Object object = msg.obj;
                    if (object != null)
                    {

                        OrderInfodResponse response = (OrderInfodResponse) object;
                        // A negative code is a server-side failure: its message is toasted and the
                        // badges keep their previous state.
                        if (response.getCode() < 0)
                        {
                            Util.toastMessage(AboutMeMainActivity.this, response.getMsg(), Toast.LENGTH_SHORT);
                            break;
                        }
                        // The reply's order info may be null, in which case initOrderView hides
                        // all three badges.
                        initOrderView(response.getOrderInfo());

                    }
                    break;
                }
                case GET_FIGURE_URL:
                {
                    // When the download produced a bitmap, a copy rounded with radius 90 is shown;
                    // otherwise bmp is pointed at the default avatar's bitmap, which
                    // isSharedBitmap later protects from recycling.
                    if (bmp != null)
                    {
                        bmpTmp = Util.toRoundCorner(bmp, 90);
                        if (bmpTmp != null)
                        {
                            mHeadImg.setImageBitmap(bmpTmp);
                        }
                    }
                    else
                    {
                        Resources r = getResources();
                        Drawable drawable = r.getDrawable(R.drawable.default_avatar);
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        bmp = bd.getBitmap();
                        mHeadImg.setImageBitmap(Util.toRoundCorner(bmp, 90));
                    }

                    // This page's own receiver also gets this action and calls refreshView(), so
                    // the avatar is re-read from the main tab or the saved file.
                    Intent i = new Intent();
                    i.setAction("figure_download_complete");
                    sendBroadcast(i);

                    break;
                }
            }
        }
    };

    /**
     * With no order info all badges are hidden; otherwise each count is formatted by
     * refreshView(int, TextView).
     */
    protected void initOrderView(OrderInfo orderInfo)
    {
        if (orderInfo == null)
        {
            mWait_pay_number.setVisibility(View.GONE);
            mWait_evaluate_number.setVisibility(View.GONE);
            mwait_receipt_number.setVisibility(View.GONE);
        }
        else
        {
            int unUnAppraisal_counts = orderInfo.getUnAppraisalCount();
            int unPayment_counts = orderInfo.getUnPaymentCount();
            int unRecv_counts = orderInfo.getUnRecv();
            refreshView(unUnAppraisal_counts, mWait_evaluate_number);
            refreshView(unPayment_counts, mWait_pay_number);
            refreshView(unRecv_counts, mwait_receipt_number);
        }

    }

    /**
     * Formats one badge: a count of 0 or below hides it; 5 shows "5" at 13sp; 9 and 42 show at
     * 11sp; 150 shows "99+" at 9sp so the text fits.
     */
    private void refreshView(int counts, TextView textView)
    {
        String temp = (new StringBuilder(String.valueOf(counts))).toString();
        if (counts <= 0)
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            if (counts < 9)
            {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            }
            else if (9 <= counts && counts < 100)
            {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            }
            else if (counts >= 100)
            {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
                temp = "99+";
            }
            textView.setText(temp);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the HTTP request on a new thread so the UI thread never blocks on the network, and
     * hands the reply to mHandler.
     */
    private void loadOrderInfo()
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                OrderInfoRequest request = new OrderInfoRequest();
                JfslApplication app = JfslApplication.getInstance();
                // The current user is dereferenced without a check, so this must only run while a
                // user is signed in.
                request.setToken(app.getCurrentUser().getToken());
                OrderInfodResponse response = null;
                try
                {
                    response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                }
                catch (Exception e)
                {

                    e.printStackTrace();
                    Message message = Message.obtain();
                    message.what = ORDER_INFO_BACK;
                    message.obj = null;
                    mHandler.sendMessage(message);
                }
                // Posts the response, which stays null when execute threw; the handler ignores a
                // null object and leaves the badges unchanged.
                Message message = Message.obtain();
                message.what = ORDER_INFO_BACK;
                message.obj = response;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Binds the profile and badge views; onCreate relies on amLayout being set here before it adds
     * the click listener.
     */
    private void initView()
    {
        amLayout = (RelativeLayout) findViewById(R.id.info_layout);
        name = (TextView) findViewById(R.id.am_name);
        gender = (ImageView) findViewById(R.id.am_gender);
        level = (TextView) findViewById(R.id.am_level);
        score = (TextView) findViewById(R.id.am_score);
        mWait_pay_number = (TextView) findViewById(R.id.wait_pay_number);
        mWait_evaluate_number = (TextView) findViewById(R.id.wait_evaluate_number);
        mwait_receipt_number = (TextView) findViewById(R.id.wait_receipt_number);
        // Logs a timestamp in milliseconds, used to trace start-up timing.
        Log.i("TAG", "START 4  " + (new Date()).getTime());
    }

    /**
     * Fills the profile header from the current user, then reloads the avatar through
     * refreshView().
     */
    private void initData()
    {
        JfslApplication jfslapp = JfslApplication.getInstance();
        User currentUserInfo = jfslapp.getCurrentUser();
        Log.i("TAG", "ID   " + currentUserInfo.getUserId());
        name.setText(currentUserInfo.getNickName());
        String genderdate = currentUserInfo.getGender();
        // Only the exact string "男" picks the boy icon; any other value, including null, shows the
        // girl icon.
        if ("男".equals(genderdate))
        {
            gender.setImageResource(R.drawable.boy);
        }
        else
        {
            gender.setImageResource(R.drawable.girl);
        }

        // A null level or score is shown as 0 instead of the text "null".
        level.setText(currentUserInfo.getLevel() == null ? "等级  0" : "等级  " + currentUserInfo.getLevel());
        score.setText(currentUserInfo.getScore() == null ? "积分  0" : "积分  " + currentUserInfo.getScore());

        refreshView();
    }

    /**
     * Picks the avatar source: the main tab's mBitmap when it exists and reports a figure,
     * otherwise the saved file at CURRENT_USER_FIGURE_POSITION plus phone plus ".jpg". Each source
     * is rounded with radius 90 before display.
     */
    private void refreshView()
    {
        if (JfslMainTabActivity.getInstance() != null && JfslMainTabActivity.getInstance().isFigureExit())
        {
            if (JfslMainTabActivity.getInstance().mBitmap != null)
            {

                bmpTmp = Util.toRoundCorner(JfslMainTabActivity.getInstance().mBitmap, 90);
                if (bmpTmp != null)
                    mHeadImg.setImageBitmap(bmpTmp);
                else
                {
                    bmpTmp = null;
                }
            }
            else
            {

                String url = (new StringBuilder(String.valueOf(Constants.CURRENT_USER_FIGURE_POSITION))).append(JfslApplication.getInstance().getCurrentUser().getPhone()).append(".jpg").toString();
                File f = new File(url);
                if (f.exists())
                {
                    bmpTmp = Util.toRoundCorner(Util.getLocalBitmap(url), 90);

                    if (bmpTmp != null)
                        mHeadImg.setImageBitmap(bmpTmp);
                    else
                    {
                        bmpTmp = null;
                    }
                }
                else
                {
                    bmpTmp = null;
                }

            }
        }

        // When no avatar was produced, the main tab resets its own figure if it exists; otherwise
        // the rounded default avatar is shown directly.
        if (bmpTmp == null)
        {
            if (JfslMainTabActivity.getInstance() != null)
            {
                JfslMainTabActivity.getInstance().resetFigureFunc();
            }
            else
            {
                Resources r = getResources();
                Drawable drawable = r.getDrawable(R.drawable.default_avatar);
                BitmapDrawable bd = (BitmapDrawable) drawable;
                mHeadImg.setImageBitmap(Util.toRoundCorner(bd.getBitmap(), 90));
            }
        }

        
        // Caps the image view at the default avatar's intrinsic size; setAdjustViewBounds must be
        // true for the max sizes to apply, so larger downloads shrink into the same frame.
        int h = getResources().getDrawable(R.drawable.default_avatar).getIntrinsicHeight();
        int w = getResources().getDrawable(R.drawable.default_avatar).getIntrinsicWidth();
        mHeadImg.setMaxHeight(h);
        mHeadImg.setMaxWidth(w);
        mHeadImg.setAdjustViewBounds(true);
    }

    /**
     * Maps the clicked badge row's id to an order-list type; any other id leaves the bundle
     * without a type. The network check runs after the mapping but before anything is launched.
     */
    public void doClientEvent(View view)
    {
        Intent intent = null;
        intent = new Intent();
        Bundle bundle = new Bundle();
        switch (view.getId())
        {
            case R.id.ll_wait_pay:
                bundle.putString("type", "unpayment");
                break;
            case R.id.ll_wait_receipt:
                bundle.putString("type", "unrecv");
                break;
            case R.id.ll_wait_evaluate:
                bundle.putString("type", "unappraisal");
                break;
        }
        if (!Util.isNetworkActive(getApplicationContext()))
        {
            Util.showToastDialog(AboutMeMainActivity.this, getString(R.string.network_error_message), getString(R.string.i_known));
            return;
        }
        intent.putExtras(bundle);

        intent.setClass(getBaseContext(), AboutMeOrderListActivity.class);
        startActivity(intent);
    }

    /**
     * Runs each time the page becomes visible, so order counts and profile changes made on other
     * screens show up.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        loadOrderInfo();
        initData();

    }

    @Override
    public void onClickSettingButton()
    {
        super.onClickSettingButton();

        startActivityForResult(new Intent(this, AboutMeSettingActivity.class), 0);

    }

    /*
     * 二维码扫描回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "requestCode   " + requestCode);
        Log.i("TAG", "resultCode    " + resultCode);
        switch (requestCode)
        {
            case SCANNIN_GREQUEST_CODE:
                // A successful scan carries its text under "result"; the text is tried as JSON
                // first, then as an http or https link for WebActivity, and otherwise shown as
                // plain text.
                if (resultCode == RESULT_OK)
                {
                    Bundle bundle = data.getExtras();
                    String urlStr = bundle.getString("result");

                    try
                    {
                        JSONObject obj = StringUtils.getJsonFromString(urlStr);
                        if (obj != null)
                        {
                            // JfslJsonUtil builds the target screen's intent from the parsed JSON
                            // object.
                            Intent intent = JfslJsonUtil.getIntent(getBaseContext(), obj);
                            startActivity(intent);
                        } // 如果是一个URL，则显示网页内容
                        else if (isUrl(urlStr))
                        {
                            Intent toWebIntent = new Intent();
                            toWebIntent.setClass(this, WebActivity.class);
                            Bundle bundleParam = new Bundle();
                            bundleParam.putString("KEY_URL", urlStr);
                            bundleParam.putString("title", "扫描结果");
                            toWebIntent.putExtras(bundleParam);
                            startActivity(toWebIntent);
                        } // 否则显示文本内容
                        else
                        {
                            Intent toTextIntent = new Intent();
                            toTextIntent.putExtra("url", urlStr);
                            toTextIntent.setClass(this, QRCodeScanerTextActivity.class);
                            startActivity(toTextIntent);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                else if (resultCode == -2)
                {
                    Util.toastMessage(this, "启动相机失败，请确认是否有权限。", Toast.LENGTH_SHORT);
                }
                break;
        }

        // Checked for every request code: a result code of 1 stops the push service, finishes this
        // page and opens HomeActivity with CLEAR_TOP.
        if (resultCode == 1)
        {
            Log.i("TAG", "onActivityResult");
            Intent intentService = new Intent(getApplicationContext(), MessagePushService.class);
            getApplicationContext().stopService(intentService);

            this.finish();
            Intent i = new Intent(this, HomeActivity.class);
            i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
        }

    }

    public static boolean isUrl(String url)
    {
        Log.i("TAG", url);
        boolean result = false;
        {
            // matches() needs the whole string to fit, and ".*" does not cross line breaks, so
            // text with a newline after the scheme gives false.
            Pattern pattern = Pattern.compile("^http://.*");
            Matcher matcher = pattern.matcher(url.toLowerCase());
            Pattern patterns = Pattern.compile("^https://.*");
            Matcher matchers = patterns.matcher(url.toLowerCase());
            if (matcher.matches() || matchers.matches())
            {
                result = true;
                Log.i("TAG", url + "   is true");
            }
            else
            {
                result = false;
                Log.i("TAG", url + "   is false");
            }
        }
        return result;
    }

    /**
     * Routes each broadcast action to the matching reload: avatar, profile header or order badges.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A new figure was sent, so the avatar is rebuilt from the temporary or saved file by
            // resetHeadBmp.
            if (intent.getAction().equals("broad_has_send_new_figure"))
            {
                resetHeadBmp();
            }
            else if (intent.getAction().equals("broad_change_district"))
            {
                mAmNameLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
                initData();
            }
            else if (intent.getAction().equals("refresh_userinfo"))
            {
                mAmNameLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
                initData();
            }
            else if (intent.getAction().equals("figure_download_complete"))
            {
                // Also fires for the broadcast that mHandler sends after a download, so that
                // avatar is shown through refreshView().
                refreshView();
            }
            
            else if (intent.getAction().equals("broad_refresh_order_info"))
            {
                // Starts a new background order request whose reply lands in mHandler as
                // ORDER_INFO_BACK.
                loadOrderInfo();
            }
        }

    };

    // 刷新头像
    class RefreshHeadImg extends Thread
    {

        /**
         * Downloads the user's figure URL, decodes it into bmp and shares it with the main tab,
         * then posts GET_FIGURE_URL whether the download worked or not.
         */
        @Override
        public void run()
        {
            HttpURLConnection conn = null;
            InputStream is = null;

            try
            {
                URL url = new URL(JfslApplication.getInstance().getCurrentUser().getFigureUrl());

                try
                {
                    conn = (HttpURLConnection) url.openConnection();

                    is = conn.getInputStream();
                    // The previous bitmap is recycled before bmp is replaced by the new decode.
                    if (bmp != null)
                    {
                        bmp.recycle();
                    }
                    bmp = BitmapFactory.decodeStream(is);
                    // The main tab instance is dereferenced without a check, so it must exist
                    // while this thread runs.
                    JfslMainTabActivity.getInstance().mBitmap = bmp;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
            }

            // Reached after success, an IO error or a malformed URL, so the handler always gets a
            // chance to show either the new bitmap or the default avatar.
            mHandler.sendEmptyMessage(GET_FIGURE_URL);

        }

    }

    /**
     * Decodes the image file at path into bmp and shows a copy rounded with radius 90; an
     * unreadable file or failed decode falls back to the default avatar.
     */
    public void refreshView(String path)
    {
        // Cleared first so that a failed read falls back to the default instead of showing the
        // previous bitmap.
        bmp = null;
        try
        {
            FileInputStream fis = new FileInputStream(path);
            try
            {
                bmp = BitmapFactory.decodeStream(fis);
            }
            finally
            {
                // Closed in finally so the stream is released even when decoding throws.
                fis.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (bmp != null)
        {
            bmpTmp = Util.toRoundCorner(bmp, 90);

            if (bmpTmp != null)
                mHeadImg.setImageBitmap(bmpTmp);

        }
        else
        {
            Resources r = getResources();
            Drawable drawable = r.getDrawable(R.drawable.default_avatar);
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bmp = bd.getBitmap();
            if (bmp != null)
            {
                bmpTmp = Util.toRoundCorner(bmp, 90);
                if (bmpTmp != null)
                    mHeadImg.setImageBitmap(bmpTmp);
            }
        }
    }

    /**
     * With the main tab present, the temporary figure file is rounded and stored as the tab's
     * mBitmap and as bmpTmp. Without it, the saved figure file or the default avatar is used.
     */
    private void resetHeadBmp()
    {
        if (JfslMainTabActivity.getInstance() != null)
        {
            String url = (new StringBuilder(String.valueOf(Constants.CURRENT_USER_FIGURE_TEMP_POSITION))).append(JfslApplication.getInstance().getCurrentUser().getPhone()).append(".jpg").toString();
            JfslMainTabActivity.getInstance().mBitmap = Util.toRoundCorner(Util.getLocalBitmap(url), 90);
            bmpTmp = JfslMainTabActivity.getInstance().mBitmap;
        }
        else
        {
            String url = (new StringBuilder(String.valueOf(Constants.CURRENT_USER_FIGURE_POSITION))).append(JfslApplication.getInstance().getCurrentUser().getPhone()).append(".jpg").toString();
            File f = new File(url);
            if (f.exists())
            {
                bmpTmp = Util.getLocalBitmap(url);
            }
            else
            {
                Resources r = getResources();
                Drawable drawable = r.getDrawable(R.drawable.default_avatar);
                BitmapDrawable bd = (BitmapDrawable) drawable;
                bmpTmp = bd.getBitmap();
            }
            
        }

        // The shown image is a rounded copy of bmpTmp, so in the fallback branch bmpTmp itself
        // stays unrounded.
        mHeadImg.setImageBitmap(Util.toRoundCorner(bmpTmp, 90));
    }
}

/*
 * Shows a share popup for an item described by the launching intent's extras (TITLE, IMG_PATH,
 * TYPE, URL) and sends it to a WeChat chat, WeChat moments or Sina Weibo. Each WeChat button
 * builds a thumbnail with convertToBitmap, rewrites the URL, picks a description by TYPE, passes
 * everything to ShareUtils.shareWebInfoToWX with scene 0 or 1, and closes the popup. Sina Weibo
 * goes through the SinaWeibo helper, which is fed results from onCreate, onNewIntent and
 * onActivityResult, and this activity turns a Weibo response code into a toast. The WeChat buttons
 * are re-checked on each resume, the Weibo button once in onCreate.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.ShareUtils;
import com.neusoft.jfsl.utils.SinaWeibo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.lang.ref.WeakReference;

public class ServiceShareActivity extends AbstractBaseActivity implements IWeiboHandler.Response {

    /**
     * Set in onCreate; the Weibo click listener and the onNewIntent and onActivityResult callbacks
     * all use it.
     */
    private SinaWeibo sinaWeibo;

    private Button mSinaWeibo;
    private Button mTxWeixin;
    private Button mTxFriend;
    private Button mPopupCancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_share);
        init();
        sinaWeibo = new SinaWeibo(this);
        // A non-null state means the activity is being recreated, and only then is the launching
        // intent passed to the helper's response handling.
        if(savedInstanceState != null){
            sinaWeibo.handleResponse(getIntent());
        }
        // Checked only here, unlike the WeChat buttons, which onResume re-checks every time the
        // popup comes back to the foreground.
        if(!sinaWeibo.isAvailable()){
            mSinaWeibo.setEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo results that arrive as a new intent are handed to the helper.
        sinaWeibo.handleResponse(intent);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // 0: ok, 1: cancelled, 2: failed
        switch (baseResponse.errCode) {
            // A code other than 0, 1 or 2 matches no case and shows no toast.
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Evaluated on each resume, so installing or removing WeChat while the popup is in the
        // background takes effect without reopening it.
        if(!ShareUtils.isWXAppInstalledAndSupported(this)){
            mTxWeixin.setEnabled(false);
            mTxFriend.setEnabled(false);
        } else{
            mTxWeixin.setEnabled(true);
            mTxFriend.setEnabled(true);
        }
    }

    private void init(){
        mSinaWeibo = (Button) findViewById(R.id.sina_weibo);
        mTxWeixin = (Button) findViewById(R.id.tencent_weixin);
        mTxFriend = (Button) findViewById(R.id.tencent_friend);
        mPopupCancel = (Button) findViewById(R.id.popup_cancel);
        mTxWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras are read at click time. TYPE 1 picks the collective-shopping text, and
                // any other value, including the 0 that getInt returns when TYPE is absent, picks
                // the discount text.
                Bundle extras = ServiceShareActivity.this.getIntent().getExtras();
                String title = extras.getString("TITLE");
                String imgPath = extras.getString("IMG_PATH");
                int type = extras.getInt("TYPE");
                String des = extras.getString("ID"); // 优惠或团购id
                Bitmap bmp = convertToBitmap(imgPath, 120, 120);
                // For example ".../more/id/42" becomes ".../more/show/1/id/42"; a URL without that
                // segment is sent unchanged.
                String url = extras.getString("URL").replace("/more/id/", "/more/show/1/id/");
                String description;
                if(type == 1){
                    description = ServiceShareActivity.this.getResources().getString(R.string.share_title_collectiveShopping_weixin);
                } else {
                    description = ServiceShareActivity.this.getResources().getString(R.string.share_title_discount_weixin);
                }
                // The last argument is the WeChat target: 0 here, 1 in the friend button. Apart
                // from the description text, it is the only thing that differs between the two
                // buttons.
                ShareUtils.shareWebInfoToWX(description, title, url, bmp, 0);
                ServiceShareActivity.this.finish();
                ServiceShareActivity.this.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
            }
        });
        mTxFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = ServiceShareActivity.this.getIntent().getExtras();
                String title = extras.getString("TITLE");
                String imgPath = extras.getString("IMG_PATH");
                Bitmap bmp = convertToBitmap(imgPath, 120, 120);
                String url = extras.getString("URL").replace("/more/id/", "/more/show/1/id/");
                String description;
                int type = extras.getInt("TYPE");
                if(type == 1){
                    description = ServiceShareActivity.this.getResources().getString(R.string.share_title_collectiveShopping_weixinfriend);
                } else {
                    description = ServiceShareActivity.this.getResources().getString(R.string.share_title_discount_weixinfriend);
                }
                ShareUtils.shareWebInfoToWX(description, title, url, bmp, 1);
                ServiceShareActivity.this.finish();
                ServiceShareActivity.this.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
            }
        });
        mSinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the WeChat buttons, this one leaves the popup open, so the Weibo result
                // can come back to this activity.
                sinaWeibo.share();
            }
        });
        mPopupCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServiceShareActivity.this.finish();
                ServiceShareActivity.this.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);

            }
        });
    }
    /**
     * Gets touches that no view consumed. On release, a y above the popup title's top edge closes
     * the popup with the same animation as cancel. Every event is consumed because the method
     * always returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int top;
        top = ((TextView) findViewById(R.id.popup_title)).getTop();
        int y=(int) event.getY();
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(y<top){
                this.finish();
                this.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the helper's authorization callback, whatever the request
        // code.
        sinaWeibo.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * 把指定路径的图片转化为指定宽高的Bitmap对象
     * @param path 图片路径
     * @return 缩放后的Bitmap，路径为空或解码失败时为null
     */
    private Bitmap convertToBitmap(String path, int w, int h) {
        // The image is decoded in two passes: first bounds only, to compute a sample size, then a
        // sampled decode that is stretched to exactly w by h.
        Bitmap newBitmap;
        if(path != null && !"".equals(path)){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 设置为true,decodeFile先不创建内存只获取一些解码边界信息即图片大小信息
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig= Bitmap.Config.ARGB_8888;
            // In bounds-only mode no pixels are decoded; only opts.outWidth and opts.outHeight are
            // used.
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            // 计算缩放比
            int width = opts.outWidth;
            int height = opts.outHeight;
            float scaleWidth = 0.f, scaleHeight = 0.f;
            // When the image already fits within w by h, both ratios stay 0. A sample size of 0 is
            // treated like 1, so the image is decoded at full size.
            if (width > w || height > h) {
                scaleWidth = ((float) width) / w;
                scaleHeight = ((float) height) / h;
            }
            opts.inJustDecodeBounds = false;
            float scale = Math.max(scaleWidth, scaleHeight);
            // The ratio is truncated to an int. For example, a 500x300 image with w = h = 120
            // gives ratios 4.17 and 2.5; the larger, 4.17, becomes sample size 4, so the decode is
            // about 125x75.
            opts.inSampleSize = (int) scale;
            Bitmap decoded = BitmapFactory.decodeFile(path, opts);
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(decoded);
            // The resize ignores aspect ratio, so the 125x75 example becomes 120x120. A failed
            // decode yields null, and that null reaches the WeChat share unchanged.
            newBitmap = decoded != null ? Bitmap.createScaledBitmap(decoded, w, h, true) : null;
        } else {
            newBitmap = null;
        }

        return newBitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

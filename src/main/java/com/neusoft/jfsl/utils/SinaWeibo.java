/*
 * Shares a text post, and an optional picture, to the Sina Weibo client from the hosting activity.
 * share() checks the client environment, then either reuses a saved OAuth token or starts single
 * sign-on with this object as the listener. onComplete stores the new token before sending.
 * sendMessage picks a multi-part or a single-part request by the client's reported API level, and
 * both builders read TITLE, IMG_PATH, URL and TYPE from the activity's launching intent extras.
 * The activity must forward its activity results to authorizeCallback and Weibo replies to
 * handleResponse for either flow to finish.
 */
package com.neusoft.jfsl.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;

import java.io.File;
import java.lang.ref.WeakReference;

public final class SinaWeibo implements WeiboAuthListener {

    private Activity activity;
    private IWeiboShareAPI shareAPI;
    /**
     * Created only when share() needs authorization and null until then, which authorizeCallback
     * checks.
     */
    private SsoHandler ssoHandler;

    public SinaWeibo(Activity activity) {
        this.activity = activity;
        shareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
    }

    /**
     * Returns false when checkEnvironment reports an unusable client or throws; in the second case
     * the exception message is shown in a toast.
     */
    public boolean checkEnv() {
        boolean success = true;
        if (!shareAPI.isWeiboAppInstalled()) {
            // The cancel toast is registered only when the client is not installed, so a cancelled
            // client download is reported to the user.
            shareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(activity, "取消下载", Toast.LENGTH_SHORT).show();
                }
            });
        }
        try {
            if (!shareAPI.checkEnvironment(true)) {
                success = false;
            }
        } catch (WeiboShareException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            success = false;
        }

        return success;
    }

    /**
     * Unlike checkEnv, this registers no listener and shows no toast.
     */
    public boolean isAvailable() {
        return shareAPI.isWeiboAppInstalled() && shareAPI.isWeiboAppSupportAPI();
    }

    /**
     * Call from the activity that receives the client's reply intent; the activity itself is
     * passed as the response handler, so it is expected to implement IWeiboHandler.Response.
     */
    public void handleResponse(Intent intent) {
        if (!(activity instanceof IWeiboHandler.Response)) {
            Log.d("SinaWeibo", "activity should implements Response");
        }
        if (!shareAPI.handleWeiboResponse(intent, (IWeiboHandler.Response) activity)) {
            Log.d("SinaWeibo", "SinaWeibo handleResponse failed");
        }
    }

    public void share() {
        if (checkEnv()) {
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
            // A missing token, an expired session or a failed second environment check each lead
            // to a fresh authorization instead of an immediate send.
            if (accessToken == null || !accessToken.isSessionValid() || !checkEnv()) {
                String redirectUrl = "https://api.weibo.com/oauth2/default.html";
                String scope = "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write";
                WeiboAuth weiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", redirectUrl, scope);
                ssoHandler = new SsoHandler(activity, weiboAuth);
                // The result arrives in onComplete, onCancel or onWeiboException once
                // authorizeCallback forwards the activity result.
                ssoHandler.authorize(this);
            } else {
                // Only the text flag is set; whether an image is attached depends on the IMG_PATH
                // file, not on these flags.
                sendMessage(true, false, false, false, false, false);
            }
        } else {
            Toast.makeText(activity, "新浪微博客户端 错误，请重新分享", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel() {
        Toast.makeText(activity, "授权取消", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        // A valid token is saved, so the next share() skips authorization and sends directly.
        if (accessToken.isSessionValid()) {
            AccessTokenKeeper.writeAccessToken(activity, accessToken);
            Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
            sendMessage(true, false, false, false, false, false);
        } else {
            // For an invalid token, the returned code, if any, is appended to the failure toast.
            String code = values.getString("code");
            String message = "授权失败";
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a toast and sends nothing when the client does not support the share API at all.
     */
    private void sendMessage(boolean showText, boolean showImage, boolean showWebpage, boolean showMusic,
            boolean showDirectText, boolean showVoice) {

        if (shareAPI.isWeiboAppSupportAPI()) {
            int supportApi = shareAPI.getWeiboAppSupportAPI();
            // Clients reporting an API level of 10351 or higher get the multi-message request,
            // which can carry text and an image together; lower levels get a text-only single
            // message.
            if (supportApi >= 10351) {
                sendMultiMessage(showText, showImage, showWebpage, showMusic, showDirectText, showVoice);
            } else {
                sendSingleMessage(showText, showImage, showWebpage, showMusic, showDirectText);
            }
        } else {
            Toast.makeText(activity, "微博版本不支持！", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMultiMessage(boolean showText, boolean showImage, boolean showWebpage, boolean showMusic,
            boolean showDirectText, boolean showVoice) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = null;
        ImageObject imageObject = null;

        // Expects the launching intent to carry these extras; the post text is the lead line, the
        // title and the link, each on its own line.
        Bundle bundle = activity.getIntent().getExtras();
        String title = bundle.getString("TITLE");
        Bitmap bmp = null;
        String picPath = bundle.getString("IMG_PATH");
        File imageFile = new File(picPath);
        if (imageFile.exists()) {
            // Decodes to exactly 240 by 120 pixels; see convertToBitmap.
            bmp = convertToBitmap(picPath, 240, 120);
        }
        String url = bundle.getString("URL");
        // Rewrites the link path, for example ".../more/id/42" becomes ".../more/show/1/id/42";
        // URLs without that segment are unchanged.
        url = url.replace("/more/id/", "/more/show/1/id/");
        int type = bundle.getInt("TYPE");
        String message = "我在【街坊四邻】发现了一个不错的特惠品：";
        // TYPE 1 selects the group-buying lead text; any other value, including a missing extra
        // that reads as 0, keeps the discount-item text.
        if (type == 1) {
            message = "我在【街坊四邻】发现的集采活动，真的很划算，快来看看：";
        }

        textObject = new TextObject();

        if (bmp != null) {
            imageObject = new ImageObject();
        }

        textObject.text = message+"\n"+title+"\n"+url;
        if (imageObject != null) {
            imageObject.setImageObject(bmp);
        }

        weiboMessage.textObject = textObject;
        // The image part is set only when the file exists; if decoding returned null, imageObject
        // is still null here.
        if (imageFile.exists()) {
            weiboMessage.imageObject = imageObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        shareAPI.sendRequest(request);
    }

    private void sendSingleMessage(boolean showText, boolean showImage, boolean showWebpage, boolean showMusic,
            boolean showDirectText) {
        WeiboMessage weiboMessage = new WeiboMessage();

        TextObject textObject = null;

        // Uses the same extras and text as the multi-message path, but only the text is sent
        // because a single message holds one media object.
        Bundle bundle = activity.getIntent().getExtras();
        String title = bundle.getString("TITLE");
        bundle.getString("IMG_PATH");
        String url = bundle.getString("URL");
        url = url.replace("/more/id/", "/more/show/1/id/");
        int type = bundle.getInt("TYPE");
        String message = "我在【街坊四邻】发现了一个不错的特惠品：";
        if (type == 1) {
            message = "我在【街坊四邻】发现的集采活动，真的很划算，快来看看：";
        }

        textObject = new TextObject();

        textObject.text = message+"\n"+title+"\n"+url;
        weiboMessage.mediaObject = textObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        shareAPI.sendRequest(request);
    }

    /**
     * Decodes a file with downsampling and then scales it to exactly the expected size; returns
     * null for a null or empty path or an undecodable file.
     */
    private Bitmap convertToBitmap(String picPath, int expectedWidth, int expectedHeight) {
        if (null != picPath && !"".equals(picPath)) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight and allocates no pixels.
            bitmapOptions.inJustDecodeBounds = true;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapFactory.decodeFile(picPath, bitmapOptions);

            int bitmapWidth = bitmapOptions.outWidth;
            int bitmapHeight = bitmapOptions.outHeight;

            float maxScaleX = 0;
            float maxScaleY = 0;

            // The ratios stay 0 when the image already fits both bounds, and BitmapFactory treats
            // an inSampleSize of 0 as full size.
            if (bitmapWidth > expectedWidth || bitmapHeight > expectedHeight) {
                maxScaleX = (float) bitmapWidth / expectedWidth;
                maxScaleY = (float) bitmapHeight / expectedHeight;
            }

            bitmapOptions.inJustDecodeBounds = false;

            float fitScale = Math.max(maxScaleX, maxScaleY);
            // The ratio is truncated to an int: a 960 by 240 image against 240 by 120 gives ratios
            // 4 and 2, so inSampleSize is 4 and the decode yields about 240 by 60.
            bitmapOptions.inSampleSize = (int) fitScale;

            Bitmap decoded = BitmapFactory.decodeFile(picPath, bitmapOptions);
            if (decoded == null) {
                return null;
            }
            // The final scale ignores aspect ratio, so the 240 by 60 decode above is stretched to
            // 240 by 120.
            return Bitmap.createScaledBitmap(decoded, expectedWidth, expectedHeight, true);
        } else {
            return null;
        }
    }

    /**
     * Call from the activity's onActivityResult; it does nothing until share() has started
     * authorization.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

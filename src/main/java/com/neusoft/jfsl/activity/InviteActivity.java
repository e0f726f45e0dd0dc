/*
 * Lets the user invite others to the app by SMS, by email, to WeChat friends or moments, or to
 * Sina Weibo. onCreate finds the five share rows. isWX and isSinaWB then either grey out a
 * channel's icon and make its row unclickable, or attach a click listener, depending on whether
 * the matching client is usable. A Weibo click shares directly once ShareUtils records an earlier
 * authorization; otherwise it starts SSO authorization, and AuthListener posts the message once a
 * valid token arrives. Share replies come back through onNewIntent or onCreate into onResponse,
 * and SSO results through onActivityResult into the SsoHandler.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.AccessTokenKeeper;
import com.neusoft.jfsl.utils.ShareUtils;
import com.neusoft.jfsl.view.TitleBarView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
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

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse can deliver the Weibo client's
 * share result to onResponse.
 */
public class InviteActivity extends TitleActivity implements IWeiboHandler.Response{
	private TitleBarView inviteTitleBar;
	private View weixin;
	private View friends;
	private View weibo;
	/**
	 * Created in onCreate; every Weibo path below calls it, so it is null until onCreate has run.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private WeiboAuth mWeiboAuth;
	/**
	 * Filled by AuthListener.onComplete from the authorization Bundle.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Assigned only when a Weibo click starts authorization; onActivityResult checks it for null.
	 */
	private SsoHandler mSsoHandler;
	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);  
		inviteTitleBar = (TitleBarView)findViewById(R.id.invite_title_bar) ;
		// rl_1 gets the email listener and rl_2 the SMS listener below; rl_3 to rl_5 are kept in
		// fields because isWX and isSinaWB use them.
		View view = findViewById(R.id.rl_1);  
		View view1 = findViewById(R.id.rl_2);
		weixin = findViewById(R.id.rl_3);
		weibo = findViewById(R.id.rl_4);
		friends = findViewById(R.id.rl_5);
		// Must run after weixin and friends are assigned, because isWX calls setClickable or
		// setOnClickListener on them.
		isWX(this);
		// Must come before isSinaWB, which asks this object whether the Weibo client is installed
		// and supports the API.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// On a restored instance, the launching intent may carry the Weibo client's reply, so it
		// is handed to onResponse here.
		if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		isSinaWB(this);
		
		view1.setOnClickListener(new JfslOnClickListener(Rule.ShareByMail) {

			@Override
			public void afterClick(View v) {	
				// An "smsto:" URI with no number opens a messaging app with an empty recipient,
				// and the body is prefilled from the sms_body extra.
				Uri smsToUri = Uri.parse("smsto:");  
	            Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );  
	            mIntent.putExtra("sms_body",   
	            		"推荐很有用的小区生活服务类手机应用【街坊四邻】给你，它 可以找服务、寻便利、查打折、"
	            		+ "享优惠、收通知、获动态、闲聊天，服务到身边！http://www.download-host.example/Mobile/user/mobile_download");  
	            InviteActivity.this.startActivity(mIntent);  
			}	
		});
		
		view.setOnClickListener(new JfslOnClickListener(Rule.ShareByMail) {

			@Override
			public void afterClick(View v) {	
				
		        // ACTION_SEND with a text type, wrapped in createChooser, so the user picks the
		        // mail app each time.
		        Intent email = new Intent(android.content.Intent.ACTION_SEND);  
		         email.setType("plain/text");  
		         //邮件主题  
		         String emailSubject = "推荐一个方便生活的手机应用给你";
		         //邮件内容  
		         String emailBody = "我正在使用一款很有用的小区生活服务类手机应用——【街坊四邻】，它可以"
		         		+ "随时随地找服务、寻便利、查打折、享优惠、收通知、获动态、闲聊天，"
		         		+ "服务到身边！推荐给你用用=^-^=http://www.download-host.example/Mobile/user/mobile_download"; 
		         email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);  
		         email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);  
		         InviteActivity.this.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));  			
			}	
		});
	}    
	
    /**
     * The Weibo client returns to this activity with a new intent; handleWeiboResponse parses it
     * and calls onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 each show a toast, and only 0 also closes the page; any other code is
		// ignored.
		switch (baseResp.errCode) {
		case 0: // 成功
			finish();
			overridePendingTransition(R.anim.popup_enter,R.anim.popup_exit);
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1: // 取消
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2: // 失败
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
    /**
     * Sends only if the installed client reports API support; its version then picks the message
     * form. For example, supportApi 10351 sends text plus image, while 10350 sends the
     * single-object form.
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, 
            boolean hasVideo, boolean hasVoice) {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // 较新的微博客户端支持同时分享文字和图片
            if (supportApi >= 10351) {
                sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
            }
        } else {
            Toast.makeText(this, "微博版本不支持！", Toast.LENGTH_SHORT).show();
        }
    }
	
    /**
     * Builds one request carrying both a text object (title, newline, content, newline, download
     * link) and the app icon as an image.
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        String title="推荐一个方便生活的手机应用给你        ";
        String content="我正在使用一款很有用的小区生活服务类手机应用——【街坊四邻】，它可以"
        		+ "随时随地找服务、寻便利、查打折、享优惠、收通知、获动态、闲聊天，"
        		+ "服务到身边！推荐给你用用=^-^=";
        final String url="http://www.download-host.example/Mobile/user/mobile_download";
        Bitmap  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        
        TextObject textObject = new TextObject();
        ImageObject imageObject = new ImageObject();
        
        textObject.text = title + "\n"+content + "\n" +url;
        imageObject.setImageObject(bmp);
        
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        mWeiboShareAPI.sendRequest(request);
    }
    
    
    /**
     * Used for older clients that take only one media object per message, so the text object alone
     * is attached.
     */
    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, 
            boolean hasVideo) {
        
        WeiboMessage weiboMessage = new WeiboMessage();
    
        String title="推荐一个方便生活的手机应用给你        ";
        String content="我正在使用一款很有用的小区生活服务类手机应用——【街坊四邻】，它可以"
        		+ "随时随地找服务、寻便利、查打折、享优惠、收通知、获动态、闲聊天，"
        		+ "服务到身边！推荐给你用用=^-^=";
        String url="http://www.download-host.example/Mobile/user/mobile_download";
        Bitmap  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        
        TextObject textObject = new TextObject();
        ImageObject imageObject = new ImageObject();
        
        textObject.text = title + "\n"+content + "\n" +url;
        imageObject.setImageObject(bmp);
        
        // 单条消息只能携带一个媒体对象，这里只发送文字
        weiboMessage.mediaObject = textObject;
    
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
    
        mWeiboShareAPI.sendRequest(request);
    }

	/**
	 * ShareUtils decides whether WeChat can be used. If not, both WeChat icons switch to their
	 * disabled drawables and both rows stop taking clicks; otherwise each row gets its own
	 * listener.
	 */
	public void isWX(Context context) {
		   if (!ShareUtils.isWXAppInstalledAndSupported(this)) {
				
				((ImageView)findViewById(R.id.Wechat_img)).setBackgroundResource(R.drawable.icon_weixin_dis);
				((ImageView)findViewById(R.id.Friends_img)).setBackgroundResource(R.drawable.icon_friend_dis);
				weixin.setClickable(false);
				friends.setClickable(false);
			

			}
			else
			{
				// Each listener carries a Rule into JfslOnClickListener, which then calls
				// afterClick.
				MyWXView listener = new MyWXView(Rule.ShareByWeixin);
				MyWXFriendsView listener_f = new MyWXFriendsView(Rule.ShareByWeixinCircle);
				weixin.setOnClickListener(listener);
				friends.setOnClickListener(listener_f);
			}
	 
	}
	
	/**
	 * Weibo is enabled only when the client is installed and supports the API. registerApp is
	 * called just on the enabled path, before any message can be sent.
	 */
	public void isSinaWB(Context context) {
		   if (!mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.isWeiboAppSupportAPI()) {
				
				((ImageView)findViewById(R.id.microblog_img)).setBackgroundResource(R.drawable.icon_sinawb_dis);				
				weibo.setClickable(false);
				

			}
			else
			{
				mWeiboShareAPI.registerApp();
				MySinaWBView listener_weibo = new MySinaWBView();
				weibo.setOnClickListener(listener_weibo);
			}	 
	}
	
	/**
	 * Shares a webpage card with title, text, link and icon through ShareUtils; the final argument
	 * 0 targets a friend chat.
	 */
	class MyWXView extends JfslOnClickListener{
		
         public MyWXView(Rule rule) {
	
	     super(rule);
	     }
     @Override
     public void afterClick(View v) {
		  //分享到微信好友
    	 String title="街坊四邻--让生活更方便！";
   	      String content="生活服务App，便利店/家政/外卖/生鲜/物业/交流互助，"
    			+"足不出户享优质服务";
    	  final String url="http://www.download-host.example/Mobile/user/mobile_download";
    	  Bitmap  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
    	  ShareUtils.shareWebInfoToWX(title, content, url, bmp, 0);

	     }	
     }
	
    class MyWXFriendsView extends JfslOnClickListener{
		
        public MyWXFriendsView(Rule rule) {
	
	  super(rule);
	  }
  @Override
  public void afterClick(View v) {
		
			  //分享到微信朋友圈
    	  String title="街坊四邻--让生活更方便！";
    	  String content="生活服务App，便利店/家政/外卖/生鲜/物业/交流互助，"
      			+"足不出户享优质服务";
      	  final String url="http://www.download-host.example/Mobile/user/mobile_download";
      	  Bitmap  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
      	  // Same card as MyWXView, but the final argument 1 sends it to moments.
      	  ShareUtils.shareWebInfoToWX(title, content, url, bmp, 1);
	
	  }	
  }
    
    /**
     * This listener is attached only if the client was installed when the activity was created.
     * The first branch covers a client removed since then, and only registers a download listener.
     */
    class MySinaWBView implements View.OnClickListener{
		public void onClick(View v) {
			
			if( ! mWeiboShareAPI.isWeiboAppInstalled() ) {
				mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
		            @Override
		            public void onCancel() {
		                Toast.makeText(InviteActivity.this, "取消下载微博",
		                        Toast.LENGTH_SHORT).show();
		            }
		        });
			}
			// 已授权过则直接分享，否则先进行授权
			else if (ShareUtils.getSsoHandlerFlag()==1) {
				try {
					if (mWeiboShareAPI.checkEnvironment(true)) {
                        sendMessage(true, false, false, false, false, false);
                    }
				} catch (WeiboShareException e) {
					e.printStackTrace();
					Toast.makeText(InviteActivity.this, "分享失败", Toast.LENGTH_LONG).show();
				}
			} else {
				
					// Builds the authorization request from the app key, redirect page and scope
					// list. The SSO result comes back through onActivityResult.
					mWeiboAuth = new WeiboAuth(InviteActivity.this, "YOUR_WEIBO_APP_KEY",
							"https://api.weibo.com/oauth2/default.html",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
						mSsoHandler = new SsoHandler(InviteActivity.this, mWeiboAuth);
							mSsoHandler.authorize(new AuthListener());
		
			}   	
		 }
    }
	
	
	/**
	 * Forwards the result to the SsoHandler so SSO authorization can finish; it is skipped when no
	 * authorization was started.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	 /**
	  * On a valid token, saves it through AccessTokenKeeper and sets the ShareUtils flag, so later
	  * clicks skip authorization. It then posts the same text-and-image message as
	  * sendMultiMessage, without checking the client's API version.
	  */
	 class AuthListener implements WeiboAuthListener {
	        @Override
	        public void onComplete(Bundle values) {    
	            // 从 Bundle 中解析 Token
	            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	            if (mAccessToken.isSessionValid()) {
	                // 保存 Token
	                AccessTokenKeeper.writeAccessToken(InviteActivity.this, mAccessToken);
	                ShareUtils.setSsoHandlerFlag(1);
	                Toast.makeText(InviteActivity.this, 
	                        "授权成功", Toast.LENGTH_SHORT).show();
	                
	                //授权成功后直接分享一条微博
	    	    	  String title="推荐一个方便生活的手机应用给你        ";
	    	    	  String content="我正在使用一款很有用的小区生活服务类手机应用——【街坊四邻】，它可以"
	    	        		+ "随时随地找服务、寻便利、查打折、享优惠、收通知、获动态、闲聊天，"
	    	        		+ "服务到身边！推荐给你用用=^-^=";
	    	      	  final String url="http://www.download-host.example/Mobile/user/mobile_download";
	    	      	  Bitmap  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
	    	       	
	    	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	    	        TextObject textObject = new TextObject();
	    	        ImageObject imageObject = new ImageObject();
	                
	                textObject.text = title + "\n"+content + "\n" +url;
	                imageObject.setImageObject(bmp);
	                
	                weiboMessage.textObject = textObject;
	                weiboMessage.imageObject = imageObject;
	                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	                request.transaction = String.valueOf(System.currentTimeMillis());
	                request.multiMessage = weiboMessage;
	                
	                mWeiboShareAPI.sendRequest(request);                
	            } else {
	                // An invalid token only shows the authorization-failed toast.
	                String code = values.getString("code");
	                String message = "授权失败";
	                
	                Toast.makeText(InviteActivity.this, message, Toast.LENGTH_LONG).show();
	            }
	        }   
	                
	        @Override
	        public void onCancel() {
	            Toast.makeText(InviteActivity.this, 
	                    "授权取消", Toast.LENGTH_LONG).show();
	        }
	     
	        /**
	         * Any Weibo exception during authorization shows the share-failed toast.
	         */
	        @Override
	        public void onWeiboException(WeiboException e) {
	            Toast.makeText(InviteActivity.this, 
	                    "分享失败", Toast.LENGTH_LONG).show();
	        }
	}    
	
}

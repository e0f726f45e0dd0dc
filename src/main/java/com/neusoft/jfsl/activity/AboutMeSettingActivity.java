/*
 * Runs the settings screen. It toggles the "key_no_img" preference, shows the size of the JFSL
 * folder on the SD path, and sends each row to another screen, an update check, or a cache-clear
 * confirmation. Folder size is measured on a background thread and delivered to mHandler as
 * message 1. Cache clearing runs on a thread and sends message 0, which closes the progress dialog
 * and measures the folder again. Logout blanks the stored user name and password, then finishes
 * with result code 1.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.utils.CheckAppVersionAndUpdate;
import com.neusoft.jfsl.utils.DataCleanManager;
import com.neusoft.jfsl.utils.GetFileInfo;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.Switch;
import com.neusoft.jfsl.view.TitleBarView;

import java.io.File;

public class AboutMeSettingActivity extends TitleActivity implements View.OnClickListener{
	private Context mContext;
	
	private TitleBarView am_setting_bar;
	private RelativeLayout msg;
	private RelativeLayout clear;
	private RelativeLayout feedBack;
	private RelativeLayout upgrade;
	private RelativeLayout help;
	private RelativeLayout about;
	private Switch am_no_img;
	private TextView Version;
	private TextView cacheSize;
	
	private Button logout;
	
	/** 
	 * 更新UI,关闭progressbar 
	 */  
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			 
			switch (msg.what) {
			case 0:
				Util.closeDialog();
				// With true, the folder size is measured again synchronously on the main thread.
				initView(true);
				break;
			case 1:
				cacheSize.setText((String)msg.obj);
				break;
			}
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme_setting);
		
		mContext = this;
		
		am_setting_bar = (TitleBarView) findViewById(R.id.am_setting_title_bar);
		am_setting_bar.setTitle("设置");
		am_setting_bar.setListener(this);
		am_no_img = (Switch) findViewById(R.id.amsw);
		am_no_img.setVisibility(View.VISIBLE);
		am_no_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Util.collectMsg(Rule._2G_3G_NoImg, "");
				if(arg1){
					// Stored as the string "1" or "0"; initView reads the same key back.
					SharedPreferencesUtil.saveToFile(mContext,"key_no_img", "1");
				}else{
					SharedPreferencesUtil.saveToFile(mContext,"key_no_img", "0");
				}
			}
		});
		msg = (RelativeLayout) findViewById(R.id.am_setting_msg);
		msg.setOnClickListener(this);
		clear  = (RelativeLayout) findViewById(R.id.am_setting_clear_cache);
		clear.setOnClickListener(this);
		cacheSize = (TextView)findViewById(R.id.cache_size);
		feedBack = (RelativeLayout) findViewById(R.id.am_setting_feed_back);
		feedBack.setOnClickListener(this);
		upgrade = (RelativeLayout) findViewById(R.id.am_setting_upgread);
		upgrade.setOnClickListener(this);
		Version = (TextView)findViewById(R.id.version_number);
		help = (RelativeLayout)findViewById(R.id.am_setting_help);
		help.setOnClickListener(this);
		about = (RelativeLayout)findViewById(R.id.am_setting_about);
		about.setOnClickListener(this);
		
		// Called only after am_no_img, cacheSize and Version are bound above, since it writes to
		// all three.
		initView(false);		

		logout = (Button)findViewById(R.id.exit_login);
		logout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.saveToFile(AboutMeSettingActivity.this.getBaseContext(),"UserName", "");
				SharedPreferencesUtil.saveToFile(AboutMeSettingActivity.this.getBaseContext(),"UserPassword", "");
				
				// Returns result code 1 to the activity that started this screen.
				setResult(1);
				finish();
			}
		});
	}
	private void initView(boolean isReload){
		
		if(isReload){
			GetFileInfo gfi = new GetFileInfo();
			String sdpath = Util.getSDPath();
			String size = gfi.testfile(new File(sdpath+"/JFSL/"));
			cacheSize.setText(size);
		}else{
			// An empty value sets the switch on and saves "1"; "1" sets it on; any other value
			// sets it off.
			String temp = SharedPreferencesUtil.getFromFile(mContext,"key_no_img");
			if("".equals(temp)){
				am_no_img.setChecked(true);
				SharedPreferencesUtil.saveToFile(mContext,"key_no_img", "1");
			}else if("1".equals(temp)){
				am_no_img.setChecked(true);
			}else{
				am_no_img.setChecked(false);
			}
			final GetFileInfo gfi = new GetFileInfo();
			final String sdpath = Util.getSDPath();
			// The size is measured off the main thread and applied through message 1.
			new Thread(){
				public void run() {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj=gfi.testfile(new File(sdpath+"/JFSL/"));
					mHandler.sendMessage(msg);
				};
			}.start();
			String version = Util.getLocalVersion(this);
			// The version line is left as in the layout when no version string is returned.
			if(version!=null){
				Version.setText(this.getResources().getString(R.string.now_version)+version);
			}
		}

	}
	@Override
	public void onClick(View arg0) {
		// One intent is shared by every branch that navigates.
		Intent i = new Intent();
		switch(arg0.getId()){
		case R.id.am_setting_msg://消息提醒
			i.setClass(mContext, AboutMeMsgRemindActivity.class);
			startActivity(i);
			break;
		case R.id.am_setting_clear_cache://清除缓存
			showClearCacheDialog();
			break;
		case R.id.am_setting_feed_back://意见反馈
			i.setClass(mContext, AboutMeOptionFeedbackActivity.class);
			startActivity(i);
			break;
		case R.id.am_setting_upgread://版本更新
			Util.collectMsg(Rule.ChechUpdate, "");
			Util.showProgressDialog(mContext, "版本检测中...");
			CheckAppVersionAndUpdate aVersionAndUpdate =new CheckAppVersionAndUpdate();
			aVersionAndUpdate.checkVersion(mContext, false, null,true);
			break;
		case R.id.am_setting_help://帮助
			i.setClass(mContext, WebActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("KEY_URL", "http://www.community-portal.example/Mobile/article/detail/id/2556.html");
			mBundle.putString("title", "帮助");
			i.putExtras(mBundle);
			startActivity(i);
			break;
		case R.id.am_setting_about://关于我们
			Util.collectMsg(Rule.AboutUs, "");
			i.setClass(mContext, AboutMeAboutjfls.class);
			mContext.startActivity(i);
			break;
		}
	}
	
	private void showClearCacheDialog()
	{
		final JfslAlertDialog dialog = new JfslAlertDialog(mContext);
		dialog.setTitle("提示").setMessage("是否清除缓存？").setPositiveButtonClickListener("确定", new View.OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// The clear starts 200 ms later through mHandler, while the confirmation dialog is
				// dismissed at once.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Util.collectMsg(Rule.CacheClean, "");
						Util.showProgressDialog(mContext, getResources().getString(R.string.data_processing));
						new Thread(new Runnable(){
							public void run() {
								String sdpath = Util.getSDPath();
								Log.i("TAG", sdpath);
								// Deletes the JFSL folder contents under the SD path and resets
								// the user's neighbor-list mark before reporting back with message
								// 0.
								DataCleanManager.cleanCustomCache(sdpath+"/JFSL/");
								Util.resetUserNeighborListMark(mContext);
								Log.i("TAG", "am_cache_clear");
								mHandler.sendEmptyMessage(0);
							}
						}).start();
					}
				}, 200);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}

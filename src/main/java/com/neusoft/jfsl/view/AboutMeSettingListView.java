/*
 * Shows the settings list: one AboutMyControlListView whose rows come from a string-array
 * resource. It includes a switch row for no-image mode, rows showing the cache folder size and app
 * version, and rows that open other screens. getData builds the rows by index, and onItemClick
 * dispatches on the same constants. Clearing the cache goes from a dialog to a delayed post, then
 * to a worker thread, then back through mHandler, which reloads the rows. A separate path
 * downloads an APK to the storage root and opens it with the installer intent.
 */
package com.neusoft.jfsl.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeAboutjfls;
import com.neusoft.jfsl.activity.AboutMeMsgRemindActivity;
import com.neusoft.jfsl.activity.AboutMeOptionFeedbackActivity;
import com.neusoft.jfsl.activity.WebActivity;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.CheckAppVersionAndUpdate;
import com.neusoft.jfsl.utils.DataCleanManager;
import com.neusoft.jfsl.utils.GetFileInfo;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.AboutMyControlListView.AMControlListViewControl;
import com.neusoft.jfsl.view.AboutMyControlListView.AMListDataItem;
import com.neusoft.jfsl.view.AboutMyControlListView.MyAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 关于我 -> 设置 Listview
 */
public class AboutMeSettingListView extends LinearLayout implements AdapterView.OnItemClickListener{

	/**
	 * Index 3 has no constant. A non-empty row there gets only its name, and tapping it does
	 * nothing.
	 */
	private static final int AM_NOIMG = 0, AM_MSG_SETTING = 1, AM_CLEAR_CACHE = 2, AM_OPINION_FEEDBACK = 4
			, AM_CHECK_UPGRADE = 5, AM_HELP = 6, AM_ABOUT_JFSL = 7;
	private AboutMyControlListView listView;
	private ArrayList<AMListDataItem> dataList = new ArrayList<AMListDataItem>();
	private MyAdapter adapter;
	
	/**用于清除缓存**/
	private Context mContext;
	/**
	 * The clear-cache thread sends REQUEST_FAILED when it finishes. REQUEST_SUCCESS has no case in
	 * handleMessage.
	 */
	private static final int REQUEST_FAILED = 0, REQUEST_SUCCESS = 1; 
	/**
	 * Bound to the looper of the thread that builds this view. On REQUEST_FAILED it closes the
	 * progress dialog and calls loadData, which recomputes the cache size shown in the row.
	 */
	private Handler mHandler = new Handler(){
   	 	public void handleMessage(Message msg) {
   	 		
   	 		switch (msg.what) {
   	 		case REQUEST_FAILED:
   	 			Util.closeDialog();
   	 			loadData();
   	 			break;
   	 		}
   	 	};
	};
	/***************************/
	
	public AboutMeSettingListView(Context context) {
		super(context);
		// Kept for the progress dialog shown later from the delayed runnable.
		mContext = context;
		initView();
	}
	
	private void initView(){
		setOrientation(LinearLayout.VERTICAL);
		
		listView = new AboutMyControlListView(getContext());
		listView.setOnItemClickListener(this);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.leftMargin = 0;
		ll.rightMargin = 0;
		ll.bottomMargin = 0;
		Log.i("mControlListViewControl", "initView "+new Date().getTime());
		// Switch changes reach mControlListViewControlListener, which stores the no-image flag.
		listView.setAMControlListListener(mControlListViewControlListener);
		addView(listView,ll);
		
		setBackgroundColor(getResources().getColor(R.color.text_gray));
	}

	/* 数据处理  */
	private ArrayList<AMListDataItem> getData(){
		String[] list = getResources().getStringArray(R.array.am_setting_layout_attay);
		ArrayList<AMListDataItem> listItem = new ArrayList<AMListDataItem>();
		for(int i = 0;i < list.length; i ++){
			AMListDataItem item = new AMListDataItem();
			item.mName = list[i];
			if(item.mName.equals("")){
				// A spacer row; unlike in AboutMeListView, it gets no background resource here.
				item.mType = AMListDataItem.NOTE_TYPE;	//空格处理
			}else{
				switch(i){
				case AM_NOIMG:	//无图模式
					item.mType = AMListDataItem.TYPE_SWITCH;
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					break;
				case AM_MSG_SETTING:	//消息提醒
					item.mType = AMListDataItem.TYPE_SINGLE_IMAGE;
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					break;
				case AM_CLEAR_CACHE:	//清除缓存
					item.mType = AMListDataItem.TYPE_IMAGE_TEXT;
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					// The folder size is computed synchronously on every getData call. If storage
					// is not mounted, getSDPath returns an empty string and the path becomes
					// "/JFSL/".
					GetFileInfo gfi = new GetFileInfo();
					String sdPath = getSDPath();
					String fileSize = gfi.testfile(new File(sdPath+"/JFSL/"));
					item.mText = fileSize;
					item.mRightTextColor = R.color.login_text_grey;
					break;
				case AM_OPINION_FEEDBACK:	//意见反馈
					item.mType = AMListDataItem.TYPE_SINGLE_IMAGE;
					item.mBackgroudRes = R.drawable.about_me_list_bg_top; 	//背景色
					break;
				case AM_CHECK_UPGRADE:	//检测更新
					item.mType = AMListDataItem.TYPE_IMAGE_TEXT;
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					// getLocalVersion returns null when the package lookup fails. In that case no
					// version text is set.
					if(getLocalVersion() != null)
						item.mText = getResources().getString(R.string.now_version) + getLocalVersion();
					item.mRightTextColor = R.color.login_text_grey;
					break;
				case AM_HELP:	//帮助
					item.mType = AMListDataItem.TYPE_SINGLE_IMAGE;
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					break;
				case AM_ABOUT_JFSL:	//关于j&s
					item.mType = AMListDataItem.TYPE_SINGLE_IMAGE;
					item.mBackgroudRes = R.drawable.about_me_list_bg; 	//背景色
					break;
				}
			}
			listItem.add(item);
		}
		
		dataList = listItem;
		return listItem;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch(position){
		case AM_NOIMG:	//无图模式
			break;
		case AM_MSG_SETTING:	//消息提醒
			intent.setClass(getContext(), AboutMeMsgRemindActivity.class);
			getContext().startActivity(intent);
			break;
		case AM_CLEAR_CACHE:	//清除缓存
			// The dialog only opens here, and the clearing happens later from its button. So this
			// notify just redraws the current rows.
			showClearCacheDialog();
			adapter.notifyDataSetChanged();
			break;
		case AM_OPINION_FEEDBACK:	//意见反馈
			intent.setClass(getContext(), AboutMeOptionFeedbackActivity.class);
			getContext().startActivity(intent);
			break;
		case AM_CHECK_UPGRADE:	//检测更新
			Util.showProgressDialog(getContext(), "版本检测中...");
			CheckAppVersionAndUpdate checkAppVersionAndUpdate = new CheckAppVersionAndUpdate();
			checkAppVersionAndUpdate.checkVersion(getContext(), false, null);
			break;
		case AM_HELP:	//帮助
			// This intent lacks FLAG_ACTIVITY_NEW_TASK, so the launch relies on getContext() being
			// an Activity.
			Intent helpintent = new Intent();
			helpintent.setClass(getContext(), WebActivity.class);
			Bundle bundle = new Bundle();
			// WebActivity receives the help page address under KEY_URL and a title under "title".
			bundle.putString("KEY_URL", "http://www.help-portal.example/Mobile/article/detail/id/2556.html");
			bundle.putString("title", "帮助");
			helpintent.putExtras(bundle);
			getContext().startActivity(helpintent);
			
			break;
		case AM_ABOUT_JFSL:	//关于J&S
			intent.setClass(getContext(), AboutMeAboutjfls.class);
			getContext().startActivity(intent);
			break;
		}
		
	}
	
	public void loadData(){
		// Closing any open progress dialog first lets the cache-clear handler end with it
		// dismissed.
		Util.closeDialog();
		dataList = getData();
		adapter = listView.setListDataItem(dataList);
		adapter.notifyDataSetChanged();
	}
	
	
	//获取当前客户端版本信息
	public String getLocalVersion() {
		String localVer = null; 
		try {
			// Looks up this app's own package with flags 0. A NameNotFoundException is printed and
			// null is returned.
			localVer = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVer;
	}
	
	//判断是否需要更新
	public boolean compareVer(double ver_a,double ver_b){
		// Returns true only when ver_a is strictly smaller. For example, (1.2, 1.3) gives true,
		// while (1.3, 1.3) gives false.
		if (ver_a < ver_b) {
			return true;
		}else{
			return false;
		}
		
	}
	
	//清除缓存对话框
	private void showClearCacheDialog(){
		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
		View view = mLayoutInflater.inflate(R.layout.aboutme_setting_dialog, null);
		final TextView leftBtn = (TextView)view.findViewById(R.id.am_left_btn);
		final TextView rightBtn = (TextView)view.findViewById(R.id.am_right_btn);
		final TextView message = (TextView)view.findViewById(R.id.am_dialog_tip);
		message.setText(R.string.am_cache_message);
		leftBtn.setText(R.string.am_cache_clear);
		rightBtn.setText(R.string.am_cache_cancel);
		
		// 创建对话框
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		Window window = dialog.getWindow();
		
		window.setGravity(Gravity.CENTER);
		// The dialog is shown before its window attributes are read and changed. The cast below
		// requires getContext() to be an Activity.
		dialog.show();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog fills the full width, is a quarter of the screen tall, and is moved up by a
		// twelfth. For example, on a 1920-pixel-tall screen the height is 480 and y is -160.
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels / 4;
		lp.x = 0;
		lp.y = -dm.heightPixels / 12;
		window.setAttributes(lp);

		dialog.setContentView(view);
		// 绑定按钮事件
		OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch(id){
				case R.id.am_left_btn:
					dialog.cancel();
					// After dismissing the dialog, this waits 200 ms, then shows a progress dialog
					// on the handler's thread and starts the deletion off that thread.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							Util.showProgressDialog(mContext, getResources()
									.getString(R.string.data_processing));
							// The deletion and the preference write run on a new thread. The
							// handler message brings control back to the looper thread for the UI
							// refresh.
							new Thread(new Runnable() {
								public void run() {
									String sdPath = getSDPath();
									Log.i("TAG", sdPath);
									DataCleanManager.cleanCustomCache(sdPath+"/JFSL/");
									resetUserNeighborListMark();
									
									Log.i("TAG","am_cache_clear");
									// This is the only code handleMessage acts on, so the dialog
									// closes and the rows reload after the clear.
									mHandler.sendEmptyMessage(REQUEST_FAILED);
								}
							}).start();
						}
					}, 200);
					
					break;
				case R.id.am_right_btn:
					Log.i("TAG","am_cache_cancel");
					dialog.cancel();
					break;
				}
			}
		};
		leftBtn.setOnClickListener(listener);
		rightBtn.setOnClickListener(listener);
	}
	
	
	/**
	 * 清除缓存的同时,将当前用户的邻居列表时间戳重置为0
	 */
	protected void resetUserNeighborListMark() {
		JfslApplication app = JfslApplication.getInstance();
		// The key joins user id and district id. For example, user 12 in district 3 gives
		// "neighbor_timeStamp_12_3", which is set to the string "0".
		String keyString = "neighbor_timeStamp_"
				+ app.getCurrentUser().getUserId() + "_" + app.getCurrentUser().getDistrictId();
		SharedPreferencesUtil.saveToFile(getContext(),
				keyString, "0");
	}
	
	/**
	 * 控件监听事件
	 */
	AMControlListViewControl mControlListViewControlListener = new AMControlListViewControl() {
		@Override
		public void onSelectSwitch(int selectIndex, boolean isRight) {
			
			Log.i("TAG","old "+SharedPreferencesUtil.getFromFile(getContext(), "key_no_img"));
			
			// Only AM_NOIMG is handled. The right position stores "1" and the left position stores
			// "0".
			switch(selectIndex){
			case AM_NOIMG:	//无图模式
				if(isRight){
					SharedPreferencesUtil.saveToFile(getContext(),"key_no_img","1");
				}else{
					SharedPreferencesUtil.saveToFile(getContext(),"key_no_img","0");
				}
				Log.i("TAG","new "+SharedPreferencesUtil.getFromFile(getContext(), "key_no_img"));
				break;
			}
		}
	};
	
	/**
	 * 获取SD卡目录
	 */
	public String getSDPath(){ 
		File sdDir = null; 
		// Any state other than mounted leaves sdDir null, so the method returns an empty string.
		boolean sdCardExist = Environment.getExternalStorageState()   
		.equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if(sdCardExist)   
		{                               
		  sdDir = Environment.getExternalStorageDirectory();//获取根目录 
		}   
		if(sdDir != null){
			return sdDir.toString(); 
		}else{
			return "";
		}
		 
	}
	
	/**
	 * 以下代码主要功能根据链接下载并更新apk
	 */
	private File sdPath;
	private String appName;
	public void downFile(String url){  
		// appName keeps the leading slash: "a/b/app.apk" gives "/app.apk". A URL with no "/" makes
		// substring(-1) throw.
		appName = url.substring(url.lastIndexOf("/"),url.length());
		sdPath=Environment.getExternalStorageDirectory();
        HttpClient client = new DefaultHttpClient();  
        HttpGet get = new HttpGet(url);  
        HttpResponse response;  
        try {  
            // This is a blocking network call on whatever thread invokes downFile.
            response = client.execute(get);  
            HttpEntity entity = response.getEntity();  
            entity.getContentLength();  
            InputStream is = entity.getContent();  
            FileOutputStream fileOutputStream = null;  
            try {
            if (is != null) {  
                File file = new File(sdPath,appName);//同时在SD卡创建文件  
                fileOutputStream = new FileOutputStream(file);  
                byte[] b = new byte[1024];  
                int charb = -1;  
                int count=0;  
                // The stream is copied in 1024-byte chunks, printing the running byte total after
                // each write.
                while ( (charb = is.read(b)) != -1) {  
                    fileOutputStream.write(b, 0, charb);  
                    count += charb;  
                    System.out.println(count);  
                }  
            }  
            fileOutputStream.flush();  
            } finally {
                try {
                    if (fileOutputStream != null){  
                        fileOutputStream.close();  
                    }  
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
            // Reached only when the download finishes without an exception. down calls update,
            // which opens the saved file.
            down();  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
    }
	
	public void down(){  
        update();//更新操作  
    }
	public void update(){  
        sdPath=Environment.getExternalStorageDirectory();
        Intent intent=new Intent(Intent.ACTION_VIEW);  
        // The path is rebuilt from the storage root and the appName set by downFile. The APK MIME
        // type sends the file to the package installer.
        intent.setDataAndType(Uri.fromFile(new File(sdPath.getPath()+"/"+appName)), "application/vnd.android.package-archive");  
        getContext().startActivity(intent);  
    }  

}

/*
 * Shows and edits the signed-in user's profile screen: avatar, nickname, gender, signature and
 * masked phone number. Each row click checks the network first. It then opens an editor activity
 * for a result, or a bottom dialog for gender or a new avatar. Gender and avatar changes go to the
 * server on worker threads, which report back through mHandler by an arg1 code; the handler then
 * updates the stored user, the in-memory user and the labels. An avatar change runs camera or
 * gallery, then crop, save, upload. mTempPicPath and uploadPic carry the picture between those
 * steps.
 */
package com.neusoft.jfsl.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.AboutMeEditRequest;
import com.neusoft.jfsl.api.request.AboutMeFigureRequest;
import com.neusoft.jfsl.api.response.AboutMeEditResponse;
import com.neusoft.jfsl.api.response.AboutMeFigureResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.localphoto.SelectPhotoActivity;
import com.neusoft.jfsl.localphoto.bean.PhotoSerializable;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements OnClickListener itself so that every profile row set up in initView is handled by the
 * single onClick switch on view id.
 */
public class AboutMeInfoActivity extends TitleActivity implements OnClickListener {
	private ImageView photo;
	private TextView nickName;
	private RelativeLayout genderLayout;
	private TextView genderTV;
	private RelativeLayout headPhotoLayout;
	private RelativeLayout nickNameLayout;
	private RelativeLayout PSWLayout;
	private RelativeLayout phoneLayout;
	private TextView phoneTV;
	private TextView mSignTextView;
	private RelativeLayout QRCodeLayout;
	private User user;
	/**
	 * Set by onPause and cleared by onResume; while true, the blocking toast dialogs are skipped,
	 * though the short toasts in mHandler still show.
	 */
	private boolean isOnPause = false;
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;
	/**
	 * Result codes placed in Message.arg1 by the worker threads and switched on in mHandler; the
	 * gender request uses 0 and 1, the avatar upload 2 and 3.
	 */
	private static final int REQUEST_FAILED = 0;
	private static final int REQUEST_SUCCESS = 1;
	private static final int REQUEST_FIGURE_FAILED = 2;
	private static final int REQUEST_FIGURE_SUCCESS = 3;
	private static final int REQUEST_USER_DATA_FAILED = 4;
	private static final int REQUEST_USER_DATA_SUCCESS = 5;
	private String gender = null;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; both phone
	 * editors share REQUEST_CODE_MODIFY_PHONE.
	 */
	public final int REQUEST_CODE_GET_IMAGE_FROM_CAMERA = 0;
	public final int REQUEST_CODE_CROP_IMAGE = 2;
	public final int REQUEST_CODE_GET_IMAGE_FROM_GALLY = 1;
	public final int REQUEST_CODE_SELECT_DISTRICTID = 3;
	public final int REQUEST_CODE_MODIFY_NAME = 4;
	public final int REQUEST_CODE_MODIFY_PHONE = 5;
	public final int REQUEST_CODE_MODIFY_ADDRESS = 6;
	public final int REQUEST_CODE_MODIFY_SIGN = 7;
	private uploadFigureThread muploadFigureThread;
	private String mTempPicPath = "file://" + Constants.CURRENT_USER_FIGURE_TEMP_POSITION + "figure.jpg";
	/**
	 * Last bitmap loaded for the avatar, either from the temp crop file in exchang2RoundCorner or
	 * from disk or the default in resetHeadBmp.
	 */
	private Bitmap bmpTmp = null;
	private Bitmap lastbmp = null;
	/**
	 * Path of the file to upload; reset to null on each avatar dialog click so that a failed crop
	 * cannot upload a stale picture.
	 */
	private String uploadPic = null;
	/**
	 * Registers the receiver before the views are built, caches the current user from
	 * JfslApplication, then fills the rows from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme_info);
		mBroadcastReceiver = new RefreshBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("figure_download_complete");
		mIntentFilter.addAction("broad_delete_district");
		// Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole
		// activity lifetime rather than only while it is visible.
		AboutMeInfoActivity.this.registerReceiver(mBroadcastReceiver, mIntentFilter);
		user = JfslApplication.getInstance().getCurrentUser();
		initView();
		resetData();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		isOnPause = false;
	}

	/**
	 * Marks the screen as paused so that late worker results don't raise dialogs over another
	 * activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isOnPause = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AboutMeInfoActivity.this.unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		headPhotoLayout = (RelativeLayout) findViewById(R.id.head_photo);
		headPhotoLayout.setOnClickListener(this);
		photo = (ImageView) findViewById(R.id.rightinfoimg);
		// Caps the avatar view at the default avatar's intrinsic size, so a larger uploaded or
		// cropped bitmap is scaled down to the same box.
		int h = getResources().getDrawable(R.drawable.default_avatar).getIntrinsicHeight();
		int w  = getResources().getDrawable(R.drawable.default_avatar).getIntrinsicWidth();
		photo.setMaxHeight(h);
		photo.setMaxWidth(w);
		photo.setAdjustViewBounds(true);
		nickNameLayout = (RelativeLayout) findViewById(R.id.nick_name_layout);
		nickNameLayout.setOnClickListener(this);
		nickName = (TextView) findViewById(R.id.nick_name);
		genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
		genderLayout.setOnClickListener(this);
		genderTV = (TextView) findViewById(R.id.gender);
		PSWLayout = (RelativeLayout) findViewById(R.id.modify_psw_layout);
		PSWLayout.setOnClickListener(this);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.sign_layout);
		mSignTextView = (TextView)rl.findViewById(R.id.tv_sign_content);
		rl.setOnClickListener(this);
		
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
		phoneLayout.setOnClickListener(this);
		phoneTV = (TextView) findViewById(R.id.phone);
		QRCodeLayout = (RelativeLayout) findViewById(R.id.qr_code_layout);
		QRCodeLayout.setOnClickListener(this);
	}

	/**
	 * Fills every row from the cached user object; a later edit reaches the screen only through
	 * onActivityResult or mHandler.
	 */
	private void resetData() {
		setHeadPhoto();
		nickName.setText(user.getNickName());
		genderTV.setText(user.getGender());
		mSignTextView.setText(user.getSignature());

		// Masks digits 4 to 7: "12345678901" gives "123" + "****" + "8901". The phone must be at
		// least 7 characters, or substring(7) throws. An empty or null phone shows the not-set
		// text in red.
		if (user.getPhone() != null && !user.getPhone().equals("")) { // 手机号不为空
			String s1 = user.getPhone().substring(0, 3);
			String s2 = user.getPhone().substring(7);
			phoneTV.setText(s1 + "****" + s2);
			phoneTV.setTextColor(Color.rgb(139,139,139));
		} else {
			phoneTV.setText(getString(R.string.no_setting));
			phoneTV.setTextColor(Color.rgb(0xee,0,0));
		}
	}
	
	/**
	 * Called after a successful upload. When the main tab activity exists, it reloads the picture
	 * from the temp directory named after the phone number and stores the Util.toRoundCorner
	 * result in that activity's shared mBitmap. The result is then passed through toRoundCorner
	 * once more for this screen's view.
	 */
	private void resetHeadBmp() { // 重新加载头像
		Bitmap bitmap;
		String url;
		if (JfslMainTabActivity.getInstance() != null){
			url = Constants.CURRENT_USER_FIGURE_TEMP_POSITION+JfslApplication.getInstance().getCurrentUser().getPhone()+".jpg";
			JfslMainTabActivity.getInstance().mBitmap = Util.toRoundCorner(Util.getLocalBitmap(url), 90);
			bmpTmp = JfslMainTabActivity.getInstance().mBitmap;
		} else { // 本地图片
			// Without the main tab activity it reads from the permanent figure directory and falls
			// back to the default avatar drawable when no file exists.
			url = Constants.CURRENT_USER_FIGURE_POSITION+JfslApplication.getInstance().getCurrentUser().getPhone()+".jpg";
			File f = new File(url);
			if (f.exists()) { // 如果个人图像已存在
				bmpTmp = Util.getLocalBitmap(url);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.default_avatar);
				BitmapDrawable bd = (BitmapDrawable) drawable;
				bitmap = bd.getBitmap();
				bmpTmp = bitmap;
			}
		}
		photo.setImageBitmap(Util.toRoundCorner(bmpTmp, 90));
	}

	/**
	 * Picks the avatar source in order: the main tab activity's cached bitmap, used only when it
	 * reports a figure and the bitmap is non-null; then the local file named after the phone
	 * number; then AboutMeMainActivity's bmpTmp, shown as is without toRoundCorner; and finally
	 * the default avatar.
	 */
	private void setHeadPhoto() {
		Bitmap bitmap;
		if (JfslMainTabActivity.getInstance() != null && JfslMainTabActivity.getInstance().isFigureExit() && JfslMainTabActivity.getInstance().mBitmap != null) {
			bitmap = JfslMainTabActivity.getInstance().mBitmap;
			bitmap = Util.toRoundCorner(bitmap, 90);
			// If toRoundCorner returns null here, control falls through to the default avatar
			// below instead of showing an empty view.
			if (bitmap != null) {
				photo.setImageBitmap(bitmap);
				return;
			}
		} else { // 本地图片
			String url = Constants.CURRENT_USER_FIGURE_POSITION+JfslApplication.getInstance().getCurrentUser().getPhone()+".jpg";
			File f = new File(url);
			if (f.exists()) { // 如果个人图像已存在
				bitmap = Util.getLocalBitmap(url);
				bitmap = Util.toRoundCorner(bitmap, 90);
				photo.setImageBitmap(bitmap);
				return;
			} else if(AboutMeMainActivity.getInstence() != null){
				if (AboutMeMainActivity.getInstence().bmpTmp != null){
					photo.setImageBitmap(AboutMeMainActivity.getInstence().bmpTmp);
					return;
				}
			}
		}

		Drawable drawable = getResources().getDrawable(R.drawable.default_avatar);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		bitmap = bd.getBitmap();
		photo.setImageBitmap(Util.toRoundCorner(bitmap, 90));
	}

	/**
	 * The network check comes before the switch, so with no connection every row, including
	 * password and QR code, does nothing except possibly show the error dialog.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (!Util.isNetworkActive(AboutMeInfoActivity.this.getApplicationContext())) {
			if (!isOnPause) {
				Util.showToastDialog(AboutMeInfoActivity.this, getString(R.string.network_error_message),getString(R.string.i_known));
			}
			return;
		}

		switch (v.getId()) {
		case R.id.phone_layout: // 手机号
			String phone = user.getPhone();
			// A null or empty phone opens the first-time phone editor; otherwise the binding
			// editor opens. Both return under the same request code, so onActivityResult refreshes
			// the masked number either way.
			if (phone == null || phone.equals("")) {
				intent.setClass(getBaseContext(), AboutMeEditPhoneActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MODIFY_PHONE);
			} else {
				intent.setClass(getBaseContext(), AboutMeEditBindingPhoneActivity.class);
				startActivityForResult(intent, REQUEST_CODE_MODIFY_PHONE);
			}
			break;
		case R.id.head_photo: // 修改头像
			showFigureDialog();
			break;
		case R.id.nick_name_layout: // 修改昵称
			intent.setClass(getBaseContext(), AboutMeEditUserNameActivity.class);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
			break;
		case R.id.gender_layout:
			showGenderDialog();
			break;
		case R.id.modify_psw_layout:
			intent.setClass(getBaseContext(), AboutMeEditPSWActivity.class);
			startActivity(intent);
			break;
		case R.id.sign_layout:
			intent.setClass(getBaseContext(), AboutMeSignEditActivity.class);
			startActivityForResult(intent, REQUEST_CODE_MODIFY_SIGN);
			break;
		case R.id.qr_code_layout:
			intent.setClass(getBaseContext(), AboutMeQRCodeActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Bottom sheet for gender; picking an option stores its label in the gender field and starts
	 * the upload thread, and the REQUEST_SUCCESS branch of mHandler applies that same field.
	 */
	private void showGenderDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.aboutme_gender_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// show() comes before the window attributes and setContentView because AlertDialog
		// installs its own content when first shown; setting the view afterwards replaces it with
		// the inflated layout.
		dialog.show();
		//此处可以设置dialog显示的位置
		WindowManager.LayoutParams lp = window.getAttributes();
		//获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		//设置dialog的宽度为当前手机屏幕的宽度
        lp.width = dm.widthPixels; 
		// Stretches the dialog to the full screen width taken from the display metrics, with x
		// offset 0, so it spans the bottom edge.
		lp.x = 0;
		window.setAttributes(lp);
		dialog.setContentView(view);
		OnClickListener listener = new OnClickListener() {
			// Built once per dialog and started from onClick. It reads the gender field at run
			// time, so the value written just before start() is the one sent, together with the
			// current user's token and id.
			Thread genderthread = new Thread(new Runnable() {
				@Override
				public void run() {
					AboutMeEditRequest amrequest = new AboutMeEditRequest();
					amrequest.setGender(gender);
					JfslApplication jfslapp = JfslApplication.getInstance();
					User cui = jfslapp.getCurrentUser();
					amrequest.setToken(cui.getToken());
					amrequest.setId(String.valueOf(cui.getUserId()));
					Log.i("TAG", "TOKEN"+cui.getToken());
					Log.i("TAG", "ID"+cui.getUserId());
					try {
						AboutMeEditResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(amrequest);
						Message message = Message.obtain();
						if (response != null) {
							// A negative server code counts as failure and carries the server
							// message. A null response or an HttpApiException carries the generic
							// network error string instead.
							if (response.getCode() < 0) {
								message.arg1 = REQUEST_FAILED;
								message.obj = response.getMsg();
							} else {
								message.arg1 = REQUEST_SUCCESS;
							}
						} else {
							message.arg1 = REQUEST_FAILED;
							message.obj = AboutMeInfoActivity.this.getResources().getString(R.string.network_error_message);
						}
						mHandler.sendMessage(message);
					} catch (HttpApiException e) {
						e.printStackTrace();
						Message message = Message.obtain();
						message.arg1 = REQUEST_FAILED;
						message.obj = AboutMeInfoActivity.this.getResources().getString(R.string.network_error_message);
						mHandler.sendMessage(message);
					}
				}
			});
			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
				case R.id.am_gender_boy:
					Log.i("TAG", "am_gender_boy");
					// The stored gender is the text shown on the tapped option, so the label text
					// itself is what is sent to the server and saved.
					gender = ((TextView) view.findViewById(R.id.am_gender_boy)).getText().toString();
					genderthread.start();
					break;
				case R.id.am_gender_girl:
					Log.i("TAG", "am_gender_girl");
					gender = ((TextView) view.findViewById(R.id.am_gender_girl)).getText().toString();
					genderthread.start();
					break;
				case R.id.am_gender_cancel:
					dialog.cancel();
					break;
				}
				// Runs for every branch, so the dialog closes after any option is tapped.
				dialog.cancel();
			}
		};
		view.findViewById(R.id.am_gender_boy).setOnClickListener(listener);
		view.findViewById(R.id.am_gender_girl).setOnClickListener(listener);
		view.findViewById(R.id.am_gender_cancel).setOnClickListener(listener);
	}

	/**
	 * Offers camera or gallery when external storage is present; otherwise it only shows the
	 * unmounted message.
	 */
	private void showFigureDialog() {
		if (Util.existSDCard()) {
			View view = LayoutInflater.from(this).inflate(R.layout.aboutme_figure_dialog, null);
			
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			dialog.show();
			//此处可以设置dialog显示的位置
			WindowManager.LayoutParams lp = window.getAttributes();
			//获取屏幕宽度
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
			//设置dialog的宽度为当前手机屏幕的宽度
	        lp.width = dm.widthPixels; 
			lp.x = 0;
			window.setAttributes(lp);
			
			dialog.setContentView(view);
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					// Each tap first deletes the previous temp crop file and restores the URI form
					// of mTempPicPath, because the crop result step leaves it as a bare path.
					File file = new File(mTempPicPath);
					if (file.exists()) {
						file.delete();
					}
					mTempPicPath = "file://" + Constants.CURRENT_USER_FIGURE_TEMP_POSITION + "figure.jpg";
					uploadPic = null;
					switch (id) {
					case R.id.take_pic:
						if(!Util.isSDcardAvailable()){
							if(!isOnPause){
								Util.showToastDialog(AboutMeInfoActivity.this, "内存卡不可用",getString(R.string.i_known));
							}
							return;
						}
						// Both picture sources return a file path that onActivityResult passes to
						// startCrop. Camera returns it as a String extra; the gallery returns it
						// inside a PhotoSerializable list.
						Intent intent = new Intent(AboutMeInfoActivity.this, com.neusoft.jfsl.activity.CameraActivity.class);
						startActivityForResult(intent, REQUEST_CODE_GET_IMAGE_FROM_CAMERA);
						break;
					case R.id.upload_pic:
						if(!Util.isSDcardAvailable()){
							if(!isOnPause){
								Util.showToastDialog(AboutMeInfoActivity.this, "内存卡不可用",getString(R.string.i_known));
							}
							return;
						}
						Intent it = new Intent(AboutMeInfoActivity.this, SelectPhotoActivity.class);
						startActivityForResult(it, REQUEST_CODE_GET_IMAGE_FROM_GALLY);
						break;
					case R.id.am_gender_cancel:
						dialog.cancel();
						break;
					}
					// Closes the dialog after any handled tap, except when an unavailable card
					// made the branch return early.
					dialog.cancel();
				}
			};
			view.findViewById(R.id.take_pic).setOnClickListener(listener);
			view.findViewById(R.id.upload_pic).setOnClickListener(listener);
			view.findViewById(R.id.am_figure_cancel).setOnClickListener(listener);
		} else {
			if(!isOnPause){
				Util.showToastDialog(AboutMeInfoActivity.this, getString(R.string.sdcard_unmount),getString(R.string.i_known));
			}
		}
	}


	/**
	 * Loads the cropped temp picture and passes it through Util.toRoundCorner with 90. The JPEG at
	 * quality 90 is written to <external storage>/jfsl/<phone>.jpg, replacing any old file.
	 * uploadPic is set to that path even when no bitmap was loaded; the caller then tests whether
	 * the file exists before uploading.
	 */
	private void exchang2RoundCorner(String fileName) {
		bmpTmp = Util.getLocalBitmap(mTempPicPath);
		if (bmpTmp != null) {
			lastbmp = Util.toRoundCorner(bmpTmp, 90);
		}
		uploadPic = Environment.getExternalStorageDirectory().toString()
				+ "/jfsl/" + JfslApplication.getInstance().getCurrentUser().getPhone() + ".jpg"; 
		File file = new File(uploadPic);
		if(file.exists()){
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The output stream is opened before this check, so an empty file can be left when
			// lastbmp is null.
			if (lastbmp != null) {
				if (lastbmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					out.flush();
					out.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the bitmap returned by the crop activity in the "data" extra to mTempPicPath as a
	 * JPEG at quality 90. It creates parent directories first. It returns true only when a bitmap
	 * was present and compress succeeded.
	 */
	private boolean saveBitmap(Intent picdata) {
		Bundle extras = picdata.getExtras();
		Bitmap photo = null;
		if (extras != null) {
			photo = extras.getParcelable("data");
		}
		File file = new File(mTempPicPath);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (photo != null) {
				if (photo.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					out.flush();
					out.close();
					return true;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Source picture path shared by the camera and gallery results; if a result arrives without
	 * data, the previous value is cropped again.
	 */
	private String path = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 0 means the child was cancelled. That stops every request except the
		// crop, whose branch still runs its cleanup and upload checks.
		if (resultCode == 0 && requestCode != REQUEST_CODE_CROP_IMAGE) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_MODIFY_SIGN:
			mSignTextView.setText(user.getSignature());
			break;
		case REQUEST_CODE_MODIFY_NAME:
			nickName.setText(user.getNickName());
			break;
		case REQUEST_CODE_MODIFY_PHONE:
			if (user.getPhone() != null && !user.getPhone().equals("")) { // 手机号不为空
				String s1 = user.getPhone().substring(0, 3);
				String s2 = user.getPhone().substring(7);
				phoneTV.setText(s1 + "****" + s2);
				phoneTV.setTextColor(Color.rgb(139,139,139));
			} else {
				phoneTV.setText(getString(R.string.no_setting));
				phoneTV.setTextColor(Color.rgb(0xee,0,0));
			}
			break;
		case REQUEST_CODE_GET_IMAGE_FROM_CAMERA:
			// CameraActivity is expected to return the saved picture path as a String under the
			// "data" extra.
			if(data!=null){
				path = (String) data.getExtras().get("data");
			}
			startCrop(path);
			break;

		case REQUEST_CODE_GET_IMAGE_FROM_GALLY:
			if (data != null) {
				// Takes only the first entry of the selected photo list.
				PhotoSerializable photoSerializable = (PhotoSerializable)data.getBundleExtra("data").getSerializable("list");
				path = photoSerializable.getList().get(0).getPath_absolute();
			}
			startCrop(path);
			break;

		case REQUEST_CODE_CROP_IMAGE:

			mTempPicPath = mTempPicPath.substring(7, mTempPicPath.length());
			File f = new File(mTempPicPath);
			if (f.exists()) {
				f.delete();
			}
			if (data != null) {
				if (saveBitmap(data)) {
					exchang2RoundCorner(mTempPicPath);
				}
			}
			// uploadPic stays null when saving or converting failed, so nothing is uploaded and no
			// message appears. If the path is set but the file is missing, a short error toast
			// shows.
			if (uploadPic != null) {
				File file = new File(uploadPic);
				if(file.exists()){
					startUploadFigure();
				}else{
					Toast.makeText(AboutMeInfoActivity.this, getString(R.string.figure_error), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * Asks a crop activity for a square 1:1 crop of the given file scaled to 128 by 128 pixels.
	 */
	private void startCrop(String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		// return-data makes the crop activity put the bitmap in the result intent, which
		// saveBitmap reads. EXTRA_OUTPUT needs mTempPicPath still in URI form.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(mTempPicPath));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}


	/**
	 * Shows a progress dialog that mHandler closes on both the figure success and failure
	 * messages. Any earlier thread object is only dropped, not stopped.
	 */
	private void startUploadFigure() { // 上传用户图像开关
		Util.showProgressDialog(AboutMeInfoActivity.this, "上传中...");
		if (muploadFigureThread != null) {
			muploadFigureThread = null;
		}
		muploadFigureThread = new uploadFigureThread();
		muploadFigureThread.start();
	}

	/**
	 * Uploads the file at uploadPic with the current user's token. It maps the outcome to
	 * REQUEST_FIGURE_FAILED or REQUEST_FIGURE_SUCCESS the same way the gender thread maps its
	 * result.
	 */
	class uploadFigureThread extends Thread {
		@Override
		public void run() {
			AboutMeFigureRequest amrequest = new AboutMeFigureRequest();
			amrequest.setToken(JfslApplication.getInstance().getCurrentUser().getToken());
			amrequest.SetFilePath(uploadPic);
			try {
				AboutMeFigureResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(amrequest);
				Message message = Message.obtain();
				if (response != null) {
					if (response.getCode() < 0) {
						message.arg1 = REQUEST_FIGURE_FAILED;
						message.obj = response.getMsg();
					} else {
						message.arg1 = REQUEST_FIGURE_SUCCESS;
					}
				} else {
					message.arg1 = REQUEST_FIGURE_FAILED;
					message.obj = AboutMeInfoActivity.this.getResources().getString(R.string.network_error_message);
				}
				mHandler.sendMessage(message);
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message message = Message.obtain();
				message.arg1 = REQUEST_FIGURE_FAILED;
				message.obj = AboutMeInfoActivity.this.getResources().getString(R.string.network_error_message);
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Runs on the thread that created the activity, so worker results touch views only here. It
	 * dispatches on msg.arg1 and reads a message text from msg.obj for failures.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UserDataControl udc = new UserDataControl(AboutMeInfoActivity.this);
			JfslApplication jfslapp = JfslApplication.getInstance();
			User cui = jfslapp.getCurrentUser();
			Intent i = new Intent();
			switch (msg.arg1) {
			// Saves the URL from msg.obj both in the UserDataControl copy of the user and in the
			// in-memory user from JfslApplication, so the two stay in step.
			case REQUEST_USER_DATA_SUCCESS:
				cui = udc.getCurrentUser();
				cui.setFigureUrl(msg.obj.toString());
				udc.updateUser(cui);
				jfslapp.getCurrentUser().setFigureUrl(msg.obj.toString());
				break;
			case REQUEST_USER_DATA_FAILED:
				if (!isOnPause) {
					Util.showToastDialog(AboutMeInfoActivity.this, "获取信息失败", getString(R.string.i_known));
				}
				Util.toastMessage(AboutMeInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			case REQUEST_FAILED:
				if (!isOnPause) {
					Util.showToastDialog(AboutMeInfoActivity.this, "修改性别失败",getString(R.string.i_known));
				}
				Util.toastMessage(AboutMeInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				break;
			// Writes the chosen gender to the stored user, the in-memory user and the label;
			// gender is the field set when the option was tapped.
			case REQUEST_SUCCESS:
				cui = udc.getCurrentUser();
				cui.setGender(gender);
				Log.i("TAG", "GENDER"+cui.getGender());
				udc.updateUser(cui);
				jfslapp.getCurrentUser().setGender(gender);
				genderTV.setText(gender);
				break;
			case REQUEST_FIGURE_FAILED:
				if (!isOnPause) {
					Util.showToastDialog(AboutMeInfoActivity.this, getString(R.string.figure_upload_failed),getString(R.string.i_known));
				}
				Util.toastMessage(AboutMeInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
				Util.closeDialog();
				break;
			// Redraws the avatar and then broadcasts "broad_has_send_new_figure" so other screens
			// listening for it can refresh their copy.
			case REQUEST_FIGURE_SUCCESS:
				cui = udc.getCurrentUser();
				resetHeadBmp();

				i.setAction("broad_has_send_new_figure");
				AboutMeInfoActivity.this.sendBroadcast(i);
				Toast.makeText(getApplicationContext(), getString(R.string.figure_upload_success), Toast.LENGTH_SHORT).show();
				Util.closeDialog();
				break;
			}
		}
	};
	
	/**
	 * Registered in onCreate for the two actions; a "figure_download_complete" broadcast re-runs
	 * setHeadPhoto so the avatar follows a newly downloaded figure.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("figure_download_complete")) {
				setHeadPhoto();
			}else if(intent.getAction().equals("broad_delete_district")){
				intent.getIntExtra("BROAD_RELEASE_AID_DATA", 0);
			}
		} 
	}
}

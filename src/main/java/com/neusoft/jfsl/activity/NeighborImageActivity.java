/*
 * Shows one image full screen and lets the user drag and pinch-zoom it through a shared Matrix.
 * onCreate picks the source from intent extras: detailPath first, then absolutePath, else a file
 * under the external storage help_Me folder. Each is decoded to fit the show_w by show_h area.
 * When loadRemote is true, the activity binds MessagePushService, registers a listener and sends a
 * download request on an AsyncTask. The listener posts the downloaded path to mHandler for display
 * and updates two local stores. Touch events edit matrix, then CheckView and center adjust it
 * using bm's size, so bm must be set before touches arrive; onDestroy unbinds and recycles bm.
 */
package com.neusoft.jfsl.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.FileOfflineMessage;
import com.neusoft.jfsl.datacontrol.ChatMessageDataControl;
import com.neusoft.jfsl.datacontrol.FileOfflineMessageControl;
import com.neusoft.jfsl.message.MessageListener;
import com.neusoft.jfsl.message.model.DownLoadMessage;
import com.neusoft.jfsl.message.model.DownLoadRequestMessage;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;

import java.io.File;

/**
 * 街坊圈中图片详情页面
 */
public class NeighborImageActivity extends TitleActivity {
	// 启动服务
	private MessagePushService messageService;
	// 是否绑定
	private boolean isServiceBind;
	// 消息监听器
	private MessageListener<com.neusoft.jfsl.message.model.Message> fileMessageListener;
	private ServiceConnection serviceConnection;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private static final int LOAD_IMAGE_COMPLETED = 1;
	private ImageView img;
	/**
	 * Live transform applied to img; savedMatrix snapshots it at gesture start so each move
	 * rebuilds from that snapshot instead of compounding on the last move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * Holds NONE, DRAG or ZOOM; set by down and up events, read by move events and CheckView.
	 */
	int mode = NONE;
	// 拖拉照片模式
	PointF prev = new PointF();
	// 缩放照片模式
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger lands; the zoom factor is newDist / dist.
	 */
	float dist = 1f;
	/**
	 * Lower scale bound read by CheckView; assigned only in minZoom.
	 */
	float minScaleR;// 最小缩放比例
	static final float MAX_SCALE = 4f;// 最大缩放比例
  private String  absolutePath;//聊天界面图片缓存的路径
	private String path = "";// 下载成功的图片路径
	private DisplayMetrics metrics;
	private Bitmap bm;
	private int statusBarHeight = 0;
	private int show_w;// 满屏展示时的宽度
	private int show_h;// 满屏展示时的高度
	private int screen_w;// 改变大小的宽度
	private boolean loadRemote; // 是否加载远程图片
	private int screen_h;
	
	/**
	 * Built on the thread that creates the activity, so a path posted from the download listener
	 * is decoded and shown on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_IMAGE_COMPLETED:
				String path = (String) msg.obj;
				bm = getImage(path);
				img.setImageBitmap(bm);
				break;
			default:
				break;
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_image);
		findViewById(R.id.loading).setVisibility(View.GONE);
		img = (ImageView) findViewById(R.id.img);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int dW = Util.getDeviceWidth();
		int dH = Util.getDeviceHeight();
		// 默认图片宽度小于等于屏幕宽度
		show_w = dW - 40;
		// With a 720x1280 device, scaleH is about 1.78, so show_w = 680 and show_h = (int)(1280 -
		// 71.1) = 1208: the 40 px margin is stretched by the aspect ratio for height.
		float scaleH = 1.0f * dH / dW;
		show_h = (int) (dH - 40 * scaleH);

		// 改变大小的宽度
		// 最大宽度
		screen_w = metrics.widthPixels - 40;
        absolutePath=getIntent().getStringExtra("absolutePath");
		String detail_path = getIntent().getStringExtra("detailPath");
		// detailPath wins over absolutePath, which wins over bitmapPath.
		if(StringUtils.hasLength(detail_path)){
			bm=getImage(detail_path);
            img.setImageBitmap(bm);
		}else if(StringUtils.hasLength(absolutePath)){
			//如果聊天界面发送的是图片，传递所在绝对路径
			bm=getImage(absolutePath);
			img.setImageBitmap(bm);
		}else{
			//如果是页面校园帮自我介绍图片 传递所在服务器相对路径
			path = Environment.getExternalStorageDirectory() + "/JFSL/help_Me/"
					+ getIntent().getStringExtra("bitmapPath");
			// bm is loaded before showImage because showImage reads its size to decide whether to
			// re-decode.
			bm = Util.getLocalBitmap(path);
			showImage(path);
		}
		
		statusBarHeight = getIntent().getIntExtra("statusBarHeight", 0);
		// Starts centred at its own size; the first zoom move swaps these params for full device
		// size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setLayoutParams(params);
		img.setOnTouchListener(new TounchListener());

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout parent = (RelativeLayout) findViewById(R.id.parent);
		// Alpha 100 of 255 makes the background translucent.
		parent.getBackground().setAlpha(100);

		// 是否加载远程图片
		loadRemote = getIntent().getBooleanExtra("loadRemote", false);
		if (loadRemote) {
			bindMessagePushService();
		}
	}

	/**
	 * 下载图片
	 */
	private void downLoadImage(long fkey) {
		// The dialog is closed by the listener when a DownLoadMessage arrives.
		Util.showProgressDialog(this, "图片下载中...");
		DownLoadRequestMessage dlrm = new DownLoadRequestMessage();
		dlrm.setFkey(fkey);
		// sendMessage runs in doInBackground and needs messageService, which is set because this
		// method is only called from onServiceConnected.
		new SendMessageTask().execute(dlrm);
	}

	/**
	 * 绑定消息推送服务，连接后下载图片
	 */
	private void bindMessagePushService() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				messageService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				messageService = ((MessagePushService.LocalBinder) service)
						.getService();
				fileMessageListener = new MessageListener<com.neusoft.jfsl.message.model.Message>() {
					@Override
					public void handleMessage(com.neusoft.jfsl.message.model.Message message) {
						// Only DownLoadMessage is handled; if none arrives, the progress dialog
						// stays open.
						if (message instanceof DownLoadMessage) {
							// 下载成功
							Util.closeDialog();
							DownLoadMessage dlm = (DownLoadMessage) message;
							String path = dlm.getFileDetailPath();
							// With an empty path the dialog is closed but nothing is shown and
							// neither store changes.
							if (StringUtils.hasLength(path)) {
								// 查看原图直接使用
								Message msg = Message.obtain();
								msg.what = LOAD_IMAGE_COMPLETED;
								msg.obj = path;
								mHandler.sendMessage(msg);

								// 更新数据库
								String fkey = String.valueOf(dlm.getFkey());
								ChatMessageDataControl cmdc = new ChatMessageDataControl(
										getBaseContext());
								ChatMessageEntity cme = cmdc
										.getMessageByFey(fkey);
								// A chat record may not exist for this key; then only the offline
								// file record is updated.
								if (cme != null) {
									cme.setDetailPath(path);
									cmdc.updateMessage(cme);
								}
								updateFileMessage(dlm.getFkey(), path);
							}
						}
					}

					// Marks the offline file record as downloaded (isDownload 1) with its path; it
					// expects a record to exist for fkey.
					private void updateFileMessage(long fkey, String path) {
						FileOfflineMessageControl control = new FileOfflineMessageControl(
								getBaseContext());
						FileOfflineMessage item = control
								.getFileOfflineMessage(fkey);
						item.setIsDownload(1);
						item.setFilePath(path);
						control.updateUser(item);
					}
				};
				// The listener is registered before downLoadImage sends the request, so the reply
				// finds it in place.
				messageService.addFileMessageListener(fileMessageListener);
				messageService.unBlockChatMessage();
				// Falls back to 1 when the extra is missing.
				long fkey = getIntent().getLongExtra("fkey", 1);// uniquekey
				downLoadImage(fkey);
			}
		};
		// The result is kept so onDestroy unbinds only when binding succeeded.
		isServiceBind = getApplicationContext().bindService(
				new Intent(NeighborImageActivity.this, MessagePushService.class),
				this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	// 触屏监听
	private class TounchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer-index bits, so pointer down and up match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				prev.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			// Lifting any finger ends the gesture; the remaining finger does not drag until a new
			// down event.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				dist = spacing(event);
				// 如果连续两点距离大于10，则判定为多点模式
				if (spacing(event) > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					// Offset is taken from the touch-down point and applied to the snapshot: down
					// at (100,200) then move to (130,180) translates by (30,-20).
					matrix.postTranslate(event.getX() - prev.x, event.getY()
							- prev.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					// Each zoom move sets full-device layout and MATRIX scale type, since
					// ImageView applies the image matrix only in MATRIX mode.
					LayoutParams params = new RelativeLayout.LayoutParams(
							Util.getDeviceWidth(), Util.getDeviceHeight());
					img.setLayoutParams(params);
					img.setScaleType(ImageView.ScaleType.MATRIX);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Fingers 200 px apart at start and 300 px now give a scale of 1.5 around
						// the midpoint.
						float tScale = newDist / dist;
						matrix.postScale(tScale, tScale, mid.x, mid.y);
					}
				}
				break;
			}
			img.setImageMatrix(matrix);
			CheckView();
			// Returning true keeps the following move and up events coming to this listener.
			return true;
		}
	}

	private void minZoom() {// 最小缩放比例
		// Takes the tighter of the width and height ratios. A 1440x1920 bitmap on 720x1280 gives
		// min(0.5, 0.67) = 0.5; only shrinking is applied.
		minScaleR = Math
				.min((float) Util.getDeviceWidth() / (float) bm.getWidth(),
						(float) Util.getDeviceHeight() / (float) bm.getHeight());
		if (minScaleR < 1.0) {
			matrix.postScale(minScaleR, minScaleR);
		}
	}

	private void CheckView() {// 最大最小缩放比例
		// With no rotation or skew, p[0] is the horizontal scale.
		float p[] = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			if (p[0] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			}
			// Past MAX_SCALE the matrix reverts to the gesture-start snapshot: going from 3x by a
			// factor of 1.5 to 4.5x snaps back to 3x.
			if (p[0] > MAX_SCALE) {
				matrix.set(savedMatrix);
			}
		}
		// Centring runs after every touch event, whatever the mode.
		center();
	}

	/**
	 * 居中显示
	 */
	private void center() {
		center(true, true);
	}

	/**
	 * 加载本地图片
	 */
	private void showImage(String path) {
		File file = new File(path);
		// A missing or empty file shows a toast and leaves bm as loaded.
		if (file.exists() && file.length() != 0) {
			int dW = Util.getDeviceWidth();
			int dH = Util.getDeviceHeight();
			// 默认图片宽度小于等于屏幕宽度
			show_w = dW - 40;
			float scaleH = 1.0f * dH / dW;
			show_h = (int) (dH - 40 * scaleH);

			// A 1000x800 bitmap against 680x1208 gives wf of about 1.47, so it is re-decoded to
			// fit; if both ratios are at most 1, it is shown unchanged.
			float wf = bm.getWidth() * 1.0f / show_w;
			float hf = bm.getHeight() * 1.0f / show_h;
			//如果本地图片没有小于缓存图片
			if (!(wf <= 1 && hf <= 1)) {
				bm = getImage(path);
			}

			img.setImageBitmap(bm);
		} else {
			Util.toastMessage(getBaseContext(), "图片不存在", Toast.LENGTH_SHORT);
		}

	}

	private void fitBitmapToScreen() {
		int dW = Util.getDeviceWidth();
		int dH = Util.getDeviceHeight();

		float wf = dW * 1.0f / bm.getWidth();
		float hf = dH * 1.0f / bm.getHeight();
		// Integer division: scale_w <= 1 holds for any width below twice the device width.
		int scale_w = bm.getWidth() / dW;
		int scale_h = bm.getHeight() / dH;

		float scaleWidth = 0f;
		float scaleHeight = 0f;
		if (scale_w <= 1 && scale_h <= 1) {
			if (wf < hf) {
				// Upscaling is capped at MAX_SCALE / 2 = 2. A 1000x1500 bitmap on 720x1280 has wf
				// 0.72 < hf 0.85, so it scales by 0.72.
				if (wf < MAX_SCALE / 2) {
					scaleWidth = dW * 1.0f / bm.getWidth();
					scaleHeight = scaleWidth;
				} else {
					scaleWidth = MAX_SCALE / 2;
					scaleHeight = MAX_SCALE / 2;
				}
			} else {
				if (hf < MAX_SCALE / 2) {
					scaleWidth = hf;
					scaleHeight = hf;
				} else {
					scaleWidth = MAX_SCALE / 2;
					scaleHeight = MAX_SCALE / 2;
				}
			}
			img.setScaleType(ScaleType.MATRIX);
			matrix.postScale(scaleWidth, scaleHeight, scaleWidth, scaleHeight);
			img.setImageBitmap(bm);
			CheckView();
			img.setImageMatrix(matrix);
		} else if (bm.getHeight() <= dH && bm.getWidth() <= dW) {
			img.setImageBitmap(bm);
		} else {
			if (bm.getHeight() > dH && bm.getWidth() > dW) {
				float f1 = bm.getHeight() * 1.0f / dH;
				float f2 = bm.getWidth() * 1.0f / dW;
				float nW;
				float nH;
				// Dividing by the larger ratio makes both sides fit: 2000x3000 on 720x1280 has f1
				// 2.34 and f2 2.78, giving about 720x1079.
				if (f1 > f2) {
					nW = bm.getWidth() / f1;
					nH = bm.getHeight() / f1;
				} else {
					nW = bm.getWidth() / f2;
					nH = bm.getHeight() / f2;
				}
				Bitmap bmp = Util.resizeImage(bm, (int) nW, (int) nH);
				img.setImageBitmap(bmp);
			}
			if (bm.getHeight() > dH) {
				// Height-bound fit keeps the aspect ratio: 900x2560 on a 1280-high screen gives
				// rate 0.5, so 450x1280.
				float rate = dH / (float) bm.getHeight();
				float nW = rate * bm.getWidth();
				Bitmap bmp = Util.resizeImage(bm, (int) nW, dH);
				img.setImageBitmap(bmp);
			} else if (bm.getWidth() > dW) {
				float rate = dW / (float) bm.getWidth();
				float nH = rate * bm.getHeight();
				Bitmap bmp = Util.resizeImage(bm, dW, (int) nH);
				img.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * 横向、纵向居中
	 */
	protected void center(boolean horizontal, boolean vertical) {
		// Maps the bitmap bounds through a copy of matrix to get its on-screen rectangle. An axis
		// smaller than the screen is centred; a larger one is shifted to close any gap. For
		// example, height 800 on 1280 with top 100 gives deltaY = 240 - 100 = 140.
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			// 图片小于屏幕大小，则居中显示。大于屏幕，上方留空则往上移，下方留空则往下移
			int screenHeight = Util.getDeviceHeight();
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = img.getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = Util.getDeviceWidth();
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1; callers use it only on a second pointer down and in ZOOM moves,
		// which end when any finger lifts.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 获取适应当前屏幕的图片
	 */
	public Bitmap getImage(String srcPath) {
		// Returns null for a missing or empty file; callers pass the result to setImageBitmap as
		// is.
		Bitmap bitmap = null;
		File file = new File(srcPath);
		if (file.exists() && file.length() != 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opts);

			// 3000x4000 against 680x1208 gives factors 4 and 3, so sample size 4; the decoder uses
			// a power of two.
			int sampleSize = getSampleSize(srcPath);
			opts.inSampleSize = sampleSize;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(srcPath, opts);

			float ww = show_w * 1.0f;
			float hh = show_h * 1.0f;
			float scaleX = ww / bitmap.getWidth();
			float scaleY = hh / bitmap.getHeight();

			// A 750x1000 decode gives scaleX 0.91 and scaleY 1.21; the smaller one fits it inside
			// the show area at about 680x907. A sample size of 0 means the image is already
			// smaller than the show area and is left at decoded size.
			if (sampleSize != 0) {
				scaleX = scaleX < scaleY ? scaleX : scaleY;

				Matrix matrix = new Matrix();
				matrix.setScale(scaleX, scaleX);
				Bitmap tmpBitmap = bitmap;
				bitmap = Bitmap
						.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
								tmpBitmap.getHeight(), matrix, true);
				tmpBitmap.recycle();
			}
		}
		return bitmap;
	}

	/**
	 * 获取适当的压缩的比例
	 */
	private int getSampleSize(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);

		int width = opts.outWidth;
		int height = opts.outHeight;

		// Integer division yields 0 when the image is smaller than the show area on that axis.
		int factor_w = width / show_w;
		int factor_h = height / show_h;

		// The larger factor is taken so both axes are reduced enough.
		int sampleSize = (factor_w <= factor_h) ? factor_h : factor_w;

		return sampleSize;
	}

	@Override
	protected void onDestroy() {
		// The listener is removed only while the service is connected; unbinding depends only on
		// the bind result.
		if (isServiceBind) {
			if (messageService != null) {
				messageService.removeFileMessageListener(fileMessageListener);
			}
			getApplicationContext().unbindService(serviceConnection);
		}

		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Sends one message on a background thread; the reply is ignored here because the result comes
	 * back through fileMessageListener.
	 */
	private class SendMessageTask extends
			AsyncTask<com.neusoft.jfsl.message.model.Message, com.neusoft.jfsl.message.model.Message, com.neusoft.jfsl.message.model.Message> {

		@Override
		protected com.neusoft.jfsl.message.model.Message doInBackground(com.neusoft.jfsl.message.model.Message... message) {
			com.neusoft.jfsl.message.model.Message m = messageService.sendMessage(message[0]);
			return m;
		}

		@Override
		protected void onPostExecute(com.neusoft.jfsl.message.model.Message message) {
		}
	}
}

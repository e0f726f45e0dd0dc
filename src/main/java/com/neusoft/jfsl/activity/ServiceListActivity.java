/*
 * Shows the service catalogue in a pull-to-refresh list, taken from the app-wide cache or fetched
 * in the background. onCreate wires the pull listener, a tappable empty view and a receiver for
 * the "broad_change_district" broadcast, then calls refreshDataFirstInit. Each fetch runs
 * `runnable` on a new thread, which posts SHOW_PROGRESS and then REQUEST_SUCCESS with the list or
 * REQUEST_FAILED with a message text. mHandler handles these on the main thread and replaces
 * ServiceListAdapter on success. The adapter draws section rows, badges and icons. A tap either
 * routes a JSON target through JfslJsonUtil or opens the target as a URL in WebActivity.
 */
package com.neusoft.jfsl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.SortServiceListRequest;
import com.neusoft.jfsl.api.response.SortServiceListResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.listener.AnimateFirstDisplayListener;
import com.neusoft.jfsl.message.model.ServiceSortListItem;
import com.neusoft.jfsl.utils.JfslJsonUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.RTPullListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceListActivity extends TitleActivity {

	private RTPullListView mSerListView;
	private ArrayList<ServiceSortListItem> serData = null;
	private ServiceListAdapter mSerAdapter;
	private TextView mSerEmpty;
	/**
	 * Message codes handled by mHandler; the runnable sends SHOW_PROGRESS, REQUEST_SUCCESS and
	 * REQUEST_FAILED.
	 */
	private static final int REQUEST_SUCCESS = 0;
	private static final int REQUEST_FAILED = 1;
	private static final int LOAD_MORE = 2;
	private static final int DISMISS_PROGRESS = 3;
	private static final int SHOW_PROGRESS = 4;
	/**
	 * True between onStart and onStop. SHOW_PROGRESS opens the dialog only while the activity is
	 * started, so a fetch triggered while it is stopped, for example by the broadcast, shows none.
	 */
	private boolean isRunning;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_SUCCESS:
				mSerEmpty.setVisibility(View.GONE);
				mSerListView.setVisibility(View.VISIBLE);

				// Each success builds a new adapter over the new list rather than updating the old
				// one.
				serData = (ArrayList<ServiceSortListItem>) msg.obj;

				mSerAdapter = new ServiceListAdapter(ServiceListActivity.this, serData);

				mSerListView.setAdapter(mSerAdapter);

				Util.closeDialog();

				// Both the success and failure branches end the pull-to-refresh state, so the list
				// header always resets.
				mSerListView.onRefreshComplete();
				break;
			case REQUEST_FAILED:
				Util.closeDialog();
				// msg.obj holds the server's message or the network error string set by the
				// runnable.
				Util.toastMessage(ServiceListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);

				mSerEmpty.setVisibility(View.VISIBLE);
				mSerListView.setVisibility(View.GONE);
				mSerListView.onRefreshComplete();
				break;
			case DISMISS_PROGRESS:
				Util.closeDialog();
				break;
			case LOAD_MORE:
				break;
			case SHOW_PROGRESS:
				if (isRunning) {
					Util.showProgressDialog(ServiceListActivity.this, getResources().getString(R.string.data_loading));
				}
				break;
			}
		}

	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The dialog is requested through the handler because this code runs on a worker
			// thread.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			SortServiceListRequest mRequest = new SortServiceListRequest();
			// 获取已保存的用户信息
			JfslApplication jfslapp = JfslApplication.getInstance();
			User cui = jfslapp.getCurrentUser();
			// Needs a current user; its token is sent with the request.
			mRequest.setToken(cui.getToken());
			mRequest.setNavType("2");
			mRequest.setTerminalType("android");
			Message message;
			try {
				SortServiceListResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(mRequest);
				message = Message.obtain();
				if (response != null) {
					// Only a negative code counts as failure. Codes 0 and 1 both lead to
					// REQUEST_SUCCESS.
					if (response.getCode() < 0) {
						// 执行不成功时返回错误信息
						message.what = REQUEST_FAILED;
						message.obj = response.getMsg();

					} else {
						// 执行成功时返回服务列表
						message.what = REQUEST_SUCCESS;
						Log.i("TAG", "\tlist size\t\t\t" + response.getServiceSortList().size());
						message.obj = response.getServiceSortList();
						// Hands the list to saveStoreInfo while still on the worker thread.
						saveStoreInfo(response.getServiceSortList());
					}

				} else {
					message.what = REQUEST_FAILED;
					message.obj = getResources().getString(R.string.network_occur_error);
				}
				mHandler.sendMessage(message);
			} catch (HttpApiException e) {
				e.printStackTrace();
				message = Message.obtain();
				message.what = REQUEST_FAILED;
				message.obj = getResources().getString(R.string.network_occur_error);
				mHandler.sendMessage(message);

			}
			Util.closeDialog();
		}

	};

	/**
	 * Hook receiving each successfully fetched list; it is called from the worker thread.
	 */
	protected void saveStoreInfo(ArrayList<ServiceSortListItem> serviceSortList) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_list_activity);
		mSerListView = (RTPullListView) findViewById(R.id.service_list);
		mSerListView.setonRefreshListener(onRefreshListener);
		mSerEmpty = (TextView) findViewById(R.id.service_empty);
		// The empty view shows the no_message text with an underlined, coloured to_refresh line
		// below it. Tapping it starts a new fetch.
		Spanned html = Html.fromHtml(getString(R.string.no_message) + "<br/><font color=\"#5F9BF8\"><u>"
				+ getString(R.string.to_refresh) + "</u></font>");
		mSerEmpty.setText(html);
		mSerEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(runnable).start();
			}
		});
		refreshDataFirstInit();

		receiver = new ServiceBroadcastReceiver();
		IntentFilter fileFilter = new IntentFilter();
		fileFilter.addAction("broad_change_district");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, fileFilter); // 注册广播
	}

	/**
	 * Cached items are shown directly; the progress dialog is opened and closed around the adapter
	 * setup in the same call.
	 */
	private void refreshDataFirstInit() {
		// 先从全局变量中读取服务列表，如果有数据则直接显示，否则从网络请求
		ArrayList<ServiceSortListItem> items = JfslApplication.getInstance().getServiceItems();
		if (items != null && items.size() > 0) {
			Util.showProgressDialog(ServiceListActivity.this);
			mSerEmpty.setVisibility(View.GONE);
			mSerListView.setVisibility(View.VISIBLE);
			serData = items;
			mSerAdapter = new ServiceListAdapter(ServiceListActivity.this, serData);
			mSerListView.setAdapter(mSerAdapter);
			Util.closeDialog();
		} else {
			new Thread(runnable).start();
		}
	}

	/**
	 * Called by the pull-to-refresh listener. Every call starts a separate fetch thread.
	 */
	public void initData() {
		new Thread(runnable).start();
	}

	private ServiceBroadcastReceiver receiver; // 广播监听器

	public class ServiceBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast starts another fetch. Fetches can overlap, and whichever
			// result reaches the handler last sets the list.
			if (intent.getAction().equals("broad_change_district")) { // 行政区改变的广播
				Log.i("TAG", "ServiceBroadcastReceiver IS START");
				new Thread(runnable).start();
			}
		}
	}

	RTPullListView.OnRefreshListener onRefreshListener = new RTPullListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			initData();
		}
	};


	@Override
	protected void onStart() {
		isRunning = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isRunning = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver); // 销毁广播
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class ServiceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<ServiceSortListItem> mList;
		private int mDeviceWidth;

		/**
		 * getView inflates a new row and holder on every call and ignores contentView. The holder
		 * is stored as the row's tag but not read back here.
		 */
		private ViewHolder holder;
		private DisplayImageOptions options;
		private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
		private ImageLoader mImageLoader;

		private class ViewHolder {
			private ImageView icon;
			private TextView title;
			private ImageView hotIcon;
			private ImageView right_arrow;
		}

		public ServiceListAdapter(Context context, ArrayList<ServiceSortListItem> sortList) {
			mInflater = LayoutInflater.from(context);
			mList = sortList;

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Screen width in pixels, used to size each icon.
			mDeviceWidth = wm.getDefaultDisplay().getWidth();

			// Uses the default image while loading and for empty URIs, scales exactly, and caches
			// in memory and on disk.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.news_default_img)
					.showImageForEmptyUri(R.drawable.news_default_img).imageScaleType(ImageScaleType.EXACTLY)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
			mImageLoader = ImageLoader.getInstance();
			mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int index) {
			return mList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {

			ServiceSortListItem sItem = mList.get(position);

			View view = mInflater.inflate(R.layout.service_item, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.service_icon);
			// The icon is square with side width / 12.8, truncated; a 1080 px screen gives 84.375,
			// so 84 px.
			holder.icon.getLayoutParams().height = (int) (mDeviceWidth / 12.8);
			holder.icon.getLayoutParams().width = (int) (mDeviceWidth / 12.8);

			holder.title = (TextView) view.findViewById(R.id.service_name);
			holder.hotIcon = (ImageView) view.findViewById(R.id.service_tip);
			holder.right_arrow = (ImageView) view.findViewById(R.id.right_arrow);
			view.setTag(holder);
			// Layout type 3 rows act as separators: content is hidden, the background is grey, and
			// no click listener is attached.
			if (sItem.getLayoutType() == 3) { // 如果是显示标题模式
				holder.icon.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.hotIcon.setVisibility(View.INVISIBLE);
				holder.right_arrow.setVisibility(View.GONE);
				view.setBackgroundColor(Color.rgb(236, 237, 239));
			} else {
				// The title is set only when it is non-empty; otherwise the layout's own text
				// stays.
				if (sItem.getTitle() != null && !"".equals(sItem.getTitle())) {
					holder.title.setText(String.valueOf(sItem.getTitle()));
				}
				Log.i("TAG", "STYLETYPE" + sItem.getStyleType());
				// A style type of 1 shows the beta tip and 2 the hot tip. Zero or negative hides
				// the badge, and other positive values leave it as the layout has it.
				if (sItem.getStyleType() > 0) {
					switch (sItem.getStyleType()) {
					case 0:
						// 0为正常模式
						holder.hotIcon.setVisibility(View.INVISIBLE);
						break;
					case 1:
						// 1为beta模式
						holder.hotIcon.setBackgroundResource(R.drawable.tip_beta);
						break;
					case 2:
						// 2为hot模式
						holder.hotIcon.setBackgroundResource(R.drawable.tip_hot);
						break;
					default:
					}

				} else {
					holder.hotIcon.setVisibility(View.INVISIBLE);
				}

				// The icon loads asynchronously through the shared image loader with the options
				// above.
				mImageLoader.displayImage(mList.get(position).getIconUrl(), holder.icon, options,
						mAnimateFirstDisplayListener);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mList.get(position).getId();

						String serviceName = mList.get(position).getTitle();
						String targetJson = mList.get(position).getTargetUrl();
						// Only the JSON parse is lower-cased; a URL handed to WebActivity keeps its case.
						JSONObject json = StringUtils.getJsonFromString(targetJson.toLowerCase());

						// A target that parses as JSON is turned into an intent by JfslJsonUtil.
						// Otherwise it is opened as a URL in WebActivity, using the same extra
						// keys as ServiceDetailActivity.
						if (json != null) {
							Intent intent = JfslJsonUtil.getIntent(getBaseContext(), json);
							startActivity(intent);
						} else {
							Intent intent = new Intent(ServiceListActivity.this, WebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("KEY_URL", targetJson);
							bundle.putString("title", serviceName);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});

			}

			return view;
		}

	}
}

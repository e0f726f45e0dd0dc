/*
 * Shows the entries of one service in a list, fetching them on a worker thread and drawing them on
 * the main thread. onCreate reads the title and service id from the launching intent, shows a
 * progress dialog and starts mHttpRunnable. The runnable posts either MSG_REFRESH_LIST, carrying
 * the list in msg.obj and the response code and message in the bundle, or MSG_NET_ERROR. mHandler
 * stores the list through getServiceDetailInfos, builds the list in initList and closes the
 * dialog. Tapping an entry opens WebActivity with that entry's target URL and title.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.ServiceDetailAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.ServiceDetailItem;
import com.neusoft.jfsl.api.request.ServiceDetailRequest;
import com.neusoft.jfsl.api.response.ServiceDetailResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

public class ServiceDetailActivity extends TitleActivity {
	/**
	 * Message codes shared by the worker runnable, which sends them, and mHandler, which acts on
	 * them.
	 */
	private static final int MSG_REFRESH_LIST = 0;
	private static final int MSG_NET_ERROR = 1;
	/**
	 * Written only by mHandler on the main thread. The click listener indexes it by row position,
	 * so it must be the same list the adapter was given.
	 */
	ArrayList<ServiceDetailItem> mListData;
	private String mServiceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);

		Intent intent = getIntent();
		String service_name = intent.getStringExtra("service_name");
		// The service id arrives in the "position" extra.
		mServiceId = intent.getStringExtra("position");

		TitleBarView bar = (TitleBarView) findViewById(R.id.service_detail_title_bar);
		bar.setTitle(service_name);
		Util.showProgressDialog(this, getResources().getString(R.string.data_loading));
		new Thread(mHttpRunnable).start();

	}

	private void initList() {
		ListView listView = (ListView) findViewById(R.id.service_detail_list);
		TextView no_content = (TextView) findViewById(R.id.no_content);
		// An empty result for a service whose name contains the notice string shows a fixed
		// invitation text instead of the list and returns before any adapter is set.
		if (mListData == null || mListData.size() == 0) {
			String serviceItemName = getIntent().getStringExtra("service_name");
			if (serviceItemName.contains(getString(R.string.service_notice))) {
				no_content.setText("欢迎您提供小区信息，一经录入即有礼品赠送\n\n快来拨打服务热线：400 555 0199");
				no_content.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}
		}
		// For other services the no-content view is shown only when the list is empty; the adapter
		// is still attached.
		no_content.setVisibility(mListData.size() == 0 ? View.VISIBLE : View.GONE);
		final ServiceDetailAdapter adapter = new ServiceDetailAdapter(this);
		adapter.setData(mListData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps straight into mListData because the adapter holds that
				// same list.
				ServiceDetailItem serviceDetailInfo = mListData.get(position);
				Intent intent = new Intent();
				String url = serviceDetailInfo.getTargetUrl();
				Bundle bundle = new Bundle();
				bundle.putString("KEY_URL", url);
				bundle.putString("title", serviceDetailInfo.getTitle());
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), WebActivity.class);
				ServiceDetailActivity.this.startActivity(intent);
			}
		});
	}

	Runnable mHttpRunnable = new Runnable() {
		@Override
		public void run() {
			// 创建服务详情请求对象
			ServiceDetailRequest request = new ServiceDetailRequest();

			JfslApplication application = (JfslApplication) getApplicationContext();
			User currentUser = application.getCurrentUser();
			// The token is set only when a user is signed in; otherwise the request goes without
			// one.
			if (currentUser != null) {
				String token = currentUser.getToken();
				request.setToken(token);
			}
			request.setServiceId(mServiceId);
			ServiceDetailResponse response = null;
			try {
				// The network call runs off the main thread. On an exception it posts
				// MSG_NET_ERROR and returns, so only one message is ever sent per run.
				response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
			} catch (HttpApiException e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(MSG_NET_ERROR);
				return;
			}

			Message msg = Message.obtain();
			Bundle data = new Bundle();
			// 处理返回对象
			if (response != null && response.getServiceList() != null) {
				data.putInt("code", response.getCode());
				data.putString("msg", response.getMsg());
				data.putString("total", response.getTotal());
				data.putString("currentDateTime", response.getCurrentDateTime());
				msg.setData(data);
				msg.obj = response.getServiceList();
				msg.what = MSG_REFRESH_LIST;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(MSG_NET_ERROR);
			}
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every branch closes the progress dialog opened in onCreate.
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				mListData = getServiceDetailInfos(msg);
				initList();
				Util.closeDialog();
				break;
			case MSG_NET_ERROR:
				Util.toastMessage(ServiceDetailActivity.this, getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT);
				Util.closeDialog();
				break;
			default:
				Util.closeDialog();
				break;
			}
		}

	};

	/**
	 * 从服务消息中取出服务详情列表，执行失败时提示错误信息
	 * 
	 * @param msg
	 *            服务消息
	 * 
	 * @return 服务详情列表
	 */
	private ArrayList<ServiceDetailItem> getServiceDetailInfos(Message msg) {

		// Starts as an empty list, so a failed code makes initList show the no-content view rather
		// than stale data.
		ArrayList<ServiceDetailItem> serviceList = new ArrayList<ServiceDetailItem>();
		// 如果服务响应时执行成功
		if (msg.getData().getInt("code") == 0) {
			serviceList = (ArrayList<ServiceDetailItem>) msg.obj;
		} else {
			Util.toastMessage(ServiceDetailActivity.this, msg.getData().getString("msg"),
					Toast.LENGTH_SHORT);
		}
		return serviceList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the dialog in case the activity is destroyed before the response arrives.
		Util.closeDialog();
	}
}

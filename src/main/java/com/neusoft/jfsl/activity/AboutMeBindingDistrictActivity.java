/*
 * Lets the user pick a district from a server list that is loaded page by page, and binds it after
 * a confirmation dialog. Background threads run each request and report to mHandler with one of
 * three message codes. mHandler then changes the shared list and paging state on the UI thread.
 * The isFromMe extra decides where a successful add leads. Without it, the district is added as
 * preferred, the local user record gets the new district, and the main tab screen opens. With it,
 * the district is stored as non-preferred and the screen returns RESULT_OK.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.AmDistrictAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.District;
import com.neusoft.jfsl.api.request.AddDistrictRequest;
import com.neusoft.jfsl.api.request.DistrictPoiRequest;
import com.neusoft.jfsl.api.response.AddDistrictResponse;
import com.neusoft.jfsl.api.response.DistrictPoiResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.datacontrol.UserDataControl;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;

/**
 * 绑定小区：从小区列表中选择一个添加。
 * 登录后尚无小区时添加为当前小区并进入主页；从"我的小区"("isFromMe")进入时添加为其他小区并返回RESULT_OK
 */
public class AboutMeBindingDistrictActivity extends TitleActivity {
	/**
	 * msg.what codes sent from the worker threads to mHandler; the failure code carries the text
	 * to show as its obj.
	 */
	private static final int LOAD_SUCCESS = 0;
	private static final int ADD_SUCCESS = 1;
	private static final int REQUEST_FAILED = 2;

	private ArrayList<District> list = new ArrayList<District>(); // 小区列表
	private AmDistrictAdapter adapter;
	private User user; // 当前用户
	private boolean isFromMe; // 是否从我的小区进入
	/**
	 * Reset from each loaded page's response. While it is 0, before the first page arrives, the
	 * scroll listener never asks for more.
	 */
	private int total = 0; // 小区总数
	/**
	 * Counts only successful pages, so a failed request asks for the same page again next time.
	 */
	private int pageNo = 0; // 已加载页数
	/**
	 * Set by loadDistricts and cleared by the handler on success or failure. Repeated onScroll
	 * callbacks therefore start at most one request at a time.
	 */
	private boolean isLoading = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply closes the progress dialog, whether it was opened by loadDistricts or
			// addDistrict.
			Util.closeDialog();
			switch (msg.what) {
			case LOAD_SUCCESS:
				DistrictPoiResponse response = (DistrictPoiResponse) msg.obj;
				// Pages are appended, not replaced. For example, after two pages have loaded,
				// pageNo is 2 and the list holds both pages in order.
				total = response.getTotal();
				pageNo++;
				list.addAll(response.getPoiList());
				adapter.notifyDataSetChanged();
				isLoading = false;
				break;
			case ADD_SUCCESS:
				// From "my districts" the caller only needs RESULT_OK. After a first login, the
				// main tabs are opened and the BROAD_FIRST_LOGIN_SUCCESS broadcast is sent before
				// this screen closes.
				if (isFromMe) {
					setResult(RESULT_OK);
				} else {
					Intent intent = new Intent(AboutMeBindingDistrictActivity.this, JfslMainTabActivity.class);
					startActivity(intent);
					Intent i = new Intent();
					i.setAction("BROAD_FIRST_LOGIN_SUCCESS");
					sendBroadcast(i);
				}
				finish();
				break;
			case REQUEST_FAILED:
				// Clearing the flag here lets the next scroll to the bottom retry the page that
				// failed.
				isLoading = false;
				Util.toastMessage(AboutMeBindingDistrictActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_binding_district);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		user = JfslApplication.getInstance().getCurrentUser();
		isFromMe = getIntent().getBooleanExtra("isFromMe", false);
		String current = getIntent().getStringExtra("current");
		if (current != null) {
			TextView currentName = (TextView) findViewById(R.id.current_district_name);
			currentName.setText(getString(R.string.am_live_house) + "：" + current);
			currentName.setVisibility(View.VISIBLE);
		}

		ListView listView = (ListView) findViewById(R.id.district_list);
		adapter = new AmDistrictAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final District district = list.get(position);
				// A district that is already bound is refused with a toast, before any dialog is
				// shown.
				if (district.isIsSelected()) {
					Util.toastMessage(AboutMeBindingDistrictActivity.this, getString(R.string.has_bind_district),
							Toast.LENGTH_SHORT);
					return;
				}
				final JfslAlertDialog dialog = new JfslAlertDialog(AboutMeBindingDistrictActivity.this);
				dialog.setMessage(getString(R.string.add_district_msg_1) + "\n" + district.getDistrict())
						.setPositiveButtonClickListener(getString(R.string.ensure), new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								addDistrict(district);
							}
						}).setNegativeButtonClickListener(getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		// 滑到底部时加载下一页
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads only when the last visible row reaches the end of a non-empty list and the
				// server reported more items than are held. Once list.size() equals total,
				// scrolling stops loading.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& list.size() < total) {
					loadDistricts();
				}
			}
		});
		// With no network nothing is requested. Because total stays 0, scrolling will not load
		// either until the screen is opened again.
		if (!Util.isNetworkActive(this)) {
			Util.toastMessage(this, getString(R.string.network_error_message), Toast.LENGTH_SHORT);
			return;
		}
		loadDistricts();
	}

	@Override
	public void onClickBackButton() {
		finish();
	}

	/**
	 * 取下一页小区列表
	 */
	private void loadDistricts() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		Util.showProgressDialog(this, getString(R.string.data_loading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				DistrictPoiRequest request = new DistrictPoiRequest();
				request.setToken(user.getToken());
				// pageNo is read on the worker thread. It is not changed again before the
				// handler's reply, because isLoading blocks a second request.
				request.setPageNo(pageNo + 1);
				request.setPageLen(Constants.DISTRICT_PAGE_LEN);
				try {
					DistrictPoiResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
					if (response == null) {
						sendFailed(getString(R.string.network_occur_error));
					} else if (response.getCode() < 0 || response.getPoiList() == null) {
						sendFailed(response.getMsg());
					} else {
						mHandler.obtainMessage(LOAD_SUCCESS, response).sendToTarget();
					}
				} catch (HttpApiException e) {
					e.printStackTrace();
					sendFailed(getString(R.string.network_occur_error));
				}
			}
		}).start();
	}

	/**
	 * 添加小区，成功后保存到本地小区表；无小区的用户以它为当前小区
	 */
	private void addDistrict(final District district) {
		Util.showProgressDialog(this, getString(R.string.info_submiting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				AddDistrictRequest request = new AddDistrictRequest();
				request.setToken(user.getToken());
				request.setDistrictId(district.getDistrictId());
				// Only the first-login path asks the server to make the district preferred, that
				// is, the current one.
				if (!isFromMe) {
					request.setPreferred("true");
				}
				try {
					AddDistrictResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
					if (response == null) {
						sendFailed(getString(R.string.network_occur_error));
						return;
					} else if (response.getCode() < 0) {
						sendFailed(response.getMsg());
						return;
					}
					DistrictAddress da = new DistrictAddress();
					da.setDistrictId(district.getDistrictId());
					da.setName(district.getDistrict());
					// Address details, receiver name and mobile are copied only when the response
					// returns a district. Otherwise the local row holds just the id and name.
					if (response.getDistrict() != null) {
						da.setAddressDetail(response.getDistrict().getAddressDetail());
						da.setRecvname(response.getDistrict().getRecvname());
						da.setRecvmobile(response.getDistrict().getRecvmobile());
					}
					// Local preferred flag: "1" for the current district after first login, "0"
					// for an extra district added from "my districts".
					da.setPreferred(isFromMe ? "0" : "1");
					new DistrictAddressControl(AboutMeBindingDistrictActivity.this).insertData(da);
					// The user's current district changes only on the first-login path, and it is
					// written to the local user table before ADD_SUCCESS is posted.
					if (!isFromMe) {
						user.setDistrict(district.getDistrict());
						user.setDistrictId(district.getDistrictId());
						new UserDataControl(AboutMeBindingDistrictActivity.this).updateUser(user);
					}
					mHandler.sendEmptyMessage(ADD_SUCCESS);
				} catch (HttpApiException e) {
					e.printStackTrace();
					sendFailed(getString(R.string.network_occur_error));
				}
			}
		}).start();
	}

	/**
	 * Routes a failure text to the handler so the toast is shown on the UI thread.
	 */
	private void sendFailed(String message) {
		mHandler.obtainMessage(REQUEST_FAILED, message).sendToTarget();
	}
}

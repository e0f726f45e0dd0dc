/*
 * Shows the user's current district and the other saved districts, and lets the user add, edit,
 * delete or switch districts. onCreate loads the stored list through DistrictAddressControl and
 * initView splits off the entry whose preferred flag is "1" as the current district, so the list
 * field and its RegionAdapter hold only the others. Delete and change requests run on background
 * threads and report back through mHandler, which updates local storage, the view and the user
 * record on the main thread. The code sets operationPos before starting either request, and both
 * the thread and the handler read the row it names.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.ChangeDistrictRequest;
import com.neusoft.jfsl.api.request.DelDistrictRequest;
import com.neusoft.jfsl.api.response.ChangeDistrictResponse;
import com.neusoft.jfsl.api.response.DelDistrictResponse;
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
 * @description <b>我的地址</b> </br>
 */
public class AboutMeDistrictActivity extends TitleActivity {
	private TitleBarView mTitleBar;
	private ListView listView; // 地址列表
	private RegionAdapter adapter;
	/**
	 * Filled by initView from the stored entry marked preferred "1", or from the user's registered
	 * district when none is found.
	 */
	private DistrictAddress currentItem = new DistrictAddress(); // 当前小区
	/**
	 * Holds only the non-current districts once initView has removed the preferred entry; the
	 * adapter shows this same list object.
	 */
	private ArrayList<DistrictAddress> list = new ArrayList<DistrictAddress>(); // 小区列表
	private TextView currentName; // 当前小区名
	private ImageView currentEdit; // 当前小区地址修改
	private DistrictAddressControl dac; // 小区操作
	private User user; // 当前用户
	private JfslAlertDialog dialog;

	private static final int REQUEST_CODE_SELECT_DISTRICTID = 0; // 选择小区标识
	private static final int REQUEST_CODE_MODIFY_DISTRICTID = 1; // 编辑小区标识
	/**
	 * Message codes for mHandler; they are a separate numbering from the two request codes above,
	 * so the shared values 0 and 1 do not clash.
	 */
	private static final int REQUEST_FAILED = 0; // 请求失败
	private static final int REQUEST_DEL_SUCCESS = 1; // 删除成功
	private static final int SHOW_PROGRESS = 2; // 显示ProgressDialog
	private static final int DISMISS_PROGRESS = 3; // 关闭ProgressDialog
	private static final int REQUEST_CHG_SUCCESS = 4; // 更换成功

	/**
	 * Index into list of the row being deleted or switched to; -1 means no row was chosen, and
	 * both request threads then only dismiss the progress dialog.
	 */
	private int operationPos = -1;

	/**
	 * True when the open edit screen was started for the current district rather than a listed
	 * one; onActivityResult reads it to decide whether to refresh currentItem.
	 */
	private boolean isModifyCurrent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme_district);

		// Without a network the screen toasts and calls finish(), but setup below still runs,
		// because finish() does not return early.
		if (!Util.isNetworkActive(this)) {
			Util.toastMessage(this, getString(R.string.network_error_message),
					Toast.LENGTH_SHORT);
			finish();
		}
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);

		listView = (ListView) findViewById(R.id.my_district_list);
		listView.setDivider(null);
		currentName = (TextView) findViewById(R.id.current_district_name);
		currentEdit = (ImageView) findViewById(R.id.current_district_edit);

		user = JfslApplication.getInstance().getCurrentUser();
		dac = new DistrictAddressControl(this);
		list = dac.getDistrictAddressData();
		initView();
	}

	/**
	 * Builds the top "current" row and the list of other districts from the list field; it is
	 * called again after each add or edit result.
	 */
	private void initView() {
		// 获取当前小区的ID
		for (int i = 0; i < list.size(); i++) {
			// Each entry must have a non-null preferred value, or equals throws; the first match
			// is copied into currentItem and removed from list, then the loop stops.
			if (list.get(i).getPreferred().equals("1")) { // preferred=1当前地址，0其他地址
				currentItem.setName(list.get(i).getName());
				currentItem.setAddressDetail(list.get(i).getAddressDetail());
				currentItem.setDistrictId(list.get(i).getDistrictId());
				currentItem.setPreferred(list.get(i).getPreferred());
				currentItem.setRecvmobile(list.get(i).getRecvmobile());
				currentItem.setRecvname(list.get(i).getRecvname());
				// 从其他小区列表中移除
				list.remove(i);
				break;
			}
		}
		// 当前小区端数据
		if (currentItem == null || currentItem.getDistrictId() == null
				|| currentItem.getDistrictId().equals("")) {

			// 默认小区为注册小区
			currentName.setText(JfslApplication.getInstance().getCurrentUser()
					.getDistrict());
			currentItem.setName(JfslApplication.getInstance().getCurrentUser()
					.getDistrict());
			currentItem.setAddressDetail("");
			currentItem.setDistrictId(JfslApplication.getInstance()
					.getCurrentUser().getDistrictId());
			currentItem.setPreferred("1");
			currentItem.setRecvmobile("");
			currentItem.setRecvname("");

			// The click handler captures the field, so edits always open whatever currentItem
			// holds when the icon is tapped.
			currentEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goAddressEdit(currentItem);
					isModifyCurrent = true;
				}
			});
		} else {
			currentName.setText(currentItem.getName());
			currentEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goAddressEdit(currentItem);
					isModifyCurrent = true;
				}
			});
		}
		// 其他小区列表数据
		if (list == null || list.size() == 0) {
			findViewById(R.id.line).setVisibility(View.GONE);
		} else {
			adapter = new RegionAdapter(this, list);
			listView.setAdapter(adapter);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the edit screen, filling blank fields with user defaults: an empty recipient name
	 * falls back to the user's real name and then the login name, and an empty phone falls back to
	 * the user's phone.
	 */
	private void goAddressEdit(DistrictAddress da) {
		// 跳转至编辑页面
		Intent intent = new Intent();
		intent.setClass(this, AboutMeEditAddressActivity.class);
		if (da.getAddressDetail() != null && !da.getAddressDetail().equals("")) {
			intent.putExtra("address", da.getAddressDetail());
		} else
			intent.putExtra("address", "");
		if (da.getRecvname() != null && !da.getRecvname().equals("")) {
			intent.putExtra("realName", da.getRecvname());
		} else if (user.getRealName() != null
				&& !user.getRealName().equals("")) {
			intent.putExtra("realName", user.getRealName());
		} else {
			intent.putExtra("realName", user.getName());
		}
		if (da.getRecvmobile() != null && !da.getRecvmobile().equals("")) {
			intent.putExtra("phone", da.getRecvmobile());
		} else
			intent.putExtra("phone", user.getPhone());
		intent.putExtra("DistrictId", da.getDistrictId());
		intent.putExtra("DistrictName", da.getName());
		// The result arrives in onActivityResult under REQUEST_CODE_MODIFY_DISTRICTID.
		startActivityForResult(intent, REQUEST_CODE_MODIFY_DISTRICTID);
	}

	public class ViewHolder {
		public TextView tv;
		public ImageView editIV;
	}

	public class RegionAdapter extends BaseAdapter {
		private ArrayList<DistrictAddress> list;
		private LayoutInflater mInflater = null;

		public RegionAdapter(Context c, ArrayList<DistrictAddress> list) {
			this.list = list;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is made each call but is replaced by the tagged one when a row view
			// is recycled.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.aboutme_my_district_item, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.district_name);
				holder.editIV = (ImageView) convertView
						.findViewById(R.id.district_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(list.get(position).getName());
			
			// Listeners are rebound on every getView call because a recycled row may now show a
			// different position.
			holder.editIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goAddressEdit(list.get(position));
					isModifyCurrent = false;
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// This local dialog hides the dialog field; here the confirm action sits on
					// the negative-button slot and cancel on the positive one.
					final JfslAlertDialog dialog = new JfslAlertDialog(
							AboutMeDistrictActivity.this);
					dialog.setMessage("确定要删除该小区吗?");
					dialog.setNegativeButtonClickListener("确认",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The progress message is posted before the thread starts, so
									// the dialog appears before any result message can close it.
									mHandler.sendEmptyMessage(SHOW_PROGRESS);
									operationPos = position;
									delDistrict();
									dialog.dismiss();
								}

							});
					dialog.setPositiveButtonClickListener("取消",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}

							});
					dialog.show();
					return true;
				}
			});

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any dialog still open from an earlier tap is dismissed before a new one
					// replaces it in the field.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = new JfslAlertDialog(AboutMeDistrictActivity.this);
					dialog.setCancelable(false);
					dialog.setTitle(getString(R.string.exchang_district_title))
							.setMessage(
									getString(R.string.exchang_district_msg_1)
											+ list.get(position).getName()
											+ getString(R.string.exchang_district_msg_2))
							.setPositiveButtonClickListener(
									getString(R.string.ensure),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											// operationPos must be set before changeDistrict
											// starts, because the thread reads
											// list.get(operationPos).
											mHandler.sendEmptyMessage(SHOW_PROGRESS);
											operationPos = position;
											changeDistrict();
										}
									})
							.setNegativeButtonClickListener(
									getString(R.string.cancel),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									}).show();
				}
			});

			return convertView;
		}

	}

	@Override
	public void onClickMenuButton() {
		// list excludes the current district, so the total saved is list.size() + 1; adding is
		// refused once that total reaches Constants.MaxDistrict.
		if (list.size() >= Constants.MaxDistrict - 1) {
			Util.showToastDialog(this,
					getString(R.string.district_list_enough),
					getString(R.string.i_known));
		} else {

			Intent intent = new Intent();
			intent.setClass(getBaseContext(), AboutMeBindingDistrictActivity.class);
			// The bind screen receives the current district's name along with a flag marking that
			// it was opened from this screen.
			intent.putExtra("isFromMe", true);
			intent.putExtra("current", currentItem.getName());
			startActivityForResult(intent, REQUEST_CODE_SELECT_DISTRICTID);
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode, Intent data) {
		super.onActivityResult(requestcode, resultCode, data);
		// Any result other than RESULT_CANCELED counts as a change and triggers a reload from
		// storage.
		if (resultCode != RESULT_CANCELED) {
			switch (requestcode) {
			case REQUEST_CODE_SELECT_DISTRICTID: {
				// The old list is cleared and the adapter notified before the field points at a
				// fresh list, so the adapter's copy of the reference empties instead of showing
				// stale rows.
				if (list != null) {
					list.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				list = dac.getDistrictAddressData();
				initView();
				// 发送广播
				Intent intent = new Intent();
				// A broadcast tells registered receivers that a district was added.
				intent.setAction("broad_add_district");
				sendBroadcast(intent);

			}
				break;
			case REQUEST_CODE_MODIFY_DISTRICTID: {
				if (list != null) {
					list.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				list = dac.getDistrictAddressData();
				// 获取当前小区的ID
				if (isModifyCurrent) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getPreferred().equals("1")) { // preferred=1当前地址，0其他地址
							currentItem.setName(list.get(i).getName());
							currentItem.setAddressDetail(list.get(i)
									.getAddressDetail());
							currentItem.setDistrictId(list.get(i)
									.getDistrictId());
							currentItem.setPreferred(list.get(i).getPreferred());
							currentItem.setRecvmobile(list.get(i)
									.getRecvmobile());
							currentItem.setRecvname(list.get(i).getRecvname());
							// 从其他小区列表中移除
							list.remove(i);
							break;
						}
					}
				}
				initView();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created on the main thread, so every branch below updates views and storage there even
	 * though the messages come from the request threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_FAILED:
				// Concatenating with "" turns a null msg.obj into the text "null" rather than
				// failing.
				Util.toastMessage(AboutMeDistrictActivity.this, msg.obj + "",
						Toast.LENGTH_SHORT);
				Util.closeDialog();
				break;

			case REQUEST_DEL_SUCCESS:
				Util.closeDialog();
				// 本地数据处理
				if (operationPos < list.size()) {
					dac.deleteBrowseHistory(list.get(operationPos)
							.getDistrictId());
					list.remove(operationPos);
					if (adapter != null)
						adapter.notifyDataSetChanged();
					if (list.size() == 0)
						findViewById(R.id.line).setVisibility(View.GONE);
					else
						findViewById(R.id.line).setVisibility(View.VISIBLE);
				}
				// 发送广播
				Intent intent = new Intent();
				// The broadcast is sent even when the bounds check skipped the local removal.
				intent.setAction("broad_delete_district");
				sendBroadcast(intent);
				break;

			case SHOW_PROGRESS:
				Util.showProgressDialog(AboutMeDistrictActivity.this,
						getString(R.string.data_loading));
				break;

			case DISMISS_PROGRESS:
				Util.closeDialog();
				break;

			case REQUEST_CHG_SUCCESS:
				// The view is rebuilt before the progress dialog closes.
				refreshViewAfterChg();
				Util.closeDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Makes the chosen row the current district and rewrites the whole stored list, so exactly one
	 * entry keeps preferred "1": the chosen one becomes "1" and the previous current entry, read
	 * back from storage or else kept from the current district, is appended as "0". The user record in storage and in the application is
	 * then updated to match.
	 */
	private void refreshViewAfterChg() {
		// 记录是哪个item
		if (operationPos != -1) {
			// currentItem becomes the very list element at operationPos, so setting its flag also
			// changes that list entry.
			DistrictAddress previousItem = currentItem;
			currentItem = new DistrictAddress();
			currentItem = list.get(operationPos);
			currentItem.setPreferred("1");
			DistrictAddress lastItem = previousItem;
			// lastItem defaults to the old current district and is replaced by the stored
			// preferred entry when one exists, because the default district may never have been
			// stored.
			ArrayList<DistrictAddress> tmp = dac.getDistrictAddressData();
			for (int i = 0; i < tmp.size(); i++) {
				if (tmp.get(i).getPreferred().equals("1")) { // preferred=1当前地址，0其他地址
					lastItem = tmp.get(i);
					break;
				}
			}
			// Example: list [A, B], current C, B chosen at position 1: after these steps the list
			// to store is [A "0", B "1", C "0"].
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setPreferred("0");
			}
			list.get(operationPos).setPreferred("1");
			lastItem.setPreferred("0");
			list.add(lastItem);
			// Storage is wiped and rewritten with the whole list so the stored flags match the new
			// choice.
			dac.clearData();
			dac.setData(list);
			list.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			list = dac.getDistrictAddressData();
			// 本地重置小区
			if (currentItem != null) {
				currentName.setText(currentItem.getName());
				currentEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goAddressEdit(currentItem);
						isModifyCurrent = true;
					}
				});
			}
			// The reloaded list still contains the new current entry, which is removed so the list
			// again holds only the other districts; in the example it becomes [A, C].
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getPreferred().equals("1")) {
					list.remove(i);
					break;
				}
			}
			if (list == null || list.size() == 0) {
				findViewById(R.id.line).setVisibility(View.GONE);
			} else {
				adapter = new RegionAdapter(AboutMeDistrictActivity.this,
						list);
				listView.setAdapter(adapter);
				findViewById(R.id.line).setVisibility(View.VISIBLE);
			}
			// 设置选中的小区为当前小区
			UserDataControl udc = new UserDataControl(
					AboutMeDistrictActivity.this);
			User cui = udc.getCurrentUser();
			cui.setDistrict(currentItem.getName());
			cui.setDistrictId(currentItem.getDistrictId());

			udc.updateUser(cui);
			JfslApplication.getInstance().getCurrentUser()
					.setDistrict(currentItem.getName());
			JfslApplication.getInstance().getCurrentUser()
					.setDistrictId(currentItem.getDistrictId());
			// user is reread so later edits and requests use the updated user object.
			user = JfslApplication.getInstance().getCurrentUser();
			// 发送广播
			Intent i = new Intent();
			i.setAction("broad_change_district");
			sendBroadcast(i);
		}
	}

	/**
	 * Sends the district change to the server on a new thread; the result returns to mHandler as
	 * REQUEST_CHG_SUCCESS or REQUEST_FAILED, with arg1 set to the same code.
	 */
	private void changeDistrict() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChangeDistrictRequest request = new ChangeDistrictRequest();
				if (operationPos == -1) {
					mHandler.sendEmptyMessage(DISMISS_PROGRESS);
				} else {
					// The list is read from this background thread, so operationPos must still
					// point at the row the user tapped.
					request.setDistrictId(list.get(operationPos)
							.getDistrictId());
					request.setToken(user.getToken());
					try {
						ChangeDistrictResponse response = DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						Message message = Message.obtain();
						// A null response and an HttpApiException both report the generic network
						// error string; a negative code reports the server's own message, and any
						// other code counts as success.
						if (response == null) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = getResources().getString(
									R.string.network_occur_error);
						} else if (response.getCode() < 0) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = response.getMsg();
						} else {
							message.arg1 = REQUEST_CHG_SUCCESS;
							message.what = REQUEST_CHG_SUCCESS;
						}
						mHandler.sendMessage(message);
					} catch (HttpApiException e) {
						e.printStackTrace();
						Message message = Message.obtain();
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						message.obj = getResources().getString(
								R.string.network_occur_error);
						mHandler.sendMessage(message);

					}
				}
			}
		}).start();
	}

	/**
	 * Same flow as changeDistrict but with the delete request, reporting REQUEST_DEL_SUCCESS so
	 * the handler removes the row locally.
	 */
	private void delDistrict() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DelDistrictRequest request = new DelDistrictRequest();
				if (operationPos == -1) {
					mHandler.sendEmptyMessage(DISMISS_PROGRESS);
				} else {
					request.setDistrictId(list.get(operationPos)
							.getDistrictId());
					request.setToken(user.getToken());

					try {
						DelDistrictResponse response = DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						Message message = Message.obtain();
						if (response == null) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = getResources().getString(
									R.string.network_occur_error);
						} else if (response.getCode() < 0) {
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = response.getMsg();
						} else {
							message.arg1 = REQUEST_DEL_SUCCESS;
							message.what = REQUEST_DEL_SUCCESS;
						}
						mHandler.sendMessage(message);
					} catch (HttpApiException e) {
						e.printStackTrace();
						Message message = Message.obtain();
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						message.obj = getResources().getString(
								R.string.network_occur_error);
						mHandler.sendMessage(message);

					}

				}
			}
		}).start();
	}
}

/*
 * Binds a list of service phone numbers. Each row shows the category and optional description, the
 * number and a call count, with a call button and an error-report button. Pressing call opens the
 * dialer and reports the call to the server on a background thread. When a ServicePhoneMsg list
 * has been set, it also raises the stored count, saves the matching record through
 * ServicePhoneControl and refreshes the count on screen. The call button's tag, a
 * ViewHolderButton, carries the row's position and count view so the click handler can find them
 * on recycled rows.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.ServicePhoneErrorRecovery;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.model.ServicePhoneModel;
import com.neusoft.jfsl.api.request.SerPhoneTelCountRequest;
import com.neusoft.jfsl.api.response.SerPhoneTelCountResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.data.ServicePhoneMsg;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.ServicePhoneControl;
import com.neusoft.jfsl.listener.JfslOnClickListener;

import java.util.List;

public class ServicePhoneAdapter extends BaseAdapter {

	private Context context;
	/**
	 * 服务号码对象
	 */
	private List<ServicePhoneModel> mSerPhoneList;
	/**
	 * Created only by the two-argument constructor; the click handler builds a new one before each
	 * save.
	 */
	private ServicePhoneControl mSerPhoneControl = null;
	private List<ServicePhoneMsg> mSerPhoneMsgList = null;

	/**
	 * Overwritten on every bind, so it holds the item of the most recently bound row, not of any
	 * particular row.
	 */
	ServicePhoneModel serphone;

	/**
	 * This constructor leaves mSerPhoneList null, so setmSerPhoneList must be called before the
	 * list asks for a count.
	 */
	public ServicePhoneAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	public ServicePhoneAdapter(Context context, List<ServicePhoneModel> data) {
		this.context = context;
		mSerPhoneList = data;
		mInflater = LayoutInflater.from(this.context);
		mSerPhoneControl = new ServicePhoneControl(context);
	}

	@Override
	public int getCount() {
		return mSerPhoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSerPhoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured as a final copy so the listeners created below refer to this row's position.
		// The listeners are recreated on every bind, so a recycled row always points at its newest
		// position.
		final int lastID = position;
		serphone = mSerPhoneList.get(lastID);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_phone_items, null);
			holder = new ViewHolder();
			ViewHolderButton holderBtn = new ViewHolderButton();
			holder.mServiceInfo = (TextView) convertView.findViewById(R.id.service_phone_info);
			holder.mServicePhone = (TextView) convertView.findViewById(R.id.service_phone_num);
			holder.mCallBtn = (LinearLayout) convertView.findViewById(R.id.service_phone_call_layout);
			holderBtn.mPhoneCount = holder.mPhoneCallCount;
			// The ViewHolderButton rides on the call button's tag. Its index and count view are
			// rewritten on every bind after this if-else, for new and recycled rows alike.
			holder.mCallBtn.setTag(holderBtn);
			holder.mErrorRecoveryBtn = (LinearLayout) convertView.findViewById(R.id.error_recovery_layout);
			holder.mPhoneCallCount = (TextView) convertView.findViewById(R.id.service_phone_call_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		((ViewHolderButton) holder.mCallBtn.getTag()).mIndex = position;
		((ViewHolderButton) holder.mCallBtn.getTag()).mPhoneCount = holder.mPhoneCallCount;
		// With a non-empty description the text reads "category·description"; otherwise it shows
		// just the category name.
		if (mSerPhoneList.get(position).getDesc() != null && !"".equals(mSerPhoneList.get(position).getDesc())) {
			holder.mServiceInfo.setText(mSerPhoneList.get(position).getCategoryName() + "·"
					+ mSerPhoneList.get(position).getDesc());
		} else {
			holder.mServiceInfo.setText(mSerPhoneList.get(position).getCategoryName());
		}

		holder.mServicePhone.setText(mSerPhoneList.get(position).getPhone());
		holder.mServiceInfo.setTag(mSerPhoneList.get(position).getId());
		// A missing call count is shown as "0".
		if (mSerPhoneList.get(position).getCall() != null) {
			holder.mPhoneCallCount.setText(mSerPhoneList.get(position).getCall() + "");
		} else {
			holder.mPhoneCallCount.setText("0");
		}
		// JfslOnClickListener is given Rule.CommonNumCall and the category name, and afterClick
		// holds the call handling.
		holder.mCallBtn.setOnClickListener(new JfslOnClickListener(context, Rule.CommonNumCall, mSerPhoneList.get(
				position).getCategoryName()) {
			@Override
			public void afterClick(View v) {
				int listId = lastID;
				Log.i("TAG", "listId" + listId);
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + mSerPhoneList.get(listId).getPhone()));
				context.startActivity(intent);
				// The count request runs off the UI thread. Its response code is read but nothing
				// acts on it, and failures are only printed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						SerPhoneTelCountRequest mRequest = new SerPhoneTelCountRequest();
						JfslApplication jfslapp = JfslApplication.getInstance();
						// A logged-in user is needed here, since the request token comes from the
						// current user.
						User cui = jfslapp.getCurrentUser();
						mRequest.setToken(cui.getToken());
						Log.i("TAG", "2222" + lastID);
						mRequest.setId(mSerPhoneList.get(lastID).getId());
						try {
							SerPhoneTelCountResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(
									mRequest);
							Message message = Message.obtain();
							if (response != null) {
								response.getCode().intValue();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Message message = Message.obtain();
							message.obj = null;
						}
					}
				}).start();

				// Without a message list the on-screen count is left unchanged. The count is read
				// at mIndex in mSerPhoneMsgList and written back at that index in both lists, so
				// the two lists must be in the same order and at least as long. For example, a
				// stored "4" becomes "5" in both. Integer.parseInt throws NumberFormatException
				// when the stored count is not a whole number.
				if (mSerPhoneMsgList != null) {
					int count = Integer.parseInt(mSerPhoneMsgList.get(((ViewHolderButton) v.getTag()).mIndex).getCall());
					mSerPhoneMsgList.get(((ViewHolderButton) v.getTag()).mIndex).setCall(count + 1 + "");
					mSerPhoneList.get(((ViewHolderButton) v.getTag()).mIndex).setCall(count + 1 + "");
					// Finds the record to save. When the phone item has no targetId, its id is
					// matched against a record's targetId; otherwise it is matched against the
					// record's id turned into text. Only the first match is saved.
					for (int i = 0; i < mSerPhoneMsgList.size(); i++) {
						if (mSerPhoneList.get(listId).getTargetId() == null) {
							if (mSerPhoneList.get(listId).getId().equals(mSerPhoneMsgList.get(i).getTargetId())) {
								mSerPhoneControl = new ServicePhoneControl(context);
								mSerPhoneControl.updateSerPhoneMsg(mSerPhoneMsgList.get(i));
								break;
							}
						} else {
							if (mSerPhoneList.get(listId).getId().equals(mSerPhoneMsgList.get(i).getId() + "")) {
								mSerPhoneControl = new ServicePhoneControl(context);
								mSerPhoneControl.updateSerPhoneMsg(mSerPhoneMsgList.get(i));
								break;
							}
						}
					}
					((ViewHolderButton) v.getTag()).mPhoneCount.setText(Integer
							.parseInt(mSerPhoneMsgList.get(((ViewHolderButton) v.getTag()).mIndex).getCall()) + "");
				}
			}
		});

		// Opens ServicePhoneErrorRecovery with this row's id, category and phone as extras.
		holder.mErrorRecoveryBtn.setOnClickListener(new JfslOnClickListener(context) {

			@Override
			public void afterClick(View v) {
				int listId = lastID;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The check looks at the last bound item rather than at this row. When that item
				// is null, the activity starts with an empty bundle.
				if (serphone != null) {
					bundle.putString("id", mSerPhoneList.get(listId).getId());
					bundle.putString("category", mSerPhoneList.get(listId).getCategoryName());
					bundle.putString("phone", mSerPhoneList.get(listId).getPhone());
				}

				intent.putExtras(bundle);
				intent.setClass(context, ServicePhoneErrorRecovery.class);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	/**
	 * Declared after the constructors, yet its null initializer runs before their bodies, so the
	 * inflater they set is kept.
	 */
	private LayoutInflater mInflater = null;

	public void setmSerPhoneList(List<ServicePhoneModel> mSerPhoneList) {
		this.mSerPhoneList = mSerPhoneList;
	}

	/**
	 * Until this is set, a call click only dials and reports to the server.
	 */
	public void setSerPhoneMsgList(List<ServicePhoneMsg> serPhoneMsgList) {
		mSerPhoneMsgList = serPhoneMsgList;
	}

	static class ViewHolder {
		TextView mServiceInfo;
		TextView mServicePhone;
		LinearLayout mCallBtn;
		LinearLayout mErrorRecoveryBtn;
		TextView mPhoneCallCount;
	}

	static class ViewHolderButton {
		int mIndex;
		TextView mPhoneCount;
	}

}

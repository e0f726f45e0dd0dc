/*
 * Shows another user's profile and offers two ways to reach that user. Views are bound once in
 * onCreate, while initView runs on every onResume, so the profile is fetched from the server again
 * each time the screen returns to the front. The fetched name is kept for the send-message button,
 * which opens a private chat with it.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.UserTinyInfoItem;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.UserInfoManager;
import com.neusoft.jfsl.utils.Util;

public class NeighborContactInfoActivity extends TitleActivity {
	private TextView mUserName;
	private ImageView mUserSex;
	private TextView mUserAddr;
	private Button mHistory_chat;
	private ImageView mUserImage;
	private String userNickName;
	private Button mSendMsgBtn;
	private String userID;
	private TextView mSignTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbor_contact_info);
		mUserImage = (ImageView) findViewById(R.id.user_image);
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserAddr = (TextView) findViewById(R.id.user_addr_value);
		mUserSex = (ImageView) findViewById(R.id.user_sex);
		mHistory_chat = (Button) findViewById(R.id.history_chat);
		mSendMsgBtn = (Button) findViewById(R.id.chat_button);
		mSignTextView = (TextView) findViewById(R.id.sign_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	private void initView() {
		userID = getIntent().getStringExtra("targetID");
		// targetID must be a decimal integer string; parseInt throws for anything else, including
		// a missing extra.
		UserInfoManager.getInstance().reLoadInfoFromServer(this,
				Integer.parseInt(userID), new UserInfoManager.LoadUserInfo() {
					private static final long serialVersionUID = 7897540387736373468L;

					public void loadCompleted(UserTinyInfoItem UserTinyInfo) {
						// A null result leaves the views as they were.
						if (UserTinyInfo != null) {
							userNickName = UserTinyInfo.getName();
							mUserName.setText(userNickName);
							mSignTextView.setText(UserTinyInfo.getSignature());
							// Only this one gender value picks the boy icon; any other value,
							// including null, shows the girl icon.
							if ("男".equals(UserTinyInfo.getGender())) {
								mUserSex.setBackgroundResource(R.drawable.boy);
							} else {
								mUserSex.setBackgroundResource(R.drawable.girl);
							}
							Util.defaultDisplayImage(
									UserTinyInfo.getFigureUrl(), mUserImage);
						}
					}
				});
		JfslApplication app = JfslApplication.getInstance();
		// Shows the current user's district, not one taken from the fetched profile.
		mUserAddr.setText(app.getCurrentUser().getDistrict());
		mHistory_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), NeighborHistoryActivity.class);
				// Chat type 0 selects the private-chat history for this user.
				intent.putExtra("chattype", 0);
				intent.putExtra("targetID", userID);
				startActivity(intent);
			}
		});
		mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("TargetClientId", Integer.valueOf(userID));
				// userNickName is still null if the profile callback has not yet run.
				intent.putExtra("TargetClientName", userNickName);
				intent.setClass(NeighborContactInfoActivity.this,
						NeighborPrivateChatActivity.class);
				startActivity(intent);

			}
		});
	}

}

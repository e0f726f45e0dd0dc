/*
 * Sends status-bar notifications for chat messages, order updates and general notices, and plays
 * sound or vibration according to stored preferences. A single instance holds one Notification
 * object and the NotificationManager. Every post reuses the same notification and id, so each new
 * notification replaces the one showing. For chat messages the sender's name is looked up through
 * UserInfoManager, and the notification is built only in that callback. Every send path first
 * checks the "key_message" preference. playSoundOrVibrator then checks the quiet-hours, shake and
 * sound keys.
 */
package com.neusoft.jfsl.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeOrderListActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.LoadingActivity;
import com.neusoft.jfsl.activity.NeighborGroupChatActivity;
import com.neusoft.jfsl.activity.NeighborPrivateChatActivity;
import com.neusoft.jfsl.api.model.UserTinyInfoItem;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.FileNoticeMessage;
import com.neusoft.jfsl.message.model.NoticeMessage;

import java.util.Calendar;

/**
 * 通知器类
 * 
 * 说明：可以发送应用程序通知及消息推送通知。
 */
public class Notifier {
	private static final String TAG = Notifier.class.getSimpleName();

	/**
	 * Every notify and cancel uses this one id, so a new notification replaces whatever is showing
	 * and clearNotifyMessage removes it.
	 */
	private static final int NOTIFICATION_ID = 2014050616;

	private UserInfoManager userInfoManager = UserInfoManager.getInstance();

	private NotificationManager notificationManager;
	/**
	 * Built once in initNotification and changed in place by every send: the ticker, texts and
	 * content intent are overwritten each time.
	 */
	private Notification notification;
	private Context context;

	private static Notifier instance = null;

	// 私有构造方法
	private Notifier(Context context) {
		this.context = context;
		initNotification();
	}

	// 获取实例
	public static Notifier getInstance(Context context) {
		// Only the first caller's context is kept and later ones are ignored. The chat path casts
		// it to JfslApplication, so the first call must pass the application context.
		if (instance == null) {
			instance = new Notifier(context);
		}

		return instance;
	}

	/**
	 * 发送消息推送通知
	 */
	public void sendNotifyMessage(final ChatMessage message) {
		Logger.d(TAG, "Notifier#sendNotifyMessage");
		// Only a stored "0" turns notifications off. Any other value, or no value (default "1"),
		// lets them through.
		String isReceiveMsg = SharedPreferencesUtil.getFromFileByDefault(context, "key_message", "1");
		if (!"0".equals(isReceiveMsg)) {
			if (notification != null) {
				// A source of -99 takes the order-update branch. It uses fixed texts and opens
				// AboutMeOrderListActivity with type "all". It does not call playSoundOrVibrator.
				if (message.getSource() == -99) {
					Bundle bundle;
					Intent targetIntent = new Intent();
					targetIntent.setClass(context, AboutMeOrderListActivity.class);
					targetIntent.putExtra("fromNotifier", true);
					bundle = new Bundle();
					bundle.putString("type", "all");
					targetIntent.putExtras(bundle);
					
					String remindTitle = "消息提醒";
					String remindText = "订单状态有更新请查看";
					String remindTicker = "订单状态有更新请查看";

					// Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for
					// the same target has its extras replaced with the new ones.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.tickerText = remindTicker;
					notification.setLatestEventInfo(context, remindTitle, remindText, contentIntent);
					notificationManager.notify(NOTIFICATION_ID, notification);
				} else {
					// Read before the asynchronous lookup so the callback can use it for the group
					// title. The cast fails unless the held context is the JfslApplication
					// instance.
					final User currentUser = ((JfslApplication) context).getCurrentUser();
					// 获取发送者信息，以便在通知中显示其姓名
					userInfoManager.getUserTinyInfo(context, String.valueOf(message.getSource()), new UserInfoManager.LoadUserInfo() {
						private static final long serialVersionUID = -532817443261089296L;

						@Override
						public void loadCompleted(UserTinyInfoItem vo) {
							Logger.d(TAG, "Notifier#sendNotifyMessage#loadCompleted");
							playSoundOrVibrator();

							String remindTitle = "";
							String remindText = "";
							Intent targetIntent = null;

							String name = "";
							if (vo != null) {
								name = vo.getName();
							} else {
								name = String.valueOf(message.getSource());
							}

							// 0 表示私聊
							if (message.getMessageType() == 0) {
								targetIntent = new Intent(context, NeighborPrivateChatActivity.class);
								targetIntent.putExtra("fromNotifier", true);
								if (message instanceof FileNoticeMessage) {
									FileNoticeMessage fileMessage = (FileNoticeMessage) message;
									targetIntent.putExtra("TargetClientId", fileMessage.getSource());
									if ("vo".equals(fileMessage.getFileType())) {
										remindText = name + "发来一段语音。";
									} else if ("jpg".equals(fileMessage.getFileType()) || "png".equals(fileMessage.getFileType())) {
										remindText = name + "发来一张图片。";
									}
								} else {
									targetIntent.putExtra("TargetClientId", message.getSource());
									remindTitle = "来自" + name + "的消息:";
									remindText = message.getContent();
								}
							} else {
								// In the group branch no TargetClientId is put, and the title is
								// always the current user's district.
								targetIntent = new Intent(context, NeighborGroupChatActivity.class);
								targetIntent.putExtra("fromNotifier", true);
								if (message instanceof FileNoticeMessage) {
									FileNoticeMessage fileMessage = (FileNoticeMessage) message;
									if ("vo".equals(fileMessage.getFileType())) {
										remindText = name + "发来一段语音。";
									} else if ("jpg".equals(fileMessage.getFileType()) || "png".equals(fileMessage.getFileType())) {
										remindText = name + "发来一张图片。";
									}
								} else {
									remindText = message.getContent();
								}
								remindTitle = currentUser.getDistrict();
							}

							PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							// The ticker shows the raw content even for file messages, whatever
							// remindText says.
							notification.tickerText = message.getContent();
							notification.setLatestEventInfo(context, remindTitle, remindText, contentIntent);
							notificationManager.notify(NOTIFICATION_ID, notification);
						}
					});
				}
			}
		}
	}

	/**
	 * 发送消息推送通知
	 */
	public void sendNotifyMessage(NoticeMessage message) {
		String isReceiveMsg = SharedPreferencesUtil.getFromFileByDefault(context, "key_message", "1");
		if (!"0".equals(isReceiveMsg)) {
			String remindTitle = "街坊四邻通知";
			String remindText = message.getContent();
			String remindTicker = "街坊四邻通知:" + message.getContent(); // 状态栏提示信息

			// Here sound and vibration run before the null check on notification. In the chat path
			// they run inside the lookup callback.
			playSoundOrVibrator();

			if (notification != null) {
				// Tapping opens LoadingActivity, which receives JfslMainTabActivity's class in the
				// "activityClass" extra.
				Intent targetIntent = new Intent(context, LoadingActivity.class);
				targetIntent.putExtra("activityClass", JfslMainTabActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.tickerText = remindTicker;
				notification.setLatestEventInfo(context, remindTitle, remindText, contentIntent);
				notificationManager.notify(NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * 清除通知消息
	 */
	public void clearNotifyMessage() {
		notificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * 播放声音或震动手机
	 */
	protected void playSoundOrVibrator() {
		// All three keys default to "1". With nothing stored, quiet hours apply and both vibration
		// and ring are on outside them.
		String ssAvoidDisturb = SharedPreferencesUtil.getFromFileByDefault(context, "key_avoid_disturb", "1");

		if (ssAvoidDisturb.equals("1") && isInAvoidDisturbTime()) {
			// 免打扰时间内，不进行声音或震动提示
			Logger.d(TAG, "免打扰时间内，不进行声音或震动提示。");
		} else {
			//震动
			String ssShake = SharedPreferencesUtil.getFromFileByDefault(context, "key_shake", "1");
			if ("1".equals(ssShake)) {
				Util.vibratorBegin(context);
			}

			// 播放声音
			String ssSound = SharedPreferencesUtil.getFromFileByDefault(context, "key_sound", "1");
			if ("1".equals(ssSound)) {
				Util.ring(context);
			}
		}
	}

	private void initNotification() {
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification(R.drawable.jfsl_launcher, "New Message", 0);
		// FLAG_AUTO_CANCEL makes the system remove the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 判断当前时间是否在免打扰有效时间
	 */
	private boolean isInAvoidDisturbTime() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		Logger.d(TAG, "isInAvoidDisturbTime: " + mHour);

		// The quiet window runs from hour 23 through hour 5. At 23:10 the hour is 23 > 22, so this
		// returns true. At 22:30 and at 06:00 it returns false.
		return mHour > 22 || mHour < 6;
	}
}

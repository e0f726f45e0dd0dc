/*
 * Binds a list of chat messages to list rows, choosing an outgoing or incoming layout by comparing
 * each message's source with the current client id, then filling in text, image or voice content,
 * send status and the sender's avatar. Sender names and avatars come from the current user, from a
 * per-adapter cache, or from UserInfoManager lookups whose callbacks update every row holder
 * waiting on that id. One MediaPlayer, one animation and one play flag are shared by all rows, so
 * a tap on any voice row while a clip plays stops it. Text rows tell single from double taps with
 * a timer thread, long presses open a copy or resend menu, and avatar taps and resend requests go
 * to listeners the host sets.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.NeighborDoubleClickMessageActivity;
import com.neusoft.jfsl.api.model.UserTinyInfoItem;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.UserInfoManager;
import com.neusoft.jfsl.utils.UserInfoManager.LoadUserInfo;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 聊天数据的适配器类.
 */
public class ChatListViewAdapter extends BaseAdapter implements OnClickListener {

	private static final String TAG = ChatListViewAdapter.class.getSimpleName();

	/**
	 * Milliseconds the tap thread sleeps before treating a tap as single; a second tap inside this
	 * window counts as a double tap.
	 */
	private static final int DOUBLE_CLICK_TIME = 350;

	/**
	 * Message.what value handled by mHandler; PlayImageThread posts it with a drawable id in arg1
	 * and the target ImageView in obj.
	 */
	private static final int UPDATE_VOICE_PLAY_IMAGE = 0;

	private Context context;
	/**
	 * A message whose source equals this id is drawn as outgoing; any other source is drawn as
	 * incoming.
	 */
	private int currentClientId = -1;
	private UserInfoManager userInfoManager;
	private Util util;
	private List<ChatMessage> messageList;
	/**
	 * Sender info keyed by client id as a string; filled by setUserToCache and by the lookup
	 * callbacks in getView.
	 */
	private Map<String, UserTinyInfoItem> userInfoCache = new HashMap<String, UserTinyInfoItem>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	/**
	 * Client id to every row holder still waiting for that sender's name and avatar; the lookup
	 * callback walks this list to fill them in.
	 */
	private ConcurrentHashMap<String, List<ViewHolder>> mRequestHolder = new ConcurrentHashMap<String, List<ViewHolder>>();
	/**
	 * Client ids with a lookup pending; getView adds an id only if absent and polls the head when
	 * it starts a request.
	 */
	private LinkedBlockingQueue<String> mReQueue = new LinkedBlockingQueue<String>();
	private LayoutInflater mInflater;

	private OnUserImageClickListener onUserImageClickListener;
	private OnUnSendClickListener onUnSendClickListener = null;
	private OnRecImageClickListener onRecImageClickListener;
	private OnVoiceMsgClickListener onVoiceMsgClickListener;

	private int screen_w;
	/**
	 * Starts as the display height, but getSampleSize overwrites it with the height matching the
	 * last decoded image's aspect ratio, and getImage later reads that value.
	 */
	private int screen_h;
	/**
	 * Target width for received images, a quarter of the screen width.
	 */
	private int image_w;
	private String title;

	// 定义对话框
	private JfslAlertDialog dialog;

	/**
	 * True while no first tap is pending; volatile because the tap thread reads and resets it off
	 * the UI thread.
	 */
	private volatile boolean mWaitDouble = true;

	/**
	 * The animation, player and play flag below belong to the adapter, not to a row, so playback
	 * state is shared across all voice rows.
	 */
	private AnimationDrawable anim;

	private MediaPlayer mediaPlayer;

	private boolean playState = false;
	private String pausePlay = "";

	/**
	 * The list is kept by reference, so later changes to it show up through getCount and getItem.
	 */
	public ChatListViewAdapter(Context ctx, List<ChatMessage> arrayList, int currentClientId) {
		context = ctx;
		messageList = arrayList;
		this.currentClientId = currentClientId;
		mInflater = LayoutInflater.from(context);
		userInfoManager = UserInfoManager.getInstance();
		util = new Util();

		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		screen_w = wm.getDefaultDisplay().getWidth();
		screen_h = wm.getDefaultDisplay().getHeight();
		// For example a 720-pixel-wide screen gives 180-pixel-wide received images.
		image_w = screen_w / 4;

		mImageLoader = ImageLoader.getInstance();
		// Avatars show the default image while loading and for an empty URI, are cached in memory
		// and on disk, and are drawn with rounded corners of radius 90.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		// 初始化 ImageLoader
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Requests sender info ahead of time for ids that are not null and not yet cached; the cache
	 * only gains an entry when the callback receives a non-null result.
	 */
	public void setUserToCache(String... clientIds) {
		UserInfoManager.LoadUserInfo callback = new UserInfoManager.LoadUserInfo() {

			private static final long serialVersionUID = 2679307086019066030L;

			@Override
			public void loadCompleted(UserTinyInfoItem userTinyInfo) {
				if (userTinyInfo != null) {
					userInfoCache.put(userTinyInfo.getId(), userTinyInfo);
				} else {
					Logger.d(TAG, "Load user failure.");
				}
			}
		};

		for (String clientId : clientIds) {
			if ((clientId != null) && !userInfoCache.containsKey(clientId)) {
				userInfoManager.getUserTinyInfo(context, clientId, callback);
			}
		}
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = messageList.get(position);
		// Returns 1 for own messages and 0 for others, matching the two types declared by
		// getViewTypeCount.
		return ((currentClientId == message.getSource())) ? IMsgViewType.IMVT_TO_TEXT_MSG : IMsgViewType.IMVT_FROM_TEXT_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay at least one more than the largest value getItemViewType returns.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final ChatMessage message = messageList.get(position);
		// Message type 2 gets a fixed layout with no data bound to it.
		if (message.getMessageType() == 2) {// 本地消息
			view = mInflater.inflate(R.layout.neighbor_local_message, null);
		} else {// 网络消息
			ViewHolder viewHolder = null;
			boolean isShowTime = true;
			// Issue times are in seconds, so the time label is hidden when this message follows
			// the previous one by under an hour, e.g. 4000 after 1000 is 3000 and hides it; the
			// first row always shows it.
			if ((position - 1) >= 0) {
				ChatMessage beforeMsg = messageList.get(position - 1);
				if ((message.getIssueTime() - beforeMsg.getIssueTime()) < 3600) {
					isShowTime = false;
				}
			}
			boolean isLocalMsg = (currentClientId == message.getSource()) ? true : false;// 消息发出方状态(true:发送者，false:接收者)
			// A new row is inflated and a new holder made on every call; convertView is not
			// reused.
			viewHolder = new ViewHolder();
			if (isLocalMsg) {
				view = mInflater.inflate(R.layout.neighbor_chat_item_text_to, null);
			} else {
				view = mInflater.inflate(R.layout.neighbor_chat_item_text_from, null);
			}

			viewHolder.tvFigure = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.tvIssueTime = (TextView) view.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) view.findViewById(R.id.tv_chatcontent);
			viewHolder.ivImage = (ImageView) view.findViewById(R.id.tv_chatimage);
			viewHolder.ivChatVoice = (ImageView) view.findViewById(R.id.iv_chatvoice);
			viewHolder.tvChatVoiceTime = (TextView) view.findViewById(R.id.tv_chatvoice_time);
			viewHolder.isLocalMsg = isLocalMsg;
			viewHolder.rl_chatvoice = (RelativeLayout) view.findViewById(R.id.rl_chatvoice);
			viewHolder.iv_voice_play = (ImageView) view.findViewById(R.id.iv_voice_play);
			final ImageView iv_voice_play_c = viewHolder.iv_voice_play;

			view.setTag(viewHolder);
			viewHolder.tvIssueTime.setText(formatDate(message.getIssueTime()));
			if (!isShowTime) {
				viewHolder.tvIssueTime.setVisibility(View.GONE);
			} else {
				viewHolder.tvIssueTime.setVisibility(View.VISIBLE);
			}

			final boolean flag = isLocalMsg;
			// Content type 0 is text, 1 an image file path and 2 a voice file path; each branch
			// shows only its own views.
			if (message.getContentType() == 0) {//文本消息
				viewHolder.ivImage.setVisibility(View.GONE);
				viewHolder.ivChatVoice.setVisibility(View.GONE);
				viewHolder.tvChatVoiceTime.setVisibility(View.GONE);
				viewHolder.tvContent.setVisibility(View.VISIBLE); // 文本消息内容
				viewHolder.rl_chatvoice.setVisibility(View.GONE);
				// 绑定长按点击事件，双击点击事件
				viewHolder.tvContent.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// 长按弹出对话框，检测是否发送失败的消息
						createDialog(message, flag);
						return false;
					}
				});
				// Taps on the text go through the single and double tap detector, which gets the
				// same content the view displays.
				setMessageClickListener(viewHolder.tvContent, message.getContent().toString());
				viewHolder.tvContent.setText(message.getContent().toString());
			} else if (message.getContentType() == 1) {//图像消息
				viewHolder.ivImage.setVisibility(View.VISIBLE); // 图像消息
				viewHolder.tvContent.setVisibility(View.GONE);
				viewHolder.ivChatVoice.setVisibility(View.GONE);
				viewHolder.tvChatVoiceTime.setVisibility(View.GONE);
				viewHolder.rl_chatvoice.setVisibility(View.GONE);

				// 判断图片路径文件是否存在
				File file = new File(message.getContent());
				Bitmap bitmap = null;
				// A missing or empty file shows the placeholder picture; own images load through
				// Util, received ones are scaled by getImage.
				if (file.exists() && (file.length() > 0)) {
					// 如果图片存在，渲染
					if (isLocalMsg) {
						bitmap = util.getLocalBitmap(message.getContent());
					} else {
						bitmap = getImage(message.getContent());
					}
				} else {
					// 如果图片不存在，显示图片未找到图片
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_pic2);
				}
				viewHolder.ivImage.setImageBitmap(bitmap);
				// 绑定点击事件
				viewHolder.ivImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onRecImageClickListener != null) {
							onRecImageClickListener.onRecImageClick(message);
						}
					}
				});
			} else if (message.getContentType() == 2) {	//语音消息
				viewHolder.rl_chatvoice.setVisibility(View.VISIBLE);
				viewHolder.ivChatVoice.setVisibility(View.VISIBLE);
				viewHolder.tvChatVoiceTime.setVisibility(View.VISIBLE);
				viewHolder.ivImage.setVisibility(View.GONE);
				viewHolder.tvContent.setVisibility(View.GONE);
				// Duration in milliseconds, used both for the label and for the bubble width.
				final int play_time = message.getPlayTime();
				// 时间格式化
				if (play_time == 0) {
					// Zero is shown as one second; other values are whole seconds by integer
					// division, so 4500 shows 4''.
					viewHolder.tvChatVoiceTime.setText("1''");
				} else {
					viewHolder.tvChatVoiceTime.setText(String.valueOf(play_time / 1000) + "''");
				}
				final ImageView iv_voice = viewHolder.ivChatVoice;
				final RelativeLayout rl_chatvoice = viewHolder.rl_chatvoice;
				// The bubble width depends on the row's measured width, which is only known after
				// layout, so it is set from a layout listener.
				ViewTreeObserver vto = viewHolder.rl_chatvoice.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						int height = rl_chatvoice.getMeasuredHeight();
						int width = rl_chatvoice.getMeasuredWidth();

						// Width is 0 before the first measure, and clips of 1 ms or less keep the
						// layout width. Once the width is set the listener goes: setting it again on
						// every layout pass would request layout after layout without end.
						if (width != 0 && play_time > 1) {
							int basicWidth = 80;// 默认显示宽度
							int extra_width = 40;// RelativeLayout填充
							int userImage = 50;// 用户头像宽度	
							// For a measured width of 600 this leaves 600 - 20 - 80 - 40 - 50 =
							// 410 pixels to scale by duration.
							int available_width = (width - 20 - basicWidth - extra_width - userImage);// 最大可变宽度

							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_voice.getLayoutParams();
							// With 410 available, a 5000 ms clip gives 2 * 5000 * 410 / 45000 = 91
							// by integer division, so the bubble is 171 wide; 15000 ms gives 273,
							// two thirds of 410.
							if (play_time <= 15000) {
								int width_show = 2 * play_time * available_width / (10 * 30 * 150);
								params.width = width_show + basicWidth;
							} else if (play_time > 15000) {
								int width_show = 2 * available_width / 3 + play_time * available_width / (10 * 3 * 3
										* 1000);
								params.width = width_show + basicWidth;
							}
							iv_voice.setLayoutParams(params);
							rl_chatvoice.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else if (width != 0) {
							rl_chatvoice.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});
				// 为语音控件设置点击事件
				viewHolder.ivChatVoice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is shared, so while any clip plays a tap on any voice row takes
						// the stop branch instead of starting its own clip.
						if (!playState) {
							try {
								String voiceFilePath = message.getContent();
								// Only one player exists at a time; the old one is released before
								// a new one is built.
								if (mediaPlayer != null) {
									mediaPlayer.release();
								}
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(voiceFilePath);
								// prepare blocks until the file is ready; any of the caught
								// exceptions leaves playState false, so the next tap tries again.
								mediaPlayer.prepare();
								//开始播放
								mediaPlayer.start();
								// A looping three-frame animation, 300 ms per frame, drawn behind
								// the play icon; frames differ for own and received clips.
								anim = new AnimationDrawable();
								if (flag) {//自己发出
									anim.addFrame(context.getResources().getDrawable(R.drawable.me_play_1), 300);
									anim.addFrame(context.getResources().getDrawable(R.drawable.me_play_2), 300);
									anim.addFrame(context.getResources().getDrawable(R.drawable.me_play_3), 300);
								} else {
									anim.addFrame(context.getResources().getDrawable(R.drawable.you_play_1), 300);
									anim.addFrame(context.getResources().getDrawable(R.drawable.you_play_2), 300);
									anim.addFrame(context.getResources().getDrawable(R.drawable.you_play_3), 300);
								}
								anim.setOneShot(false);
								iv_voice_play_c.setBackgroundDrawable(anim);
								anim.start();
								playState = true;
								// On natural end the flag resets and the icon is left on the third
								// frame, the same as after a manual stop.
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (playState) {
											playState = false;
										}
										//停止动画
										anim.stop();
										if (flag) {
											iv_voice_play_c.setBackgroundResource(R.drawable.me_play_3);
										} else {
											iv_voice_play_c.setBackgroundResource(R.drawable.you_play_3);
										}
									}
								});
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							//停止播放
							if (mediaPlayer.isPlaying()) {
								// Whether or not the player is still running, the flag resets and
								// the icon returns to its resting frame, so the next tap starts a
								// fresh player.
								mediaPlayer.stop();
								playState = false;
							} else {
								playState = false;
							}
							if (anim != null) anim.stop();
							if (flag) {
								iv_voice_play_c.setBackgroundResource(R.drawable.me_play_3);
							} else {
								iv_voice_play_c.setBackgroundResource(R.drawable.you_play_3);
							}

						}
					}
				});
			}

			// Only outgoing layouts have the sending spinner and failure icon.
			if (isLocalMsg) {//针对自己发出图片时控件显示位置显示不对的问题调整
				viewHolder.ivSending = (ProgressBar) view.findViewById(R.id.iv_sending);
				viewHolder.ivUnSend = (ImageView) view.findViewById(R.id.iv_unsend);
				// 根据消息发送状态进行发送状态的显示与隐藏
				if (message.getStatus() == 2) {//发送中的消息状态
					// Status 2 shows the spinner, status 1 the failure icon, and any other value
					// hides both.
					viewHolder.ivSending.setVisibility(View.VISIBLE);
					viewHolder.ivUnSend.setVisibility(View.INVISIBLE);
				} else if (message.getStatus() == 1) {// 发送失败的消息状态
					viewHolder.ivSending.setVisibility(View.INVISIBLE);
					viewHolder.ivUnSend.setVisibility(View.VISIBLE);
					// The failure icon carries its message as a tag so the shared onClick can hand
					// it to the resend listener.
					viewHolder.ivUnSend.setTag(message);
					viewHolder.ivUnSend.setOnClickListener(this);
				} else {
					viewHolder.ivSending.setVisibility(View.INVISIBLE);
					viewHolder.ivUnSend.setVisibility(View.INVISIBLE);
				}
				// Image rows need the status icons anchored beside the image rather than the text.
				adjustUI(viewHolder, message.getContentType());

			}

			// 绑定用户头像点击事件
			viewHolder.tvFigure.setTag(message);
			// The avatar's tag holds its message, which onClick passes to the avatar listener.
			viewHolder.tvFigure.setOnClickListener(this);

			ViewHolder wkViewHolder = viewHolder;
			// Cache, queue and holder map all use the numeric source converted to a string as key.
			String strClientId = String.valueOf(message.getSource());
			// 如果该消息是自身发送的，直接获取当前用户对象
			if (isLocalMsg) {
				JfslApplication app = JfslApplication.getInstance();
				// Own messages take the avatar from the application's current user, and the name
				// label is left as the layout has it.
				mImageLoader.displayImage(app.getCurrentUser().getFigureUrl(), viewHolder.tvFigure, options);
			} else if (userInfoCache.containsKey(strClientId)) {
				// 如果该消息不是自身发送的，根据消息用户ID，在缓存中查询用户
				UserTinyInfoItem userTinyInfo = userInfoCache.get(strClientId);
				wkViewHolder.tvUserName.setText(userTinyInfo.getName());
				mImageLoader.displayImage(userTinyInfo.getFigureUrl(), wkViewHolder.tvFigure, options);
			} else {
				// 如果该消息不是自身的，加载指定用户信息
				// 如果请求ID不在队列中
				if (!mReQueue.contains(strClientId)) {
					// The id is queued once even when many rows from the same sender are bound
					// before the lookup returns.
					mReQueue.add(strClientId);
				}
				// Every row for this sender is appended, so one result can fill all of them.
				List<ViewHolder> temp_list = mRequestHolder.get(strClientId);
				if (temp_list == null) {
					temp_list = new ArrayList<ViewHolder>();
				}
				temp_list.add(wkViewHolder);
				mRequestHolder.put(strClientId, temp_list);
				// The request is made for the queue's head, not necessarily for this row's id; the
				// callback uses the id in the result to find the rows to update.
				userInfoManager.getUserTinyInfo(context, String.valueOf(mReQueue.poll()), new LoadUserInfo() {
					private static final long serialVersionUID = 1809149705339909760L;

					@Override
					public void loadCompleted(UserTinyInfoItem userTinyInfo) {
						// On success the rows waiting under the returned id get name and avatar;
						// on a null result the rows waiting under this row's id are labelled as
						// unknown users.
						if (userTinyInfo != null) {
							String clientID = userTinyInfo.getId();
							mReQueue.remove(clientID);
							List<ViewHolder> temp = mRequestHolder.get(clientID);
							if (temp != null) {
								for (int i = 0; i < temp.size(); i++) {
									ViewHolder temp_holder = temp.get(i);
									temp_holder.tvUserName.setText(userTinyInfo.getName());
									mImageLoader.displayImage(userTinyInfo.getFigureUrl(), temp_holder.tvFigure, options);
								}
							}
							// The result is stored under this row's id, and only when that id is
							// not already cached.
							if (!userInfoCache.containsKey(String.valueOf(message.getSource()))) {
								userInfoCache.put(strClientId, userTinyInfo);
							}
						} else {
							List<ViewHolder> temp = mRequestHolder.get(strClientId);
							if (temp != null) {
								for (int i = 0; i < temp.size(); i++) {
									temp.get(i).tvUserName.setText("未知用户");
								}
							}
							Logger.d(TAG, "Load user figure.");
						}
					}
				});
			}
		}
		return view;
	}

	/**
	 * Only image content (type 1) changes the layout; other types keep the layout file's
	 * positions.
	 */
	private void adjustUI(ViewHolder viewHolder, int contentType) {
		if (contentType == 1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.ivUnSend.getLayoutParams();
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.ivSending.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, R.id.tv_chatimage);
			params2.addRule(RelativeLayout.LEFT_OF, R.id.tv_chatimage);
			viewHolder.ivUnSend.setLayoutParams(params);
			viewHolder.ivSending.setLayoutParams(params2);
		}
	}

	/**
	 * 设置 TextView 的点击监听器
	 * @param eventTextView TextView
	 * @param content 显示的内容
	 */
	private void setMessageClickListener(final TextView eventTextView, final String content) {
		// A first tap clears mWaitDouble and starts a thread; a second tap before the thread wakes
		// sets it back, so the thread sees true and does nothing.
		eventTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mWaitDouble) {
					mWaitDouble = false;
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// Taps at 0 and 200 ms make a double tap; taps at 0 and 400 ms
								// make a single tap followed by a new first tap.
								sleep(DOUBLE_CLICK_TIME);
								if (!mWaitDouble) {
									mWaitDouble = true;
									// Runs on the tap thread, not the UI thread.
									singleClick();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					thread.start();
				} else {
					// Resetting here also readies the detector for the next first tap.
					mWaitDouble = true;
					doubleClick(eventTextView, content);
				}
			}
		});
	}

	private void singleClick() {
		Log.i(TAG, "singleClick");
	}

	private void doubleClick(final TextView eventTextView, final String content) {

		// Opens the detail activity with the tapped text as the message_content extra.
		Intent intent = new Intent();
		Log.i(TAG, "doubleClick");

		intent.setClass(context, NeighborDoubleClickMessageActivity.class);
		intent.putExtra("message_content", content);
		// Needed because the adapter's context may not be an Activity, and Android requires a new
		// task to start an activity from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 复制消息.
	 * @param message 被复制的消息
	 */
	protected void createDialog(final ChatMessage message, boolean isLocalMsg) {
		// 定义对话框内容数组，长按复制重发
		final String[] mItems1 = { "复制", "重发", "取消" };
		final String[] mItems2 = { "复制", "取消" };
		// Only an own message with status 1 (failed) gets the resend item; `which` is the index
		// into the array shown.
		if ((message.getStatus() == 1) && isLocalMsg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(this.title);
			builder.setItems(mItems1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 copies the message content to the clipboard, 1 hands the message to
					// the resend listener, 2 dismisses.
					switch (which) {
						case 0:
							// 剪切板对象
							@SuppressWarnings("deprecation")
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(message.getContent());
							break;
						case 1:
							if (onUnSendClickListener != null) {
								onUnSendClickListener.onUnSendClick(message);
							}
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							break;
					}
				}
			});
			builder.create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(this.title);
			builder.setItems(mItems2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							Util.getAndroidSDKVersion();
							// 剪切板对象
							@SuppressWarnings("deprecation")
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(message.getContent());
							break;
						case 1:
							dialog.dismiss();
							break;
						default:
							break;
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 消息时间格式化.
	 * @param timestamp 消息发送时间戳
	 * @return String 格式化之后的日期
	 */
	private String formatDate(int timestamp) {
		/**
		 * 1.如果同一天 显示时间格式：15:53:53 
		 * 2.如果不同一天显示时间格式：2011-12-12 17:20:32
		 */
		Date issueTime = new Date();
		// The timestamp is in seconds; casting to long before multiplying keeps values such as
		// 1,400,000,000 times 1000 from overflowing int.
		issueTime.setTime((long) (timestamp) * 1000);

		Calendar timeC = Calendar.getInstance();
		Calendar timeB = Calendar.getInstance();
		timeB.setTime(issueTime);

		// Year, month and day of month must all match today for the short time-only format;
		// otherwise the full date is shown.
		boolean sameYear = timeC.get(Calendar.YEAR) == timeB.get(Calendar.YEAR);
		boolean sameMonth = timeC.get(Calendar.MONTH) == timeB.get(Calendar.MONTH);
		boolean sameDay = timeC.get(Calendar.DAY_OF_MONTH) == timeB.get(Calendar.DAY_OF_MONTH);

		if (sameYear && sameMonth && sameDay) {
			return DateFormat.format("kk:mm:ss", issueTime).toString();
		} else {
			return DateFormat.format("yyyy-MM-dd kk:mm:ss", issueTime).toString();
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; the avatar and failure icon both read their message from the
		// view's tag.
		switch (view.getId()) {
			case R.id.iv_userhead:
				if (onUserImageClickListener != null) {
					onUserImageClickListener.onMessageItemClick((ChatMessage) view.getTag());
				}
				break;
			case R.id.tv_chatimage:
				Log.i("123456", "tv_chatimage");
				break;
			case R.id.tv_chatcontent:
				Log.i("1234", "567");
				break;
			case R.id.iv_unsend:
				Logger.d(TAG, "R.id.iv_unsend click.");
				// The dialog is held in a field so its button listeners can check that it is still
				// showing before acting.
				dialog = new JfslAlertDialog(context).setTitle("提示").setMessage("确认重发该消息？").setPositiveButtonClickListener("确定",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Resend is passed on only while the dialog is still showing,
								// after it is closed.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog.cancel();
									if (onUnSendClickListener != null) {
										onUnSendClickListener.onUnSendClick((ChatMessage) view.getTag());
									}
								}
							}
						}).setNegativeButtonClickListener("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				dialog.show();

				break;

			default:
				break;
		}
	}

	public void setOnUserImageClickListener(OnUserImageClickListener listener) {
		onUserImageClickListener = listener;
	}

	public void setOnUnSendClickListener(OnUnSendClickListener listener) {
		onUnSendClickListener = listener;
	}

	public void setOnRecImageClickListener(OnRecImageClickListener listener) {
		onRecImageClickListener = listener;
	}

	public void setOnVoiceMsgClickListener(OnVoiceMsgClickListener listener) {
		onVoiceMsgClickListener = listener;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Lets the host stop or release the shared player, which the adapter itself only replaces on
	 * the next voice tap.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public interface OnUserImageClickListener {

		void onMessageItemClick(ChatMessage message);

	}

	public interface OnUnSendClickListener {

		void onUnSendClick(ChatMessage message);

	}

	public interface OnRecImageClickListener {

		void onRecImageClick(ChatMessage message);

	}

	public interface OnVoiceMsgClickListener {

		void onVoiceMsgClick(ChatMessage message);
	}

	/**
	 * One holder per inflated row, stored as the row's tag and also kept in mRequestHolder while
	 * sender info is pending.
	 */
	public static class ViewHolder {

		public String userId;
		public ImageView tvFigure;
		public TextView tvIssueTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView ivImage;
		public ImageView ivUnSend;
		public ProgressBar ivSending;
		public boolean isLocalMsg = true;
		public ImageView ivChatVoice;
		public TextView tvChatVoiceTime;
		public RelativeLayout rl_chatvoice;
		public ImageView iv_voice_play;
	}

	/**
	 * Only 0 and 1 are returned by getItemViewType, which must stay below getViewTypeCount.
	 */
	public interface IMsgViewType {

		int IMVT_FROM_TEXT_MSG = 0;
		int IMVT_TO_TEXT_MSG = 1;
		int IMVT_FROM_SOUND_MSG = 3;
		int IMVT_TO_SOUND_MSG = 4;
	}

	/**
	 * Decodes the file at a reduced sample size, then scales it so it fits within image_w by
	 * screen_h, keeping the aspect ratio by taking the smaller of the two ratios.
	 */
	public Bitmap getImage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		Bitmap tmpBitmap = null;
		File file = new File(srcPath);
		// A missing or empty file returns null.
		if (file.exists() && (file.length() != 0)) {
			BitmapFactory.decodeFile(srcPath, opts);
			int t = getSampleSize(srcPath);
			opts.inSampleSize = t;
			opts.inJustDecodeBounds = false;
			Bitmap tb = BitmapFactory.decodeFile(srcPath, opts);

			// After getSampleSize screen_h matches the image's aspect ratio, so both ratios come
			// out close; e.g. 1440x960 with image_w 180 gives sample 8, a 180x120 decode and a
			// scale of 1.
			float ww = 1.0f * image_w;
			float hh = 1.0f * (screen_h);
			ww = ww / tb.getWidth();
			hh = hh / tb.getHeight();
			float scale = 1.0f;
			if (ww < hh) {
				scale = ww;
			} else {
				scale = hh;
			}
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);

			tmpBitmap = tb;

			bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
			// createBitmap may return its source unchanged, so the intermediate bitmap is recycled
			// only when a new one was made.
			if (bitmap != tmpBitmap) {
				tmpBitmap.recycle();
			}
		}
		return bitmap;
	}

	/**
	 * Returns the larger of the width and height reduction factors, each by integer division.
	 */
	private int getSampleSize(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		// 按图片宽高比更新显示高度
		screen_h = Math.round(image_w * ((float) srcHeight / srcWidth));
		int scaleWidth = srcWidth / image_w;
		int scaleHeight = srcHeight / screen_h;
		// An image smaller than image_w gives 0, which BitmapFactory treats the same as 1.
		if (scaleWidth > scaleHeight) {
			scaleHeight = scaleWidth;
		}
		return scaleHeight;
	}

	/**
	 * Posts the UPDATE_VOICE_PLAY_IMAGE message with a play-icon drawable and its ImageView every
	 * 250 ms until stopThread clears the run flag.
	 */
	class PlayImageThread extends Thread {

		boolean isFromMe = false;
		ImageView playImage = null;
		boolean run = true;

		PlayImageThread(boolean isFromMe, ImageView iv) {
			this.isFromMe = isFromMe;
			playImage = iv;
		}

		void stopThread() {
			run = false;
		}

		@Override
		public void run() {
			// One Message is obtained and its fields set again before each send.
			Message message = Message.obtain();
			message.what = UPDATE_VOICE_PLAY_IMAGE;

			int i = 0;
			while (run) {
				switch (i) {
					case 0:
						if (isFromMe) {
							message.arg1 = R.drawable.me_play_1;
						} else {
							message.arg1 = R.drawable.you_play_1;
						}
						break;
					case 1:
						if (isFromMe) {
							message.arg1 = R.drawable.me_play_2;
						} else {
							message.arg1 = R.drawable.you_play_2;
						}
						break;
					case 2:
						if (isFromMe) {
							message.arg1 = R.drawable.me_play_3;
						} else {
							message.arg1 = R.drawable.you_play_3;
						}
						break;
				}
				message.obj = playImage;
				// The image change happens on the handler's thread, since views may only be
				// touched there.
				mHandler.sendMessage(message);

				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created while the adapter is constructed, so it runs on that thread's Looper; it sets the
	 * posted drawable on the posted ImageView.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_VOICE_PLAY_IMAGE:
					ImageView view = (ImageView) msg.obj;

					int res = msg.arg1;
					view.setImageResource(res);
					break;
			}
		}
	};

	/**
	 * Replaces the list reference only; getCount and getView read the new list the next time the
	 * list view asks.
	 */
	public void setMessageList(List<ChatMessage> messageList) {
		this.messageList = messageList;
	}
}

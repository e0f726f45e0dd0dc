/*
 * Drives the app's neighbour and chat screens end to end under Robolectric; the servers rule from
 * AppRun supplies the stub API and chat servers. Every test starts by logging in. It then acts
 * through the UI, or through Peer, a second NettyMessageClient logged in as another user whose
 * incoming messages queue up for next() to take by type. Results are checked in three places: the
 * screens' adapters, the data read back through the data-control classes, and Robolectric's
 * shadows of notifications, the vibrator, media players, dialogs and started activities. The two
 * instance fields collect media players and keep the default time zone, so each test's sound and
 * quiet-hour checks start from a known state.
 */
package com.neusoft.jfsl.jobs;

import static com.neusoft.jfsl.AppRun.text;
import static com.neusoft.jfsl.AppRun.clickInDialog;
import static com.neusoft.jfsl.AppRun.findText;
import static com.neusoft.jfsl.AppRun.pullDown;
import static com.neusoft.jfsl.AppRun.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.jfsl.AppRun;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeDistrictActivity;
import com.neusoft.jfsl.activity.AboutMeOrderListActivity;
import com.neusoft.jfsl.activity.CameraActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.LoadingActivity;
import com.neusoft.jfsl.activity.NeighborChatSearchActivity;
import com.neusoft.jfsl.activity.NeighborContactInfoActivity;
import com.neusoft.jfsl.activity.NeighborDoubleClickMessageActivity;
import com.neusoft.jfsl.activity.NeighborGroupChatActivity;
import com.neusoft.jfsl.activity.NeighborHistoryActivity;
import com.neusoft.jfsl.activity.NeighborImageActivity;
import com.neusoft.jfsl.activity.NeighborMainActivity;
import com.neusoft.jfsl.activity.NeighborPrivateChatActivity;
import com.neusoft.jfsl.activity.NeighborSearchActivity;
import com.neusoft.jfsl.adapter.ChatListViewAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.model.UserToken;
import com.neusoft.jfsl.api.request.AddDistrictRequest;
import com.neusoft.jfsl.api.request.OrderCompleteRequest;
import com.neusoft.jfsl.api.request.LoginRequest;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ChatMessageEntity;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.ChatMessageDataControl;
import com.neusoft.jfsl.datacontrol.ContactEntityControl;
import com.neusoft.jfsl.datacontrol.NoticeMessageDataControl;
import com.neusoft.jfsl.message.AbstractMessageHandler;
import com.neusoft.jfsl.message.MessageListener;
import com.neusoft.jfsl.message.NettyMessageClient;
import com.neusoft.jfsl.message.model.ChatMessage;
import com.neusoft.jfsl.message.model.ConnectResponseMessage;
import com.neusoft.jfsl.message.model.FileNoticeMessage;
import com.neusoft.jfsl.message.model.FileReceiveMessage;
import com.neusoft.jfsl.message.model.FileRequestMessage;
import com.neusoft.jfsl.message.model.FileResponseMessage;
import com.neusoft.jfsl.message.model.FileSendMessage;
import com.neusoft.jfsl.message.model.GroupChatRecvMessage;
import com.neusoft.jfsl.message.model.GroupChatSendMessage;
import com.neusoft.jfsl.message.model.Message;
import com.neusoft.jfsl.message.model.PrivateChatRecvMessage;
import com.neusoft.jfsl.message.model.PrivateChatSendMessage;
import com.neusoft.jfsl.service.MessagePushService;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.ChatListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.ChatServer;


/**
 * Neighbours and chat against the stub API server and
 * its chat server: zhangsan (district 101) runs the app from its start; a second chat client, the
 * app's own NettyMessageClient, is logged in through the API stub as lisi (101) or wangwu (102).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.Microphone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeighborJobsTest {

	/**
	 * Every MediaPlayer the app creates during a test, filled by the create listener set in
	 * hearPlayers and scanned by rang(). JUnit builds a new instance for each test, so the list
	 * starts empty each time.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * The default zone as it was when this test instance was built. localHour replaces the
	 * JVM-wide default, and restoreTimeZone puts this one back after each test.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();

	/**
	 * Every test runs inside this rule from AppRun, which brings up the servers that both the app
	 * and the Peer clients connect to.
	 */
	@Rule
	public final TestRule servers = AppRun.servers();

	/**
	 * Runs before each test. Every data source is given a 500 ms duration and no preparation
	 * delay, so the app can prepare and start its reminder player without real media. Each created
	 * player is then recorded for rang().
	 */
	@Before
	public void hearPlayers() {
		// the reminder sound plays, and the test sees each player that the app makes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Undoes localHour; without this, a changed default zone would carry over into later tests in
	 * the same JVM.
	 */
	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Login starts MessagePushService. A district change reconnects it, so group chat follows the
	 * new district. Logging out stops it, so later private messages are no longer stored.
	 */
	@Test
	public void pushServiceConnectsReconnectsOnDistrictChangeAndStopsOnLogOut() throws Exception {
		// getNextStartedService takes the next started service off the shadow's queue; the first
		// one after login must be the push service.
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		assertEquals(MessagePushService.class.getName(),
				shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
		Peer lisi = new Peer("lisi");
		// lisi shares district 101 with zhangsan, so this group message must be stored while
		// zhangsan is still in 101.
		lisi.sendGroup("早上好");
		waitForStored(1, "早上好");

		// the district switch from the main title's district name: 东软软件园 (103)
		main.findViewById(R.id.distric_name).performClick();
		AboutMeDistrictActivity districts = AppRun.openNext(AboutMeDistrictActivity.class);
		// Row 0 of the district list is district 103, as the comment above says; the choice is
		// then confirmed in the dialog.
		row((ListView) districts.findViewById(R.id.my_district_list), 0).performClick();
		clickInDialog("确定");
		// reconnected in 103: its notice comes, lisi's group chat in 101 no longer does
		NoticeMessageDataControl notices = new NoticeMessageDataControl(AppRun.app());
		// A stored notice is the sign that the client has reconnected in 103. Without this wait,
		// the messages below could be sent before the switch.
		AppRun.waitUntil(() -> notices.getLastNoticeMessage(1) != null, "no notice of 103");
		lisi.sendGroup("大家好");
		lisi.sendPrivate(1, "在吗");
		// The private message is sent after the group one. Waiting for it to be stored gives the
		// group message time to arrive if it were routed here, so the empty check below means
		// something.
		waitForStored(0, "在吗");
		assertTrue(stored(1, "大家好").isEmpty());

		// log out, as the settings screen returns it to the Me tab
		main.getTabWidget().getChildAt(4).performClick();
		// Tab index 4, clicked above, is the Me tab, whose activity lives under id "4". Result
		// code 1 delivered to it is the settings screen's log-out, as the comment above says.
		Activity me = main.getLocalActivityManager().getActivity("4");
		shadowOf(me).callOnActivityResult(0, 1, null);
		// Logging out must stop the push service; this reads the next stopped service from the
		// shadow.
		assertEquals(MessagePushService.class.getName(),
				shadowOf(AppRun.app()).getNextStoppedService().getComponent().getClassName());
		// stopped and unbound by the closing tabs, Android destroys it
		AppRun.pushService.destroy();
		// The static reference is cleared once the service is destroyed, so nothing keeps using
		// the destroyed instance.
		AppRun.pushService = null;
		// Gives the connection time to close before lisi sends. An absence has no condition to
		// poll, so the fixed sleep and idle below give a stray message time to be stored before
		// the empty check.
		Thread.sleep(2000);
		lisi.sendPrivate(1, "还在吗");
		Thread.sleep(1000);
		AppRun.idle();
		assertTrue(stored(0, "还在吗").isEmpty());
	}

	/**
	 * The neighbour list is stored at login. A reopened screen shows the stored list, and only a
	 * pull-down fetches the newly added member.
	 */
	@Test
	public void neighbourListIsStoredAndRefreshedByPullDown() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		ListView list = neighbours(main);
		// Two fixed rows, then a header with the contact count, then the district's contacts;
		// zhangsan and lisi are the two members of 101.
		assertEquals(Arrays.asList("生活圈", "小区聊天", "联系人(2)", "张三", "李四"), rows(list));
		ContactEntityControl contacts = new ContactEntityControl(AppRun.app());
		// The contacts must be stored before the screen is reopened below, since that screen is
		// expected to show the stored list.
		AppRun.waitUntil(() -> contacts.getCurrentDistrictContacts().size() == 2, "not stored");

		// wangwu moves to 101: the list opened again is the stored one until it is pulled down
		AddDistrictRequest move = new AddDistrictRequest();
		// The request is made with wangwu's own token, adds district 101 and marks it preferred,
		// making wangwu a third member of 101 on the server.
		move.setToken(login("wangwu").getToken());
		move.setDistrictId("101");
		move.setPreferred("true");
		DefaultHttpApiClient.getDefaulRestApiClient().execute(move);
		// A fresh NeighborMainActivity outside the tabs. It still lists two contacts, which shows
		// it reads the store and not the server.
		NeighborMainActivity shown = Robolectric.buildActivity(NeighborMainActivity.class).setup().visible().get();
		ListView again = shown.findViewById(R.id.neighbor_list);
		assertEquals(Arrays.asList("生活圈", "小区聊天", "联系人(2)", "张三", "李四"), rows(again));
		pullDown(again);
		// Six rows are the two fixed rows, the header (now showing 3) and three contacts.
		AppRun.waitUntil(() -> rows(again).size() == 6, "not refreshed");
		assertEquals(Arrays.asList("生活圈", "小区聊天", "联系人(3)", "张三", "李四", "王五"), rows(again));
		// The refresh also replaces the stored contacts, so a later reopen would show three.
		AppRun.waitUntil(() -> contacts.getCurrentDistrictContacts().size() == 3, "not stored again");
		AppRun.draw(shown, "neighbor_list");
	}

	/**
	 * A one-character search finds the single matching neighbour, and tapping the match opens that
	 * neighbour's profile.
	 */
	@Test
	public void searchByNameFindsANeighbourAndOpensTheProfile() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		ListView list = neighbours(main);

		main.findViewById(R.id.btn_search).performClick();
		NeighborSearchActivity search = AppRun.openNext(NeighborSearchActivity.class);
		((EditText) search.findViewById(R.id.neighbor_search_input)).setText("李");
		ListView found = search.findViewById(R.id.neighbor_search_list);
		// Row 0 is a count line built from "1条" and the search_result string; row 1 is the match.
		assertEquals(Arrays.asList("1条" + search.getString(R.string.search_result), "李四"), rows(found));

		// Index 1 is the match, because row 0 is the count line.
		found.getAdapter().getView(1, null, found).performClick();
		NeighborContactInfoActivity profile = AppRun.openNext(NeighborContactInfoActivity.class);
		// The profile fills in only once its data arrives, so the name is polled before the other
		// fields are read.
		AppRun.waitUntil(() -> "李四".equals(text(profile, R.id.user_name)), "no profile");
		assertEquals("你好邻居", text(profile, R.id.sign_tv));
		assertEquals("阳光花园", text(profile, R.id.user_addr_value));
		// getCreatedFromResId names the drawable the sex icon was built from; girl is expected for
		// this profile.
		assertEquals(R.drawable.girl, shadowOf(profile.findViewById(R.id.user_sex).getBackground()).getCreatedFromResId());
		AppRun.draw(profile, "neighbor_profile");
	}

	/**
	 * Clearing the query hides the result list but keeps the input and the neighbor_search_take
	 * view shown; a new query brings results back.
	 */
	@Test
	public void searchBoxStaysWhenTheQueryIsClearedForAnother() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		neighbours(main);
		main.findViewById(R.id.btn_search).performClick();
		NeighborSearchActivity search = AppRun.openNext(NeighborSearchActivity.class);
		EditText input = search.findViewById(R.id.neighbor_search_input);
		input.setText("李");
		input.setText("");
		assertTrue(input.isShown());
		assertTrue(search.findViewById(R.id.neighbor_search_take).isShown());
		// With an empty query the result list must be hidden.
		assertFalse(search.findViewById(R.id.neighbor_search_list).isShown());

		input.setText("张");
		ListView found = search.findViewById(R.id.neighbor_search_list);
		assertTrue(found.isShown());
		assertEquals(Arrays.asList("1条" + search.getString(R.string.search_result), "张三"), rows(found));
		// rows() builds views straight from the adapter and needs no layout, but drawing does, so
		// this waits for the two rows to exist as child views.
		AppRun.waitFor(() -> found.getChildCount() == 2, "results not laid out");
		AppRun.draw(search, "neighbor_search");
	}

	/**
	 * Text, a camera picture and a voice note go to lisi. lisi's reply must be shown, and all four
	 * messages must be stored in order with the expected types and send states.
	 */
	@Test
	public void privateChatSendsTextPictureAndVoiceAndShowsAndStoresTheReply() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		// lisi connects before the chat opens, so its queue receives everything zhangsan sends.
		Peer lisi = new Peer("lisi");
		openProfileOfLisi(main).findViewById(R.id.chat_button).performClick();
		NeighborPrivateChatActivity chat = AppRun.openNext(NeighborPrivateChatActivity.class);

		((EditText) chat.findViewById(R.id.chat_input)).setText("你好，李四");
		chat.findViewById(R.id.chat_send).performClick();
		// Source 1 is zhangsan's user id, the same id that lisi.sendPrivate(1, ...) targets
		// elsewhere.
		PrivateChatRecvMessage text = lisi.next(PrivateChatRecvMessage.class);
		assertEquals(1, text.getSource());
		assertEquals("你好，李四", text.getContent());

		// a picture from the camera: lisi gets its notice and a scaled-down copy
		chat.findViewById(R.id.chat_image).performClick();
		// takePhoto answers the camera request started by the picture button with a 320 x 240 JPEG
		// and returns its bytes.
		byte[] photo = takePhoto(chat, 320, 240);
		FileNoticeMessage pictureNotice = lisi.next(FileNoticeMessage.class);
		assertEquals(1, pictureNotice.getType());
		assertEquals("1", pictureNotice.getFrom());
		assertEquals("jpg", pictureNotice.getFileType());
		// flen is the full photo's length, while slen, checked just below, is the length of the
		// copy lisi actually receives.
		assertEquals(photo.length, pictureNotice.getFlen());
		byte[] copy = lisi.next(FileReceiveMessage.class).getBody();
		assertEquals(pictureNotice.getSlen(), copy.length);
		// The 320-pixel-wide photo arrives 160 wide, half its width.
		assertEquals(160, ImageIO.read(new ByteArrayInputStream(copy)).getWidth());

		// a voice note: held, spoken into the microphone, let go
		View voice = chat.findViewById(R.id.chat_voice);
		// Both events share the down time t. The up event is stamped 1500 ms later, matching the
		// real sleep between them.
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The real sleep lets the Microphone shadow record; the stored play time checked below
		// must be at least this long.
		Thread.sleep(1500);
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
		FileNoticeMessage voiceNotice = lisi.next(FileNoticeMessage.class);
		assertEquals("vo", voiceNotice.getFileType());
		// The body lisi receives must equal the Microphone shadow's VOICE bytes, so the recording
		// is sent unchanged.
		assertArrayEquals(AppRun.Microphone.VOICE, lisi.next(FileReceiveMessage.class).getBody());

		lisi.sendPrivate(1, "收到，谢谢");
		ChatListViewAdapter shown = ((ChatListView) chat.findViewById(R.id.chat_list)).getmAdapter();
		// Four items: the text, the picture, the voice note and lisi's reply.
		AppRun.waitUntil(() -> shown.getCount() == 4, "reply not shown");
		assertEquals("收到，谢谢", ((ChatMessage) shown.getItem(3)).getContent());
		ChatMessageEntity reply = waitForStored(0, "收到，谢谢");
		// Source 2 is lisi; the target is zhangsan's id stored as the string "1".
		assertEquals(2, reply.getSource());
		assertEquals("1", reply.getTarget());
		// loadContactHistory("2") reads the conversation with user 2 in both directions, four
		// messages in all.
		List<ChatMessageEntity> sent = new ChatMessageDataControl(AppRun.app()).loadContactHistory("2");
		assertEquals(4, sent.size());
		// The first three are zhangsan's own sends and must all be marked sent; the fourth is the
		// reply.
		for (ChatMessageEntity e : sent.subList(0, 3)) {
			assertEquals(ChatMessage.STATUS_SEND, e.getIsUnSend());
		}
		// Content types 0, 1, 2, 0 follow the send order: text, picture, voice, then the reply's
		// text.
		assertEquals(Arrays.asList(0, 1, 2, 0), Arrays.asList(sent.get(0).getContentType(), sent.get(1).getContentType(),
				sent.get(2).getContentType(), sent.get(3).getContentType()));
		assertTrue(sent.get(2).getPlayTime() >= 1500);
		AppRun.draw(chat, "neighbor_private_chat");
	}

	/**
	 * zhangsan's group message reaches lisi in district 101 and never wangwu in 102. lisi's group
	 * reply is shown and stored with 101 as its target.
	 */
	@Test
	public void groupChatReachesTheDistrictAndNotAnother() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		Peer lisi = new Peer("lisi");
		// wangwu, in 102, connects before the send, so a wrongly routed group message would land
		// in its queue.
		Peer wangwu = new Peer("wangwu");
		NeighborGroupChatActivity chat = openGroupChat(main);

		((EditText) chat.findViewById(R.id.chat_input)).setText("周末一起打球？");
		chat.findViewById(R.id.chat_send).performClick();
		GroupChatRecvMessage received = lisi.next(GroupChatRecvMessage.class);
		assertEquals(1, received.getSource());
		assertEquals("周末一起打球？", received.getContent());

		lisi.sendGroup("好啊");
		ChatListViewAdapter shown = ((ChatListView) chat.findViewById(R.id.chat_list)).getmAdapter();
		AppRun.waitUntil(() -> shown.getCount() == 2, "reply not shown");
		assertEquals("好啊", ((ChatMessage) shown.getItem(1)).getContent());
		assertEquals("101", waitForStored(1, "好啊").getTarget());
		// Only what is already queued is checked. The wait for lisi's reply above gave wangwu's
		// queue that long to fill.
		assertTrue(wangwu.received.stream().noneMatch(m -> m instanceof GroupChatRecvMessage));
		AppRun.draw(chat, "neighbor_group_chat");
	}

	/**
	 * Messages that arrive while the app is in the background are stored unread and raise
	 * notifications whose intents open the matching screen. An order change raises one that opens
	 * the order list.
	 */
	@Test
	public void messagesInTheBackgroundAreStoredAndNotifiedToOpenTheirScreen() throws Exception {
		// Saved before login so the reminders below run with key_avoid_disturb at "0". The
		// reminder test shows that the default quiet hours silence sound and vibration.
		SharedPreferencesUtil.saveToFile(AppRun.app(), "key_avoid_disturb", "0");
		AppRun.loginAndOpenMainTabs();
		Peer lisi = new Peer("lisi");

		lisi.sendPrivate(1, "晚上有空吗");
		// IsUnRead 1 marks the message as not yet read.
		assertEquals(1, waitForStored(0, "晚上有空吗").getIsUnRead());
		// The notification title names the sender, so the sender's profile must be fetched before
		// the title is checked.
		AppRun.waitUntil(() -> new ContactEntityControl(AppRun.app()).getContactByUserID("2") != null,
				"sender's profile not fetched");
		Intent open = waitForNotification(NeighborPrivateChatActivity.class);
		// TargetClientId 2 makes the opened chat the one with lisi.
		assertEquals(2, open.getIntExtra("TargetClientId", 0));
		assertEquals("来自李四的消息:", shadowOf(notifications().get(0)).getContentTitle());
		assertTrue(rang());
		// Vibrator pattern: wait 0 ms, vibrate 300, pause 200, vibrate 300.
		assertArrayEquals(new long[] { 0, 300, 200, 300 }, shadowOf((Vibrator) AppRun.app().getSystemService(
				Context.VIBRATOR_SERVICE)).getPattern());
		// tapped: the chat with lisi shows the message, and the notification goes
		NeighborPrivateChatActivity chat = AppRun.open(open);
		// Opened from the notification's intent, the chat shows the message as its last item, and
		// the notification is cleared.
		ChatListViewAdapter shown = ((ChatListView) chat.findViewById(R.id.chat_list)).getmAdapter();
		assertEquals("晚上有空吗", ((ChatMessage) shown.getItem(shown.getCount() - 1)).getContent());
		assertTrue(notifications().isEmpty());

		lisi.sendGroup("明天停车位重新划线");
		waitForStored(1, "明天停车位重新划线");
		waitForNotification(NeighborGroupChatActivity.class);
		// A group notification is titled with the district's name rather than the sender's.
		assertEquals("阳光花园", shadowOf(notifications().get(0)).getContentTitle());

		// an order's state changed on the server (received, from the user's other phone)
		OrderCompleteRequest received = new OrderCompleteRequest();
		// Logging in as zhangsan through the API, as another phone would, and completing order 107
		// makes the server push an order-state change to the app.
		received.setToken(login("zhangsan").getToken());
		received.setOid("107");
		DefaultHttpApiClient.getDefaulRestApiClient().execute(received);
		Intent orders = waitForNotification(AboutMeOrderListActivity.class);
		// The order list is asked to open on its "all" type.
		assertEquals("all", orders.getStringExtra("type"));
		// Firing the PendingIntent must start the order list, which shows up as the next started
		// activity.
		notifications().get(0).contentIntent.send();
		assertEquals(AboutMeOrderListActivity.class.getName(),
				shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * wangwu receives a system notice on login. It is stored and notified, and its intent opens
	 * LoadingActivity, carrying JfslMainTabActivity as the screen to continue to.
	 */
	@Test
	public void systemNoticeIsStoredAndItsNotificationOpensTheStart() throws Exception {
		AppRun.loginAndOpenMainTabs("wangwu", "123456");
		Intent start = waitForNotification(LoadingActivity.class);
		assertEquals(JfslMainTabActivity.class, start.getSerializableExtra("activityClass"));
		assertEquals("街坊四邻通知", shadowOf(notifications().get(0)).getContentTitle());
		assertEquals("小区东门下周一起封闭施工，请走南门", shadowOf(notifications().get(0)).getContentText());
		assertNotNull(new NoticeMessageDataControl(AppRun.app()).getLastNoticeMessage(3));
	}

	/**
	 * 20 messages at 15 a page make two pages. The test steps through the page buttons, then
	 * deletes the page shown.
	 */
	@Test
	public void chatHistoryPagesAndDeletesTheShownPage() throws Exception {
		NeighborHistoryActivity history = historyOfMessagesFromLisi(20);
		ChatMessageDataControl messages = new ChatMessageDataControl(AppRun.app());

		// 15 a page, opened on the last
		assertEquals("聊天记录(2/2)", historyPage(history));
		// Page 2 holds messages 16 to 20, the five left after the 15 on page 1.
		assertEquals(Arrays.asList("消息16", "消息17", "消息18", "消息19", "消息20"), shownTexts(history));
		// Traced by the pages reached: tag "1" goes to page 1, "3" to page 2, "2" back to page 1,
		// and "4" to page 2.
		pageButton(history, "1");
		assertEquals("聊天记录(1/2)", historyPage(history));
		assertEquals("消息1", shownTexts(history).get(0));
		assertEquals(15, shownTexts(history).size());
		pageButton(history, "3");
		assertEquals("聊天记录(2/2)", historyPage(history));
		pageButton(history, "2");
		assertEquals("聊天记录(1/2)", historyPage(history));
		pageButton(history, "4");
		assertEquals("聊天记录(2/2)", historyPage(history));

		// Deleting page 2 removes messages 16 to 20 from storage, leaving 15, which fit on one
		// page.
		deleteShownPage(history);
		assertEquals("聊天记录(1/1)", historyPage(history));
		assertEquals(15, shownTexts(history).size());
		assertEquals(15, messages.loadContactHistory("2").size());
		assertTrue(stored(0, "消息16").isEmpty());
		// Waits for laid-out rows, which drawing needs.
		AppRun.waitFor(() -> ((ListView) history.findViewById(R.id.chatlist)).getChildCount() > 0, "page not shown");
		AppRun.draw(history, "neighbor_history");
	}

	/**
	 * 45 messages make exactly three full pages. Two deletions remove pages 3 and 2 in full,
	 * leaving messages 1 to 15.
	 */
	@Test
	public void aFullLastPageOfHistoryIsDeletedAsAPage() throws Exception {
		NeighborHistoryActivity history = historyOfMessagesFromLisi(45);
		ChatMessageDataControl messages = new ChatMessageDataControl(AppRun.app());

		assertEquals("聊天记录(3/3)", historyPage(history));
		deleteShownPage(history);
		deleteShownPage(history);
		assertEquals("聊天记录(1/1)", historyPage(history));
		// Index 14 is the 15th row, the last on page 1.
		assertEquals("消息15", shownTexts(history).get(14));
		assertEquals(15, messages.loadContactHistory("2").size());
	}

	/**
	 * A history search jumps to the matching message and saves the query. The long message opens
	 * full screen on a double tap and is copied on a long press.
	 */
	@Test
	public void historySearchSavesTheQueryJumpsToTheMessageAndItOpensAndCopies() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		Peer lisi = new Peer("lisi");
		// Only this message contains "爬山", since every other message is "消息" plus a number; it is
		// long enough to need the full-screen view.
		String longText = "周六去爬山，" + String.join("", Collections.nCopies(40, "早上七点小区门口集合，带好水和干粮。"));
		for (int i = 1; i <= 20; i++) {
			// Message 3 is the long one, so it falls on page 1 of two.
			lisi.sendPrivate(1, i == 3 ? longText : "消息" + i);
		}
		ChatMessageDataControl messages = new ChatMessageDataControl(AppRun.app());
		AppRun.waitUntil(() -> messages.loadContactHistory("2").size() == 20, "not stored");
		openProfileOfLisi(main).findViewById(R.id.history_chat).performClick();
		NeighborHistoryActivity history = AppRun.openNext(NeighborHistoryActivity.class);

		NeighborChatSearchActivity search = openHistorySearch(history);
		((EditText) search.findViewById(R.id.search_text)).setText("爬山");
		AppRun.idle();
		ListView results = search.findViewById(R.id.search_list);
		assertEquals(1, results.getAdapter().getCount());
		// Clicking the single result finishes the search with a result. The search activity was
		// built apart from history, so the test passes that result back to history itself.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent,
				shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Jumping to message 3 opens page 1 of 2.
		assertEquals("聊天记录(1/2)", historyPage(history));
		assertTrue(shownTexts(history).contains(longText));

		// the query is kept: an empty box lists it, and tapping it searches again
		NeighborChatSearchActivity again = openHistorySearch(history);
		// With an empty search box the list shows saved queries; the first is "爬山" from the search
		// above.
		ListView saved = again.findViewById(R.id.search_list);
		View query = saved.getAdapter().getView(0, null, saved);
		assertEquals("爬山", ((TextView) query.findViewById(R.id.search_history)).getText().toString());
		// Tapping a saved query puts it back in the search box.
		saved.performItemClick(query, 0, 0);
		assertEquals("爬山", ((EditText) again.findViewById(R.id.search_text)).getText().toString());

		// the long message: a double tap reads it full screen, a long press copies it
		ListView list = history.findViewById(R.id.chatlist);
		// The bubble comes from a fresh adapter view at the long message's index, so the clicks
		// reach that row's listeners.
		TextView bubble = list.getAdapter().getView(shownTexts(history).indexOf(longText), null, list)
				.findViewById(R.id.tv_chatcontent);
		// Two clicks in a row count as a double tap and open the full text.
		bubble.performClick();
		bubble.performClick();
		NeighborDoubleClickMessageActivity full = AppRun.openNext(NeighborDoubleClickMessageActivity.class);
		assertEquals(longText, text(full, R.id.message_content));
		AppRun.draw(full, "neighbor_full_message");
		bubble.performLongClick();
		// Item 0 of the long-press dialog copies; the clipboard must then hold the whole text.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals(longText, ((ClipboardManager) AppRun.app().getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aFailedMessageIsResentFromTheChatScreen() throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		// the chat server goes down: the client's three reconnects (about 18 s) fail, the message stays unsent
		ChatServer.stop();
		// With the chat server stopped before the chat opens, the send can only fail.
		openProfileOfLisi(main).findViewById(R.id.chat_button).performClick();
		NeighborPrivateChatActivity chat = AppRun.openNext(NeighborPrivateChatActivity.class);
		((EditText) chat.findViewById(R.id.chat_input)).setText("刚才没发出去");
		chat.findViewById(R.id.chat_send).performClick();
		ChatListView list = chat.findViewById(R.id.chat_list);
		// The fixed sleep covers part of the roughly 18 s of reconnect attempts before polling
		// starts.
		Thread.sleep(8000);
		AppRun.waitUntil(() -> ((ChatMessage) list.getmAdapter().getItem(0)).getStatus() == ChatMessage.STATUS_UNSEND, "the send did not fail");
		// The stored copy must also be marked unsent, not just the shown one.
		assertEquals(ChatMessage.STATUS_UNSEND, stored(0, "刚才没发出去").get(0).getIsUnSend());

		// The server is restarted and lisi connects before the resend, so the resent message
		// reaches lisi's queue.
		ChatServer.start();
		Peer lisi = new Peer("lisi");
		// iv_unsend is the marker shown on an unsent message; tapping it and confirming the dialog
		// resends the message.
		View unsent = list.getmAdapter().getView(0, null, list).findViewById(R.id.iv_unsend);
		assertEquals(View.VISIBLE, unsent.getVisibility());
		unsent.performClick();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		assertEquals("刚才没发出去", lisi.next(PrivateChatRecvMessage.class).getContent());
		// The stored message must end up marked sent.
		AppRun.waitUntil(() -> stored(0, "刚才没发出去").get(0).getIsUnSend() == ChatMessage.STATUS_SEND, "not sent");
		AppRun.waitFor(() -> list.getChildCount() > 0, "not shown");
		AppRun.draw(chat, "neighbor_resent");
	}

	/**
	 * lisi sends a 480 x 320 JPEG. The chat shows a small copy, and the full-screen view fetches
	 * the original from the chat server.
	 */
	@Test
	public void pictureOpensFullScreenWithTheOriginalFromTheChatServer() throws Exception {
		AppRun.loginAndOpenMainTabs();
		Peer lisi = new Peer("lisi");
		byte[] original = jpeg(480, 320);
		// sendFile first asks the server for a file key, then sends the bytes under that key.
		lisi.sendFile(1, "jpg", original);
		// The notification is the way into the chat here, so its intent opens the screen.
		AppRun.waitUntil(() -> notificationIntent() != null, "no notification");
		NeighborPrivateChatActivity chat = AppRun.open(notificationIntent());

		ListView list = chat.findViewById(R.id.chat_list);
		ChatListViewAdapter shown = ((ChatListView) list).getmAdapter();
		AppRun.waitUntil(() -> shown.getCount() == 1, "picture not shown");
		AppRun.waitFor(() -> list.getChildCount() > 0, "picture not laid out");
		AppRun.draw(chat, "neighbor_chat_picture");
		shown.getView(0, null, list).findViewById(R.id.tv_chatimage).performClick();
		NeighborImageActivity image = AppRun.openNext(NeighborImageActivity.class);
		ChatMessageDataControl messages = new ChatMessageDataControl(AppRun.app());
		// The picture is the only message between users 1 and 2, so index 0 holds its file key.
		String fkey = messages.getPrivateMessage(1, 2, 10).get(0).getFkey();
		// getDetailPath is null until the original has been fetched; the file at that path must
		// then equal the sent bytes.
		AppRun.waitUntil(() -> messages.getMessageByFey(fkey).getDetailPath() != null, "original not fetched");
		assertArrayEquals(original, Files.readAllBytes(Paths.get(messages.getMessageByFey(fkey).getDetailPath())));
		// Lets the image screen load the fetched original before its width is checked.
		AppRun.idle();
		// the original, fitted to the screen, not the 160-pixel copy that came with the message
		assertTrue(((ImageView) image.findViewById(R.id.img)).getDrawable().getIntrinsicWidth() > 160);
		AppRun.draw(image, "neighbor_image");
	}

	/**
	 * The hour and the saved reminder settings decide whether a message rings, vibrates or is
	 * notified at all.
	 */
	@Test
	public void reminderSettingsDecideSoundVibrationQuietHoursAndWhetherToNotify() throws Exception {
		AppRun.loginAndOpenMainTabs();
		Peer lisi = new Peer("lisi");
		Vibrator vibrator = (Vibrator) AppRun.app().getSystemService(Context.VIBRATOR_SERVICE);

		// quiet hours (23:00-05:59) are on by default: notified without sound or vibration
		localHour(2);
		// At 02:00 local time, inside the quiet hours, the message is notified, but no player
		// starts and no vibration pattern is set.
		lisi.sendPrivate(1, "深夜消息");
		waitForNotification(NeighborPrivateChatActivity.class);
		assertFalse(rang());
		assertNull(shadowOf(vibrator).getPattern());

		// in the day, vibration without sound
		localHour(12);
		// At 12:00 quiet hours do not apply; key_sound "0" turns off the sound while vibration
		// stays on.
		SharedPreferencesUtil.saveToFile(AppRun.app(), "key_sound", "0");
		// Clearing the earlier notification matters because waitForNotification looks only at the
		// first notification.
		notificationManager().cancelAll();
		lisi.sendPrivate(1, "白天消息");
		waitForNotification(NeighborPrivateChatActivity.class);
		assertFalse(rang());
		// rang() scans every player made so far, and none may be in the started state.
		assertNotNull(shadowOf(vibrator).getPattern());

		// messages off: stored, not notified
		SharedPreferencesUtil.saveToFile(AppRun.app(), "key_message", "0");
		// key_message "0" turns off message reminders. Clearing first means any new notification
		// would show up.
		notificationManager().cancelAll();
		lisi.sendPrivate(1, "不提醒的消息");
		waitForStored(0, "不提醒的消息");
		// There is no condition to wait for when nothing should appear, so a fixed sleep and idle
		// give a notification time to appear before the empty check.
		Thread.sleep(500);
		AppRun.idle();
		assertTrue(notifications().isEmpty());
	}

	/**
	 * Blank text is not sent. Text one character over CHAT_MAX_LENGTH is refused with a toast.
	 * Text of exactly the limit is sent and clears the box.
	 */
	@Test
	public void chatSendsNoBlankTextAndRefusesTextOverTheLimit() {
		NeighborGroupChatActivity chat = openGroupChat(AppRun.loginAndOpenMainTabs());
		EditText input = chat.findViewById(R.id.chat_input);
		ChatListViewAdapter shown = ((ChatListView) chat.findViewById(R.id.chat_list)).getmAdapter();
		// Three spaces only, so sending must add nothing.
		input.setText("   ");
		chat.findViewById(R.id.chat_send).performClick();
		input.setText(String.join("", Collections.nCopies(Constants.CHAT_MAX_LENGTH + 1, "字")));
		chat.findViewById(R.id.chat_send).performClick();
		AppRun.idle();
		// The toast names the limit, and neither of the two sends added a message.
		assertEquals("消息内容不能超过" + Constants.CHAT_MAX_LENGTH + "字", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown.getCount());

		input.setText(String.join("", Collections.nCopies(Constants.CHAT_MAX_LENGTH, "字")));
		chat.findViewById(R.id.chat_send).performClick();
		// At exactly CHAT_MAX_LENGTH the message is added at once, without waiting for the server.
		assertEquals(1, shown.getCount());
		assertEquals("", input.getText().toString());
	}

	/** The neighbours tab, once its list is loaded. */
	private static ListView neighbours(JfslMainTabActivity main) {
		// Index 3 is the neighbours tab, whose activity has id "3". Five rows mean the two fixed
		// rows, the header and the two members of 101.
		main.getTabWidget().getChildAt(3).performClick();
		ListView list = main.getLocalActivityManager().getActivity("3").findViewById(R.id.neighbor_list);
		AppRun.waitUntil(() -> rows(list).size() == 5, "no neighbours");
		return list;
	}

	/** The list's rows: 生活圈, 小区聊天, the header, 张三, 李四. */
	private static NeighborContactInfoActivity openProfileOfLisi(JfslMainTabActivity main) {
		ListView list = neighbours(main);
		// Adapter positions count header views first; after them, position 4 is 李四.
		list.getAdapter().getView(list.getHeaderViewsCount() + 4, null, list).performClick();
		NeighborContactInfoActivity profile = AppRun.openNext(NeighborContactInfoActivity.class);
		AppRun.waitUntil(() -> "李四".equals(text(profile, R.id.user_name)), "no profile");
		return profile;
	}

	/**
	 * Position 1 after the header views is 小区聊天, the district chat row.
	 */
	private static NeighborGroupChatActivity openGroupChat(JfslMainTabActivity main) {
		ListView list = neighbours(main);
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
		return AppRun.openNext(NeighborGroupChatActivity.class);
	}

	/** The texts of a neighbour list's rows as the adapter draws them. */
	private static List<String> rows(ListView list) {
		// Views are built fresh from the adapter with no convert view, so this works before the
		// list has been laid out.
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = row.findViewById(R.id.username_tv);
			TextView alpha = row.findViewById(R.id.alpha_tv);
			// A row with neither view adds no text; when a row has both, the name is used.
			if (name != null || alpha != null) {
				rows.add((name != null ? name : alpha).getText().toString());
			}
		}
		return rows;
	}

	private static UserToken login(String name) throws Exception {
		LoginRequest login = new LoginRequest();
		login.setName(name);
		// Every test user has the password 123456, hashed as SHA-1, then AppRun's key appended,
		// then MD5 of the whole.
		login.setPwd(Util.md5(Util.sha1("123456") + AppRun.UC_AUTH_KEY));
		return DefaultHttpApiClient.getDefaulRestApiClient().execute(login).getUserToken();
	}

	/** zhangsan's stored private messages with lisi (type 0) or group messages of his district (1). */
	private static List<ChatMessageEntity> stored(int type, String content) {
		ChatMessageDataControl control = new ChatMessageDataControl(AppRun.app());
		User user = JfslApplication.getInstance().getCurrentUser();
		// Type 0 reads private messages between the current user and user 2; any other type reads
		// the group messages of the current user's district.
		List<ChatMessageEntity> list = type == 0 ? control.getPrivateMessage(user.getUserId(), 2, 100)
				: control.getGroupMessage(user.getUserId(), user.getDistrictId(), 100);
		// Only exact content matches remain, so a message that merely contains the text is
		// dropped.
		list.removeIf(e -> !content.equals(e.getContent()));
		return list;
	}

	private static ChatMessageEntity waitForStored(int type, String content) {
		// After the wait the store is read again and the first match returned; the content goes
		// into the failure message.
		AppRun.waitUntil(() -> !stored(type, content).isEmpty(), "not stored: " + content);
		return stored(type, content).get(0);
	}

	/**
	 * The picture button's camera: the camera app writes a width x height JPEG where CameraActivity
	 * asked, and the chat screen gets CameraActivity's result.
	 */
	private static byte[] takePhoto(Activity chat, int width, int height) throws Exception {
		// The chat's picture button started CameraActivity for a result, and that activity is
		// built from the same intent.
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
		// CameraActivity in turn asks for a capture, naming through EXTRA_OUTPUT the file it wants
		// written.
		ShadowActivity.IntentForResult capture = shadowOf(cameraActivity).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = jpeg(width, height);
		// Writes the JPEG at that path, as the camera app would.
		Files.write(Paths.get(output.getPath()), photo);
		// RESULT_OK lets CameraActivity finish with its own result, which is then passed to the
		// chat as the answer to its camera request.
		shadowOf(cameraActivity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(chat).receiveResult(camera.intent, shadowOf(cameraActivity).getResultCode(),
				shadowOf(cameraActivity).getResultIntent());
		return photo;
	}

	private static byte[] jpeg(int width, int height) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A new TYPE_INT_RGB image is all black; only its size and bytes matter to the checks.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		return jpeg.toByteArray();
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notifications() {
		// Callers treat index 0 as the notification to check, so tests cancel older ones before
		// expecting a new one.
		return shadowOf(notificationManager()).getAllNotifications();
	}

	/** The intent that the app's notification opens when tapped, or null when none is shown. */
	private static Intent notificationIntent() {
		// getSavedIntent returns the Intent the PendingIntent was made from, so its target and
		// extras can be read without firing it.
		return notifications().isEmpty() ? null : shadowOf(notifications().get(0).contentIntent).getSavedIntent();
	}

	/** Waits for the notification that opens the given screen and answers its intent. */
	private static Intent waitForNotification(Class<?> screen) {
		// Only the first notification is examined, and it must target the given screen.
		AppRun.waitUntil(() -> notificationIntent() != null
				&& screen.getName().equals(notificationIntent().getComponent().getClassName()),
				"no notification for " + screen.getSimpleName());
		return notificationIntent();
	}

	/** Sets the default time zone so that the local time is the given hour. */
	private static void localHour(int hour) {
		// Whole-hour offset from UTC to the wanted hour, kept in 0..23 by adding 24 after the
		// remainder. At 14:00 UTC, hour 2 gives (2 - 14) % 24 = -12, plus 24 is 12, and 12 % 24
		// stays 12, so the zone is UTC+12 and local time reads 02 with UTC's minutes.
		int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
		// 3600000 ms is one hour; the SimpleTimeZone has no daylight saving, so the offset stays
		// fixed.
		TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "local"));
	}

	/** Whether a media player that the app made was started (the reminder sound). */
	private boolean rang() {
		for (MediaPlayer player : players) {
			// A player counts only while its shadow is in STARTED at the time of the call.
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	private static String historyPage(NeighborHistoryActivity history) {
		// The page title, such as "聊天记录(2/2)", is the view tagged tv_title in the title bar.
		return ((TextView) history.findViewById(R.id.title_bar).findViewWithTag("tv_title")).getText().toString();
	}

	private static List<String> shownTexts(NeighborHistoryActivity history) {
		ListAdapter adapter = ((ListView) history.findViewById(R.id.chatlist)).getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Reads the adapter's ChatMessage items, so every row on the page counts whether or
			// not it is laid out.
			texts.add(((ChatMessage) adapter.getItem(i)).getContent());
		}
		return texts;
	}

	/** The page buttons of the history screen carry their action as tag "1".."5". */
	private static void pageButton(NeighborHistoryActivity history, String tag) {
		// Searches from the decor view, so the tagged button is found anywhere in the window.
		history.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	/** zhangsan gets count messages (消息1...) from lisi, then opens their history from lisi's profile. */
	private static NeighborHistoryActivity historyOfMessagesFromLisi(int count) throws Exception {
		JfslMainTabActivity main = AppRun.loginAndOpenMainTabs();
		Peer lisi = new Peer("lisi");
		// Sent in order over one connection, so 消息1 is the oldest.
		for (int i = 1; i <= count; i++) {
			lisi.sendPrivate(1, "消息" + i);
		}
		// History reads the store, so all count messages must be stored before it opens.
		AppRun.waitUntil(() -> new ChatMessageDataControl(AppRun.app()).loadContactHistory("2").size() == count, "not stored");
		openProfileOfLisi(main).findViewById(R.id.history_chat).performClick();
		return AppRun.openNext(NeighborHistoryActivity.class);
	}

	/** Deletes the shown page through the delete button's dialog. */
	private static void deleteShownPage(NeighborHistoryActivity history) {
		// Tag "5" opens the delete dialog, whose del_curr_page button deletes the page shown.
		pageButton(history, "5");
		ShadowDialog.getLatestDialog().findViewById(R.id.del_curr_page).performClick();
	}

	/** Taps the title bar's search button (the image that shows btn_search) and opens the search. */
	private static NeighborChatSearchActivity openHistorySearch(NeighborHistoryActivity history) {
		AppRun.tapTitleButton(history, R.drawable.btn_search);
		// peek leaves the started intent queued, unlike get; the search activity is built from it,
		// and callers pass its result back themselves.
		ShadowActivity.IntentForResult started = shadowOf(history).peekNextStartedActivityForResult();
		return Robolectric.buildActivity(NeighborChatSearchActivity.class, started.intent).setup().get();
	}

	/** A second chat client: the app's own NettyMessageClient, logged in through the API stub. */
	static class Peer extends AbstractMessageHandler<Message> {
		/**
		 * Every message the handler gets except connect responses, in arrival order; next() takes
		 * from it.
		 */
		final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		final NettyMessageClient client = new NettyMessageClient();
		/**
		 * The id from the login token, used as the source of each message this peer sends.
		 */
		final int userId;

		/**
		 * Logs in and waits up to 10 seconds for the connect response. A constructed Peer is
		 * therefore connected, and messages sent to it afterwards are queued.
		 */
		Peer(String name) throws Exception {
			UserToken token = login(name);
			userId = token.getUserID();
			final CountDownLatch accepted = new CountDownLatch(1);
			client.addConntectResponseListener(new MessageListener<ConnectResponseMessage>() {
				@Override
				public void handleMessage(ConnectResponseMessage message) {
					accepted.countDown();
				}
			});
			// The handler is added before startup, so no message that arrives right after
			// connecting is missed.
			client.addMessageHandler(this);
			client.startup(token.getToken());
			assertTrue("not accepted", accepted.await(10, TimeUnit.SECONDS));
		}

		@Override
		public void handleMessage(Message message) {
			// Connect responses go to skip and are never queued.
			if (message instanceof ConnectResponseMessage) {
				skip(message);
			} else {
				received.add(message);
			}
		}

		/**
		 * to is the receiver's user id; zhangsan is 1 in these tests.
		 */
		void sendPrivate(int to, String content) throws Exception {
			PrivateChatSendMessage message = new PrivateChatSendMessage();
			message.setSource(userId);
			message.setTarget(to);
			message.setContent(content);
			client.sendMessage(message);
		}

		/**
		 * No target is set; which district gets the message is left to the server.
		 */
		void sendGroup(String content) throws Exception {
			GroupChatSendMessage message = new GroupChatSendMessage();
			message.setSource(userId);
			message.setContent(content);
			client.sendMessage(message);
		}

		/** Asks for a file key, then sends the file under it. */
		void sendFile(int to, String type, byte[] data) throws Exception {
			// The request gives the length, file type and receiver; the server's
			// FileResponseMessage carries the key the data is then sent under.
			FileRequestMessage request = new FileRequestMessage();
			request.setFileLen(data.length);
			request.setType(type);
			request.setTO(to);
			client.sendMessage(request);
			// next() waits for the key, dropping any other message queued before it.
			client.sendMessage(new FileSendMessage(next(FileResponseMessage.class).getFkey(), data));
		}

		@SuppressWarnings("unchecked")
		<T extends Message> T next(Class<T> type) throws InterruptedException {
			// One 10-second deadline covers the whole search; each poll waits only for the time
			// left.
			long end = System.currentTimeMillis() + 10000;
			Message message;
			while ((message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				// Messages of other types are taken off the queue and lost, so a later next()
				// cannot find them.
				if (type.isInstance(message)) {
					return (T) message;
				}
			}
			// Reached when the deadline passes with no message of the wanted type.
			throw new AssertionError("no " + type.getSimpleName());
		}
	}
}

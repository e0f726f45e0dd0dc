/*
 * Shows the owner's view of one help request, identified by the "Aid" intent extra, and lets the
 * owner resolve it, delete it or open it for editing. The detail is fetched on a worker thread,
 * which stores the results in fields and posts a message to mHandler; on the main thread the
 * handler then fills in the status badge, text, picture pager with dot indicators, voice clip and
 * contact list. The delete and resolve buttons share one update request and report back through
 * the same handler. Message codes 0, 1, 2, 3, 6 and 7 share one switch, so they must stay
 * distinct. A "broad_release_success" broadcast whose Aid matches this screen clears the contacts
 * and fetches the detail again.
 */
package com.neusoft.jfsl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.HelpDetailPageAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.HelpMePicList;
import com.neusoft.jfsl.api.model.HelpMeVoiceList;
import com.neusoft.jfsl.api.request.HelpMeDetailRequest;
import com.neusoft.jfsl.api.request.HelpMeStateUpdateRequest;
import com.neusoft.jfsl.api.response.HelpMeDetailResponse;
import com.neusoft.jfsl.api.response.HelpMeStateUpdateResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.message.model.ContactMeItem;
import com.neusoft.jfsl.utils.MediaManager;
import com.neusoft.jfsl.utils.OnStateListener;
import com.neusoft.jfsl.utils.RecordManager;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.FormatTextView;
import com.neusoft.jfsl.view.TitleBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能：编辑-求助信息详情
 */
public class ServiceHelpMeDetailEditActivity extends TitleActivity {
    // UI
    private TitleBarView mTitleBar;
    /**
     * typeImg is the status badge (a TextView whose background colour and text show the state),
     * and contactCout shows the number of contacts.
     */
    private TextView typeImg, contactCout, voiceDuration;
    private FormatTextView contentTxt;
    private LinearLayout voiceLayout, parent, twoBtnLayout;
    private RelativeLayout oneBtnlayout;
    private Button delBtn, fixedbtn, modifyBtn;

    // 数据
    private String Aid = "";
    /**
     * Rebuilt on each successful fetch that has pictures, so it always pages over the latest
     * PicUrlList.
     */
    private HelpDetailPageAdapter ContentViewPageAdapter;
    private User currentUser = null;
    private long lastClick = 0;
    /**
     * Parsed with Integer.valueOf from the response string; refreshView tests this before State,
     * so an expired request reads as expired even when State is 1.
     */
    private int expire; // 有效期，2为已过期
    private int State; // 是否解决了，1已解决
    private String Content;
    private ArrayList<HelpMePicList> PicUrlList;
    private ArrayList<HelpMeVoiceList> voiceList;
    private int ContactCount;
    /**
     * Starts empty, then is replaced by the response's contact list, which may be null;
     * refreshView and the receiver both check for null before using it.
     */
    private ArrayList<ContactMeItem> list = new ArrayList<ContactMeItem>();
    /**
     * These codes share the handler switch with MSG_SHOW_WAIT_DIALOG (0) and MSG_CLOSE_WAIT_DIALOG
     * (1), so a new code must not reuse any of those values.
     */
    private static final int REQUEST_SUCCESS = 2;
    private static final int REQUEST_FAILED = 3;
    private static final int REQUEST_UPDATE_SUCCESS = 6;
    private static final int REQUEST_UPDATE_FAILED = 7;
    private ListView listView;
    private ContactAdapter adapter;
    /**
     * Shared by the delete and resolve buttons; each click overwrites Aid, district, state and
     * token before a thread sends it, so the thread sends whatever the latest click wrote.
     */
    private HelpMeStateUpdateRequest updateRequest = new HelpMeStateUpdateRequest();
    private UpdateRequestThread updateThread;
    private HelpMeDetailRequest request = new HelpMeDetailRequest();
    /**
     * 0 before any update, 1 after resolve, 2 after delete; REQUEST_UPDATE_SUCCESS reads it to
     * decide whether to restyle the badge or close the screen.
     */
    private int updateType = 0;

    // 图片
    private ViewPager contentImg;
    private ViewGroup viewPoints;
    /**
     * One dot per picture, indexed by pager position, so its length must match PicUrlList.size().
     */
    private ImageView[] imageViews;

    // Broadcast
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;

    // Handler msg
    private final int MSG_SHOW_WAIT_DIALOG = 0;
    private final int MSG_CLOSE_WAIT_DIALOG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The current user supplies the token and district id for both requests, so it must be
        // read before any button can be clicked.
        currentUser = ((JfslApplication) getApplicationContext())
                .getCurrentUser();
        // Requires the launching intent to carry an extras bundle with "Aid"; that id keys the
        // fetch, the updates, the edit screen and the broadcast match.
        Aid = getIntent().getExtras().getString("Aid");
        setContentView(R.layout.help_me_detail_edit);

        if (!Util.isNetworkActive(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.network_is_invalid), Toast.LENGTH_SHORT)
                    .show();
            this.finish();// 无网络退出
        }
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setBackButton();
        mTitleBar.setListener(this);
        mTitleBar.setTitle("信息详情");

        parent = (LinearLayout) findViewById(R.id.parent);
        typeImg = (TextView) findViewById(R.id.help_type);
        contentTxt = (FormatTextView) findViewById(R.id.content_txt);
        contentImg = (ViewPager) findViewById(R.id.content_img);
        contactCout = (TextView) findViewById(R.id.contact_count);
        listView = (ListView) findViewById(R.id.lv_contact);
        twoBtnLayout = (LinearLayout) findViewById(R.id.two_btn);
        oneBtnlayout = (RelativeLayout) findViewById(R.id.one_btn);
        delBtn = (Button) findViewById(R.id.delete);
        fixedbtn = (Button) findViewById(R.id.deal);
        modifyBtn = (Button) findViewById(R.id.modify);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isNetworkActive(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.network_is_invalid), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // State "-1" together with updateType 2 marks a delete; on success the handler
                    // closes this screen.
                    updateType = 2;
                    mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
                    updateRequest.setAid(Aid);
                    updateRequest.setDistrictId(currentUser.getDistrictId());
                    updateRequest.setState("-1");
                    updateRequest.setToken(currentUser.getToken());
                    sendUpdateRequest();
                }
            }
        });

        fixedbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isNetworkActive(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.network_is_invalid), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // State "1" together with updateType 1 marks the request resolved; on success
                    // the badge is restyled in place without a new fetch.
                    updateType = 1;
                    mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
                    updateRequest.setAid(Aid);
                    updateRequest.setDistrictId(currentUser.getDistrictId());
                    updateRequest.setState("1");
                    updateRequest.setToken(currentUser.getToken());
                    sendUpdateRequest();
                }
            }
        });

        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isNetworkActive(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.network_is_invalid), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Hands the id and current text to the release screen; if that screen
                    // broadcasts success with this Aid, the receiver refetches the detail.
                    Intent i = new Intent(ServiceHelpMeDetailEditActivity.this,
                            ServiceHelpReleaseActivity.class);
                    i.putExtra("Aid", Aid);
                    i.putExtra("content", Content);
                    startActivity(i);
                }
            }
        });

        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        mBroadcastReceiver = new RefreshBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("broad_release_success");
        registerReceiver(mBroadcastReceiver, mIntentFilter);

        // The wait dialog shows and the content stays hidden until REQUEST_SUCCESS runs
        // refreshView, which makes parent visible and closes the dialog.
        mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
        parent.setVisibility(View.GONE);
        // The fetch result reaches the handler on the main thread, which cannot process it until
        // onCreate returns, so initView has always run before refreshView.
        requestData();
        initView();
    }

    private void initView() {
        // The pager height is half the device height; for example, a 1280-pixel-high device gives
        // a 640-pixel pager. The params type is for a FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Util.getDeviceHeight() / 2);
        contentImg.setLayoutParams(params);

        viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
    }

    private void sendUpdateRequest() {
        // Dropping the old reference does not stop an earlier thread; each click starts a new one
        // that sends the request as it stands at that moment.
        if (null != updateThread) {
            updateThread = null;
        }
        updateThread = new UpdateRequestThread();
        updateThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Used by the first load and by every broadcast-triggered refresh; each call starts a new
     * thread running mHttpRunnable with the shared request.
     */
    private void requestData() {
        request.setToken(currentUser.getToken());
        request.setAid(Aid);
        new Thread(mHttpRunnable).start();
    }

    private void refreshView() {
        parent.setVisibility(View.VISIBLE);
        // Precedence is expired, then resolved, then waiting for help. For example, expire 2 with
        // State 1 shows the grey "expired" badge. Only the waiting state shows the two-button
        // layout.
        if (2 == expire) {
            typeImg.setBackgroundColor(Color.rgb(0xa4, 0xa4, 0xa4));
            typeImg.setText("已过期");
            twoBtnLayout.setVisibility(View.GONE);
            oneBtnlayout.setVisibility(View.VISIBLE);
        } else if (1 == State) {
            typeImg.setBackgroundColor(Color.rgb(0x4c, 0xd9, 0x64));
            typeImg.setText("已解决");
            twoBtnLayout.setVisibility(View.GONE);
            oneBtnlayout.setVisibility(View.VISIBLE);
        } else {
            typeImg.setBackgroundColor(Color.rgb(0xff, 0x73, 0x73));
            typeImg.setText("待帮助");
            twoBtnLayout.setVisibility(View.VISIBLE);
            oneBtnlayout.setVisibility(View.GONE);
        }
        // Eight leading spaces indent the first line of the text.
        contentTxt.setText("        " + Content);

        // The pager and dot row appear only when there is at least one picture; the dots are
        // rebuilt so their count follows the new list.
        if (null != PicUrlList && PicUrlList.size() != 0) {

            ContentViewPageAdapter = new HelpDetailPageAdapter(this,
                    PicUrlList);
            contentImg.setVisibility(View.VISIBLE);
            contentImg.setAdapter(ContentViewPageAdapter);
            contentImg.setOnPageChangeListener(pageChangeListener);
            findViewById(R.id.content_img_layout).setVisibility(View.VISIBLE);

            initPointView();

        } else {
            contentImg.setVisibility(View.GONE);
            findViewById(R.id.content_img_layout).setVisibility(View.GONE);
        }

        voiceLayout = (LinearLayout) findViewById(R.id.voice_layout);
        voiceDuration = (TextView) findViewById(R.id.voice_duration);
        // Only the first voice clip is used: its getSize value, followed by the seconds unit
        // string, is shown as the duration, and tapping the clip plays its URL.
        if (null == voiceList || voiceList.size() == 0) {
            voiceLayout.setVisibility(View.GONE);
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceDuration.setText(voiceList.get(0).getSize() + getString(R.string.seconds_unti));
            MediaManager.getInstance();
            voiceLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap creates a new RecordManager that downloads the clip from the server
                    // URL and plays it, using Aid as the key.
                    RecordManager rcm = new RecordManager();
                    rcm.setDownloadFileServerUrl(voiceList.get(0).getUrl());
                    rcm.setDownloadFileFileStateListener(onDownloadFileFileStateListener);
                    rcm.downloadFileAndPlay(Aid);
                }
            });
        }

        contactCout.setText(ContactCount + "");
        // Each row is measured with UNSPECIFIED specs and the heights are summed, so the ListView
        // is sized to show every row at full height without scrolling itself; for example, three
        // 120-pixel rows give 360.
        int totalHeight = 0;
        if (null != list && list.size() != 0) {
            adapter = new ContactAdapter(this, listView);
            listView.setAdapter(adapter);
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                listItem.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
            listView.getLayoutParams().height = totalHeight;
        }
        // Hidden when the contact list is null or empty, so an empty list takes no space.
        listView.setVisibility(null != list && list.size() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared media player on pause, so voice playback stops when the screen
        // leaves the foreground.
        MediaManager.getInstance().releaseMedia();
    }

    Runnable mHttpRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread; it writes fields and signals the main thread only through
            // mHandler, and never touches views directly.
            try {
                HelpMeDetailResponse response = DefaultHttpApiClient
                        .getDefaulRestApiClient().execute(request);
                if (response == null) {
                    // A null response is treated like a network error: the handler shows an error
                    // toast, closes the dialog and finishes.
                    mHandler.sendEmptyMessage(REQUEST_FAILED);
                } else {
                    // A negative code means the server rejected the request. Its message is
                    // shown, the view is not refreshed, and the screen closes.
                    if ((response.getCode()) < 0) {
                        final String value = response.getMsg();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Util.toastMessage(
                                        ServiceHelpMeDetailEditActivity.this, value,
                                        Toast.LENGTH_LONG);
                                Util.closeDialog();
                                finish();
                            }
                        });
                    } else {

                        // All fields are assigned before REQUEST_SUCCESS is sent, so refreshView
                        // reads a complete set of values.
                        State = Integer.valueOf(response.getState());
                        expire = Integer.valueOf(response.getExpire());
                        Content = response.getContent();
                        PicUrlList = response.getPicList();
                        voiceList = response.getVoiceList();
                        ContactCount = response.getContactCount();
                        list = response.getContactMeList();

                        mHandler.sendEmptyMessage(REQUEST_SUCCESS);
                    }
                }
            } catch (HttpApiException e) {
                Message message = Message.obtain();
                // arg1 is set as well, but the handler switches only on what.
                message.arg1 = REQUEST_FAILED;
                message.what = REQUEST_FAILED;
                mHandler.sendMessage(message);
            }
        }
    };

    public class UpdateRequestThread extends Thread {
        @Override
        public void run() {
            // The update has three outcomes: a negative code shows the server message and keeps
            // the screen open, a non-negative code goes to REQUEST_UPDATE_SUCCESS, and a null
            // response or HttpApiException goes to REQUEST_UPDATE_FAILED.
            HelpMeStateUpdateResponse updateResponse = new HelpMeStateUpdateResponse();
            try {
                updateResponse = DefaultHttpApiClient.getDefaulRestApiClient()
                        .execute(updateRequest);
                if (null != updateResponse) {
                    if (updateResponse.getCode() < 0) {
                        final String value = updateResponse.getMsg();
                        // The toast and the dialog close are posted to the handler, so they run on
                        // the main thread; the screen and badge stay as they were.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Util.toastMessage(
                                        ServiceHelpMeDetailEditActivity.this, value,
                                        Toast.LENGTH_LONG);
                                Util.closeDialog();
                            }
                        });
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_UPDATE_SUCCESS);
                    }
                } else {
                    mHandler.sendEmptyMessage(REQUEST_UPDATE_FAILED);
                }
            } catch (HttpApiException e) {
                mHandler.sendEmptyMessage(REQUEST_UPDATE_FAILED);
            }
        }
    }

    /**
     * Every download and playback event from RecordManager is received here and ignored.
     */
    private OnStateListener onDownloadFileFileStateListener = new OnStateListener() {

        @Override
        public void onState(int event, String msg) {

        }
    };

    /**
     * 初始化点点
     */
    private void initPointView() {
        // 将点点加入到ViewGroup中
        viewPoints.removeAllViews();
        // Builds one dot per picture with 5-pixel side padding; dot 0 starts focused to match the
        // pager's initial page.
        imageViews = new ImageView[PicUrlList.size()];
        for (int i = 0; i < PicUrlList.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView
                    .setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 0, 5, 0);
            imageViews[i] = imageView;
            if (i == 0) {
                // 默认选中第一张图片
                imageViews[i].setImageResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setImageResource(R.drawable.page_indicator);
            }

            viewPoints.addView(imageViews[i]);
        }
    }

    // 广播接收者
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the broadcast names this screen's Aid. The success broadcast this
            // screen sends itself carries no BROAD_RELEASE_AID_DATA extra, so it never matches
            // here.
            if (intent.getAction().equals("broad_release_success")) {
                if (Aid.equals(intent
                        .getStringExtra("BROAD_RELEASE_AID_DATA"))) {
                    if (!Util.isNetworkActive(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.network_is_invalid),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Old contacts are cleared before the refetch, and the response then
                        // replaces the list reference.
                        if (null != list) {
                            list.clear();
                        }
                        requestData();
                    }
                }
            }
        }
    }

    // 图片改变事件的监听器
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) { // 选中下标站位变化
            // Focuses the selected dot and resets every other dot. For example, with three
            // pictures and position 1 selected, dot 1 is focused and dots 0 and 2 are plain.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position]
                        .setImageResource(R.drawable.page_indicator_focused);

                if (position != i) {
                    imageViews[i].setImageResource(R.drawable.page_indicator);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { // 对应下标的横坐标发生变化
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    // 主线程更新
    private Handler mHandler = new Handler() {
        // Runs on the main thread; every view change after a network call goes through here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_WAIT_DIALOG:
                    Util.showProgressDialog(ServiceHelpMeDetailEditActivity.this,
                            getString(R.string.data_loading));
                    break;
                case MSG_CLOSE_WAIT_DIALOG:
                    Util.closeDialog();
                    break;
                case REQUEST_SUCCESS:
                    refreshView();
                    Util.closeDialog();
                    break;
                case REQUEST_FAILED:
                    // A failed load closes the screen, because there is no detail to show.
                    Util.toastMessage(getBaseContext(), getResources().getString(R.string.network_occur_error),
                            Toast.LENGTH_SHORT);
                    Util.closeDialog();
                    finish();
                    break;
                case REQUEST_UPDATE_SUCCESS:
                    // Sends the release-success action with no extras, so other receivers of that
                    // action can refresh their data after the state change.
                    Intent intent = new Intent();
                    intent.setAction("broad_release_success");
                    sendBroadcast(intent);

                    Util.closeDialog();

                    // After resolve, the badge and buttons get the same values refreshView uses
                    // for State 1; after delete the screen closes.
                    if (updateType == 1) {
                        typeImg.setBackgroundColor(Color.rgb(0x4c, 0xd9, 0x64));
                        typeImg.setText("已解决");
                        twoBtnLayout.setVisibility(View.GONE);
                        oneBtnlayout.setVisibility(View.VISIBLE);
                    }
                    if (updateType == 2) {
                        finish();
                    }
                    break;
                case REQUEST_UPDATE_FAILED:
                    Util.toastMessage(
                            ServiceHelpMeDetailEditActivity.this,
                            getResources().getString(R.string.network_occur_error),
                            Toast.LENGTH_LONG);
                    Util.closeDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the activity's list field directly, so its count and rows follow whatever list refers
     * to when the ListView asks.
     */
    public class ContactAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mInflater = null;
        private ImageLoader smallImageLoader;
        private DisplayImageOptions smallOptions;
        private SmallPicDisplayListener mSmallPicDisplayListener;

        public ContactAdapter(Context context, ListView mListView) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            // Shows the default avatar while an image loads or when its URI is empty, scales the
            // image exactly, caches it in memory and on disk, and rounds it with radius 90.
            smallOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(90))
                    .build();
            smallImageLoader = ImageLoader.getInstance();
            mSmallPicDisplayListener = new SmallPicDisplayListener();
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
            // Views are inflated only when there is none to reuse; the tag records the row
            // position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.help_me_contact_item,
                        null);
            }
            convertView.setTag(position);
            final ImageView head = (ImageView) convertView
                    .findViewById(R.id.head_photo);

            TextView name = (TextView) convertView
                    .findViewById(R.id.user_name);
            name.setText(list.get(position).getNickName());

            TextView timeAtype = (TextView) convertView
                    .findViewById(R.id.contact_time);
            // The time line is the prefix plus the contact time, read as epoch milliseconds with
            // Long.parseLong and formatted as month, day, hour and minute.
            String txtContext = "他在";
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
            Date date = new Date(Long.parseLong(list.get(position).getContactTime()));
            txtContext += sdf.format(date);

            timeAtype.setText(txtContext);

            TextView Ctype = (TextView) convertView
                    .findViewById(R.id.contact_type);
            // Type "1" gets the phone wording; any other value, including null, gets the message
            // wording.
            if (null != list.get(position).getType() && list.get(position).getType().equals("1")) {
                Ctype.setText(getString(R.string.contact_by_tel) + "联系了您");
            } else {
                Ctype.setText(getString(R.string.contact_by_msg) + "联系了您");
            }

            ImageView sendMsg = (ImageView) convertView
                    .findViewById(R.id.message_him);
            sendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lastClick is shared by the message and call buttons of every row, so any
                    // second tap within 1000 ms of the last accepted tap is ignored.
                    if ((System.currentTimeMillis() - lastClick) > 1000) {
                        lastClick = System.currentTimeMillis();
                        Intent intent = new Intent(mContext,
                                NeighborPrivateChatActivity.class);
                        // The contact's client id string is converted to Integer as the chat
                        // target, and the chat opens prefilled with this request's content.
                        intent.putExtra("TargetClientId",
                                Integer.valueOf(list.get(position).getClientId()));
                        intent.putExtra("from", "Help");
                        intent.putExtra("content", "回复我的主题：" + Content);
                        // NO_HISTORY keeps the chat screen out of the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        mContext.startActivity(intent);
                    }
                }
            });

            ImageView sendCall = (ImageView) convertView
                    .findViewById(R.id.call_him);
            sendCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String TelNumber = list.get(position).getPhone();
                    // A null or empty phone number shows an error toast instead of opening the
                    // dialer.
                    if (null != TelNumber && !"".equals(TelNumber)) {
                        if ((System.currentTimeMillis() - lastClick) > 1000) {
                            lastClick = System.currentTimeMillis();
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call.
                            Intent intent = new Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + TelNumber));
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        Util.toastMessage(
                                mContext,
                                getResources().getString(R.string.get_user_phone_error),
                                Toast.LENGTH_SHORT);
                    }

                }
            });

            // Loads the avatar asynchronously into head; the listener adds a rounded background
            // and a fade-in when loading completes.
            smallImageLoader.displayImage(list.get(position).getFigureUrl(),
                    head, smallOptions, mSmallPicDisplayListener);
            return convertView;
        }

        private class SmallPicDisplayListener extends
                SimpleImageLoadingListener {
            /**
             * Remembers which URIs have already faded in, so each URI fades only once per
             * listener. A new adapter on each refresh brings a new listener, so avatars fade in
             * again after a refetch.
             */
            final List<String> displayedImages = Collections
                    .synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    // The loaded bitmap is also set as a rounded-corner background with radius 90.
                    imageView.setBackgroundDrawable(new BitmapDrawable(Util
                            .toRoundCorner(loadedImage, 90)));
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }
            }
        }
    }

    @Override
    public void onClickBackButton() {
        finish();
    }
}

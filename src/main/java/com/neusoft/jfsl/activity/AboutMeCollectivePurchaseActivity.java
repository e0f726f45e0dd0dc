/*
 * Shows a paged list of collective purchases filtered by the checked tab ("all", "attention" or
 * "participation"). refreshData runs each request on a fixed pool. A successful response is
 * written through CPDataControl, and initCPListView then rebuilds the list from that local store
 * on the UI thread. mIsUpdate decides whether the store is cleared first (refresh) or kept (load
 * more), and mPageNumber, mCPTimeStep and mCPTotal carry paging state between responses. A
 * "broad_cancel_collective" broadcast reloads the current page; onPause tears the list view down
 * and onResume rebuilds it once a first load has succeeded.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.CollectivePurchaseAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.CollectivePurchaseList;
import com.neusoft.jfsl.api.request.CollectivePurchaseRequest;
import com.neusoft.jfsl.api.response.CollectivePurchaseResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.CPInfo;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.CPDataControl;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;
import com.neusoft.jfsl.view.XListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 集体购买列表Activity
 * 
 */
@SuppressLint("HandlerLeak")
public class AboutMeCollectivePurchaseActivity extends TitleActivity {

    // 头部栏 规定
    private TitleBarView mTitleBar = null;

    /**
     * Its checked button's label sets mType through getType, and each change of selection reloads
     * page 1.
     */
    private RadioGroup mRadioGroup = null; // 全部 已关注 已参与

    /**
     * CPData 集体购买的列表信息
     * */
    private ArrayList<CPInfo> mCPData = new ArrayList<CPInfo>();

    private final String TAG = "AboutMeCollectivePurchaseActivity";

    /** 集体购买列表显示View */
    private XListView mCPListView = null;

    // 用来进行标志 最后的加载方式 更新 还是 添加
    // true : 更新 ,false : 加载更多
    private boolean mIsUpdate = true;

    /**
     * 用来初始化界面
     * */
    private final int MSG_INIT_VIEW = 0;

    private final int MSG_CLEAR_VIEW = 2;

    private final int INIT_CP_LIST_VIEW = 4;

    private final int MSG_SHOW_WAIT_DIALOG = 5;

    private final int MSG_CLOSE_WAIT_DIALOG = 6;

    // 集体购买数据控制层
    private CPDataControl mCPDataControl = null;

    /**
     * Up to three requests can run at once, and each of them configures the single request field
     * before executing it.
     */
    private final static int MAX_THREAD = 3;

    // 向服务器发送请求的请求类
    private CollectivePurchaseRequest request = new CollectivePurchaseRequest();

    // 总数量
    private int mCPTotal = 0;

    // 步长量
    private int mCPStep = 10;

    // 时间戳
    private String mCPTimeStep = "";

    // 页数
    private int mPageNumber = 1;

    // 数据类型
    private String mType = "all";

    /**
     * Created on the first list build and reused after that; clearCPListView drops it only when it
     * holds no rows.
     */
    private CollectivePurchaseAdapter mAdapter = null;

    private ExecutorService mThreadPool;

    /**
     * Stays true until the first response with code 0, so onResume does not rebuild the list from
     * the store before it has been filled once.
     */
    private boolean isFirstOncreate = true;

    private IntentFilter mIntentFilter;

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Created with the activity on the UI thread, so pool threads post view updates and dialog
     * changes through it onto the main looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_VIEW:
                    initView();
                    break;
                case MSG_CLEAR_VIEW:
                    clearCPListView();
                    break;
                case INIT_CP_LIST_VIEW:
                    initCPListView();
                    break;
                case MSG_SHOW_WAIT_DIALOG:
                    Util.showProgressDialog(AboutMeCollectivePurchaseActivity.this,
                            getResources().getString(R.string.data_loading));
                    break;
                case MSG_CLOSE_WAIT_DIALOG:
                    Util.closeDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * 目标ID
     */
    private String mTargetId = "";

    /**
     * 当前用户
     */
    private User currentUser = null;

    /**
     * oncreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutme_collective_purchase);

        findViewById(R.id.no_content_layout).setVisibility(View.GONE);
        findViewById(R.id.lv_collective_purchase).setVisibility(View.VISIBLE);

        mThreadPool = Executors.newFixedThreadPool(MAX_THREAD); // 创建定长线程池

        mCPDataControl = new CPDataControl(this);

        // The wait dialog opened here is closed by MSG_CLOSE_WAIT_DIALOG, sent at the end of
        // initCPListView or from the failure branches of refreshData.
        mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
        currentUser = ((JfslApplication) this.getApplicationContext()).getCurrentUser();

        // 初始化标签
        initView();

        // 执行网络交互操作更新ListView
        mType = getType();
        // Posting delays the first request until after onCreate returns; mIsUpdate true makes the
        // first successful response replace whatever the store already held.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mIsUpdate = true;
                refreshData(mTargetId, mCPTimeStep, mCPStep, mType, mPageNumber);
            }
        });

        mBroadcastReceiver = new RefreshBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        // A broadcast with this action reloads the current page through refreshView.
        mIntentFilter.addAction("broad_cancel_collective");
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /***
     * 初始化界面
     */
    private void initView() {
        // 初始化头部栏
        mTitleBar = (TitleBarView) findViewById(R.id.cp_title_bar);
        mTitleBar.setListener(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.cp_radioGroup);
        mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void onPause() {
        // The list view is torn down half a second after pausing, and onResume rebuilds it from
        // the local store.
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_VIEW, 500);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // On the first resume the request from onCreate is still pending, so the rebuild waits for
        // its response instead.
        if (!isFirstOncreate) {
            mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
            initCPListView();
        }
        super.onResume();
    }

    /***
     * 加载集体购买列表
     */
    @SuppressLint("SimpleDateFormat")
    private void initCPListView() {

        // All view work is posted to mHandler, so this method can be called from a pool thread in
        // refreshData.
        mHandler.post(new Runnable() {
            public void run() {

                // 初始化集体购买列表
                if (mCPListView == null) {

                    // The view is looked up again whenever clearCPListView has set the field to
                    // null, and its listeners are bound at that point.
                    mCPListView = (XListView) findViewById(R.id.lv_collective_purchase);
                    mCPListView.setXListViewListener(ixListener);
                    mCPListView.setOnItemClickListener(onItemClickListener);
                }

                // Rows come from the local store, not from the response, so a page appears only
                // after setCPData has written it.
                mCPData = getCPData();
                if (mCPData == null) {

                    // 如果列表空,则加载更多按钮disable
                    mCPListView.setPullLoadEnable(false);
                } else {

                    // Example: with mCPTotal 25 and 20 stored rows, pulling loads the next page;
                    // with 25 stored rows, or none, loading more is disabled.
                    if (mCPTotal > mCPData.size() && mCPData.size() > 0) {
                        mCPListView.setPullLoadEnable(true);
                    } else {
                        mCPListView.setPullLoadEnable(false);
                    }
                }

                mCPListView.setFooterLoadOnPull(false);

                // 停止刷新
                mCPListView.stopRefresh();
                // 设置刷新时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                Date curDate = new Date();
                simpleDateFormat.format(curDate);
                mCPListView.setRefreshTime(simpleDateFormat.format(curDate));

                // 停止加载更多
                mCPListView.stopLoadMore();

                // The adapter is built once; later builds hand it the new list and notify it.
                if (mAdapter == null) {

                    // 如果适配器为空
                    mAdapter = new CollectivePurchaseAdapter(mCPData,
                            AboutMeCollectivePurchaseActivity.this, mCPListView);
                    // 设置适配器
                    mCPListView.setAdapter(mAdapter);
                } else {

                    // 设置列表数据
                    mAdapter.setData(mCPData);
                    // 重新加载数据
                    mAdapter.notifyDataSetChanged();
                }

                // 集体购买为空的样式
                if (mCPData == null || mCPData.size() != 0) {

                    // A null list counts as non-empty here and keeps the list visible; only a list
                    // of size zero switches to the no-content layout.
                    findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                    if (mCPListView != null) {

                        mCPListView.setVisibility(View.VISIBLE);
                    }
                } else {

                    findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                    TextView noContentTxt = (TextView) findViewById(R.id.no_content_txt);
                    // The empty-state text follows the selected type; for the "" type that getType
                    // returns on an unknown label, no text is set.
                    if (mType.equals("all")) {

                        noContentTxt.setText(getString(R.string.collective_all_empty));
                    } else if (mType.equals("participation")) {

                        noContentTxt.setText(getString(R.string.collective_participation_empty));
                    } else if (mType.equals("attention")) {
                        noContentTxt.setText(getString(R.string.collective_attention_empty));
                    }

                    if (mCPListView != null) {
                        mCPListView.setVisibility(View.GONE);
                    }
                }
                // Closing the dialog is queued last, after the list has been updated.
                mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);

            }
        });
    }

    private void clearCPListView() {

        if (mCPListView != null) {

            // Clearing the field makes the next initCPListView look the view up and bind its
            // listeners again.
            mCPListView.removeAllViewsInLayout();
            mCPListView = null;
        }

        // An adapter that still holds rows is kept, so the next build calls setData on it instead
        // of creating a new one.
        if (mAdapter != null && mAdapter.isEmpty()) {

            mAdapter = null;
        }

        // 集体购买为空的样式
        if (mCPData != null && mCPData.size() == 0 || mAdapter == null) {

            // Because && binds tighter than ||, the no-content layout appears when the cached list
            // is empty or when the adapter has just been dropped.
            findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
            if (mCPListView != null) {
                mCPListView.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.no_content_layout).setVisibility(View.GONE);
            if (mCPListView != null) {
                mCPListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return 本地保存的集体购买列表数据
     */
    private ArrayList<CPInfo> getCPData() {

        ArrayList<CPInfo> cpInfoListData = null; // 局部变量：集体购买列表信息数据

        cpInfoListData = mCPDataControl.getCPData();

        return cpInfoListData;
    }

    /**
     * @param mCPQueries
     */
    private void setCPData(ArrayList<CollectivePurchaseList> mCPQueries, boolean isClearCPDB) {

        // A null page leaves the store untouched, keeping its old rows even when clearing was
        // requested.
        if (null != mCPQueries) {

            if (isClearCPDB) {

                // Only a refresh clears the store, so a refresh replaces the stored list while
                // load more passes the new page on without clearing.
                mCPDataControl.clearCPData();
            }

            ArrayList<CPInfo> cpInfoListData = new ArrayList<CPInfo>();

            for (int i = 0; i < mCPQueries.size(); i++) {

                CollectivePurchaseList cpQueries = mCPQueries.get(i);

                CPInfo cpInfo = new CPInfo();

                // Server fields map onto CPInfo: the server id becomes the target id, "state"
                // becomes the purchase status and "type" the participation status.
                cpInfo.setTargetId(cpQueries.getId());

                cpInfo.setTitle(cpQueries.getTitle());

                cpInfo.setNow(cpQueries.getNow());

                cpInfo.setEnd(cpQueries.getEnd());

                cpInfo.setPicPathNet(cpQueries.getPicUrl());

                cpInfo.setCpStatus(cpQueries.getState());

                cpInfo.setParticipationStatus(cpQueries.getType());

                cpInfoListData.add(cpInfo);
            }

            mCPDataControl.setCPData(cpInfoListData);
        }
    };

    /**
     * @param targetId
     * @param timeStamp
     * @param pageLen
     * @param type
     * @param pageNo
     */
    private void refreshData(String targetId, String timeStamp, int pageLen, String type,
            int pageNo) {

        /*** 局部变量 */
        final String id = targetId; // ID
        // The values are copied into finals so the worker captures them at call time rather than
        // later changes to the fields.
        final String timestamp = timeStamp; // 时间戳
        final int pagelen = pageLen; // 步长值
        final String mType = type; // 数据类
        final int pageNo2 = pageNo; // 页码
        final String token;
        // The token is read on the calling thread, before the task is queued.
        User currentUser = ((JfslApplication) this.getApplicationContext()).getCurrentUser();
        token = currentUser.getToken();

        mThreadPool.submit(new Runnable() {

            CollectivePurchaseResponse response = null;

            public void run() {

                // The shared request is filled in just before execute runs on the pool thread.
                request.setToken(token);
                request.setTimeStamp(timestamp);
                request.setId(id);
                request.setType(mType);
                request.setPageLen(pagelen);
                request.setPageNo(pageNo2);

                try {

                    response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                } catch (HttpApiException e) {

                    response = null;
                    e.printStackTrace();
                }

                // There are three outcomes. Code 0 with data stores and shows the page. A non-zero
                // code shows the server's message. No response or no data clears the list and
                // shows a network error.
                if (null != response && response.getData() != null) {

                    if (response.getCode().intValue() == 0) {

                        // 时间戳
                        mCPTimeStep = response.getCurrentTimestamp();

                        // 接收量
                        mCPTotal = response.getTotal();

                        // The timestamp is sent with the next request, and the total feeds the
                        // load-more check in initCPListView; mIsUpdate is read only now, so it
                        // reflects the latest refresh or load-more call.
                        ArrayList<CollectivePurchaseList> cpQueries = response.getData();

                        // 数据成功接收后, 更新时清除数据库的内容
                        setCPData(cpQueries, mIsUpdate);

                        // This posts to the UI thread and ends by closing the wait dialog.
                        initCPListView();

                        // After this, onResume rebuilds the list from the store.
                        isFirstOncreate = false;

                    } else {

                        // Falls back to the generic network message when the server sends no
                        // message of its own.
                        String errMsg = getResources().getString(R.string.network_error_message);
                        if (response.getMsg() != null) {
                            errMsg = response.translateErrorToCn(response.getMsg());
                        }
                        final String errorMsg = errMsg;
                        mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
                        // 表示请求失败
                        mHandler.post(new Runnable() {

                            public void run() {

                                Util.toastMessage(AboutMeCollectivePurchaseActivity.this,
                                        errorMsg, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }else {
                    // Runs on the UI thread because clearCPListView touches views.
                    mHandler.post(new Runnable() {

                        public void run() {
                            clearCPListView();
                            mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
                            Util.toastMessage(AboutMeCollectivePurchaseActivity.this, getResources().getString(R.string.network_error_message), Toast.LENGTH_LONG);
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onClickBackButton() {

        super.onClickBackButton();
        finish();
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Removes a show-dialog message still queued from onCreate or an earlier switch; the
            // posted runnable then sends a single new one.
            mHandler.removeMessages(MSG_SHOW_WAIT_DIALOG);

            mType = getType();

            mIsUpdate = true;

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
                    // A tab switch always restarts at page 1 with mIsUpdate true, so the store is
                    // replaced by the first page of the new type.
                    mPageNumber = 1;
                    refreshData(mTargetId, mCPTimeStep, mCPStep, mType, mPageNumber);
                }
            });
        }
    };

    /**
     * 集体购买列表点击事件监听
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent();

            intent.setClass(AboutMeCollectivePurchaseActivity.this, CollectiveShopDetailActivity.class);
            Bundle bundle = new Bundle();

            // 集体购买 id
            String targetId = mCPData.get(position - 1).getTargetId();

            bundle.putString("targetId", targetId);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };

    /*** ListView 控件上下刷新方法事件 */
    XListView.IXListViewListener ixListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {

            mIsUpdate = true;

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Pull to refresh restarts paging at page 1 and clears the store once the
                    // response arrives.
                    mPageNumber = 1;

                    refreshData(mTargetId, mCPTimeStep, mCPStep, mType, mPageNumber);
                }
            });
        }

        @Override
        public void onLoadMore() {

            // Load more keeps the stored rows; for example, after page 1 of 10 rows, mPageNumber
            // becomes 2 and the next 10 are requested.
            mIsUpdate = false;

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    mPageNumber++;

                    refreshData(mTargetId, mCPTimeStep, mCPStep, mType, mPageNumber);
                }
            });
        }

    };

    /**
     * 获得当前选中的集体购买类型
     * 
     * @return
     */
    private String getType() {

        String radioButtonText = "";
        // A checked button is assumed; the mapping goes by label text, so a label other than the
        // three shown yields "".
        RadioButton radioButton = (RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId());
        radioButtonText = radioButton.getText().toString();

        if ("全部".equals(radioButtonText)) {

            radioButtonText = "all";
        } else if ("已关注".equals(radioButtonText)) {

            radioButtonText = "attention";
        } else if ("已参与".equals(radioButtonText)) {

            radioButtonText = "participation";
        } else {

            radioButtonText = "";
        }

        return radioButtonText;
    }

    /**
     * Reloads the page in mPageNumber without resetting it, and sets mIsUpdate true, so the store
     * is cleared and replaced by that page.
     */
    private void refreshView(String targetId) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                mIsUpdate = true;

                refreshData(mTargetId, mCPTimeStep, mCPStep, mType, mPageNumber);
            }
        });
    }

    /***
     * 接收取消集体购买广播的BroadcastReceiver
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cancel action reloads; the received id is passed on to refreshView.
            if (intent.getAction().equals("broad_cancel_collective")) {
                String targetId = intent.getStringExtra("collective_targetid_id");

                refreshView(targetId);

            }
        }
    }
}

/*
 * Shows the reviews for one target ID in a paged pull-to-refresh list, and lets the current user
 * post a new review from a pop-up dialog. Each HTTP call runs on its own thread through
 * DefaultHttpApiClient. The thread stores the response in a field and posts a message code to the
 * handler, which merges pages, rebuilds the list and shows errors. mPageNumber is the paging
 * cursor shared by all paths: refresh and a successful post reset it to 1, load-more increments
 * it, and failed loads step it back. After a successful post, page 1 is reloaded and mRefreshFlg
 * is set; the back paths return that flag to the calling activity with result code 20.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.CommentAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.CommentListItem;
import com.neusoft.jfsl.api.request.AppendReviewRequest;
import com.neusoft.jfsl.api.request.CommentRequest;
import com.neusoft.jfsl.api.response.AppendReviewResponse;
import com.neusoft.jfsl.api.response.CommentResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;
import com.neusoft.jfsl.view.XListView.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The handler and the paging fields are touched only from the UI thread. The worker runnables read
 * those fields and write the response fields, which the handler reads once the matching message
 * arrives.
 */
public class CollectiveShopCommentActivity extends TitleActivity {

    private TitleBarView mTitleBar = null;

    private XListView mListView = null;
    private EditText mComment = null;
    String mTargetId = null;
    private CommentAdapter mAdapter = null;
    /**
     * Holds the merged pages. Page 1 replaces it with the server's list object, and later pages
     * are appended to that same list.
     */
    private ArrayList<CommentListItem> mDataComment = null;
    /**
     * Total review count reported by the server. initListView compares it with the loaded size to
     * decide whether another page exists.
     */
    private int mCommentTotal = 0;
    /**
     * Value 0 does not clash with the request outcome codes 1 to 8 below, so all of them share one
     * switch.
     */
    private final int MSG_CLOSE_WAIT_DIALOG = 0;
    /**
     * Last server time seen. The list is rebuilt only when a response carries a different value.
     */
    private String mCommentTimeStep = "";
    private int mPageNumber = 1;
    private int mPageLen = 20;
    private CommentRequest request = new CommentRequest();
    private AppendReviewRequest commitRequest = new AppendReviewRequest();
    EditText mTvComment = null;
    User currentUser = null;
    /**
     * Set once a review has been posted successfully. It is returned as "refreshCommentFlg" so the
     * caller can reload its own data.
     */
    private boolean mRefreshFlg = false;

    /**
     * Message codes posted by the two worker runnables. Odd codes belong to posting a review and
     * even codes (3 to 8) belong to fetching the list.
     */
    private static final int APPEND_REVIEW_REQUEST_SUCCESS = 1;
    private static final int APPEND_REVIEW_REQUEST_FAILED = 2;
    private static final int GET_REVIEW_REQUEST_SUCCESS = 3;
    private static final int GET_REVIEW_REQUEST_FAILED = 4;
    private static final int APPEND_REVIEW_REQUEST_NULL_POINT = 5;
    private static final int GET_REVIEW_REQUEST_NULL_POINT = 6;
    private static final int APPEND_REVIEW_REQUEST_EXCEPTION = 7;
    private static final int GET_REVIEW_REQUEST_EXCEPTION = 8;

    /**
     * True while a pull-to-refresh is running and false during load-more. rollbackLoadMore uses it
     * so that only a failed load-more undoes its page increment.
     */
    private boolean mIsUpdate;
    private Context mContext;
    private Dialog mDialog;

    AppendReviewResponse appendReviewResponse = null;

    CommentResponse response = null;

    /* handler 启动线程，更新ui */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String errMsg = "";
            switch (msg.what) {
            case MSG_CLOSE_WAIT_DIALOG:
                Util.closeDialog();
                break;
            case APPEND_REVIEW_REQUEST_SUCCESS:
                // A successful post dismisses the input dialog and reloads from page 1, so the new
                // review appears in a fresh first page.
                mRefreshFlg = true;
                mComment.setVisibility(View.VISIBLE);
                mDialog.dismiss();
                mPageNumber = 1;
                new Thread(httpRunnableComment).start();
                break;
            case APPEND_REVIEW_REQUEST_FAILED:
                errMsg = getResources().getString(R.string.network_error_message);
                // appendReviewResponse is non-null here because this code is posted only after the
                // null check in httpRunnableCommit. The server message, when present, replaces the
                // generic network error text.
                if (appendReviewResponse.getMsg() != null) {
                    errMsg = appendReviewResponse.translateErrorToCn(appendReviewResponse.getMsg());
                }
                Util.closeDialog();
                Util.toastMessage(CollectiveShopCommentActivity.this, errMsg, Toast.LENGTH_SHORT);
                break;
            case GET_REVIEW_REQUEST_SUCCESS:
                mCommentTotal = response.getTotal();
                // With a total of zero the list is left as it was and only the progress dialog is
                // closed.
                if (mCommentTotal == 0) {
                    Util.closeDialog();
                } else {
                    if (mPageNumber == 1) {
                        mDataComment = response.getReviewList();
                    } else {
                        // Pages after the first are appended in order at the end of the list. For
                        // example, 20 loaded items plus 20 new ones are placed at indexes 20 to
                        // 39.
                        if (response.getReviewList() != null && response.getReviewList().size() > 0) {
                            int lastcount = mDataComment.size();
                            int newCount = response.getReviewList().size();
                            for (int i = 0; i < newCount; i++) {
                                mDataComment.add(lastcount + i, response.getReviewList().get(i));
                            }
                        }
                    }
                    // The guard matters because page 1 can set mDataComment to null if the server
                    // sends no list.
                    if (mDataComment != null && response.getCurrentDateTime() != mCommentTimeStep) {
                        mCommentTimeStep = response.getCurrentDateTime();
                        initListView();
                    }

                }
                break;
            case GET_REVIEW_REQUEST_FAILED:
                // A failed fetch first undoes the load-more page step, so the next pull asks for
                // the same page again.
                rollbackLoadMore();
                errMsg = getResources().getString(R.string.network_error_message);
                if (response.getMsg() != null) {
                    errMsg = response.translateErrorToCn(response.getMsg());
                }
                Util.toastMessage(CollectiveShopCommentActivity.this, errMsg, Toast.LENGTH_SHORT);
                Util.closeDialog();
                break;
            case APPEND_REVIEW_REQUEST_NULL_POINT:
                Util.closeDialog();
                Util.toastMessage(getApplicationContext(), getResources().getString(R.string.network_error_message), Toast.LENGTH_SHORT);
                break;
            case GET_REVIEW_REQUEST_NULL_POINT:
                rollbackLoadMore();
                Util.closeDialog();
                Util.toastMessage(getApplicationContext(), getResources().getString(R.string.network_error_message), Toast.LENGTH_SHORT);
                break;
            case APPEND_REVIEW_REQUEST_EXCEPTION:
                Util.closeDialog();
                Util.toastMessage(getApplicationContext(), getResources().getString(R.string.network_error_message), Toast.LENGTH_SHORT);
                break;
            case GET_REVIEW_REQUEST_EXCEPTION:
                rollbackLoadMore();
                Util.closeDialog();
                Util.toastMessage(getApplicationContext(), getResources().getString(R.string.network_error_message), Toast.LENGTH_SHORT);
                break;
            default:
                break;

            }
        }
    };

    /**
     * HTTP回复发布
     */
    private Runnable httpRunnableCommit = new Runnable() {
        @Override
        public void run() {

            // This runs off the UI thread. It reads the dialog's text box and the current user's
            // token when the thread starts.
            String strContent = mTvComment.getText().toString();

            String strToken = currentUser.getToken();

            commitRequest.setContent(strContent);
            commitRequest.setTarget_id(mTargetId);
            commitRequest.setToken(strToken);

            try {
                appendReviewResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(commitRequest);

                Message msg = Message.obtain();

                if (appendReviewResponse != null) {

                    // A code of 0 means success. Any other code carries a server message that the
                    // handler translates for display.
                    if (appendReviewResponse.getCode() == 0) {
                        // 成功
                        msg.what = APPEND_REVIEW_REQUEST_SUCCESS;
                    } else {
                        msg.what = APPEND_REVIEW_REQUEST_FAILED;
                        msg.obj = appendReviewResponse.getMsg();
                    }
                } else {
                    msg.what = APPEND_REVIEW_REQUEST_NULL_POINT;
                    msg.obj = getString(R.string.network_occur_error);
                }
                handler.sendMessage(msg);

            } catch (HttpApiException e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = APPEND_REVIEW_REQUEST_EXCEPTION;
                msg.obj = getString(R.string.network_occur_error);
                handler.sendMessage(msg);
            }
        }
    };

    private Runnable httpRunnableComment = new Runnable() {
        @Override
        public void run() {

            // The request is filled from the activity's fields at the moment the thread runs, so
            // the page sent is whatever mPageNumber holds then.
            String strId = mTargetId;
            int iPageLen = mPageLen;
            int iPageNo = mPageNumber;
            String strTimestamp = "";
            String strToken = currentUser.getToken();

            request.setId(strId);
            request.setPageLen(iPageLen);
            request.setPageNo(iPageNo);
            request.setTimestamp(strTimestamp);
            request.setToken(strToken);

            try {
                response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                Message msg = Message.obtain();
                // A null response and a thrown HttpApiException get separate codes, but the
                // handler treats both the same way: it rolls back the page, closes the dialog and
                // shows a network error.
                if (response != null) {
                    if (response.getCode() == 0) {
                        // 取得成功
                        msg.what = GET_REVIEW_REQUEST_SUCCESS;
                    } else {
                        msg.what = GET_REVIEW_REQUEST_FAILED;
                    }
                } else {
                    msg.what = GET_REVIEW_REQUEST_NULL_POINT;
                }
                handler.sendMessage(msg);

            } catch (HttpApiException e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = GET_REVIEW_REQUEST_EXCEPTION;
                handler.sendMessage(msg);
            }
        }
    };

    /*
     * 回复列表
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectiveshop_comment);

        // The caller must supply the target under the extra "ID". getExtras() is used directly, so
        // a launch without extras fails here.
        mTargetId = getIntent().getExtras().getString("ID");
        currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();

        mContext = this;

        // 回复标题栏
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        // 评论
        mComment = (EditText) findViewById(R.id.write_comment);
        // Removing the key listener stops typing in this box. It acts only as a tap target that
        // opens the real input dialog.
        mComment.setKeyListener(null);

        mTitleBar.setListener(this);
        // 加载回复列表
        Util.showProgressDialog(this, getResources().getString(R.string.data_loading));
        // The first fetch is started after a 500 ms delay, while the progress dialog is already
        // showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData(mTargetId, mCommentTimeStep, mPageNumber, mPageLen, "");
                new Thread(httpRunnableComment).start();
            }
        }, 500);
        // 评论框点击事件
        mComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The placeholder is hidden while the dialog is open. The dismiss listener and the
                // back button make it visible again.
                mComment.setVisibility(View.GONE);
                mDialog = new Dialog(CollectiveShopCommentActivity.this, R.style.Theme_Dialog);

                View view = LayoutInflater.from(mContext).inflate(R.layout.collectiveshop_comment, null);
                mDialog.setContentView(view);
                TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.title_bar);
                mTvComment = (EditText) view.findViewById(R.id.write_comment1);

                // The keyboard is forced up as soon as the dialog is built, before show(), so the
                // user can type at once.
                mTvComment.setFocusable(true);

                // 自动弹出键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.showSoftInput(mTvComment, InputMethodManager.SHOW_FORCED);

                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                        // Runs on every dismiss, including the one done by the handler after a
                        // successful post. It restores the placeholder and gives it focus.
                        mComment.setVisibility(View.VISIBLE);
                        mComment.setFocusable(true);
                        mComment.setFocusableInTouchMode(true);
                        mComment.requestFocus();
                    }
                });

                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // 隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // A cancel, such as the back key inside the dialog, hides the keyboard for
                        // the dialog's text box.
                        imm.hideSoftInputFromWindow(mTvComment.getWindowToken(), 0);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                });

                titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // 隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard before dismissing, because the keyboard was forced up
                        // when the dialog opened.
                        imm.hideSoftInputFromWindow(mTvComment.getWindowToken(), 0);
                        mComment.setVisibility(View.VISIBLE);
                        mDialog.dismiss();

                    }
                });

                titleBar.getSaveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Text that is empty after trimming is ignored. The dialog stays open
                        // until the handler receives APPEND_REVIEW_REQUEST_SUCCESS.
                        if (!"".equals(mTvComment.getText().toString().trim())) {
                            new Thread(httpRunnableCommit).start();
                            mComment.setVisibility(View.VISIBLE);
                            // 隐藏键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mTvComment.getWindowToken(), 0);
                        }

                    }
                });

                mDialog.show();
            }
        });
    }

    /**
     * 初始化回复列表
     */
    private void initListView() {
        // The list view and adapter are set up on the first call only. Later calls just update the
        // footer state and the adapter's data.
        if (mListView == null) {
            mListView = (XListView) findViewById(R.id.lv_comments);
            mAdapter = new CommentAdapter(this, mDataComment);
            mListView.setXListViewListener(ixListener);
            mListView.setAdapter(mAdapter);
        }

        if (mDataComment == null) {
            mListView.setPullLoadEnable(false);
        } else {
            // Load-more is enabled only while fewer items are loaded than the total. For example,
            // a total of 45 with 20 loaded enables it, and with 45 loaded it is disabled.
            if (mCommentTotal > mDataComment.size() && mDataComment.size() > 0) {
                mListView.setPullLoadEnable(true);
            } else {
                mListView.setPullLoadEnable(false);
            }
        }
        // Both the refresh and load-more indicators are stopped here, whichever of the two started
        // this update.
        mListView.setFooterLoadOnPull(false);
        mListView.stopRefresh();

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        dateFormat.format(date);

        // The refresh time shown in the list header is the local clock in HH:mm format.
        mListView.setRefreshTime(dateFormat.format(date));
        mListView.stopLoadMore();
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(this, mDataComment);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(mDataComment);
            mAdapter.notifyDataSetChanged();
        }
        // MSG_CLOSE_WAIT_DIALOG closes the progress dialog after the list has been updated.
        handler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
    }

    /**
     * Sets the shared request's fields and starts a fetch thread. httpRunnableComment then
     * overwrites those same fields from the activity state before it sends the request.
     */
    private void refreshData(final String id, final String timestamp, final int pagetNo, final int pagetLen, final String token) {
        // 设定请求参数
        request.setTimestamp(timestamp);
        request.setId(id);
        request.setPageLen(pagetLen);
        request.setPageNo(pagetNo);
        request.setToken(token);

        new Thread(httpRunnableComment).start();
    }

    /**
     * Undoes the page increment only after a failed load-more; a refresh already sits on page 1.
     * For example, load-more moves the page from 2 to 3, a failure brings it back to 2, and the
     * footer spinner stops.
     */
    private void rollbackLoadMore() {
        if (!mIsUpdate && mPageNumber > 1) {
            mPageNumber--;
        }
        if (mListView != null) {
            mListView.stopLoadMore();
        }
    }

    /**
     * Both callbacks post their work to the handler, so mPageNumber changes on the UI thread.
     */
    XListView.IXListViewListener ixListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            mIsUpdate = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A refresh always restarts at page 1, and that response replaces the whole
                    // list.
                    mPageNumber = 1;
                    refreshData(mTargetId, mCommentTimeStep, mPageNumber, mPageLen, "");
                }
            });
        }

        @Override
        public void onLoadMore() {
            mIsUpdate = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The page is advanced before the request is sent. rollbackLoadMore reverts it
                    // if the fetch fails.
                    mPageNumber++;
                    refreshData(mTargetId, mCommentTimeStep, mPageNumber, mPageLen, "");
                }
            });
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling runs, so the flag goes back with the
        // result when the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("refreshCommentFlg", mRefreshFlg);
            setResult(20, data);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickBackButton() {
        // The same result as the hardware back key, so the caller gets the flag whichever back
        // path the user takes.
        Intent data = new Intent();
        data.putExtra("refreshCommentFlg", mRefreshFlg);
        setResult(20, data);
    }

}

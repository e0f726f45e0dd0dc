/*
 * Shows the user's prize list in a pull list and lets the user claim a prize. Worker threads run
 * the list request (mHttpRunnable) and the claim request (mLotteryStateRunnable), and their
 * results come back to mHandler on the main thread. The page number, load-more flag, timestamp,
 * prize id and clicked index are fields that the main thread sets before it starts a worker and
 * that the worker reads. The first load replaces the list and builds the footer. Footer taps
 * append the next page. A confirmed claim marks the tapped row with state 3.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.LotteryDetailAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.Lottery;
import com.neusoft.jfsl.api.request.LotteryListRequest;
import com.neusoft.jfsl.api.request.LotteryStateRequest;
import com.neusoft.jfsl.api.response.LotteryListResponse;
import com.neusoft.jfsl.api.response.LotteryStateResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.RTPullListView;

import java.util.ArrayList;

public class LotteryDetailActivity extends TitleActivity
{
    /**
     * Message codes that the worker threads send to mHandler: a list result, a network failure,
     * and a claim result.
     */
    private static final int MSG_LOTTERY_LIST = 0;
    
    private static final int MSG_NET_ERROR = 1;
    
    private static final int MSG_LOTTERY_GET = 2;
    
    private RTPullListView mListView;
    
    private ArrayList<Lottery> mLotteries;
    
    private Dialog mCommitDialog;
    
    /**
     * Set together with mClickedIndex when a row button is tapped. The claim request sends this id,
     * and a successful claim updates the row at mClickedIndex.
     */
    private String mPrizeId = "";
    
    /**
     * Stays -1 until a row button is tapped. The claim-success branch uses it as an index into
     * mLotteries.
     */
    private int mClickedIndex = -1;
    
    /**
     * Page size, sent as the string "10" in every list request.
     */
    private int mLength = 10;
    
    /**
     * Holds the currentDateTime from the last successful list response. While it is still empty,
     * the list request is sent without a timestamp.
     */
    private String mCurrentDateTime = "";
    
    /**
     * True while a next-page request is running. It makes a result append instead of replace, and
     * it makes extra footer taps return early.
     */
    private boolean mIsLoadMore = false;
    
    /**
     * One-based page number. A footer tap raises it before the request starts, and a failed
     * load-more lowers it again.
     */
    private int mPageNumber = 1;
    
    private ButtonClickListener mButtonClickListener;
    
    private User mCurrentUser;
    
    /**
     * <获取网络数据的handler>
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_NET_ERROR:
                {
                    Util.closeDialog();
                    // Only mHttpRunnable sends errors with itself as obj. The claim runnable sends
                    // empty messages, so a claim failure never rolls back paging. Example: a
                    // failed request for page 3 sets mPageNumber back to 2, so the next tap asks
                    // for page 3 again.
                    if (msg.obj == mHttpRunnable && mIsLoadMore)
                    {
                        mPageNumber--;
                        mIsLoadMore = false;
                        moreProgressBar.setVisibility(View.GONE);
                    }
                    break;
                }
                case MSG_LOTTERY_LIST:
                {
                    Util.closeDialog();
                    
                    // A code of 0 means success. Any other code hides the footer and shows the
                    // server's msg text.
                    if (msg.getData().getInt("code") == 0)//可以分页读取
                    {
                        if (moreProgressBar != null)
                        {
                            moreProgressBar.setVisibility(View.GONE);
                        }
                        
                        mCurrentDateTime = msg.getData().getString("currentDateTime");
                        
                        // A load-more page is appended to the rows already shown and pushed into
                        // the existing adapter. A first load replaces the whole list and installs
                        // a new adapter.
                        if (mIsLoadMore)
                        {
                            ArrayList<Lottery> moreLotteries = (ArrayList<Lottery>)msg.obj;
                            for (int i = 0; i < moreLotteries.size(); ++i)
                            {
                                mLotteries.add(moreLotteries.get(i));
                            }
                            refreshDataWhenStateChange();
                        }
                        else
                        {
                            mLotteries = (ArrayList<Lottery>)msg.obj;
                            refreshList();
                        }
                        
                        // The footer is hidden once the number of rows held equals the server
                        // total, which arrives as a string. Example: with total "25" and 10 rows
                        // per page, the third page brings the list to 25 rows and the footer
                        // disappears.
                        if (mLotteries.size() == Integer.valueOf(msg.getData().getString("total")))
                        {
                            mFooterView.setVisibility(View.GONE);
                        }
                        else
                        {
                            mFooterView.setVisibility(View.VISIBLE);
                        }
                        
                        // Clearing the flag lets the next footer tap start another page.
                        mIsLoadMore = false;
                    }
                    else
                    {
                        // 只显示一页，不能再读取下页
                        if (mFooterView != null)
                        {
                            // The null check is needed because the footer only exists after
                            // refreshList has run once.
                            mFooterView.setVisibility(View.GONE);
                        }
                        Util.toastMessage(LotteryDetailActivity.this, msg.getData().getString("msg"), 0);
                    }
                    break;
                }
                case MSG_LOTTERY_GET:
                {
                    Util.closeDialog();
                    
                    if (msg.getData().getInt("code") == 0)
                    {
                        // On success only the local row is marked with state 3 and redrawn; the
                        // list is not fetched again.
                        mLotteries.get(mClickedIndex).setState(3);
                        refreshDataWhenStateChange();
                    }
                    else
                    {
                        Util.toastMessage(LotteryDetailActivity.this,
                            LotteryDetailActivity.this.getResources().getString(R.string.lottery_get_failed), 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * 领奖
     */
    private Runnable mLotteryStateRunnable = new Runnable()
    {
        
        @Override
        public void run()
        {
            LotteryStateRequest lotteryStateRequest = new LotteryStateRequest();
            
            LotteryStateResponse lotteryStateResponse = null;
            
            // The token is only set when a user is logged in.
            if (mCurrentUser != null)
            {
                String token = mCurrentUser.getToken();
                lotteryStateRequest.setToken(token);
            }
            
            // mPrizeId was set on the main thread by the row tap before this thread was started.
            lotteryStateRequest.setPrizeId(mPrizeId);
            
            try
            {
                // 创建默认客户端HttpApiClient，执行请求LotteryStateRequest获取响应LotteryStateResponse
                lotteryStateResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(lotteryStateRequest);
            }
            catch (HttpApiException e)
            {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_NET_ERROR);
            }
            
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            
            if (lotteryStateResponse != null)
            {
                data.putInt("code", lotteryStateResponse.getCode());
                data.putString("msg", lotteryStateResponse.getMsg());
            }
            else
            {
                mHandler.sendEmptyMessage(MSG_NET_ERROR);
                return;
            }
            
            msg.setData(data);
            msg.what = MSG_LOTTERY_GET;
            mHandler.sendMessage(msg);
        }
    };
    
    /**
     * 后台获取数据
     */
    private Runnable mHttpRunnable = new Runnable()
    {
        
        @Override
        public void run()
        {
            
            LotteryListRequest lotteryInfoRequest = new LotteryListRequest();
            
            LotteryListResponse lotteryListResponse = null;
            
            if (mCurrentUser != null)
            {
                String token = mCurrentUser.getToken();
                lotteryInfoRequest.setToken(token);
            }
            
            // The page number and page length travel as strings.
            lotteryInfoRequest.setPageNo(String.valueOf(mPageNumber));
            
            lotteryInfoRequest.setPageLen(String.valueOf(mLength));
            
            if (!mCurrentDateTime.equals(""))
            {
                lotteryInfoRequest.setTimestamp(mCurrentDateTime);
            }
            
            try
            {
                // 创建默认客户端HttpApiClient，执行请求LotteryInfoRequest获取响应LotteryListResponse
                lotteryListResponse = DefaultHttpApiClient.getDefaulRestApiClient().execute(lotteryInfoRequest);
            }
            catch (HttpApiException e)
            {
                e.printStackTrace();
                // Passing this as obj marks the error as coming from the list request; the
                // MSG_NET_ERROR branch checks for it.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_NET_ERROR, this));
            }
            
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            
            // A response without a prize list is handled the same way as a network failure.
            if (lotteryListResponse != null && lotteryListResponse.getPrizeList() != null)
            {
                data.putInt("code", lotteryListResponse.getCode());
                data.putString("msg", lotteryListResponse.getMsg());
                // Total and timestamp are stored as strings. The handler parses total back with
                // Integer.valueOf.
                data.putString("total", String.valueOf(lotteryListResponse.getTotal()));
                data.putString("currentDateTime", String.valueOf(lotteryListResponse.getCurrentDateTime()));
            }
            else
            {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_NET_ERROR, this));
                return;
            }
            
            msg.setData(data);
            msg.obj = lotteryListResponse.getPrizeList();
            msg.what = MSG_LOTTERY_LIST;
            mHandler.sendMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_detail);
        
        mCurrentUser = ((JfslApplication)getApplicationContext()).getCurrentUser();
        
        mButtonClickListener = new ButtonClickListener()
        {
            
            @Override
            public void onButtonClick(View v)
            {
                // The button's tag is cast to Integer and used as the row index into mLotteries.
                // That index picks the prize id the claim will send.
                mClickedIndex = (Integer)v.getTag();
                mPrizeId = mLotteries.get(mClickedIndex).getId();
                showCommitDialog();
            }
        };
        
        Util.showProgressDialog(this, getResources().getString(R.string.data_loading));
        
        // The first request asks for page 1, with no timestamp.
        new Thread(mHttpRunnable).start();
    }
    
    /**
     * <刷新页面的adapter>
     */
    private void refreshList()
    {
        // The list view and footer are looked up and built only on the first call. Later calls
        // only install a new adapter.
        if (mListView == null)
        {
            mListView = (RTPullListView)findViewById(R.id.lottery_detail_list);
            View view = LayoutInflater.from(this).inflate(R.layout.list_footview, null);
            mFooterView = (RelativeLayout)view.findViewById(R.id.list_footview);
            // Adding a footer makes ListView wrap the adapter in a HeaderViewListAdapter.
            // refreshDataWhenStateChange relies on that wrapper.
            mListView.addFooterView(mFooterView);
            mFooterView.setOnClickListener(onAddMoreListener);
            // 通过footerView得到progress
            moreProgressBar = ((ProgressBar)view.findViewById(R.id.footer_progress));
            
        }
        
        LotteryDetailAdapter adapter = new LotteryDetailAdapter(this);
        adapter.setData(mLotteries);
        adapter.setButtonClickListner(mButtonClickListener);
        
        mListView.setAdapter(adapter);
    }
    
    private void refreshDataWhenStateChange()
    {
        if (mListView != null)
        {
            // The adapter is unwrapped to reach the LotteryDetailAdapter, which is given the
            // current list and told to redraw.
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)mListView.getAdapter();
            LotteryDetailAdapter adapter = (LotteryDetailAdapter)headerViewListAdapter.getWrappedAdapter();
            adapter.setData(mLotteries);
            adapter.notifyDataSetChanged();
        }
    }
    
    private ProgressBar moreProgressBar;
    
    private RelativeLayout mFooterView;
    
    /**
     * <更多消息>
     */
    View.OnClickListener onAddMoreListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            
            // The spinner shows at once, even if a load is already running.
            moreProgressBar.setVisibility(View.VISIBLE);
            
            // The flag check and page increment are posted to mHandler so they run on the main
            // thread, in order with the result handling. Example: after page 1 has loaded, a tap
            // sets the flag and requests page 2.
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    if (mIsLoadMore)
                    {
                        return;
                    }
                    mIsLoadMore = true;
                    mPageNumber++;
                    new Thread(mHttpRunnable).start();
                }
            });
        }
    };
    
    private void showCommitDialog()
    {
        // The dialog is built once on first use, then shown again on later taps.
        if (mCommitDialog == null)
        {
            mCommitDialog = new Dialog(this, R.style.Theme_Dialog);
            mCommitDialog.setContentView(R.layout.lottery_commit_pop);
            
            View commit = mCommitDialog.findViewById(R.id.pop_commit);
            commit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The confirm dialog is closed before the progress dialog opens and the claim
                    // thread starts.
                    closeCommitDialog();
                    
                    Util.showProgressDialog(LotteryDetailActivity.this,
                        LotteryDetailActivity.this.getResources().getString(R.string.data_loading));
                    new Thread(mLotteryStateRunnable).start();
                }
            });
            
            View cancel = mCommitDialog.findViewById(R.id.pop_close);
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCommitDialog != null)
                    {
                        closeCommitDialog();
                    }
                }
            });
            // Touches outside the dialog do not close it; only the confirm or close buttons do.
            mCommitDialog.setCanceledOnTouchOutside(false);
        }
        
        mCommitDialog.show();
    }
    
    private void closeCommitDialog()
    {
        if (mCommitDialog != null)
        {
            mCommitDialog.dismiss();
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the progress dialog and the confirm dialog so neither stays open after the
        // activity is destroyed.
        Util.closeDialog();
        closeCommitDialog();
    }
    
    /**
     * Callback that the adapter uses to report row-button taps back to the activity.
     */
    public interface ButtonClickListener
    {
        void onButtonClick(View v);
    }
}

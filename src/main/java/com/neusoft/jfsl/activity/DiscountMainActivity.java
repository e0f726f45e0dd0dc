/*
 * Runs a discount shopping screen that switches between a home view (BldView, filled from a
 * main-page request) and a paged goods list for one category. Worker threads send HTTP requests
 * through DefaultHttpApiClient and report back to mHandler, which changes views on the main
 * thread. Goods pages are written to a local store through DiscountDataControl and read back to
 * fill the adapter. The shared request field is filled by the six-argument refreshData and sent by
 * mHttpRunnable. A pull resets to page 1 and replaces stored goods, while the footer click adds
 * the next page.
 */
package com.neusoft.jfsl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.DiscountMainAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.DiscountCategoryList;
import com.neusoft.jfsl.api.model.DiscountList;
import com.neusoft.jfsl.api.model.DiscountOfenItem;
import com.neusoft.jfsl.api.request.CartCountRequest;
import com.neusoft.jfsl.api.request.DiscountGoodsRequest;
import com.neusoft.jfsl.api.request.DiscountGoodsSlideRequest;
import com.neusoft.jfsl.api.request.DiscountMainRequest;
import com.neusoft.jfsl.api.response.CartCountResponse;
import com.neusoft.jfsl.api.response.DiscountGoodsResponse;
import com.neusoft.jfsl.api.response.DiscountGoodsSlideResponse;
import com.neusoft.jfsl.api.response.DiscountMainResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DiscountGoodsMsg;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DiscountDataControl;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.BldView;
import com.neusoft.jfsl.view.ElasticScrollView;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.OfenImageOnClickListener;
import com.neusoft.jfsl.view.RTPullListView;
import com.neusoft.jfsl.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Message codes from the worker runnables go to mHandler. The isMainPage flag tells the back
 * button and back key whether to leave the screen or return from the goods list to the home view.
 */
@SuppressLint("HandlerLeak")
public class DiscountMainActivity extends TitleActivity {

	private static final String TAG = "DiscountMainActivity";
	/** 获取到主页信息 */
	private static final int INIT_BLD_MAIN_PAGE = 10;
	/** 获取到分类信息 */
	private static final int SLIDE_REQUEST_BACK = 11;
	/** 定义titlebar */
	private TitleBarView mTitleBar = null;
	/** 搜索记录 */
	private RelativeLayout mSearchHistory = null;
	/** 是否为主页面 */
	private boolean isMainPage = true;
	/** 获取购物车信息失败 */
	private static final int CART_COUNT_RESPONSE_FAILED = 5;
	/** 成功获取购物车信息 */
	private static final int CART_COUNT_RESPONSE_SUCCESS = 7;
	/** 商品列表,分类的SUBBAR */
	private RelativeLayout rl_sortbar;
	/** 商品列表,分类的SUBBAR底部的黑色分割线 */
	private View mSplit_line;
	/**
	 * LinearLayout inside activity_slide that receives the BldView and anchors the dial popup, so
	 * it must be set before either is used.
	 */
	private LinearLayout mainView;

	/** 商品列表,存放商品数据 */
	private ArrayList<DiscountGoodsMsg> mGoodsData = new ArrayList<DiscountGoodsMsg>();
	/** 商品列表,是否显示类别列表的标志 */
	private boolean mIsShowSortListView = false;
	/** 商品列表控件 */
	private RTPullListView mGoodsListView = null;
	/** 判断属于加载或刷新，true表示刷新，fasle表示加载 */
	private boolean mIsUpdate = true;

	private static final int REQUEST_USER_DATA_SUCCESS = 3;
	private static final int REQUEST_USER_DATA_FAILED = 4;
	/** 初始化控件 */
	private final int MSG_INIT_VIEW = 0;
	/** 显示对话框 */
	private final int MSG_SHOW_WAIT_DIALOG = 1;
	/** 关闭对话框 */
	private final int MSG_CLOSE_WAIT_DIALOG = 6;
	/** 加载更多成功 */
	private final int LOAD_MORE_SUCCESS = 8;
	/** 刷新完毕 */
	private final int LOAD_NEW_INFO = 9;

	/**
	 * Local store of goods rows; it is cleared on a refresh and added to on "more", and
	 * initGoodsListView reads the list back from it.
	 */
	private DiscountDataControl mGoodsDataControl = null;

	/**
	 * One request object reused for every goods query: refreshData sets id, timestamp, order and
	 * paging, then mHttpRunnable adds token, org id and search key on its worker thread.
	 */
	private DiscountGoodsRequest request = new DiscountGoodsRequest();
	/** True while mHttpRunnable sends request; a pull or "more" then waits for it to end. */
	private volatile boolean mGoodsLoading = false;
	/** 数据总数 */
	private int mGoodsTotal = 0;
	/** 长度步宽 */
	private int mGoodsStep = 10;
	/** 时间戳 */
	private String mGoodsTimeStep = "";
	/** 页码 */
	private int mPageNumber = 1;
	/** 适配器 */
	private DiscountMainAdapter mAdapter = null;
	/** 加到foot的进度条 */
	private ProgressBar moreProgressBar;
	/** 加到listview的footview */
	private RelativeLayout mFooterView;
	/** 排序规则 */
	private String mGoodsOrder = "";
	/** 下一次获取的新数据 */
	private ArrayList<DiscountList> newData = new ArrayList<DiscountList>();

	private String mCateId = null;

	private boolean hasShowShopTime = false;

	/** 分类拉下ListView的高度 */
	private int SubBarheight;

	JfslAlertDialog mDialog;

	/**
	 * Returns the instance stored by the latest onCreate; it is null until the first one runs.
	 */
	public static DiscountMainActivity getInstance() {
		return instance;
	}

	private static DiscountMainActivity instance;

	/**
	 * 方法描述：handleMessage()类的方法，对Message处理类
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DiscountMainResponse response = null;

			// Each case matches a code sent by one of the runnables below or by the list
			// listeners.
			switch (msg.what) {
			case MSG_INIT_VIEW:
				initView();
				break;
			case MSG_SHOW_WAIT_DIALOG:
				// 每次进入尚未获取数据的情况弹出dialog。
				Util.showProgressDialog(DiscountMainActivity.this,
						getResources().getString(R.string.data_loading));
				break;
			case MSG_CLOSE_WAIT_DIALOG:
				Util.closeDialog();
				break;
			case CART_COUNT_RESPONSE_FAILED:
				break;
			case CART_COUNT_RESPONSE_SUCCESS:
				// The cart runnable puts the response's getTotal() here as an Integer.
				Integer count = (Integer) msg.obj;
				Log.i("TAG", "CARTCOUNT " + count);
				mTitleBar.setBuyAmount(count);
				break;
			case LOAD_MORE_SUCCESS:
				moreProgressBar.setVisibility(View.GONE);
				// Runs after a "more" page was stored, hiding the footer spinner and moving the
				// list to its foot.
				mGoodsListView.setSelectionfoot();
				break;
			case LOAD_NEW_INFO:
				// 刷新完成
				mGoodsListView.onRefreshComplete();

				break;
			case INIT_BLD_MAIN_PAGE:
				 // mMainPage puts either a response or an error string in obj; the instanceof test
				 // turns the string into null, so any request failure takes the network-error
				 // toast branch.
				 response = msg.obj instanceof DiscountMainResponse ? (DiscountMainResponse) msg.obj : null;

				if (response == null) {
					Util.toastMessage(
							DiscountMainActivity.this,
							getResources().getString(
									R.string.network_error), Toast.LENGTH_SHORT);
				} else {
					// Ends the home view's pull animation once a reply arrives, before its code is
					// checked.
					mBldView.onRefreshComplete();
					if (response.getCode().intValue() != 0) {
						Util.toastMessage(DiscountMainActivity.this,
								response.getMsg(), Toast.LENGTH_SHORT);
					} else {
						// hasShowShopTime becomes true only when the closed-hours dialog is
						// actually shown, so the hours are checked again on every successful reply
						// until the shop is found closed once.
						if (!hasShowShopTime) {
							showShopTime();
						}
						if (mBldView != null) {

							mBldView.refreshView(response);
							// The click listener is set again on every successful reply; a tapped
							// item opens its detail screen.
							mBldView.setOfenImageOnClickListener(new OfenImageOnClickListener() {

								@Override
								public void imageOnClick(DiscountOfenItem item) {
									doAction(item);
								}

								/**
								 *
								 * 跳转到商品详细
								 *
								 */
								private void doAction(DiscountOfenItem item) {
									Intent intent = new Intent();
									intent.setClass(getBaseContext(),DiscountDetailActivity.class);
									Bundle dataBundle = new Bundle();
									// Sends the item id as a string under "ID" together with
									// "TYPE" "CODE"; a list-row click sends only "ID".
									dataBundle.putString("ID", String.valueOf(item.getId()));
									dataBundle.putString("TYPE", "CODE");
									intent.putExtras(dataBundle);
									startActivity(intent);
								}
							});
						}
					}
				}
				// Closes the wait dialog on every outcome of the main-page reply.
				Util.closeDialog();
				break;

			case SLIDE_REQUEST_BACK:
				Util.closeDialog();
				// As with the main page, an error string in obj becomes null here and shows the
				// network error toast.
				DiscountGoodsSlideResponse slideResponse = msg.obj instanceof DiscountGoodsSlideResponse
						? (DiscountGoodsSlideResponse) msg.obj : null;
				if (slideResponse != null) {
					if (slideResponse.getCode() == 0) {
						initSlide(slideResponse.getData());
					} else {
						Util.toastMessage(DiscountMainActivity.this,
								slideResponse.getMsg(), Toast.LENGTH_SHORT);
					}
				} else {
					Util.toastMessage(
							DiscountMainActivity.this,
							getResources().getString(
									R.string.network_occur_error),
							Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Loads the home page data on a worker thread started by refreshDataAndUI; the token and org
	 * id come from the application object.
	 */
	Runnable mMainPage = new Runnable() {
		public void run() {
			DiscountMainRequest request = new DiscountMainRequest();
			JfslApplication jfslapp = JfslApplication.getInstance();
			// 从application获取token信息
			request.setToken(jfslapp.getCurrentUser().getToken());
			request.setOrgid(jfslapp.getOrgId());
			Message message = Message.obtain();
			message.what = INIT_BLD_MAIN_PAGE;
			try {
				DiscountMainResponse response = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
				message.obj = response;
			} catch (HttpApiException e) {
				message.obj = getString(R.string.network_occur_error);
				e.printStackTrace();
			}

			mHandler.sendMessage(message);
		}
	};

	/**
	 * Fetches the cart count; started from onResume and from a user pull on the home view. A reply
	 * with code 0 sends the total, every other outcome sends the failure code.
	 */
	Runnable cartCountRunnable = new Runnable() {

		public void run() {

			JfslApplication jfslapp = JfslApplication.getInstance();
			// 获取购物车商品数记录
			User cui = jfslapp.getCurrentUser();

			CartCountRequest mRequest = new CartCountRequest();

			mRequest.setToken(cui.getToken());

			// 设置机构类型标志
			mRequest.setType(JfslApplication.getInstance().getOrgType());
			CartCountResponse mResponse = new CartCountResponse();
			Message message;
			try {
				mResponse = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(mRequest);
				message = Message.obtain();
				if (mResponse != null && mResponse.getCode() == 0) { // 判断是否获取成功
					if (mResponse.getCode() == 0) {
						message.what = CART_COUNT_RESPONSE_SUCCESS;
						message.obj = mResponse.getTotal();
					} else {
						message.what = CART_COUNT_RESPONSE_FAILED;
						message.obj = mResponse.getMsg();
					}

				} else {
					message.what = CART_COUNT_RESPONSE_FAILED;
					message.obj = getString(R.string.network_occur_error);
				}
				// 发送消息
				mHandler.sendMessage(message);
			} catch (HttpApiException e) {
				e.printStackTrace();
				message = Message.obtain();
				message.what = CART_COUNT_RESPONSE_FAILED;
				message.obj = getString(R.string.network_occur_error);
				// 发送消息
				mHandler.sendMessage(message);
			}

			// Sent after every path, so a wait dialog opened elsewhere is closed once the cart
			// count returns.
			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
		}

	};

	/**
	 * Sends the shared goods request on a worker thread, stores the reply and posts the list
	 * update. mIsUpdate decides whether stored rows are replaced (refresh) or kept and added to
	 * (more).
	 */
	Runnable mHttpRunnable = new Runnable() {
		public void run() {
			DiscountGoodsResponse response = null;
			User currentUser = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			request.setToken(currentUser.getToken());
			request.setOrgid(JfslApplication.getInstance().getOrgId());
			String searchKey = getSearchKey();
			request.setKey(searchKey);
			try {
				response = DefaultHttpApiClient
						.getDefaulRestApiClient().execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}
			// With no reply or no data the timestamp and total are reset. setGoodsData gets an
			// empty list: on a refresh it clears the store, and on "more" it keeps the old rows.
			// The list is then shown with whatever the store holds.
			if(response==null||response.getData()==null)
			{
				mGoodsTimeStep = "";
				mGoodsTotal = 0;
				newData = new ArrayList<DiscountList>();
				setGoodsData(newData, mIsUpdate);
				initGoodsListView();
				String networkError = getResources().getString(
						R.string.network_occur_error);
				// This fixed text is the toast shown in the no-data case. It is posted to mHandler
				// because this code runs off the main thread.
				String nodata="\u8be5\u5206\u7c7b\u65e0\u5546\u54c1";
				final String tipString=nodata;
				mHandler.post(new Runnable() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void run() {
                    	Log.e("yinlp", "451");
                        Util.toastMessage(DiscountMainActivity.this, tipString,
                                Toast.LENGTH_LONG);
                    }
                });
			}
			else if (!response.getCurrentDateTime().equals(mGoodsTimeStep)) {
				mGoodsTimeStep = response.getCurrentDateTime();
				mGoodsTotal = response.getTotal();
				newData = response.getData();
				setGoodsData(newData, mIsUpdate);
				initGoodsListView();
			}

			mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			// Only a "more" request hides the footer spinner; a refresh ends its pull through
			// LOAD_NEW_INFO instead.
			if (!mIsUpdate) {
				mHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
			}
			// Cleared last, after the messages are queued, so a pull or "more" tapped meanwhile
			// still sees the request as running.
			mGoodsLoading = false;
		}
	};

	/**
	 * Loads the category list for the slide menu; its reply replaces addExtraSlide through
	 * initSlide.
	 */
	Runnable mHttpSlideRunnable = new Runnable() {
		public void run() {
			Message message = Message.obtain();
			message.what = SLIDE_REQUEST_BACK;

			DiscountGoodsSlideRequest slideRequest = new DiscountGoodsSlideRequest();
			User currentUser = ((JfslApplication) getApplicationContext())
					.getCurrentUser();
			slideRequest.setToken(currentUser.getToken());
			slideRequest.setOrgid(String.valueOf(JfslApplication.getInstance().getOrgId()));
			
			try {
				DiscountGoodsSlideResponse slideResponse = DefaultHttpApiClient
				.getDefaulRestApiClient().execute(slideRequest);
				message.obj = slideResponse;
			} catch (HttpApiException e) {
				e.printStackTrace();
				message.obj = getString(R.string.network_occur_error);
			}
			mHandler.sendMessage(message);
		}
	};

	private LayoutInflater mLayoutInflater;
	
	

	/**
	 * Order matters here: the slider id is read before the views are set up, and mGoodsOrder and
	 * mBldView are set before refreshDataAndUI. That way the first goods request uses the default
	 * sort and the home view exists when its visibility is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// A non-empty slider_id extra starts the screen in goods-list mode instead of the home
		// view.
		mSlider_type = getIntent().getStringExtra("slider_id");
		if (StringUtils.hasLength(mSlider_type)) {
			isMainPage = false;
		} else {
			isMainPage = true;
		}
		mLayoutInflater = LayoutInflater.from(getBaseContext());
		RelativeLayout view = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.activity_slide, null);
		mainView = (LinearLayout) view.findViewById(R.id.activity_discount_main);
		setContentView(view);
		activity = this;
		// 获取数据控制类
		mGoodsDataControl = new DiscountDataControl(this);
		/*
		 * 获得当前登录用户
		 */
		currentUser = ((JfslApplication) getApplicationContext()).getCurrentUser();
		// The district at start is kept so refreshDataAndUI can detect a change and reset paging.
		mDistrict = currentUser.getDistrict();
		// 控件初始化
		initView();
		// 获取固定的排序规则
		String[] enSort = getResources().getStringArray(R.array.en_category_sort);
		mGoodsOrder = enSort[0];
		// 添加打电话图标
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A screen that is already closing shows no popup.
				if (isFinishing()) {
					return;
				}
				dialButton = createDialButton();
				
				// Places the dial button 20 px from the bottom-right corner of the window.
				dialButton.showAtLocation(mainView, Gravity.BOTTOM
						| Gravity.RIGHT, 20, 20);
			}
		}, 1000);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBldView = new BldView(this);
		mainView.addView(mBldView, params);
		mBldView.setonRefreshListener(mMainPageOnRefreshListener);
		//加载滑动分类和首页商品
		refreshDataAndUI(false);
		
		/**
		 * 判断是否带有分类ID
		 */
		mCateId = getIntent().getStringExtra("cate_id");
		if(mCateId != null && !mCateId.equals("")){
			String title = getIntent().getStringExtra("title");
			refreshData(mCateId, title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only when it still points to this instance, so a newer
		// instance's reference survives an older one's destroy.
		if (activity == this) {
			activity = null;
		}
	}

	/**
	 * Parses business hours of the form "HH:mm-HH:mm" into minutes of the day and warns when now
	 * is outside them. For example, "08:30-21:00" gives 510 and 1260; at 22:15 now is 1335 > 1260,
	 * so the dialog shows. A part that is not a number makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private void showShopTime() {
		String shopBusinessHours = JfslApplication.getInstance().getShopBusinessHours();
		if(StringUtils.hasLength(shopBusinessHours)&&!"-".equals(shopBusinessHours)){
			String[] timearray = shopBusinessHours.split("-");
			if(timearray.length==2){
				String start = timearray[0];
				String end = timearray[1];
				
				Date d = new Date();
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				String now = df.format(d);
				
				int stime = Integer.valueOf(start.split(":")[0])*60 + Integer.valueOf(start.split(":")[1]);
				int etime = Integer.valueOf(end.split(":")[0])*60 + Integer.valueOf(end.split(":")[1]);
				int nowtime = Integer.valueOf(now.split(":")[0])*60 + Integer.valueOf(now.split(":")[1]);
				
				// Both ends count as open, and a range that wraps past midnight (start later than
				// end) reads as closed at every time.
				if(nowtime>etime||nowtime<stime){
					// The tip joins the resource texts with the full hours and the opening time
					// taken from before the dash.
					String tip = getString(R.string.shopbusinesshours_tips_1)+shopBusinessHours+getString(R.string.shopbusinesshours_tips_2)+shopBusinessHours.split("-")[0]+getString(R.string.shopbusinesshours_tips_3);
					mDialog = new JfslAlertDialog(this).setTitle(getString(R.string.am_cache_tip)).setMessage(tip).setNegativeButtonClickListener("\u77e5\u9053\u4e86", new View.OnClickListener(){
			            
						@Override
						public void onClick(View v) {
							if(mDialog!=null){
								if(mDialog.isShowing()){
									 mDialog.dismiss();
									 mDialog.cancel();
								}
							}
						}
			            
			        });
			        mDialog.show();
			        // Set only here, so a shop found open leaves the check active for the next
			        // reply.
			        hasShowShopTime = true;
				}
				
			}
		}
	}
	
	private PopupWindow dialButton;

	
	/** 打电话的弹出按钮 */
	private PopupWindow createDialButton() {

		// Builds the floating call button: a FrameLayout with the call background and icon, sized
		// to its own content.
		FrameLayout fl = new FrameLayout(getBaseContext());
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl.setLayoutParams(param);
		fl.setBackgroundResource(R.drawable.call_bk);
		ImageView iv = new ImageView(getBaseContext());
		iv.setImageDrawable(getResources().getDrawable(R.drawable.call));
		fl.addView(iv, param);

		// measure(0, 0) passes UNSPECIFIED specs, so the measured size is the content's own size,
		// which then sizes the PopupWindow.
		fl.measure(0, 0);
		fl.setOnClickListener(dialClickListener);

		return new PopupWindow(fl, fl.getMeasuredWidth(), fl.getMeasuredHeight());
	}
	/**
	 * Opens the dialer with the store phone filled in from the current user; ACTION_DIAL does not
	 * place the call itself.
	 */
	private View.OnClickListener dialClickListener = new JfslOnClickListener(this) {

        @Override
        public void afterClick(View arg0) {
        	JfslApplication app = (JfslApplication)getApplication();
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + app.getCurrentUser().getStorePhone() ));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            DiscountMainActivity.this.startActivity(intent);
        }
    };
	
    
    /**
     * Category list passed to DiscountCategoryActivity as a serializable extra when the slide
     * button is tapped.
     */
    private ArrayList<DiscountCategoryList> addExtraSlide = new ArrayList<DiscountCategoryList>();

	protected void initSlide(ArrayList<DiscountCategoryList> slideResponse) {
		if(slideResponse != null){
			ArrayList<DiscountCategoryList> slideData = slideResponse;
			// Replaces the categories that onClickSlideButton passes to DiscountCategoryActivity.
			// Null data leaves the list as it is.
			addExtraSlide.clear();
			addExtraSlide.addAll(slideData);
		}
	}

	/**
	 * A pull on the home view reloads everything and, because fromUser is true, also the cart
	 * count.
	 */
	ElasticScrollView.OnRefreshListener mMainPageOnRefreshListener = new ElasticScrollView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refreshDataAndUI(true);
		}

	};

	/**
	 * Binds the title bar, sort bar, search entry and goods list with its "more" footer. Called
	 * once from onCreate and again on MSG_INIT_VIEW.
	 */
	private void initView() {
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);
		// The dial popup is dismissed first. In list mode the back button returns to the home view
		// instead of leaving the screen.
		mTitleBar.getBackButton().setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if(dialButton!=null){
					dialButton.dismiss();
				}
				if (isMainPage) { // 如果是主页面则执行回退
					onBackPressed();
				} else {
					showMainPage();
				}

			}

		});

		mSplit_line = findViewById(R.id.split_line);
		rl_sortbar = (RelativeLayout) findViewById(R.id.rl_sortbar);

		// 分类SUBBAR的高度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The bar height starts as the title-bar dimension and becomes one twelfth of the display
		// height when that is known. For example, 1920 px gives 160 px, which also sets where the
		// sort dialog appears.
		SubBarheight = (int) getResources().getDimension(R.dimen.title_bar_height);
		if (wm.getDefaultDisplay().getHeight() != 0) {
			SubBarheight = wm.getDefaultDisplay().getHeight() / 12;
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, SubBarheight);
			rl_sortbar.setLayoutParams(ll);

		}


		// Tapping the tv_current_count area opens the search screen.
		mSearchHistory = (RelativeLayout) findViewById(R.id.tv_current_count);
		mSearchHistory.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DiscountMainActivity.this, SearchGoodsActivity.class);
				startActivity(intent);
			}

		});
		

		// 商品列表
		mTvCategory = (TextView) findViewById(R.id.tv_category_name);
		initSortView();
		mGoodsListView = (RTPullListView) findViewById(R.id.lv_goods);
		mGoodsListView.setOnItemClickListener(onItemClickListener); // 设置响应函数

		// 加到listview的footer
		View view = LayoutInflater.from(this).inflate(R.layout.list_footview,
				null);
		// The footer row loads the next page when tapped; initGoodsListView shows it only while
		// more goods remain.
		mFooterView = (RelativeLayout) view.findViewById(R.id.list_footview);
		mGoodsListView.addFooterView(mFooterView);
		// 设置事件相应
		mFooterView.setOnClickListener(onAddMoreListener);
		// 得到加到listview的footview中的进度条
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		// 设置监听
		mGoodsListView.setonRefreshListener(onRefreshListener);
	}

	@Override
	protected void onPause() {
		// If lv_sort is found in this layout and visible, the same sort handler as a list-row
		// click runs before pausing.
		ListView sortListView = (ListView) findViewById(R.id.lv_sort);
		if (sortListView != null && sortListView.getVisibility() == View.VISIBLE) {
			mIsShowSortListView = true;
			isShowSortListView(mIsShowSortListView);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The user and cart count are reloaded on every resume, so changes made on other screens
		// show here.
		currentUser = JfslApplication.getInstance().getCurrentUser();
		
		new Thread(cartCountRunnable).start();
		
		super.onResume();
	}

	/**
	 * Reloads the home page, the slide categories and, when opened from a slider, that category's
	 * goods. Without network it only toasts and ends the home pull. The visibility block at the
	 * end runs in both cases.
	 */
	private void refreshDataAndUI(boolean fromUser) {
		
		if (!Util.isNetworkActive(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),getString(R.string.network_is_invalid),Toast.LENGTH_SHORT).show();
			mBldView.onRefreshComplete();
		} else {

			new Thread(mMainPage).start();

			// 如果是slider点击选项跳转过来
			if (StringUtils.hasLength(mSlider_type)) {
				refreshData(mSlider_type, "");
				
			}

			//显示加载对话框
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);

			/**
			 * 判断小区是否变化
			 */
			if(currentUser!=null){
				
				// A changed district resets the list target, timestamp and page, so the next goods
				// request starts fresh.
				if(mDistrict != null && !mDistrict.equals(currentUser.getDistrict())){
					mDistrict = currentUser.getDistrict();
					mTargetId = "";
					mGoodsTimeStep = "";
					mPageNumber=1;
				}
			}

			

			new Thread(mHttpSlideRunnable).start();
			if(fromUser){
				new Thread(cartCountRunnable).start();
			}
			// On the home view the list parts are hidden here; the mSlider_type block below then
			// sets the final visibility.
			if(isMainPage){
				//当在首页下拉刷新时初始化页面显示
				rl_sortbar.setVisibility(View.GONE); // 隐藏主页分类列表的SUBBAR
				mSplit_line.setVisibility(View.GONE);
				mGoodsListView.setVisibility(View.GONE); // 隐藏主页分类列表(list-view)
			}
		}
		// mSlider_type is cleared in onStop, so after the screen was stopped once, a refresh shows
		// the home view.
		if (StringUtils.hasLength(mSlider_type)) {
			//显示商品列表
			rl_sortbar.setVisibility(View.VISIBLE); // 显示主页分类列表的SUBBAR
			mSplit_line.setVisibility(View.VISIBLE);
			mGoodsListView.setVisibility(View.VISIBLE); // 显示主页分类列表(list-view)
			//隐藏首页BldView
			mBldView.setVisibility(View.GONE);
		} else {
			//隐藏商品列表
			rl_sortbar.setVisibility(View.GONE); // 隐藏主页分类列表的SUBBAR
			mSplit_line.setVisibility(View.GONE);
			mGoodsListView.setVisibility(View.GONE); // 隐藏主页分类列表(list-view)
			//显示首页BldView
			mBldView.setVisibility(View.VISIBLE);
		}
	}
	
	private TextView mTvCategory = null;
	/**
	 * Category id used by every goods request: pull, "more" and sort all read it.
	 */
	private String mTargetId = "";

	// 分类的设置
	/** 最上方SUBBaR上的排序选择 */
	private void initSortView() {
		// 获取排序规则
		String[] strs = getResources().getStringArray(R.array.category_sort);

		TextView textView = (TextView) findViewById(R.id.tv_sort);
		textView.setText(strs[0]);
		LinearLayout llSort = (LinearLayout) findViewById(R.id.ll_sort);
		llSort.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				isShowSortListView(mIsShowSortListView);
			}
		});
	}

	private BldView mBldView;
	private User currentUser;


	/** 给list-view添加相应内容 */
	private void initGoodsListView() {

		mHandler.post(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			public void run() {
				isMainPage = false;
				rl_sortbar.setVisibility(View.VISIBLE); // 显示主页分类列表的SUBBAR
				mSplit_line.setVisibility(View.VISIBLE);
				mGoodsListView.setVisibility(View.VISIBLE); // 显示主页分类列表(list-view)
				if(mBldView!=null){
					mBldView.setVisibility(View.GONE);
				}

				// Falls back to looking up and wiring the list if initView has not set it.
				if (mGoodsListView == null) {
					mGoodsListView = (RTPullListView) findViewById(R.id.lv_goods);
					mGoodsListView.setOnItemClickListener(onItemClickListener); // 设置响应函数
					// 加到listview的footer
					View view = LayoutInflater.from(DiscountMainActivity.this)
							.inflate(R.layout.list_footview, null);
					mFooterView = (RelativeLayout) view
							.findViewById(R.id.list_footview);
					mGoodsListView.addFooterView(mFooterView);
					// 设置事件相应
					mFooterView.setOnClickListener(onAddMoreListener);
					// 得到加到listview的footview中的进度条
					moreProgressBar = (ProgressBar) view
							.findViewById(R.id.footer_progress);
					// 设置监听
					mGoodsListView.setonRefreshListener(onRefreshListener);
				}

				// The list is replaced with the store's contents; the row-click handler reads from
				// this same list.
				mGoodsData = getGoodsData();
				if (mGoodsData == null) {
					mFooterView.setVisibility(View.GONE);
				} else if (mGoodsTotal > mGoodsData.size() && mGoodsData.size() > 0) {
					mFooterView.setVisibility(View.VISIBLE);
				} else {
					mFooterView.setVisibility(View.GONE);
				}
				
				// The adapter is created once. Later updates re-read the "key_no_img" preference
				// (default "0") so a changed no-image setting takes effect.
				if (mAdapter == null) {
					mAdapter = new DiscountMainAdapter(mGoodsData,
							DiscountMainActivity.this, mGoodsListView);
					mGoodsListView.setAdapter(mAdapter);
					mAdapter.setCurrentUser(currentUser);
					mAdapter.setTitleBarView(mTitleBar);
				} else {
					String iSNoPicState = SharedPreferencesUtil.getFromFileByDefault(
							DiscountMainActivity.this, "key_no_img", "0");
					// 设置显示是否加载图片模式
					mAdapter.setPicState(iSNoPicState);

					mAdapter.setData(mGoodsData);
					mAdapter.notifyDataSetChanged();
				}

				mHandler.sendEmptyMessage(MSG_CLOSE_WAIT_DIALOG);
			}
		});
	}

	/** 点击条目，进入商品详细 **/
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			ListView sortListView = (ListView) findViewById(R.id.lv_sort);
			if (sortListView != null && sortListView.getVisibility() == View.VISIBLE) {
				mIsShowSortListView = true;
				isShowSortListView(mIsShowSortListView);
			} else {
				Intent intent = new Intent();
				intent.setClass(DiscountMainActivity.this, DiscountDetailActivity.class);
				Bundle bundle = new Bundle();
				// Goods are read at position minus one, so position 1 maps to the first stored
				// item.
				String tatgetId = mGoodsData.get(arg2 - 1).getTargetId();
				bundle.putString("ID", tatgetId);
				intent.putExtras(bundle);
				// 启动新的activity。
				startActivity(intent);
			}

		}
	};

	/** 点击分类，弹出分类列表 */
	private void isShowSortListView(boolean isShowLayout) {
			// Builds a new sort dialog each time, placed at the top of the screen, SubBarheight
			// pixels down and at full device width. A tap outside it or on its bar closes it.
			final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
	        dialog.setContentView(R.layout.help_type_menu);
	        Window win = dialog.getWindow();
	        WindowManager.LayoutParams params = win.getAttributes();
	        params.gravity = Gravity.TOP;
	        params.y = SubBarheight; // 设置一下对话框弹出之后的位置
	        
	        params.width = Util.getDeviceWidth();
	        win.setAttributes(params);
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.show();
	        RelativeLayout rlLayout = (RelativeLayout) dialog.findViewById(R.id.rl_sortbar);
	        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, SubBarheight);
	        rlLayout.setLayoutParams(ll);

			rlLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			TextView tvDlgCategory = (TextView) dialog.findViewById(R.id.tv_category_name);
			tvDlgCategory.setText(mTvCategory.getText());
			ListView lvDlg = (ListView)dialog.findViewById(R.id.lv_sort);
			
			lvDlg.setDividerHeight(1);
			lvDlg.setDrawingCacheBackgroundColor(Color.rgb(183, 181, 192));
			// 获取排序规则
			final String[] strs = getResources().getStringArray(
					R.array.category_sort);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item_discount_sort,
					strs);
			lvDlg.setAdapter(adapter);
			lvDlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					 // The chosen label; it is mapped to an order code after the dialog closes.
					 final String strSortRule = strs[arg2];
					 
					 dialog.dismiss();
						// The refresh is delayed 500 ms after dismissing the dialog.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mIsShowSortListView = false;
								// 给排序栏上显示的text赋值
								TextView textView = (TextView) findViewById(R.id.tv_sort);
								textView.setText(strSortRule);
								// 给排序规则赋值
								String[] sort = getResources().getStringArray(R.array.category_sort);
								String[] sortEn = getResources().getStringArray(R.array.en_category_sort);
								int index = 0;
								// The label's index in category_sort picks the order code at the
								// same index of en_category_sort. For example, the third label
								// gives sortEn[2]. If no label matches, the index stays 0 and the
								// first order is used.
								for(int i=0;i<sort.length;i++){
									if(strSortRule.equals(sort[i])){
										index = i;
										break;
									}
								}
								mGoodsOrder = sortEn[index];
								// A new sort restarts at page 1 as a refresh, so stored rows are
								// replaced.
								mPageNumber = 1;
								mIsUpdate = true;
								refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mGoodsOrder, mPageNumber, currentUser.getToken());
							}
						}, 500);
				}
			});

	}
	
	@Override
	public void onClickSlideButton() {
		// Opens the category screen with the loaded slide categories; its result comes back to
		// onActivityResult under request code 0.
		Intent i = new Intent(this, DiscountCategoryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("addExtraSlide", addExtraSlide);
		i.putExtras(bundle);
		startActivityForResult(i, REQUEST_CODE_CATEGORY);
		super.onClickSlideButton();
	}
	
	//添加分类请求返回值
	private int REQUEST_CODE_CATEGORY = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and super is called only in that case.
		if (resultCode == RESULT_OK) {    
	        switch (requestCode) {  
	        case 0:
	        	if(data != null){
	        		String targetId = data.getStringExtra("targetId");
	        		String name = data.getStringExtra("name");
	        		Log.e("yinlp", "id="+targetId+",name="+name);
	        		// A category is loaded only when both id and name are non-null and non-empty.
	        		if(targetId != null&& name != null&&!targetId.equals("")&& !name.equals("")){
	        			refreshData(targetId, name);
	        		}
	        	}
	            //分类信息
	            break;
	        default:    
	            break;  
	        }
	        super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/** 获取本地数据库数据 */
	private ArrayList<DiscountGoodsMsg> getGoodsData() {
		return mGoodsDataControl.getGoodsData();
	}

	/** 将获取的新数据存储到本地数据库中 */
	private void setGoodsData(ArrayList<DiscountList> data,
			boolean isClearGoodsDB) {
		if (data != null) {
			// On a refresh the old rows are removed before saving, so the store then holds only
			// page 1.
			if (isClearGoodsDB)
				mGoodsDataControl.clearGoodsData(); // 清空数据
			ArrayList<DiscountGoodsMsg> msgs = new ArrayList<DiscountGoodsMsg>();
			DiscountGoodsMsg msg;
			DiscountList item;
			for (int i = 0; i < data.size(); i++) {
				item = data.get(i);
				msg = new DiscountGoodsMsg();
				msg.setTitle(item.getTitle());
				msg.setContent(item.getInfo());
				msg.setCount(item.getCount());
				msg.setGoodsCount(Integer.valueOf(item.getGoodscount()));
				msg.setDiscountPrice(item.getDiscountPrice());
				msg.setTargetId(item.getId());
				msg.setPicPathNet(item.getImgUrl());
				msg.setPrice(item.getPrice());
				msg.setState(item.getState());
				msg.setLimitCount((Integer.parseInt(item.getLimitCount())));
				msgs.add(msg);
			}
			mGoodsDataControl.setGoodsData(msgs);
		}
	}

	private String mSlider_type;
	
	/**
	 * One fixed id and name pair switches back to the home view. Any other pair loads page 1 of
	 * that category, labelling it with the name or a default label when the name is empty. A null
	 * name or id only sets mTargetId.
	 */
	public void refreshData(String targetId, String name) {
		
		if("main".equals(targetId)&&"\u9996\u9875".equals(name)){
			//隐藏商品列表
			rl_sortbar.setVisibility(View.GONE); // 隐藏主页分类列表的SUBBAR
			mSplit_line.setVisibility(View.GONE);
			mGoodsListView.setVisibility(View.GONE); // 隐藏主页分类列表(list-view)
			//显示首页BldView
			mBldView.setVisibility(View.VISIBLE);
			isMainPage = true;
		}else{
			mTargetId = targetId;
			if (name != null) {
				if (targetId != null) {
					// 要求开始获取数据
					if (StringUtils.hasLength(name)) {
						mTvCategory.setText(name);
					} else {
						mTvCategory.setText("\u63a8\u8350\u5206\u7c7b"); // 主页分类名称
					}
					mIsUpdate = true;
					// A chosen category starts at page 1 (the timestamp is kept).
					mPageNumber = 1;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep, mGoodsOrder,
							mPageNumber, currentUser.getToken());
				}
				}
			}
	}
	
	/**
	 * 下拉刷新和上拉加载更多
	 */
	RTPullListView.OnRefreshListener onRefreshListener = new RTPullListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// While a request runs, a pull only ends its animation and starts nothing.
			if (mGoodsLoading) {
				mHandler.sendEmptyMessage(LOAD_NEW_INFO);
				return;
			}
			mIsUpdate = true;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// A pull always reloads from page 1 with the current category, timestamp and
					// sort.
					mPageNumber = 1;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mGoodsOrder, mPageNumber, currentUser.getToken());
					// //////////////////////访问网络数据，数据应该加到本地数据库随后从本地数据库读取数据
					mFooterView.setVisibility(View.GONE);
					
					mHandler.sendEmptyMessage(LOAD_NEW_INFO);
				}
			});
		}
	};
	
	View.OnClickListener onAddMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Taps while a request runs are ignored, so one page is never requested twice.
			if (mGoodsLoading) {
				return;
			}
			moreProgressBar.setVisibility(View.VISIBLE);
			// mIsUpdate false makes mHttpRunnable keep stored rows and add the new page. For
			// example, page 1 becomes 2.
			mIsUpdate = false;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mPageNumber++;
					refreshData(mTargetId, mGoodsTimeStep, mGoodsStep,
							mGoodsOrder, mPageNumber, currentUser.getToken());
				}
			});
		}
	};

	/**
	 * Fills the shared request and starts mHttpRunnable. The wait dialog is skipped when the
	 * screen was opened with a cate_id.
	 */
	private void refreshData(String id, String timestamp, int pagetLen,
			String order, int pageNo, String token) {

		Log.i("TAG", "id = " + id + " timestamp = " + timestamp
				+ " pagetNos = " + pageNo + " order = " + order
				+ " pagetLen = " + pagetLen);
		// 将获取的内容保存到request
		request.setTimeStamp(timestamp);
		request.setId(id);
		request.setOrder(order);
		request.setPageLen(pagetLen);
		request.setPageNo(pageNo);
		request.setToken(token);
		if(mCateId == null || mCateId.equals("")){
			Util.showProgressDialog(this,
					getResources().getString(R.string.data_loading));
		}
		// Set before the thread starts, so a pull or "more" right after this call already sees a
		// request running.
		mGoodsLoading = true;
		new Thread(mHttpRunnable).start();
	}

	/**
	 * District last seen; refreshDataAndUI compares it with the current user's district.
	 */
	private String mDistrict = "";

	// 由于基类中有onClickCartButton，所以在此重构之
	@Override
	public void onClickCartButton() {
		// Opens the cart list with "type" set to "main".
		Intent intent = new Intent();
		intent.setClass(this, DiscountCartListActivity.class);
		intent.putExtra("type", "main");
		startActivity(intent);
	}

	/**
	 * 方法描述：getSearchKey方法
	 * 
	 * @return String
	 */
	private String getSearchKey() {
		String searchKey = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchKey = bundle.getString("SearchKey");
		}
		return searchKey;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the slider type makes later refreshes show the home view and not reload the
		// slider category.
		mSlider_type = "";
	}
	
	
	/**
	 * Hides the sort bar, divider and goods list and shows the home view; nothing happens when
	 * already on the home view.
	 */
	public void showMainPage(){
		if(!isMainPage){
			rl_sortbar.setVisibility(View.GONE); // 隐藏主页分类列表的SUBBAR
			mSplit_line.setVisibility(View.GONE);
			mGoodsListView.setVisibility(View.GONE); // 隐藏主页分类列表(list-view)
			//显示首页BldView
			mBldView.setVisibility(View.VISIBLE);
			isMainPage = true;
		}
	}
	
	public boolean isMainPage() {
		return isMainPage;
	}

	@Override
	public void onBackPressed() {
		// A screen opened with cate_id is closed outright, after dismissing the dial popup.
		// Otherwise back leaves from the home view and returns to it from the list.
		if(mCateId != null && !mCateId.equals("")){
			if(dialButton!=null){
				dialButton.dismiss();
			}
			finish();
		}else{
			
			if (isMainPage) {
				super.onBackPressed();
			} else {
				showMainPage();
			}
		}
		
	}

    /**
     * Forwards a category chosen in the slider to refreshData, which loads it or returns to the
     * home view.
     */
    public OnClickSliderCategoryListener mOnClickSliderCategoryListener = new OnClickSliderCategoryListener() {

		@Override
		public void OnClickSliderCategory(String targetId,
				String name) {
			refreshData(targetId, name);
		}

		@Override
		public void OnCollClickSliderCategory(String targetId,
				String urlString) {
			
		}
    };

	/**
	 * Static reference set in onCreate and cleared in onDestroy only when it still points to that
	 * instance.
	 */
	public static Activity activity;
	
	
	
}

/*
 * Shows one ordered item passed in the launching intent's extras (title, quantity, computed total
 * and image) and lets the user rate it and write a review. The rating bar's whole-number value is
 * kept in mIntScore and echoed in a text view. On save, if the network is up and the review text
 * is non-empty, a worker thread sends a GoodEvaluateRequest with the current user's token, score,
 * text, item id and order id. It posts the outcome to MyHandler on the main thread, which toasts
 * and closes the screen. initView must run before initData, since initData writes into the views
 * found there.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.OrderGoodItem;
import com.neusoft.jfsl.api.request.GoodEvaluateRequest;
import com.neusoft.jfsl.api.response.GoodEvaluateResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 商品评价界面
 * 
 * 
 */
public class AboutmeEvaluateActivity extends TitleActivity {
	private TitleBarView mTitleBarView;

	// model
	private OrderGoodItem mGoodItem;
	/**
	 * Read from the "orderId" extra and sent unchanged with the request; stays null when that
	 * extra is absent.
	 */
	private String orderId;
	// view
	private ImageView mGoodImage;
	private TextView mGoodInfo;
	private TextView mGood_quantity;
	private TextView mTotalPrice;

	private RatingBar mRatingBar;
	private float mScore;
	/**
	 * Whole-number score actually sent; the cast truncates, so a rating of 3.5 becomes 3.
	 */
	private int mIntScore;
	private TextView mEvaluate_value;
	private EditText mEvaluateContent;
	/**
	 * Values for Message.what posted from the worker thread to MyHandler.
	 */
	private static final int HTTP_REQUEST_SUCCESS = 1; // 网络请求成功
	private static final int HTTP_REQUEST_FAILED = 0; // 网络请求失败

	/**
	 * Holds the activity only weakly, so a queued reply does not keep a closed screen alive; a
	 * reply arriving after the activity is collected is dropped.
	 */
	static class MyHandler extends Handler {
 
		private WeakReference<AboutmeEvaluateActivity> reference;
		public MyHandler(AboutmeEvaluateActivity activity)
		{
			reference = new WeakReference<AboutmeEvaluateActivity>(activity); 
		}
		@Override
		public void handleMessage(Message msg) {
			
			final AboutmeEvaluateActivity activity = reference.get();  
            if (activity != null)
            {
             
    			switch (msg.what) {
    			case HTTP_REQUEST_FAILED:
    				// The request did not complete; the screen stays open so it can be sent again.
    				Util.toastMessage(activity.getBaseContext(),
    						activity.getString(R.string.network_error_message), Toast.LENGTH_SHORT);
    				break;
    			case HTTP_REQUEST_SUCCESS:
    				// A null response shows no toast and leaves the screen open.
    				if (msg.obj != null) {
    					GoodEvaluateResponse result = (GoodEvaluateResponse) msg.obj;
    					// Any code of zero or more counts as success; a negative code shows the
    					// server's message instead. Both paths close the screen.
    					if (result.getCode() >= 0) {
    						Toast.makeText(activity.getBaseContext(), "评价成功",
    								Toast.LENGTH_SHORT).show();
    					} else {
    						Util.toastMessage(activity.getBaseContext(),
    								result.getMsg(), Toast.LENGTH_SHORT);
    					}
    					activity.finish();
    				}
    				break;
    			}
            }
		}
	}
	private MyHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout is set, so it exists before any save can post to it.
		mHandler = new MyHandler(AboutmeEvaluateActivity.this);
		setContentView(R.layout.aboutme_good_evaluate);
		initView();
		initData();
	}

	private void initView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		mTitleBarView.setListener(this);
		mGoodImage = (ImageView) findViewById(R.id.good_image);
		mGoodInfo = (TextView) findViewById(R.id.good_info);
		mGood_quantity = (TextView) findViewById(R.id.good_quantity_value);
		mTotalPrice = (TextView) findViewById(R.id.good_total_value);

		mEvaluate_value = (TextView) findViewById(R.id.evaluate_value);
		mEvaluateContent = (EditText) findViewById(R.id.evaluate_content);
		mRatingBar = (RatingBar) findViewById(R.id.evaluate_ratingbar);

		// Starts from the rating set in the layout, truncated the same way; for example 2.5 shows
		// "2".
		mScore = mRatingBar.getRating();
		mIntScore = (int) mScore;

		mEvaluate_value.setText(mIntScore + "");

		mRatingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Only changes made by the user update the score; rating changes made from
						// code leave mIntScore as it was.
						if (fromUser) {
							mIntScore = (int) rating;
							mEvaluate_value.setText(mIntScore + "");
						}
					}
				});

	}

	/**
	 * 读取传入的商品数据
	 */
	private void initData() {
		// 获取intent
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras nothing is filled in and mGoodItem and orderId stay null.
		if (bundle == null) {
			return;
		}
		mGoodItem = (OrderGoodItem) bundle.getSerializable("goodItem");
		mGoodInfo.setText(mGoodItem.getTitle());
		mGood_quantity.setText(mGoodItem.getCount());
		mTotalPrice
				.setText("￥ "
						+ getTotalPrice(mGoodItem.getCount(),
								mGoodItem.getPrice()));
		
		orderId = bundle.getString("orderId");
		loadImage(mGoodItem.getImgUrl(), mGoodImage);
	}

	@Override
	public void onClickSaveButton() {
		// Offline, the screen only toasts and does not call the parent's save handling.
		if (!Util.isNetworkActive(getApplicationContext())) {
			Util.toastMessage(this, getString(R.string.network_error_message),
					Toast.LENGTH_SHORT);
		} else {
			final String content = mEvaluateContent.getText().toString();
			
			
			// Empty text sends nothing, but the parent's save handling below still runs.
			if (null != content && !"".equals(content)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Request
						GoodEvaluateRequest request = new GoodEvaluateRequest();
						JfslApplication application = JfslApplication
								.getInstance();
						request.setToken(application.getCurrentUser().getToken());
						// mIntScore is read on the worker thread when run() executes, not when the
						// button was pressed.
						request.setScore(mIntScore);
						request.setContent(content);
						request.setFoodsId(mGoodItem.getId());
						request.setOrderId(orderId);
						
						
						GoodEvaluateResponse result = null;

						try {
							result = DefaultHttpApiClient
									.getDefaulRestApiClient().execute(request);

						} catch (HttpApiException e) {
							e.printStackTrace();
						}

						Message msg = Message.obtain();
						// A call that threw or gave no response is sent as a failure.
						msg.what = result == null ? HTTP_REQUEST_FAILED : HTTP_REQUEST_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
			
			// Runs right after the thread starts, without waiting for the response.
			super.onClickSaveButton();
		}
	}

	/**
	 * 计算总价
	 */
	protected String getTotalPrice(String count, String price) {
		// Both strings must be decimal numbers; BigDecimal throws NumberFormatException otherwise.
		// Example: count "3" and price "1.5" give 4.5, shown as "4.50".
		BigDecimal countbig = new BigDecimal(count);
		BigDecimal priceBig = new BigDecimal(price);
		BigDecimal totalPrice = countbig.multiply(priceBig);

		double doubleTotal = totalPrice.doubleValue();
		// new BigDecimal(double) takes the exact binary value of the double, so the half-up
		// rounding acts on that value.
		BigDecimal bigTotal = new BigDecimal(doubleTotal);
		bigTotal = bigTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
		doubleTotal = bigTotal.doubleValue();

		// The format comes from the default locale, so the decimal separator follows that locale;
		// the pattern "0.00" always prints two decimals.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		df.setMaximumFractionDigits(2);
		df.applyPattern("0.00");
		return df.format(doubleTotal);
	}

	/**
	 * 格式化数字
	 */
	protected String getFormatNumber(String price) {
		// Example: "5" becomes "5.00". A non-numeric string makes Double.parseDouble throw
		// NumberFormatException.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		df.setMaximumFractionDigits(2);
		df.applyPattern("0.00");
		return df.format(Double.parseDouble(price));
	}

	/**
	 * 设置图片
	 * 
	 * @param userImage
	 * @param userIcon
	 */
	private void loadImage(String userImage, ImageView userIcon) {
		Util.defaultDisplayImage( userImage, userIcon);
	}
	
	@Override
	protected void onDestroy() {
		// Drops replies still queued at destroy time, so they cannot toast or call finish on this
		// instance.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
}

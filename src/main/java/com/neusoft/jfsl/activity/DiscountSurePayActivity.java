/*
 * Shows a payment confirmation screen for one or more orders and takes the user through voucher
 * choice and payment. It first fetches a voucher rule on a background thread and uses it to work
 * out how much of the price a voucher may cover. The user then picks a voucher and a payment
 * method. Background runnables post their outcomes to mHandler, which drives each next step on the
 * main thread. A successful rule fetch builds the voucher section, and a successful confirm
 * request replaces the price and subject with server values before starting the Alipay flow, whose
 * result comes back as RQF_PAY. The list and the adapter share selection state through checkarray
 * and selectedPay, and mRemainderPrice holds the amount that is finally charged.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.lib.AlipayRoot;
import com.alipay.android.app.lib.Result;
import com.alipay.android.app.lib.Rsa;
import com.alipay.android.app.sdk.AliPay;
import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.DiscountPayAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.AmVoucherModel;
import com.neusoft.jfsl.api.model.OrderList;
import com.neusoft.jfsl.api.model.Vouchers;
import com.neusoft.jfsl.api.request.UpaywayRequest;
import com.neusoft.jfsl.api.request.VoucherRuleRequest;
import com.neusoft.jfsl.api.response.UpaywayResponse;
import com.neusoft.jfsl.api.response.VoucherRuleResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.UnionPay;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 确认支付界面
 */
public class DiscountSurePayActivity extends TitleActivity {
	/**
	 * These codes share mHandler with RQF_PAY (1) and RQF_LOGIN (2), so they must stay distinct
	 * from those values.
	 */
	private static final int UPAYWAY_FAILD = 3;
	private static final int UPAYWAY_SUCCESS = 4;
	private static final int GET_VOUCHER_RULE_SUCCESS = 5;
	private static final int GET_VOUCHER_RULE_FAILD = 6;
	private String TAG = "DiscountSurePayActivity";
	private TitleBarView mTitleBar;
	private LinearLayout mPayTypeLayout, mTicketListLayout;
	/**
	 * Index into the pay titles, or -1 while nothing is chosen, which payType answers with a
	 * toast. Index 0 confirms with the server and then pays through Alipay, and index 1 starts
	 * UnionPay.
	 */
	private int selectedPay = -1;
	private PayAdapter pAdapter;
	private String mSubject = "", mBody = " ";// 订单主题,内容,
	/**
	 * Once a method is clicked, this list holds one entry per pay title: 1 for the chosen method
	 * and 0 for the rest. It stays empty until the first click, so the adapter draws every method
	 * unselected.
	 */
	private ArrayList<Integer> checkarray = new ArrayList<Integer>();// 记录用户选择状态
	private String mPrice; // 订单价格
	private Button mBtnPaySure;
	private TextView mTvPrice;// 价格
	private RelativeLayout mrlRemainderPrice, mTicketLayout;
	private TextView mtvRemainderPrice, mPricePercent;
	/**
	 * Highest voucher discount the current rule allows, kept as a formatted price string.
	 */
	private String mRulePrice;
	private AmVoucherModel voucher;
	/**
	 * Amount left to pay after the voucher. A successful confirm request overwrites it with the
	 * server's total.
	 */
	private String mRemainderPrice;
	/**
	 * ruletype "1" means rulecount is a fixed amount, and "2" means rulecount is a ratio of the
	 * price.
	 */
	private String ruletype, rulecount;
	/**
	 * When this is non-null, a successful Alipay payment returns to the order list instead of the
	 * main tab.
	 */
	Class classString;
	/**
	 * Built from the comma-separated ORDERIDS extra, so "12,15" becomes {"12","15"}. Each id gets
	 * its own voucher entry in the confirm request.
	 */
	private String[] mOrderIds;
	String typeString;
	private static final int RQF_PAY = 1;// 支付
	private static final int RQF_LOGIN = 2;
	ArrayList<OrderList> mData = new ArrayList<OrderList>();
	/**
	 * Replaced by the "mType" extra in onCreate and only logged afterwards.
	 */
	private String mType = "1";
	// 确认支付对象
	public View.OnClickListener onClickPaySureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does the same as the title bar's save button.
			payType();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discount_sure_pay);
		// The caller must supply SUBJECT, PRICE and ORDERIDS, because all three are read without a
		// null check.
		Bundle bundle = this.getIntent().getExtras();
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setListener(this);
		mPayTypeLayout = (LinearLayout) findViewById(R.id.paytype_layout);
		mSubject = bundle.getString("SUBJECT");
		mPrice = bundle.getString("PRICE");
		mOrderIds = bundle.getString("ORDERIDS").split(",");
		typeString = bundle.getString("TYPE");
		mType = bundle.getString("mType");
		Log.i("TAG", "VOUCHER TYPE"+mType);
		// Only the first voucher in the passed list is preselected. It is drawn only after the
		// rule arrives.
		if(bundle.getSerializable("Voucher")!=null){
		ArrayList<AmVoucherModel> list = (ArrayList<AmVoucherModel>) bundle
				.getSerializable("Voucher");
		if(list.size()>0){
			voucher = list.get(0);
		}
		}
		classString = (Class) bundle.getSerializable("CLASSNAME");
		mData = (ArrayList<OrderList>) bundle.getSerializable("DATA");
		Util.setDeviceWidthHeight(this);
		// The dialog is closed by the handler on either voucher rule message.
		Util.showProgressDialog(this);
		Log.i("TAG", "SHOW11111");
		// The rule is fetched off the main thread, and the voucher section is built only when its
		// result reaches mHandler.
		new Thread(getVoucherRule).start();
		initListView();
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvPrice.setText(Util.getFormatPrice(mPrice));

	}

	/**
	 * 初始化支付方式
	 */
	private void initListView() {
		ListView lv = (ListView) findViewById(R.id.lv_pay_select);// 支付列表
		DiscountPayAdapter adapter = new DiscountPayAdapter(this, checkarray);
		ArrayList<String> items = new ArrayList<String>();
		// A single placeholder item gives the list exactly one row, and PayAdapter draws every
		// payment method inside that row.
		items.add("string");
		pAdapter = new PayAdapter(this, items);// 支付适配器
		lv.setAdapter(pAdapter);
		// With only one row, position is always 0 here. Clicks on a single method are handled by
		// the listeners set in getView.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is rebuilt from scratch so that exactly one entry is 1.
				checkarray.clear();
				int ct = pAdapter.mStrsTitle.length;
				for (int i = 0; i < ct; i++) {
					if (i == position) {
						checkarray.add(1);// 选中设置为1
						selectedPay = position;
					} else {
						checkarray.add(0);// 其余的设置为0
					}
				}
				pAdapter.notifyDataSetChanged();
			}

		});
		pAdapter.notifyDataSetChanged();
	}

	/**
	 * Derives mRulePrice and mRemainderPrice from the fetched rule and makes the voucher rows
	 * visible. Rule types other than "1" and "2", including a null type after a failed fetch, give
	 * a zero discount and leave the voucher row without a click listener.
	 */
	private void initTicketView() {
		mrlRemainderPrice = (RelativeLayout) findViewById(R.id.rl_remainder_price);
		mTicketLayout = (RelativeLayout) findViewById(R.id.rl_ticket);
		mtvRemainderPrice = (TextView) findViewById(R.id.tv_remainder_price);

		mrlRemainderPrice.setVisibility(View.VISIBLE);
		mTicketLayout.setVisibility(View.VISIBLE);
		boolean flag = false;
		mPricePercent = (TextView) findViewById(R.id.price_percent);
		//判断是抵用类型还是折扣类型
		if ("1".equals(ruletype)) {
			// Fixed amount: with rulecount "5" and price "30", mRulePrice is 5 and the remainder
			// is 25.
			mRulePrice = Util.getFormatPrice(String.valueOf(Double
					.valueOf(rulecount)));
			mPricePercent.setText("本次支付可使用代金券"
					+ Util.getFormatPrice(String.valueOf(Double
							.valueOf(rulecount))) + "元");
			mRemainderPrice = Util.getFormatPrice(String.valueOf(Double
					.valueOf(mPrice) - Double.valueOf(rulecount)));
			flag = true;
		} else if ("2".equals(ruletype)) {
			// Ratio: with rulecount "0.1" and price "30", mRulePrice is 3 and the remainder is 27.
			mRulePrice = Util.getFormatPrice(String.valueOf((Double
					.valueOf(rulecount) * Double.valueOf(mPrice))));
			mPricePercent
					.setText("本次支付可使用代金券"
							+ Util.getFormatPrice(String.valueOf(Double
									.valueOf(rulecount)
									* Double.valueOf(mPrice))) + "元");
			mRemainderPrice = Util.getFormatPrice(String.valueOf((Double
					.valueOf(mPrice)
					- (Double.valueOf(rulecount) * Double.valueOf(mPrice)))));
			flag = true;
		} else {
			mPricePercent.setText("本次支付可使用代金券0元");
			mRulePrice = "0";
			mRemainderPrice = mPrice;
		}
		// The full price is displayed at this point. A lower amount appears only once
		// showTicketLayout applies a voucher.
		mtvRemainderPrice.setText(Util.getFormatPrice(mPrice));
		mTicketListLayout = (LinearLayout) findViewById(R.id.ll_ticket);
		// The voucher picker can only be opened when a rule exists. It is started with request
		// code 1, and onActivityResult expects result code 1 with a "voucherObj" extra.
		if (flag) {
			mTicketLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DiscountSurePayActivity.this,
							AboutMeVoucherActivity.class);
					intent.putExtra("state", "2");
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG", "resultCode"+resultCode);
		// UnionPay results are matched by request code first. Any other result that carries code 1
		// is treated as a voucher pick.
		if (requestCode == UnionPay.RESULT_CODE) {
			UnionPay.onResult(this, data);
		} else if (resultCode == 1) {
			// 处理返回的代金券信息
			voucher = (AmVoucherModel) data.getExtras().getSerializable(
					"voucherObj");
			showTicketLayout();
		}
	}

	/**
	 * Draws the chosen voucher as a card and lowers the remainder by the voucher's money or by
	 * mRulePrice, whichever is smaller. It uses views and mRulePrice that only initTicketView
	 * sets, so it must run after that method.
	 */
	private void showTicketLayout() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.use_ticket_item, null);
		TextView ticketMoney = (TextView) view.findViewById(R.id.ticket_money);
		TextView ticketTitle = (TextView) view.findViewById(R.id.ticket_title);
		TextView ticketUseTime = (TextView) view
				.findViewById(R.id.ticket_use_time);
		ticketTitle.setText(voucher.getName());
		ticketMoney.setText("￥" + voucher.getMoney() + "元");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String date = "";
		if (voucher.getStartTime() != null) {
			// Start and end times are seconds, so they are multiplied by 1000 to get the
			// milliseconds that Date expects.
			Long timestamp = Long.parseLong(voucher.getStartTime()) * 1000;
			date = sdf.format(new java.util.Date(timestamp)) + " - ";
		}

		if (voucher.getEndTime() != null) {
			Long timestamp = Long.parseLong(voucher.getEndTime()) * 1000;
			date = date + sdf.format(new java.util.Date(timestamp));
		}
		ticketUseTime.setText(date);

		ImageView ticketDelete = (ImageView) view
				.findViewById(R.id.ticket_delete);
		ticketDelete.setTag(voucher.getId());
		View line = findViewById(R.id.ticket_line);
		mTicketListLayout.setVisibility(View.VISIBLE);
		// With price 30 and mRulePrice 5, a voucher worth 10 leaves 25 to pay, and a voucher worth
		// 3 leaves 27.
		if (Double.valueOf(voucher.getMoney()) > Double.valueOf(mRulePrice)) {
			mRemainderPrice = String.valueOf(Util.getFormatPrice(String
					.valueOf(Double.valueOf(mPrice).doubleValue()
							- Double.valueOf(mRulePrice).doubleValue())));
		} else {
			mRemainderPrice = String
					.valueOf(Util.getFormatPrice(String.valueOf(Double.valueOf(
							mPrice).doubleValue()
							- Double.valueOf(voucher.getMoney()).doubleValue())));
		}
		mtvRemainderPrice.setText(Util.getFormatPrice(mRemainderPrice));
		line.setVisibility(View.VISIBLE);
		// The old card is removed first, so picking a new voucher replaces the shown one instead
		// of stacking cards.
		mTicketListLayout.removeAllViews();
		mTicketListLayout.addView(view);
		ticketDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds back the same capped amount that was subtracted, restoring the pre-voucher
				// total: for example 25 + 5 = 30.
				if (Double.valueOf(voucher.getMoney()) > Double
						.valueOf(mRulePrice)) {
					mRemainderPrice = String.valueOf(Util.getFormatPrice(String
							.valueOf(Double.valueOf(mRemainderPrice)
									.doubleValue()
									+ Double.valueOf(mRulePrice)
											.doubleValue())));
				} else {
					mRemainderPrice = String.valueOf(Util.getFormatPrice(String
							.valueOf(Double.valueOf(mRemainderPrice)
									.doubleValue()
									+ Double.valueOf(voucher.getMoney())
											.doubleValue())));
				}
				mtvRemainderPrice.setText(Util
						.getFormatPrice(mRemainderPrice));
				// With no voucher left, payway sends an empty voucher list.
				voucher = null;
				mTicketListLayout.removeView(view);
				mTicketListLayout.setVisibility(View.GONE);
				line.setVisibility(View.GONE);

			}
		});

	}

	@Override
	public void onClickSaveButton() {
		payType();
	}

	/**
	 * Checks the network first and then branches on the selected method. The UnionPay result
	 * arrives later through onActivityResult, and indices 2 and 3 do nothing.
	 */
	private void payType() {
		if (!Util.isNetworkActive(getApplicationContext())) {
			Util.toastMessage(this, getString(R.string.network_error_message),
					Toast.LENGTH_SHORT);
		} else {
			switch (selectedPay) {
			case 0:
				// The dialog is closed by the UPAYWAY_FAILD or UPAYWAY_SUCCESS handler case.
				Util.showProgressDialog(this);
				Log.i("TAG", "SHOW2222");
				new Thread(payway).start();
				break;
			case 1:
				UnionPay.pay(this);
				break;
			case 2:

				break;
			case 3:

				break;
			default:
				Util.toastMessage(this, "请选择一种支付方式",
						Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	// 支付宝
	private void payForAlipayClient() {
		// Called on the main thread after the server confirmed the order. It builds and signs the
		// order info from mSubject, mBody and mRemainderPrice.
		try {
			AlipayRoot alipayRoot = new AlipayRoot();
			// 去除金额字符串中的特殊字符
			String regEx = "[`~!@#$%^&*()+=|{}';'\\[\\]<>/?~\uff01@#\ufffd?&*\uff08\uff09\u2014\ufffd?|{}\u3010\u3011\u2018\u201d\u201c\u2019\uff1f]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(mRemainderPrice);
			mRemainderPrice = m.replaceAll("").trim();
			String orderInfo = alipayRoot.getNewOrderInfo(mSubject, mBody,
					mRemainderPrice);
			/**
			 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
			 */
			String sign = Rsa
					.sign(orderInfo,
							"RSA_PRIVATE_KEY_PLACEHOLDER");
			// The signature is URL-encoded because it is embedded in the quoted key/value order
			// string.
			sign = URLEncoder.encode(sign);
			// The order string ends as &sign="..."&sign_type="RSA".
			orderInfo += "&" + "sign=\"" + sign + "\"" + "&" + getSignType();

			final String orderInfo2 = orderInfo;

			// AliPay.pay blocks until the payment finishes, so it runs on its own thread and hands
			// the result to mHandler as RQF_PAY.
			Thread thread = new Thread() {
				public void run() {
					AliPay alipay = new AliPay(DiscountSurePayActivity.this,
							mHandler);
					String result = alipay.pay(orderInfo2);

					Message msg = Message.obtain();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(DiscountSurePayActivity.this,
					R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取签名格式参数
	 */
	private String getSignType() {
		String getSignType = "sign_type=" + "\"RSA\"";
		return getSignType;
	}

	/**
	 * 支付方式适配器
	 */
	public class PayAdapter extends BaseAdapter {
		private Context mContext = null;
		private ArrayList<String> data = null;
		private Drawable mNoPic = null;

		int zoomBitmapHeighet = 0;
		private LayoutInflater mInflater = null;
		private int mZoomBitmapWidth;
		private int bitmapWidth, bitmapHeight;
		private String[] mStrsTitle;
		private String[] mStrsContent;
		private Integer[] mIntIconRes;
		private ViewHolder holder;

		public PayAdapter(Context context, ArrayList<String> datalist) {
			mContext = context;
			data = datalist;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater = LayoutInflater.from(mContext);
			mNoPic = mContext.getResources().getDrawable(R.drawable.nopic);
			// The icon target width is a tenth of the screen width, which onCreate measures before
			// building this adapter.
			mZoomBitmapWidth = Util.getDeviceWidth() / 10;
			bitmapWidth = getDefaultPicWidth(mNoPic);
			bitmapHeight = getDefaultPicHeight(mNoPic);
			mStrsTitle = context.getResources().getStringArray(R.array.pay_title);
			mStrsContent = context.getResources().getStringArray(R.array.pay_content);
			mIntIconRes = new Integer[] { R.drawable.msp_icon, R.drawable.msp_icon, R.drawable.msp_icon, R.drawable.msp_icon };
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Log.i("TAG", "POSITION"+position);
			// A fresh holder is made on each call, and it is replaced by the stored one when a
			// view is recycled.
			holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_discount_pay_layout, null);

				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.pay_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row still holds the method views from the previous pass, so they are
			// cleared before new ones are added.
			holder.layout.removeAllViewsInLayout();

			if (mStrsTitle.length == 0)
				return convertView;

			for (int i = 0; i < mStrsTitle.length; i++) {
				View view = mInflater.inflate(
						R.layout.list_item_discount_pay, null);
				ImageView ivCover = (ImageView) view
						.findViewById(R.id.iv_pic_pay);
				TextView title = (TextView) view
						.findViewById(R.id.tv_title_pay);
				TextView content = (TextView) view
						.findViewById(R.id.tv_content_pay);
				ImageView ivSelect = (ImageView) view
						.findViewById(R.id.iv_select_pay);

				Drawable icon = mContext.getResources().getDrawable(
						mIntIconRes[i]);

				bitmapWidth = icon.getIntrinsicWidth();
				bitmapHeight = icon.getIntrinsicHeight();

				if (bitmapWidth != 0) {
					// Keeps the icon's aspect ratio: a 720-pixel-wide screen gives a width of 72,
					// and a 96x48 icon then gets a height of 36.
					zoomBitmapHeighet = (mZoomBitmapWidth * bitmapHeight / bitmapWidth);
				}

				// When checkarray is non-empty it has one entry per title, so index i is in range.
				if (checkarray != null && checkarray.size() > 0 && checkarray.get(i)==1) {
					ivSelect.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.round_select_press));
				} else {
					ivSelect.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.round_select_normal));
				}

				ivCover.setImageDrawable(icon);
				title.setText(mStrsTitle[i]);
				content.setText(mStrsContent[i]);
				// The index is stored as a tag so the click listener knows which method was
				// pressed.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int i = Integer.valueOf(String.valueOf(v.getTag()));
						checkarray.clear();
						for (int j = 0; j < mStrsTitle.length; j++) {
							if (i == j) {
								checkarray.add(1);// 选中设置为1
								selectedPay = i;
							} else {
								checkarray.add(0);// 其余的设置为0
							}
						}
						// Redrawing the row updates every method's selection icon.
						pAdapter.notifyDataSetChanged();

					}

				});
				holder.layout.addView(view);
			}

			return convertView;
		}

		public int getDefaultPicWidth(Drawable draw) {
			return draw.getIntrinsicWidth();
		}

		public int getDefaultPicHeight(Drawable draw) {
			return draw.getIntrinsicHeight();
		}

		private class ViewHolder {
			LinearLayout layout = null;
		}
	}

	/**
	 * 获取优惠规则
	 */
	Runnable getVoucherRule = new Runnable() {

		@Override
		public void run() {

			VoucherRuleRequest request = new VoucherRuleRequest();
			VoucherRuleResponse response = new VoucherRuleResponse();
			// The "".equals form tolerates null, and the null check then routes null ids to the
			// "0" branch as well.
			if (!"".equals(JfslApplication.getInstance().getOrgId())
					&& JfslApplication.getInstance().getOrgId() != null) {
				request.setOrgid(JfslApplication.getInstance().getOrgId());
			} else {
				request.setOrgid("0");
			}
			request.setUsertype(JfslApplication.getInstance().getOrgType());
			Log.i("TAG", "orgid"+JfslApplication.getInstance().getOrgId());
			Log.i("TAG", "orgtype"+JfslApplication.getInstance().getOrgType());
			request.setToken(JfslApplication.getInstance().getCurrentUser()
					.getToken());
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message msg1 = Message.obtain();
				msg1.what = GET_VOUCHER_RULE_FAILD;
				mHandler.sendMessage(msg1);
				return;
			}
			if (response != null) {
				if (response.getCode() == 0) {
					Message msg1 = Message.obtain();
					msg1.obj = response;
					msg1.what = GET_VOUCHER_RULE_SUCCESS;
					mHandler.sendMessage(msg1);
				} else {
					Message msg1 = Message.obtain();
					msg1.what = GET_VOUCHER_RULE_FAILD;
					mHandler.sendMessage(msg1);
				}
			} else {
				Message msg1 = Message.obtain();
				msg1.what = GET_VOUCHER_RULE_FAILD;
				mHandler.sendMessage(msg1);
			}
		}
	};

	/**
	 * 确认支付请求
	 */
	Runnable payway = new Runnable() {

		@Override
		public void run() {

			UpaywayRequest request = new UpaywayRequest();
			UpaywayResponse response = new UpaywayResponse();
			request.setOrderNo(mSubject);
			request.setPayway("2");
			if (!"".equals(JfslApplication.getInstance().getOrgId())
					&& JfslApplication.getInstance().getOrgId() != null) {
				request.setOrgId(JfslApplication.getInstance().getOrgId());
			} else {
				request.setOrgId("0");
			}
			request.setOrgType(JfslApplication.getInstance().getOrgType());
			request.setToken(JfslApplication.getInstance().getCurrentUser()
					.getToken());
			ArrayList<Vouchers> list = new ArrayList<Vouchers>();
			if (voucher != null) {
				// Each order gets an entry that carries the same voucher id. For example, ids
				// "12,15" with voucher 7 give the pairs (12,7) and (15,7).
				for (int i = 0; i < mOrderIds.length; i++) {
					Vouchers voucherItem = new Vouchers();
					voucherItem.setOrderId(mOrderIds[i]);
					voucherItem.setId(voucher.getId());
					list.add(voucherItem);
				}
			}
			request.setVouchers(list);
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
				Message msg1 = Message.obtain();
				msg1.what = UPAYWAY_FAILD;
				mHandler.sendMessage(msg1);
				return;
			}
			if (response != null) {
				if (response.getCode() == 0) {
					Message msg1 = Message.obtain();
					msg1.obj = response;
					msg1.what = UPAYWAY_SUCCESS;
					mHandler.sendMessage(msg1);
				} else {
					Message msg1 = Message.obtain();
					msg1.what = UPAYWAY_FAILD;
					mHandler.sendMessage(msg1);
				}
			} else {
				Message msg1 = Message.obtain();
				msg1.what = UPAYWAY_FAILD;
				mHandler.sendMessage(msg1);
			}
		}
	};

	/**
	 * Created on the main thread along with the activity, so every case below may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY: {
				// The Result is built before the null check.
				Result result = new Result((String) msg.obj);
				if (msg.obj == null) {
					Toast.makeText(
							DiscountSurePayActivity.this,
							result.getResult() != null ? result.getResult()
									: "支付失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					// Any result string that contains "9000" is treated as a successful payment.
					if (((String) msg.obj).indexOf("9000") >= 0) {
						Intent intent = new Intent();
						// Returns to the order list with the incoming type and clears the
						// activities stacked above it.
						if (classString != null) {
							Bundle bundle = new Bundle();
							bundle.putString("type", typeString);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(DiscountSurePayActivity.this,AboutMeOrderListActivity.class);

						} else {
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(DiscountSurePayActivity.this,
									JfslMainTabActivity.class);
						}
						startActivity(intent);
					} else {
						Toast.makeText(DiscountSurePayActivity.this,
								result.getResult(), Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
			case RQF_LOGIN: {

				Result failResult = new Result((String) msg.obj);
				Toast.makeText(DiscountSurePayActivity.this,
						failResult.getResult(), Toast.LENGTH_SHORT).show();
				break;
			}
			case UPAYWAY_FAILD: {
				Util.closeDialog();
				Log.i("TAG", "CLOSE UPAYWAY_FAILD");
				Util.toastMessage(DiscountSurePayActivity.this, "确认支付失败，请重试",
						Toast.LENGTH_SHORT);
				break;
			}
			case UPAYWAY_SUCCESS: {
				Util.closeDialog();
				Log.i("TAG", "CLOSE UPAYWAY_SUCCESS");
				UpaywayResponse response = (UpaywayResponse) msg.obj;
				// The server's figures replace the locally computed ones, so Alipay charges the
				// server's total.
				mPrice = response.getTotalFee();
				mRemainderPrice = response.getTotal();
				mSubject = response.getOrderNo();
				payForAlipayClient();
				break;
			}
			case GET_VOUCHER_RULE_SUCCESS: {
				Util.closeDialog();
				Log.i("TAG", "CLOSE GET_VOUCHER_RULE_SUCCESS");
				VoucherRuleResponse results = (VoucherRuleResponse) msg.obj;
				ruletype = results.getType();
				rulecount = results.getRule();
				// The section must be built before a preselected voucher is drawn, because
				// showTicketLayout relies on its views and on mRulePrice.
				initTicketView();
				if (voucher != null) {
					showTicketLayout();
				}
				break;
			}
			case GET_VOUCHER_RULE_FAILD: {
				Util.closeDialog();
				Log.i("TAG", "CLOSE GET_VOUCHER_RULE_FAILD");
				Util.toastMessage(DiscountSurePayActivity.this, "获取优惠信息失败",
						Toast.LENGTH_SHORT);
				// The section is still built, and with ruletype unset the zero-discount branch
				// applies.
				initTicketView();
				break;
			}
			default:
				// Any unknown message only closes the dialog.
				Util.closeDialog();
				Log.i("TAG", "CLOSE DEFAULT");
				break;
			}
		}
	};

}

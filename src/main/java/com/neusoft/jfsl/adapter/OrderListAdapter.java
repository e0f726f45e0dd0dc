/*
 * Builds the rows of an order list for AboutMeOrderListActivity from OrderItem objects. Each row
 * gets one inflated sub-view per goods line, and the order status string decides the status label
 * and which action buttons show. Confirm-receipt and delete run on plain threads and report back
 * through mHandler, which toasts, reloads the activity or removes the row. Paying runs
 * GetVoucherTask, which fetches vouchers and then opens DiscountSurePayActivity. The click stores
 * the order fields in ORDERID, SUBJECT, PRICE and mType before starting the task, because the task
 * reads them when it finishes.
 */
package com.neusoft.jfsl.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.AboutMeOrderListActivity;
import com.neusoft.jfsl.activity.AboutmeEvaluateActivity;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.DiscountSurePayActivity;
import com.neusoft.jfsl.activity.ServiceCleanActivity;
import com.neusoft.jfsl.activity.ServiceWashingActivity;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.OrderGoodItem;
import com.neusoft.jfsl.api.model.OrderItem;
import com.neusoft.jfsl.api.model.WaitingForPaymentItem;
import com.neusoft.jfsl.api.request.AmVoucherRequest;
import com.neusoft.jfsl.api.request.OrderCompleteRequest;
import com.neusoft.jfsl.api.request.OrderDeleteRequest;
import com.neusoft.jfsl.api.request.OrderUpseqnoRequest;
import com.neusoft.jfsl.api.response.AmVoucherResponse;
import com.neusoft.jfsl.api.response.OrderCompleteResponse;
import com.neusoft.jfsl.api.response.OrderDeleteResponse;
import com.neusoft.jfsl.api.response.OrderUpseqnoResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.DrawableCenterTextView;
import com.neusoft.jfsl.view.JfslAlertDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	/**
	 * Message.what codes for mHandler: ORDER_DELETE carries an Object[] of {response, order}, and
	 * ORDER_COMPLETE carries the response or null.
	 */
	private static final int ORDER_DELETE = 0;
	private static final int ORDER_COMPLETE = 1;
	/**
	 * Kept as the concrete activity type because the handler calls its initData and refreshView.
	 */
	private AboutMeOrderListActivity mContext;
	/**
	 * Backing rows; getCount and getItem treat a null list as empty.
	 */
	private List<OrderItem> list = new ArrayList<OrderItem>();
	LayoutInflater inflater;
	private OrderUpseqnoRequest request;
	/**
	 * One request object is reused for every pay click, and each click overwrites its token, order
	 * id and paging before executing it.
	 */
	private AmVoucherRequest amRequest;
	/**
	 * Sent as the TYPE extra to the pay screen; it is only set through setType.
	 */
	private String type;
	/**
	 * ORDERID, SUBJECT, PRICE and mType hold the values of the most recent pay click until
	 * GetVoucherTask.onPostExecute reads them.
	 */
	private String ORDERID;
	private String SUBJECT;
	private String PRICE;
	private String mType = null;
	/**
	 * Position of the deleted order, looked up when the reply is handled rather than when the
	 * button was clicked.
	 */
	private int del_location;
	/**
	 * The current confirm-receipt dialog; showComfirmDialog dismisses any earlier one so only one
	 * is open.
	 */
	private JfslAlertDialog dialog;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
	 * worker threads send their results here and toasts and list changes run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case ORDER_COMPLETE:
				// A null response means the request threw; the worker has already posted the
				// network-error toast, so nothing more is done.
				if (msg.obj != null) {
					OrderCompleteResponse resp = (OrderCompleteResponse) msg.obj;
					if (resp.getCode() == 0) {
						Util.toastMessage(mContext,"确认收货成功", Toast.LENGTH_SHORT);
						// On success the list is not edited here; the activity's initData is
						// called instead.
						mContext.initData();
					} else {
						Util.toastMessage(mContext, resp.getMsg(),
								Toast.LENGTH_SHORT);
					}
				}
				break;
			case ORDER_DELETE:
				// The array always has two slots, and reply[0] is null when the delete request
				// threw.
				Object[] reply = (Object[]) msg.obj;
				if (null != reply[0]) {
					OrderDeleteResponse response = (OrderDeleteResponse) reply[0];
					// indexOf matches the order by equals, so rows that shifted since the click
					// still resolve to the right order.
					del_location = list.indexOf(reply[1]);
					// The index check skips removal if the order is no longer in the list. This
					// keeps remove() from throwing on a stale index.
					if (response.getCode() == 0 && del_location >= 0) {
						list.remove(del_location);
						OrderListAdapter.this.notifyDataSetChanged();

						// Once the last row is removed, the activity's refreshView is called.
						if (null == list || list.size() == 0) {
							mContext.refreshView();
						}
						Util.toastMessage(mContext, "删除成功",
								Toast.LENGTH_SHORT);

					} else {
						Util.toastMessage(mContext,response.getMsg(),
								Toast.LENGTH_SHORT);
					}
				}
				break;
			}
		};
	};

	public List<OrderItem> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setList(List<OrderItem> list) {
		this.list = list;
	}

	/**
	 * Keeps the field's default empty ArrayList.
	 */
	public OrderListAdapter(AboutMeOrderListActivity context) {
		mContext = context;
		init();
	}

	public OrderListAdapter(AboutMeOrderListActivity mContext,
			List<OrderItem> list) {
		this.mContext = mContext;
		init();
		// A null list falls back to initList, which clears the default list, so the adapter starts
		// with zero rows.
		if (list == null) {
			initList();
		} else {
			this.list = list;
		}
	}

	/**
	 * Must run before getView, because inflater is used there; both constructors call it first.
	 */
	private void init() {
		this.request = new OrderUpseqnoRequest();
		this.amRequest = new AmVoucherRequest();
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * 展示确认收货的对话框
	 */
	private void showComfirmDialog(final String orgID) {

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new JfslAlertDialog(mContext);
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		dialog.setTitle("提示")
				.setMessage("是否确认已经收到商品？")
				.setPositiveButtonClickListener(
						mContext.getString(R.string.ensure),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The network call runs off the handler's thread, and its result
								// comes back as an ORDER_COMPLETE message.
								new Thread(new Runnable() {
									public void run() {
										OrderCompleteRequest request = 
												new OrderCompleteRequest();
										JfslApplication app = JfslApplication
												.getInstance();
										request.setToken(app.getCurrentUser()
												.getToken());
										request.setOid(orgID);
										OrderCompleteResponse response = null;
										// If execute throws, response stays null and the message
										// below is still sent with a null obj.
										try {
											response = DefaultHttpApiClient
													.getDefaulRestApiClient()
													.execute(request);
										} catch (HttpApiException e) {
											/**
											 * 通知UI线程弹出提示信息**/
											mHandler.post(new Runnable() {
												public void run() {
													Util.toastMessage(mContext, 
															mContext.getString(
																	R.string.
																	network_occur_error),
																Toast.LENGTH_LONG);
												}
											});
											e.printStackTrace();
										}
										// Message.obtain takes a message from the shared pool
										// instead of allocating a new one.
										android.os.Message message = android.os.Message
												.obtain();
										message.what = ORDER_COMPLETE;
										message.obj = response;
										mHandler.sendMessage(message);
									}
								}).start();
							}
						})
				.setNegativeButtonClickListener(
						mContext.getString(R.string.cancel),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}).show();
	}

	private void initList() {
		list.clear();
		for (int i = 0; i < 6; i++) {
			WaitingForPaymentItem item = new WaitingForPaymentItem();
			item.setGood_desc("包邮！可丽洁 三合一 包邮！可丽洁 三合一 包邮！可丽洁 三合一 包邮！可丽洁 三合一 ");
			item.setGood_quantity("12");
			item.setGood_total("60.00");
			item.setGoodId(i + 1);
			item.setGoodName("test good " + (i + 1));
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check; an out-of-range position makes list.get throw
		// IndexOutOfBoundsException.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int final_position=position;
		// Each call inflates a fresh row and ignores convertView, so holders, visibilities and
		// listeners never carry over from a recycled row.
		convertView = inflater.inflate(R.layout.aboutme_order_item, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_order_id = (TextView) convertView
				.findViewById(R.id.order_id);
		viewHolder.tv_good_total_value = (TextView) convertView
				.findViewById(R.id.good_total_value);
		viewHolder.order_status_text = (TextView) convertView
				.findViewById(R.id.order_status_text);

		viewHolder.tv_unpayment = (TextView) convertView
				.findViewById(R.id.payment_button);
		viewHolder.tv_cancel_order = (TextView) convertView
				.findViewById(R.id.cancel_order);
		viewHolder.tv_receive = (TextView) convertView
				.findViewById(R.id.receive_text);
		viewHolder.ll_goods = (LinearLayout) convertView
				.findViewById(R.id.lv_good);
		viewHolder.orderType = (TextView) convertView
				.findViewById(R.id.order_type);
		viewHolder.tel = (DrawableCenterTextView) convertView
				.findViewById(R.id.call_him);
		viewHolder.msg = (DrawableCenterTextView) convertView
				.findViewById(R.id.message_him);
		viewHolder.goodCount = (TextView) convertView
				.findViewById(R.id.goods_count);
		viewHolder.order_status_sign = (TextView) convertView
				.findViewById(R.id.order_status_sign);

		convertView.setTag(viewHolder);
		// The row itself takes no focus or clicks, so the inner buttons and goods views receive
		// the touches.
		convertView.setFocusable(false);
		convertView.setFocusableInTouchMode(false);
		convertView.setClickable(false);

		viewHolder.ll_goods.removeAllViewsInLayout();
		final OrderItem item = list.get(position);
		final String orderState = item.getOstatus();
		// The order total goes through getFormatNumber, so "12.5" is shown as "￥ 12.50".
		viewHolder.tv_good_total_value.setText("￥ "
				+ getFormatNumber(item.getTotalPrice()));
		viewHolder.orderType.setText(list.get(position).getOrgTypeName());

		viewHolder.tel.setOnClickListener(new JfslOnClickListener(mContext,
				Rule.OrderCall) {
			@Override
			public void afterClick(View v) {
				// Reads the phone number from list at click time rather than from the captured
				// item; a null or empty number shows a toast instead.
				if (null != list.get(position).getOrgTel()
						&& !"".equals(list.get(position).getOrgTel())) {
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + list.get(position).getOrgTel()));
					// 弹出电话
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "无法与他取得联系...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		viewHolder.msg.setOnClickListener(new JfslOnClickListener(mContext) {

			@Override
			protected void afterClick(View arg0) {
				
				// A local dialog, separate from the dialog field, so it does not interfere with
				// the confirm-receipt dialog.
				final JfslAlertDialog dialog = new JfslAlertDialog(mContext);
				dialog.setTitle("提示").setMessage("本期暂未开发,暂请期待").setNegativeButtonClickListener(
						"确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		// With null or empty goods, the else branch below only sets "0种商品，共0件"; the order id and
		// status views keep their layout defaults.
		final List<OrderGoodItem> goods = item.getGoodList();
		int totalCount = 0;
		if (null != goods && goods.size() > 0) {
			final String orderId = item.getId();
			item.getOrderNo();
			String displayID=item.getDispId();
			viewHolder.tv_order_id.setText(displayID);
			// The order-level status views are set inside this loop, so they are written once per
			// good with the same values; only the evaluate views differ per good.
			for (int i = 0; i < goods.size(); i++) {
				final OrderGoodItem goodItem = goods.get(i);
				final ViewGoodHolder viewGoodHolder = new ViewGoodHolder();
				View goodView = inflater.inflate(R.layout.aboutme_order_good_item,
						null);
				// The count must be an integer string, or parseInt throws NumberFormatException.
				// For example, counts "2" and "3" give totalCount 5, shown as "2种商品，共5件".
				totalCount += Integer.parseInt(goods.get(i).getCount());
				// If the row has no goods container, the count is still added but no goods view is
				// built or added.
				if (viewHolder.ll_goods != null) {
					viewGoodHolder.tv_good_quantity_value = (TextView) goodView
							.findViewById(R.id.good_quantity_value);
					viewGoodHolder.tv_good_total_value = (TextView) goodView
							.findViewById(R.id.good_total_value);
					viewGoodHolder.tv_good_info = (TextView) goodView
							.findViewById(R.id.good_info);
					viewGoodHolder.iv_good_image = (ImageView) goodView
							.findViewById(R.id.good_image);
					viewGoodHolder.tv_evaluate = (TextView) goodView
							.findViewById(R.id.evaluate_text);
					viewGoodHolder.tv_unevaluate = (TextView) goodView
							.findViewById(R.id.evaluate_button);

					loadImage(goods.get(i).getImgUrl(),
							viewGoodHolder.iv_good_image);
					viewGoodHolder.tv_good_quantity_value.setText(goods.get(i)
							.getCount());
					viewGoodHolder.tv_good_total_value.setText("￥ "
							+ getFormatNumber(goods.get(i).getPrice()));
					viewGoodHolder.tv_good_info.setText(goods.get(i)
							.getTitle());

					// Tapping a good stores the order's otype on the application, then opens a
					// screen by org type. "10" opens DiscountDetailActivity with ID, and "11"
					// opens CollectiveShopDetailActivity with targetId; both require a non-empty
					// good id. "1" opens ServiceCleanActivity and "2" opens
					// ServiceWashingActivity. Any other type does nothing.
					goodView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String orgTypeString = item.getOrgType();
							String otype = item.getOtype();
							JfslApplication.getInstance().setOrgType(otype);
							Intent intent = new Intent();
							if ("10".equals(orgTypeString)) {
								if (StringUtils.hasLength(goodItem.getId())) {
									Bundle dataBundle = new Bundle();
									dataBundle.putString("ID",
											goodItem.getId());
									dataBundle.putString("TYPE","Order");
									intent.putExtras(dataBundle);
									intent.setClass(mContext,
											DiscountDetailActivity.class);
									mContext.startActivity(intent);
								} else {
									Util.toastMessage(mContext,
											"找不到该商品。", Toast.LENGTH_SHORT);
								}
							} else if ("11".equals(orgTypeString)) {
								if (StringUtils.hasLength(goodItem.getId())) {
									Bundle dataBundle = new Bundle();
									String goodID = goodItem.getId();
									dataBundle.putString("targetId",
											goodID);
									dataBundle.putString("TYPE","Order");
									intent.putExtras(dataBundle);
									intent.setClass(mContext,
											CollectiveShopDetailActivity.class);
									mContext.startActivity(intent);
								} else {
									Util.toastMessage(mContext,
											"找不到该商品。", Toast.LENGTH_SHORT);
								}
							} else if ("1".equals(orgTypeString)) {
								intent.setClass(mContext,
										ServiceCleanActivity.class);
								mContext.startActivity(intent);
							} else if ("2".equals(orgTypeString)) {
								intent.setClass(mContext,
										ServiceWashingActivity.class);
								mContext.startActivity(intent);
							}
						}
					});

					// The per-good state decides only the evaluation views; the order status
					// decides everything else.
					String state = goods.get(i).getState();

					// For a complete order, "appraisal" goods show the evaluated label and any
					// other state shows the evaluate button.
					if ("complete".equals(orderState)) {
						viewHolder.tv_cancel_order.setVisibility(View.GONE);
						viewHolder.order_status_text.setText(mContext
								.getString(R.string.order_complete));
						viewHolder.order_status_text.setTextColor(Color.RED);
						viewHolder.order_status_text.setVisibility(View.VISIBLE);
						viewHolder.order_status_sign.setText("已完成");

						if ("appraisal".equals(state)) {
							viewHolder.tv_receive.setVisibility(View.GONE);
							viewGoodHolder.tv_evaluate.setVisibility(View.VISIBLE);
							viewGoodHolder.tv_evaluate.setText(mContext
									.getResources().getString(R.string.appraisal));
							viewGoodHolder.tv_unevaluate.setVisibility(View.GONE);
						} else {
							viewGoodHolder.tv_evaluate.setVisibility(View.GONE);
							viewHolder.tv_receive.setVisibility(View.GONE);
							viewGoodHolder.tv_unevaluate.setVisibility(View.VISIBLE);
							getTotalPrice(goods.get(i).getCount(),
									goods.get(i).getPrice());

							// Captured per iteration so each evaluate button sends its own good,
							// together with the order id, to AboutmeEvaluateActivity.
							final OrderGoodItem tempItem = goods.get(i);

							viewGoodHolder.tv_unevaluate
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

											Bundle bundle = new Bundle();
											bundle.putSerializable("goodItem",
													tempItem);
											bundle.putString("orderId", orderId);
											intent.putExtras(bundle);
											intent.setClass(mContext,
													AboutmeEvaluateActivity.class);
											mContext.startActivity(intent);
										}
									});
						}
					} else if ("unpayment".equals(orderState)) {
						viewHolder.order_status_sign.setText("待付款");
						viewHolder.order_status_sign.setTextColor(Color.RED);
						viewGoodHolder.tv_evaluate.setText("");
						viewGoodHolder.tv_evaluate.setVisibility(View.GONE);
						viewGoodHolder.tv_unevaluate.setVisibility(View.GONE);
						viewHolder.tv_receive.setVisibility(View.GONE);
						viewHolder.order_status_text.setVisibility(View.GONE);
						viewHolder.tv_receive.setVisibility(View.GONE);
						viewHolder.tv_unpayment.setVisibility(View.VISIBLE);
						viewHolder.tv_unpayment
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// A new task is made on every click because an AsyncTask
										// instance can run only once.
										GetVoucherTask task = new GetVoucherTask();
										// The pay screen asks the voucher rule of the order's store, as the goods row sets it.
										JfslApplication.getInstance().setOrgType(item.getOtype());
										// Org type "11" sends mType "2" to the pay screen; every
										// other type sends null.
										if ("11".equals(item.getOrgType())) {
											mType = "2";
										} else {
											mType = null;
										}
										// These fields must be set before execute, since
										// onPostExecute reads them to fill the pay screen's
										// extras.
										ORDERID = orderId;
										SUBJECT = item.getOrderNo();
										PRICE = item.getTotalPrice();
										amRequest.setToken(JfslApplication
												.getInstance().getCurrentUser()
												.getToken());
										amRequest.setVstate("2");
										amRequest.setOid(orderId);
										// Asks for the first page of up to 10 vouchers for this
										// order.
										amRequest.setPageLen(10);
										amRequest.setPageNo(1);
										task.execute(amRequest);
									}
								});

						viewHolder.tv_cancel_order.setVisibility(View.VISIBLE);

						viewHolder.tv_cancel_order
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										// The delete request runs on its own thread, and the reply
										// goes back through mHandler as ORDER_DELETE.
										new Thread(new Runnable() {
											public void run() {
												OrderDeleteRequest request = new OrderDeleteRequest();
												JfslApplication app = JfslApplication
														.getInstance();
												request.setToken(app.getCurrentUser()
														.getToken());
												request.setId(item.getId());
												OrderDeleteResponse response = null;
												// On HttpApiException the response stays null, a
												// network-error toast is posted, and the message is
												// still sent.
												try {
													response = DefaultHttpApiClient
															.getDefaulRestApiClient()
															.execute(request);
												} catch (HttpApiException e) {
													/**
													 * 通知UI线程弹出提示信息
													 * **/
													mHandler.post(new Runnable() {
														public void run() {
															Util.toastMessage(mContext, mContext
																	.getString(R.string.network_occur_error), Toast.LENGTH_LONG);
														}
													});
													e.printStackTrace();
												}
												android.os.Message message = android.os.Message.obtain();
												message.what = ORDER_DELETE;
												// The reply carries the order itself, so the handler
												// removes that order wherever it now sits.
												message.obj = new Object[] { response, item };
												mHandler.sendMessage(message);
											}
										}).start();
									}
								});
					} else if ("unrecv".equals(orderState)) {
						viewHolder.order_status_sign.setText("已发货");
						viewHolder.order_status_sign.setTextColor(Color.rgb(83,
								211, 126));
						viewHolder.tv_receive.setVisibility(View.VISIBLE);
						viewHolder.tv_cancel_order.setVisibility(View.GONE);
						viewGoodHolder.tv_evaluate.setVisibility(View.GONE);
						viewGoodHolder.tv_unevaluate.setVisibility(View.GONE);
						viewHolder.order_status_text.setText("店家已发货，请耐心等候");
						viewHolder.order_status_text.setTextColor(Color.RED);
						// The shipped text is set but hidden, so only order_status_sign tells the
						// user the status.
						viewHolder.order_status_text.setVisibility(View.GONE);
						viewHolder.tv_unpayment.setVisibility(View.GONE);

						viewHolder.tv_receive.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showComfirmDialog(item.getId());
							}
						});
					} else if ("prepare".equals(orderState)) {
						viewHolder.order_status_sign.setText("准备发货");
						viewHolder.order_status_sign.setTextColor(Color.rgb(83,
								211, 126));
						viewHolder.tv_receive.setVisibility(View.GONE);
						viewHolder.order_status_text.setText("店家正在备货中，请耐心等待");
						viewHolder.order_status_text.setTextColor(Color.RED);
						viewHolder.order_status_text.setVisibility(View.VISIBLE);
						viewGoodHolder.tv_unevaluate.setVisibility(View.GONE);
					} else if ("payment".equals(orderState)) {
						viewHolder.order_status_sign.setText("已付款");
						viewHolder.order_status_sign.setTextColor(Color.rgb(83,
								211, 126));
						viewHolder.order_status_text.setVisibility(View.VISIBLE);
						viewHolder.tv_unpayment.setVisibility(View.GONE);
						viewHolder.tv_receive.setVisibility(View.GONE);
						viewHolder.order_status_text.setText("订单已生效,等待店家处理");
						viewHolder.order_status_text.setTextColor(Color.RED);
						viewHolder.order_status_text.setVisibility(View.VISIBLE);
					}

					// The goods view is added only after its texts and listeners are set.
					goodView.setFocusable(false);
					goodView.setFocusableInTouchMode(false);
					viewHolder.ll_goods.addView(goodView);

				}

			}
			// Runs once after the loop and trims the status first, so a status with surrounding
			// spaces still gets the paid-order visibility that the untrimmed comparisons in the
			// loop miss. A null status would throw here.
			if ("payment".equals(item.getOstatus().trim())) {
				viewHolder.order_status_text.setVisibility(View.VISIBLE);
				viewHolder.tv_unpayment.setVisibility(View.GONE);
				viewHolder.tv_receive.setVisibility(View.GONE);
			}
			// Shows the number of goods lines and the summed quantities.
			viewHolder.goodCount.setText(goods.size() + "种商品，共" + totalCount
					+ "件");
			return convertView;
		} else {
			viewHolder.goodCount.setText("0种商品，共0件");
			return convertView;
		}
	}

	/**
	 * 图片加载
	 */
	private void loadImage(String userImage, ImageView userIcon) {
		Util.defaultDisplayImage(userImage, userIcon);
	}

	/**
	 * Multiplies count by price as BigDecimal, converts the product to double, rounds it HALF_UP
	 * to 2 places and formats it with the "0.00" pattern. For example, "3" and "19.9" give 59.7,
	 * which is returned as "59.70". A non-numeric string throws NumberFormatException.
	 */
	protected String getTotalPrice(String count, String price) {
		BigDecimal b1 = new BigDecimal(count);
		BigDecimal b2 = new BigDecimal(price);
		double total = b1.multiply(b2).doubleValue();
		total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		// The format comes from the default locale, and applyPattern keeps that locale's symbols,
		// so the decimal separator can be a comma in some locales.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);
		df.applyPattern("0.00");
		return df.format(total);
	}

	/**
	 * Parses the string as a double and always prints two decimals, so "12" becomes "12.00". A
	 * null string throws NullPointerException and a non-numeric one throws NumberFormatException.
	 */
	protected String getFormatNumber(String number) {
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMaximumFractionDigits(2);
		df.applyPattern("0.00");
		return df.format(Double.parseDouble(number));

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Holds the order-level views of one row; getView builds a new one for every call.
	 */
	private class ViewHolder {
		TextView tv_order_id;
		TextView tv_good_total_value;
		TextView order_status_text;
		TextView tv_unpayment;
		TextView tv_cancel_order;
		TextView tv_receive;
		TextView orderType;
		LinearLayout ll_goods;
		DrawableCenterTextView tel;
		DrawableCenterTextView msg;
		TextView goodCount;
		TextView order_status_sign;
	}

	/**
	 * Holds the views of one goods line inside a row.
	 */
	private class ViewGoodHolder {

		TextView tv_good_quantity_value;
		TextView tv_good_total_value;
		TextView tv_good_info;
		ImageView iv_good_image;
		TextView tv_evaluate;
		TextView tv_unevaluate;
	}

	/**
	 * Shows a progress dialog, fetches vouchers off the main thread, then closes the dialog. A
	 * null result shows the network error and a non-zero code shows the server message. On success
	 * it opens the pay screen with the stored order fields and the voucher data.
	 */
	class GetVoucherTask extends
			AsyncTask<AmVoucherRequest, Void, AmVoucherResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Util.showProgressDialog(mContext);
		}

		@Override
		protected void onPostExecute(AmVoucherResponse result) {
			super.onPostExecute(result);
			Util.closeDialog();
			if (null == result) {
				Util.toastMessage(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);

			} else if (result.getCode() != 0) {
				Util.toastMessage(mContext, result.getMsg(), Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, DiscountSurePayActivity.class);
				intent.putExtra("SUBJECT", SUBJECT);
				intent.putExtra("PRICE", PRICE);
				intent.putExtra("ORDERIDS", ORDERID);
				intent.putExtra("CLASSNAME", AboutMeOrderListActivity.class);
				intent.putExtra("TYPE", type);
				intent.putExtra("mType", mType);
				intent.putExtra("Voucher", result.getData());
				mContext.startActivity(intent);
			}
		}

		@Override
		protected AmVoucherResponse doInBackground(AmVoucherRequest... params) {
			// Only the first request is used, and an HttpApiException turns into a null result.
			AmVoucherRequest request = params[0];
			AmVoucherResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}
			return response;
		}

	}

	/**
	 * Follows the same flow as GetVoucherTask, but takes the pay screen's subject and price from
	 * the response and sends no voucher extra.
	 */
	class OrderUpseqNoTask extends
			AsyncTask<OrderUpseqnoRequest, Void, OrderUpseqnoResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Util.showProgressDialog(mContext);
		}

		@Override
		protected void onPostExecute(OrderUpseqnoResponse result) {
			super.onPostExecute(result);
			Util.closeDialog();
			if (null == result) {
				Util.toastMessage(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);

			} else if (result.getCode() != 0) {
				Util.toastMessage(mContext, result.getMsg(), Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, DiscountSurePayActivity.class);
				intent.putExtra("SUBJECT", result.getOrderNo());
				intent.putExtra("PRICE", result.getTotal());
				intent.putExtra("ORDERIDS", ORDERID);
				intent.putExtra("CLASSNAME", AboutMeOrderListActivity.class);
				intent.putExtra("TYPE", type);
				intent.putExtra("mType", mType);
				mContext.startActivity(intent);
			}
		}

		@Override
		protected OrderUpseqnoResponse doInBackground(
				OrderUpseqnoRequest... params) {
			OrderUpseqnoRequest request = params[0];
			OrderUpseqnoResponse response = null;
			try {
				response = DefaultHttpApiClient.getDefaulRestApiClient()
						.execute(request);
			} catch (HttpApiException e) {
				e.printStackTrace();
			}
			return response;
		}

	}
}

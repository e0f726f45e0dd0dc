/*
 * Shows the user's shopping cart grouped by store, loaded from the server, with per-item check
 * boxes and quantity buttons, per-store minimum-order checks and a running total in the bottom
 * bar. Changes flow upward through the listener interfaces: a GoodItemView reports to its
 * StoreItemView, which updates its store total and passes the change to DiscountOrderAdapter,
 * which updates mTotalPrice and mTotalCount. The select-all box flows back down from the adapter
 * to every store view and from there to every good. The views edit the CartModel and
 * CartStoreModel objects held in mCartStores in place, so checkCarts, saveCarts and checkout read
 * the on-screen state straight from those models. Loading, saving and deleting run in AsyncTasks
 * whose callbacks update the views on the main thread; pull-to-refresh saves the checked goods
 * first and then reloads, while onStop only saves.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.CartList;
import com.neusoft.jfsl.api.request.CartBatSaveRequest;
import com.neusoft.jfsl.api.request.CartDelBatRequest;
import com.neusoft.jfsl.api.request.CartDelRequest;
import com.neusoft.jfsl.api.request.CartListAllRequest;
import com.neusoft.jfsl.api.response.CartBatSaveResponse;
import com.neusoft.jfsl.api.response.CartDelBatResponse;
import com.neusoft.jfsl.api.response.CartDelResponse;
import com.neusoft.jfsl.api.response.CartListAllResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.message.model.CartModel;
import com.neusoft.jfsl.message.model.CartStoreModel;
import com.neusoft.jfsl.utils.Logger;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;
import com.neusoft.jfsl.view.RTPullListView;
import com.neusoft.jfsl.view.RTPullListView.OnRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 购物车列表页面<br>
 * </p>
 */
public class DiscountCartListActivity extends TitleActivity {

    /**
     * Empty-cart view; showTakeUpView shows it in place of the list and the bottom bar.
     */
    private LinearLayout mTakeUpLayout;

    private RTPullListView mListView;
    private Button mBtn;
    private LinearLayout myOrderLy;
    private ImageView img_next;
    private RelativeLayout mBottomLayout;

    private TextView mTotalTextView;
    /**
     * Running cart total of checked goods: rebuilt from the server data on each load, then moved
     * only by the increments the goods report through the adapter.
     */
    private float mTotalPrice;
    /**
     * Running number of checked pieces (sum of item counts, not of rows), kept in step with
     * mTotalPrice and shown on the checkout button.
     */
    private int mTotalCount;

    private TextView mGoBack;

    private CheckBox mCartCheckBox;

    // 数据
    private DiscountOrderAdapter mAdapter;
    /**
     * Shared image options used by every GoodItemView when it loads its picture; set in onCreate
     * before the first load can build any item.
     */
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private CartListReceiver receiver;

    /**
     * Server cart data; null until the first successful load. The adapter holds this same list
     * object, so a store removed in the adapter is also removed here.
     */
    private ArrayList<CartStoreModel> mCartStores;

    /**
     * Filtered view of mCartStores rebuilt by checkCarts: one new CartStoreModel per store that
     * has a checked good, sharing the original CartModel objects. It feeds checkout, saveCarts and
     * the delete broadcast.
     */
    private ArrayList<CartStoreModel> currentStatus = new ArrayList<CartStoreModel>();
    /**
     * Reused buffer for the batch-save request; saveCarts clears and refills it on each call.
     */
    private ArrayList<CartList> carts = new ArrayList<CartList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initComponents must run before initEvent, because initEvent attaches listeners to the
        // views it looks up; the image options must exist before requestData, whose result builds
        // the item views that use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_cart_list);

        // init components
        initComponents();
        initEvent();
        initImageLoaderOptions();
        requestData();

        // Listens for the "broad_del_cart" action. From Android 13 on the receiver is registered
        // as not exported, so broadcasts from other apps do not reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broad_del_cart");
        receiver = new CartListReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void initImageLoaderOptions() {
        // Goods pictures show the no_img drawable while loading and for an empty URI, and are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_img) // resource
                .showImageForEmptyUri(R.drawable.no_img) // resource or
                // drawable
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();

        mImageLoader = ImageLoader.getInstance();
    }

    private void initEvent() {
        // Checkout: checkCarts(true) rebuilds currentStatus and returns false, after its own
        // toast, if any store with checked goods is below its minimum. For example, a store with
        // checked goods worth 15 and a minimum of 20 stops checkout here.
        mBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkCarts(true)) {
                    // An empty currentStatus means no store has a checked good; a total of exactly
                    // 0 also blocks checkout. Both cases show the "please choose goods" toast.
                    if (currentStatus.size() != 0 && mTotalPrice != 0) {
                        Bundle bundle = new Bundle();
                        // The filtered stores and the total go to the order screen under the keys
                        // "cartList" and "totalAmount".
                        bundle.putSerializable("cartList", currentStatus);
                        bundle.putFloat("totalAmount", mTotalPrice);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(DiscountCartListActivity.this,
                                DiscountCartOrderActivity.class);
                        startActivity(intent);
                    } else {
                        Util.toastMessage(DiscountCartListActivity.this, "请选择商品",
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        mGoBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initComponents() {

        mBtn = (Button) findViewById(R.id.btn);
        mListView = (RTPullListView) findViewById(R.id.lv_order);
        // Pull-to-refresh first saves the checked goods and then reloads; see saveCarts and
        // SaveCartAsyncTask.
        mListView.setonRefreshListener(mMainPageOnRefreshListener);

        mCartCheckBox = (CheckBox) findViewById(R.id.check_all_checkbox);
        // Checked before any listener is attached; DiscountOrderAdapter.setmList adds its listener
        // later, so this initial state is not pushed to any store.
        mCartCheckBox.setChecked(true);
        mTotalTextView = (TextView) findViewById(R.id.total_all_tv);

        mTakeUpLayout = (LinearLayout) findViewById(R.id.take_up_ll);
        mGoBack = (TextView) findViewById(R.id.go_back);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);

        myOrderLy = (LinearLayout) findViewById(R.id.my_order_ly);
        img_next = (ImageView) findViewById(R.id.btn_next);

        // 获取设备的宽
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The arrow icon is a square whose side is 1/17.7 of the screen width, e.g. 1080 px wide
        // gives (int)(1080 / 17.7) = 61 px.
        int mDeviceWidth = wm.getDefaultDisplay().getWidth();
        int mImgHeight = (int) (mDeviceWidth / 17.7);
        img_next.getLayoutParams().height = mImgHeight;
        img_next.getLayoutParams().width = mImgHeight;
        // Tapping the "my orders" row opens the order list without saving or changing the cart.
        myOrderLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_order = new Intent();
                intent_order.setClass(DiscountCartListActivity.this,
                        AboutMeOrderListActivity.class);
                startActivity(intent_order);

            }
        });

    }

    /**
     * Rebuilds currentStatus from mCartStores, keeping only checked goods. It returns true with an
     * empty list when nothing has been loaded. With isBtnCheckOut true, the first store that has
     * checked goods but an OverDeliveryPrice flag of false (set by
     * StoreItemView.checkStoreTotalAmount) stops the scan with a toast and false, leaving only the
     * stores scanned before it in currentStatus.
     */
    private boolean checkCarts(boolean isBtnCheckOut) {
        currentStatus.clear();
        if (mCartStores == null) {
            return true;
        }
        Iterator<CartStoreModel> iterator = mCartStores.iterator();
        while (iterator.hasNext()) {
            CartStoreModel cartStoreModel = iterator.next();
            CartStoreModel temp = new CartStoreModel();
            ArrayList<CartModel> tempList = new ArrayList<CartModel>();
            // Items are added by reference, so later check or quantity changes also show in
            // currentStatus until the next rebuild.
            for (CartModel cartModel : cartStoreModel.getItems()) {
                if (cartModel.isChecked()) {
                    tempList.add(cartModel);
                }
            }
            // Stores with no checked goods are left out of currentStatus entirely.
            if (tempList.size() == 0) {

            } else {
                // Only checkout enforces the minimum order; the save path in the else branch
                // copies the store whatever its flag is.
                if (isBtnCheckOut) {
                    if (cartStoreModel.isOverDeliveryPrice()) {
                        // The copy carries the store's delivery price, flag, name, type and id,
                        // but only the checked items.
                        temp.setItems(tempList);
                        temp.setDeliveryPrice(cartStoreModel.getDeliveryPrice());
                        temp.setOverDeliveryPrice(cartStoreModel
                                .isOverDeliveryPrice());
                        temp.setOrgName(cartStoreModel.getOrgName());
                        temp.setOrgType(cartStoreModel.getOrgType());
                        temp.setOrgId(cartStoreModel.getOrgId());
                        currentStatus.add(temp);
                    } else {
                        Util.toastMessage(DiscountCartListActivity.this,
                                "未满足凑单条件", Toast.LENGTH_SHORT);
                        return false;
                    }
                } else {
                    temp.setItems(tempList);
                    temp.setDeliveryPrice(cartStoreModel.getDeliveryPrice());
                    temp.setOverDeliveryPrice(cartStoreModel
                            .isOverDeliveryPrice());
                    temp.setOrgName(cartStoreModel.getOrgName());
                    temp.setOrgType(cartStoreModel.getOrgType());
                    temp.setOrgId(cartStoreModel.getOrgId());
                    currentStatus.add(temp);
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the whole cart for the logged-in user's token and the application's org type;
     * RequestListAsyncTask then fills the screen.
     */
    private void requestData() {
        CartListAllRequest request = new CartListAllRequest();
        request.setToken(JfslApplication.getInstance().getCurrentUser().getToken());
        request.setOrgtype(JfslApplication.getInstance().getOrgType());
        new RequestListAsyncTask().execute(request);
    }

    /**
     * Sends the same full reload as requestData whatever isByUser is, so the progress dialog is
     * always shown.
     */
    private void refreshView(boolean isByUser) {
        CartListAllRequest request = new CartListAllRequest();
        request.setToken(JfslApplication.getInstance().getCurrentUser().getToken());
        request.setOrgtype(JfslApplication.getInstance().getOrgType());
        new RequestListAsyncTask().execute(request);
    }

    private OnRefreshListener mMainPageOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Saving with isByUser true makes SaveCartAsyncTask reload the list once the save
            // finishes.
            saveCarts(true);
        }

    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Handles the "broad_del_cart" broadcast by deleting, with one request, every good in
     * currentStatus, which holds the checked goods from the most recent checkCarts call (checkout,
     * or saveCarts from pull-to-refresh or onStop).
     */
    class CartListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broad_del_cart".equals(intent.getAction())) {
                // Builds a comma-separated id list, e.g. product ids 12 and 34 become "12,34".
                StringBuffer sb = new StringBuffer();

                for (CartStoreModel storeModel : currentStatus) {
                    for (CartModel cartModel : storeModel.getItems()) {
                        sb.append(cartModel.getProductId());
                        sb.append(",");
                    }
                }
                // Drops the trailing comma; an empty buffer is left as it is, and the request then
                // carries an empty id.
                if (!"".equals(sb.toString())) {
                    sb.deleteCharAt(sb.toString().length() - 1);
                }

                CartDelRequest request = new CartDelRequest();
                request.setId(sb.toString());
                request.setToken(JfslApplication.getInstance().getCurrentUser()
                        .getToken());
                new CartDelAsyncTask(new CartDelCallBack() {

                    @Override
                    public void getResult(CartDelResponse result) {
                        // On code 0 the whole list is reloaded from the server, which resets
                        // totals and the adapter; any other result leaves the screen unchanged.
                        if (result != null) {
                            if (result.getCode() == 0) {
                                // 刷新界面
                                refreshView(false);
                            }
                        }
                    }
                }).execute(request);
            }
        }
    }

    /**
     * Supplies one StoreItemView row per store and ties the rows to the activity. As a
     * GoodStatusChangeListener it turns amount changes reported by stores into the activity
     * totals; through its store listener it keeps the select-all box in step with the stores.
     */
    class DiscountOrderAdapter extends BaseAdapter implements
            GoodStatusChangeListener {
        /**
         * Number of stores whose box was turned on, compared with getCount to decide when
         * select-all turns on. A new adapter starts it at 0 and only store events change it.
         */
        private int selectedNum = 0;

        private List<CartStoreModel> mList;
        // 全选框的变化由店铺条目引起时为true，此时不通知各店铺
        private boolean isEventFromStore;
        /**
         * Store views that follow the select-all box. A view is added only when getView creates
         * it, so recycled views are not registered twice.
         */
        private List<CartStatusChangeListener> listeners = new ArrayList<CartStatusChangeListener>();

        public List<CartStoreModel> getmList() {
            return mList;
        }

        public DiscountOrderAdapter() {
            super();
        }

        public DiscountOrderAdapter(List<CartStoreModel> list) {
            super();
            this.mList = list;
        }

        public void addCartStatusChangeListener(CartStatusChangeListener listener) {
            listeners.add(listener);
        }

        public void removeCartStatusChangeListener(
                CartStatusChangeListener listener) {
            listeners.remove(listener);
        }

        /**
         * Calls setChecked on each registered store view; each store's box listener then sets all
         * of that store's goods.
         */
        public void notifyAllStoreItem(boolean isChecked) {
            for (CartStatusChangeListener listener : listeners) {
                listener.cartCheckedChange(isChecked);
            }
        }

        /**
         * Also attaches the select-all listener. Changes the adapter causes itself
         * (isEventFromStore true) are skipped so that one store unchecking the select-all box does
         * not uncheck every other store.
         */
        public void setmList(List<CartStoreModel> mList) {
            this.mList = mList;

            mCartCheckBox
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (!isEventFromStore) {
                                notifyAllStoreItem(isChecked);
                            }
                        }
                    });
        }

        @Override
        public int getCount() {
            // The no-argument constructor leaves mList null, so the list shows no rows until
            // setmList is called.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Callbacks from store rows to the adapter.
         */
        private StoreStatusChangeListener storeStatusChangeListener = new StoreStatusChangeListener() {

            @Override
            public void storeCheckedChange(boolean isChecked) {
                // selectedNum is incremented only when isChecked is true, because of the
                // short-circuit &&. Example: with 3 stores and selectedNum 2, checking the third
                // makes it 3 == getCount(), so select-all turns on without pushing anything back
                // to the stores.
                if (isChecked && ++selectedNum == getCount()) {
                    isEventFromStore = true;
                    mCartCheckBox.setChecked(true);
                    isEventFromStore = false;
                } else if (!isChecked) {
                    isEventFromStore = true;
                    --selectedNum;
                    mCartCheckBox.setChecked(false);
                    isEventFromStore = false;
                }
            }

            @Override
            public void storeDelete(StoreItemView storeItemView) {
                if (storeItemView.isChecked()) {
                    selectedNum--;
                }
                mList.remove(storeItemView.getCartStoreModel());

                // An empty cart switches to the empty-cart view.
                if (mList.size() == 0) {
                    showTakeUpView(true);
                }
                notifyDataSetInvalidated();
                notifyDataSetChanged();
                // Select-all is recomputed from the store models: it turns on only if every
                // remaining store is checked, and on for an empty list. Since isEventFromStore is
                // false here, a change of the box is passed on to every registered store view.
                boolean temp = true;
                if (mList != null) {
                    Iterator<CartStoreModel> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        CartStoreModel storeModel = iterator.next();
                        if (!storeModel.isChecked()) {
                            temp = false;
                            break;
                        }
                    }
                }
                mCartCheckBox.setChecked(temp);
            }
        };

        @SuppressWarnings("unused")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a StoreItemView. A new one gets the store listener, the goods-amount
            // listener (this adapter) and select-all registration once; a recycled one keeps them.
            StoreItemView viewHolder;
            if (convertView == null) {
                viewHolder = new StoreItemView(DiscountCartListActivity.this, mList.get(position));

                // adapter中又添加监听
                viewHolder.setListener(storeStatusChangeListener);
                viewHolder.setGoodStatusChangeListener(this);
                this.addCartStatusChangeListener(viewHolder);
                convertView = viewHolder;

            } else {
                viewHolder = (StoreItemView) convertView;
            }

            // The last row hides its bottom separator; other rows show it again because a recycled
            // view may have been the last row before.
            if (position == mList.size() - 1) {
                viewHolder.hidenTakeUp();
            } else if (viewHolder.mTakeUp != null) {
                viewHolder.mTakeUp.setVisibility(View.VISIBLE);
            }
            // Binds the store model and rebuilds all of its goods views and its store total, for
            // new and recycled rows alike.
            viewHolder.refreshView(mList.get(position));
            return convertView;
        }

        /**
         * Check changes of single goods are handled by their store; the adapter only follows
         * store-level changes.
         */
        @Override
        public void goodCheckedChange(boolean isChecked) {

            // 不做任何处理
        }

        /**
         * Applies a delta from a store to the activity totals. Example: checking an item of price
         * 5 with count 3 sends count 3 and increment 15, so the button shows 3 more pieces and the
         * price rises by 15; a later '+' press sends 1 and 5.
         */
        @Override
        public void checkedGoodAmountChange(int count, float totalAmount,
                                            float increment) {
            mTotalPrice += increment;
            mTotalTextView.setText(String.valueOf("总价：￥"
                    + Util.getFormatPrice(String.valueOf(mTotalPrice))));

            mTotalCount += count;
            mBtn.setText("去结算(" + mTotalCount + ")");
        }

        @Override
        public void goodDelete(GoodItemView goodItem) {

        }

    }

    /**
     * One store row: a vertical LinearLayout holding the inflated store layout with check box,
     * name, clear-all link, minimum-order tip and a container of goods views. It listens to its
     * goods and to select-all, and reports check changes and store removal to the adapter.
     */
    class StoreItemView extends LinearLayout implements GoodStatusChangeListener, CartStatusChangeListener {
        private Context mContext;

        private CheckBox mStoreSelectBox;
        private TextView titleView;
        private TextView mClearAll;
        private LinearLayout mGoodsll;

        /**
         * Goods views in the same order as the children of mGoodsll; goodDelete removes an entry
         * from both.
         */
        private List<GoodItemView> mGoods = new ArrayList<GoodItemView>();

        /**
         * Bound by refreshView; the initStoreTotalAmount, checkStoreTotalAmount and check box
         * listeners read it, so refreshView must run before the row is used.
         */
        private CartStoreModel cartStoreModel;

        private View mTakeUp;

        protected String mStoreName;
        protected boolean mSelected = true;
        /**
         * Number of checked goods in this store. refreshView sets it to the checked item count, and
         * goodCheckedChange and goodDelete then change it by one at a time.
         */
        protected int checkedChildNum = 0;

        private StoreStatusChangeListener listener;

        private CartDelBatCallBack mClearCallBack;
        private GoodStatusChangeListener goodStatusChangeListener;

        public void setGoodStatusChangeListener(
                GoodStatusChangeListener goodStatusChangeListener) {
            this.goodStatusChangeListener = goodStatusChangeListener;
        }

        public void setData(CartStoreModel storeModel) {
            this.cartStoreModel = storeModel;
        }

        public StoreItemView(Context context) {
            super(context);
            this.mContext = context;
            initView();
            initEvent();
        }

        public StoreItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext = context;
            initView();
            initEvent();
        }

        /**
         * Used by the adapter; the model is bound afterwards by refreshView.
         */
        public StoreItemView(DiscountCartListActivity context, CartStoreModel storeModel) {
            super(context);
            this.mContext = context;
            initView();
            initEvent();
        }

        private View mAmountStatus;
        private TextView mAmountTextView;

        /**
         * True while a good's change sets the store box, so the box listener does not push that
         * state back down to every good.
         */
        private boolean isEventFromChild;

        /**
         * Sum of the checked goods' total prices for this store, compared with mMinAmount.
         */
        private float storeTotalAmount;

        private float mMinAmount;
        /**
         * When true, a fixed minimum of 20 replaces the application's delivery price.
         */
        private boolean isDebug = false;

        /**
         * Starts the store total from every checked item's total price, and after that
         * only the check and quantity deltas change it. The minimum comes from the application's
         * delivery price for this store's org type and must be a number Float.parseFloat accepts.
         */
        private void initStoreTotalAmount() {
            storeTotalAmount = 0.0f;
            if (isDebug) {
                mMinAmount = 20f;
            } else {
                mMinAmount = Float.parseFloat(JfslApplication.getInstance().getDeliveryPrice(cartStoreModel.getOrgType()));
            }

            for (CartModel cartModel : cartStoreModel.getItems()) {
                if (cartModel.isChecked()) {
                    storeTotalAmount += cartModel.getTotalPrice();
                }
            }

            checkStoreTotalAmount();
        }

        /**
         * Updates the store's OverDeliveryPrice flag, which checkCarts reads at checkout, and the
         * tip. A minimum of 0 means there is no minimum. Example: minimum 20 and store total 15
         * give a false flag and a tip asking for 5.0 more; at 20 or more the tip is hidden.
         */
        private void checkStoreTotalAmount() {
            if (mMinAmount == 0) {
                cartStoreModel.setOverDeliveryPrice(true);
                mAmountStatus.setVisibility(View.GONE);
            } else if (storeTotalAmount < mMinAmount) {
                // 未到起送价
                cartStoreModel.setOverDeliveryPrice(false);
                mAmountStatus.setVisibility(View.VISIBLE);

                mAmountTextView.setText("单笔订单购满" + mMinAmount + "元起送，再购买"
                        + (mMinAmount - storeTotalAmount) + "元的商品吧");
            } else {
                // 到起送价
                cartStoreModel.setOverDeliveryPrice(true);
                mAmountStatus.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates the store layout and adds it as the only child of this row.
         */
        private void initView() {
            setOrientation(VERTICAL);
            LinearLayout ll = (LinearLayout) LayoutInflater.from(
                    DiscountCartListActivity.this).inflate(
                    R.layout.activity_discount_cart_order, null);

            mStoreSelectBox = (CheckBox) ll
                    .findViewById(R.id.store_title_checkbox);
            titleView = (TextView) ll.findViewById(R.id.store_title_name);
            mClearAll = (TextView) ll.findViewById(R.id.store_title_clear);

            mAmountStatus = ll.findViewById(R.id.cart_item_status_rl);
            mAmountTextView = (TextView) ll.findViewById(R.id.tip_content_tv);
            // Tapping the minimum-order tip opens DiscountMainActivity to buy more and closes this
            // cart screen.
            mAmountTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(DiscountCartListActivity.this,
                            DiscountMainActivity.class));
                    DiscountCartListActivity.this.finish();
                }
            });

            mTakeUp = ll.findViewById(R.id.take_up);

            mGoodsll = (LinearLayout) ll.findViewById(R.id.items_ll);
            addView(ll);
        }

        public void setStoreName(String name) {
            if (titleView != null) {
                titleView.setText(name);
            }
        }

        public void setListener(StoreStatusChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Rebuilds all goods views from scratch on each bind, each one reporting to this store.
         * The last good hides its bottom line, checkedChildNum is recounted from the items, and
         * the store box is set from the model. If that changes the box, its listener also sets
         * every good to the same state and tells the adapter. A null list leaves the row empty and
         * the box untouched.
         */
        public void refreshView(List<CartModel> items) {
            mGoodsll.removeAllViews();
            mGoods.clear();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    GoodItemView giv = new GoodItemView(mContext, this, items
                            .get(i));
                    giv.addGoodStatusChangeListener(StoreItemView.this);
                    if (i == items.size() - 1) {
                        giv.hidenBottomLine(true);
                    }
                    mGoodsll.addView(giv.getMainView());
                    mGoods.add(giv);
                }
                checkedChildNum = 0;
                for (CartModel item : items) {
                    if (item.isChecked()) {
                        checkedChildNum++;
                    }
                }
                mStoreSelectBox.setChecked(cartStoreModel.isChecked());
            }
        }

        public void refreshView(CartStoreModel cartStoreModel) {
            // The model is stored first because refreshView(items) and initStoreTotalAmount both
            // read it; goods are built before the total is counted.
            this.cartStoreModel = cartStoreModel;
            List<CartModel> items = cartStoreModel.getItems();
            setStoreName(cartStoreModel.getOrgName());
            refreshView(items);
            initStoreTotalAmount();
        }

        public boolean isChecked() {
            return mStoreSelectBox.isChecked();
        }

        /**
         * Setting the box fires its listener when the state changes, which also sets the goods and
         * informs the adapter; the model flag is then set here as well.
         */
        public void setChecked(boolean isChecked) {
            mStoreSelectBox.setChecked(isChecked);
            cartStoreModel.setChecked(isChecked);
        }

        public void hidenTakeUp() {
            if (mTakeUp != null) {
                mTakeUp.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        private void initEvent() {
            // Store box listener: when the user or select-all toggles it, all goods follow;
            // changes made by a good skip that step. In both cases the adapter is told and the
            // model flag is updated.
            mStoreSelectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (!isEventFromChild) {
                        StoreItemView.this.setCheckedForAllChilds(isChecked);
                    }

                    if (listener != null) {
                        listener.storeCheckedChange(isChecked);
                    }
                    cartStoreModel.setChecked(isChecked);
                }
            });

            // Clear-all asks for confirmation, then sends a batch delete for this store's org
            // type. The callback is created once per row and reused for later clears.
            mClearAll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final JfslAlertDialog dialog = new JfslAlertDialog(
                            DiscountCartListActivity.this);

                    dialog.setTitle("提示")
                            .setMessage(
                                    "是否将" + cartStoreModel.getOrgName()
                                            + "商品清空")
                            .setNegativeButtonClickListener("取消",
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButtonClickListener("删除",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            if (mClearCallBack == null) {
                                                mClearCallBack = new CartDelBatCallBack() {

                                                    @Override
                                                    public void getResult(
                                                            CartDelBatResponse result) {
                                                        if (result != null) {
                                                            if (result.getCode() == 0) {
                                                                // Unchecking the goods first sends negative amount
                                                                // deltas up to the adapter, so the totals drop
                                                                // before the store is removed from the list.
                                                                StoreItemView.this.setCheckedForAllChilds(false);
                                                                StoreItemView.this.notifyStoreDelete();
                                                            }
                                                        }
                                                    }
                                                };
                                            }
                                            CartDelBatAsyncTask task = new CartDelBatAsyncTask(
                                                    mClearCallBack);
                                            CartDelBatRequest request = new CartDelBatRequest();
                                            request.setOrgType(cartStoreModel
                                                    .getOrgType());
                                            request.setToken(JfslApplication
                                                    .getInstance().getCurrentUser()
                                                    .getToken());
                                            task.execute(request);
                                        }
                                    }).show();
                }
            });
        }

        /**
         * Sets every good of this store; each good whose state changes reports its check and
         * amount delta back to this store.
         */
        public void setCheckedForAllChilds(boolean isChecked) {
            if (mGoods != null) {
                Iterator<GoodItemView> iterator = mGoods.iterator();
                while (iterator.hasNext()) {
                    GoodItemView view = iterator.next();
                    view.setChecked(isChecked);
                }
            }
        }

        /**
         * Recomputes the store box from its goods: on only if all goods are checked, and on for an
         * empty list. The box is set without isEventFromChild, so a change reaches the store box
         * listener like a user tap.
         */
        public void setCheckedForAllChilds() {
            boolean temp = true;
            if (mGoods != null) {
                Iterator<GoodItemView> iterator = mGoods.iterator();
                while (iterator.hasNext()) {
                    GoodItemView view = iterator.next();
                    if (!view.isChecked()) {
                        temp = false;
                        break;
                    }
                }
            }
            mStoreSelectBox.setChecked(temp);
        }

        private void notifyStoreDelete() {
            if (listener != null) {
                listener.storeDelete(this);
            }
        }

        /**
         * Example: with 3 goods and 2 checked, checking the third makes checkedChildNum 3 ==
         * mGoods.size(), so the store box turns on without re-setting the goods. Unchecking any
         * good decrements the count and turns the box off; the flag stops that from unchecking the
         * other goods.
         */
        @Override
        public void goodCheckedChange(boolean isChecked) {
            if (isChecked && ++checkedChildNum == mGoods.size()) {
                isEventFromChild = true;
                mStoreSelectBox.setChecked(true);
                isEventFromChild = false;
            } else if (!isChecked) {
                isEventFromChild = true;
                --checkedChildNum;
                mStoreSelectBox.setChecked(false);
                isEventFromChild = false;
            }

        }

        /**
         * Applies the delta to the store total, re-checks the minimum order, then forwards the
         * same values to the adapter for the activity totals.
         */
        @Override
        public void checkedGoodAmountChange(int count, float totalAmount,
                                            float increment) {
            storeTotalAmount += increment;
            checkStoreTotalAmount();
            if (goodStatusChangeListener != null) {
                goodStatusChangeListener.checkedGoodAmountChange(count,
                        totalAmount, increment);
            }
        }

        /**
         * Removes a deleted good. The count is adjusted before the view goes away, and the item is
         * removed from the store model shared with mCartStores. goodStatusChangeListener is used
         * without a null check, so the adapter must have set it in getView.
         */
        @Override
        public void goodDelete(GoodItemView goodItem) {
            if (goodItem.isChecked()) {
                checkedChildNum--;
            }

            mGoods.remove(goodItem);
            mGoodsll.removeView(goodItem.getMainView());

            cartStoreModel.getItems().remove(goodItem.getmCartModel());
            goodStatusChangeListener.goodDelete(goodItem);
            // When the last good is gone, the whole store is removed from the adapter; otherwise
            // the store box is recomputed from the goods left.
            if (cartStoreModel.getItems().size() == 0) {
                setCheckedForAllChilds(false);
                notifyStoreDelete();
            } else {
                setCheckedForAllChilds();
            }
        }

        @Override
        public void cartCheckedChange(boolean isChecked) {
            setChecked(isChecked);
        }

        public CartStoreModel getCartStoreModel() {
            return cartStoreModel;
        }

        public void setCartStoreModel(CartStoreModel cartStoreModel) {
            this.cartStoreModel = cartStoreModel;
        }
    }

    /**
     * Not a View itself: it wraps an inflated RelativeLayout that getMainView returns for the
     * store's goods container. It keeps its own count and price, writes count, total price and
     * checked state back into its CartModel, and reports changes to its listeners, which
     * StoreItemView.refreshView registers as the owning store.
     */
    class GoodItemView {
        private RelativeLayout mLayout;
        private TextView mGoodNameTextView;
        private ImageView mGoodImg;
        private CheckBox mGoodSelectBox;
        private TextView mTotalAmountTextView;
        private ImageButton mSubTextView;
        private EditText mNumEdit;
        private ImageButton mAddTextView;
        private View mBottomLine;

        private Dialog popupWindow;

        protected Context mContext;
        protected boolean mSelected;
        protected String imgUrl;
        protected GoodStatusChangeListener listener;
        protected StoreItemView storeItemView;

        /**
         * Defaults that the three-argument constructor overwrites with the CartModel's price and
         * count.
         */
        private float price = 5f;
        private int count = 3;
        /**
         * Total price taken from the model; it is shown at load, and later quantity changes show
         * count * price instead.
         */
        private float totalPrice;

        private CartModel mCartModel;

        private List<GoodStatusChangeListener> listeners = new ArrayList<GoodStatusChangeListener>();

        public GoodItemView(Context context) {
            super();
            this.mContext = context;
            loadView();
        }

        public GoodItemView(Context context, StoreItemView storeItemView) {
            super();
            this.mContext = context;
            loadView();
            this.storeItemView = storeItemView;
        }

        public GoodItemView(Context context, StoreItemView storeItemView,
                            CartModel cartModel) {
            super();
            this.mContext = context;
            this.storeItemView = storeItemView;

            this.price = cartModel.getPrice();
            this.totalPrice = cartModel.getTotalPrice();
            this.imgUrl = cartModel.getPicUrl();
            // A null or empty count becomes 0; any other value must parse as an int, or
            // Integer.parseInt throws NumberFormatException.
            this.count = cartModel.getCount() != null && !"".equals(cartModel.getCount()) ? Integer.parseInt(cartModel.getCount()) : 0;
            // Must be set before loadView, which reads the model for the check state, picture and
            // title.
            this.mCartModel = cartModel;
            loadView();
        }

        /**
         * Inflates the item layout and fills it from the model. The quantity field is disabled, so
         * only the '+' and '-' buttons change the count.
         */
        void loadView() {
            mLayout = (RelativeLayout) LayoutInflater.from(
                    DiscountCartListActivity.this).inflate(
                    R.layout.activity_discount_cart_list_item, null);

            mGoodSelectBox = (CheckBox) mLayout
                    .findViewById(R.id.good_title_checkbox);
            mGoodImg = (ImageView) mLayout.findViewById(R.id.good_img);
            mGoodNameTextView = (TextView) mLayout.findViewById(R.id.good_name);
            mTotalAmountTextView = (TextView) mLayout
                    .findViewById(R.id.good_total_price);
            mSubTextView = (ImageButton) mLayout
                    .findViewById(R.id.item_quantity_sub);
            mAddTextView = (ImageButton) mLayout
                    .findViewById(R.id.item_quantity_add);
            mNumEdit = (EditText) mLayout.findViewById(R.id.item_quantity);
            mNumEdit.setEnabled(false);

            mBottomLine = mLayout.findViewById(R.id.line_bottom);

            // The box is set before initEvent attaches its listener, so this initial state sends
            // no amount delta.
            mGoodSelectBox.setChecked(mCartModel.isChecked());

            mImageLoader.displayImage(mCartModel.getPicUrl(), mGoodImg, options);

            // 初始化参数
            if (mCartModel != null) {

                mGoodNameTextView.setText(mCartModel.getTitle());
                mNumEdit.setText(String.valueOf(count));
                mTotalAmountTextView.setText(String.valueOf(totalPrice));
            } else {
                count = mNumEdit.getText() == null ? 0 : !"".equals(mNumEdit
                        .getText().toString()) ? Integer.parseInt(mNumEdit
                        .getText().toString()) : 0;
                mNumEdit.setText(String.valueOf(count));
                mTotalAmountTextView.setText(String.valueOf(count * price));
            }

            initEvent();
        }

        void refreshData() {
        }

        private void initEvent() {
            // Reports the check change and then a signed amount delta. Example: count 3, price 5:
            // checking sends (3, 15, 15) and unchecking sends (-3, 15, -15). The model flag is
            // updated last.
            mGoodSelectBox
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            notifyGoodCheckedChange(isChecked);
                            if (isChecked) {
                                notifycheckedGoodAmountChange(count, count
                                        * price, count * price);
                            } else {
                                notifycheckedGoodAmountChange(count * -1, count
                                        * price, count * price * -1f);
                            }

                            mCartModel.setChecked(isChecked);
                        }

                    });

            // Plus raises the count and updates the model and label. Only a checked good reports a
            // delta: count 3 to 4 at price 5 sends (1, 20, 5).
            mAddTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNumEdit.setText(String.valueOf(++count));
                    mCartModel.setCount(String.valueOf(count));
                    mCartModel.setTotalPrice(count * price);
                    mTotalAmountTextView.setText(String.valueOf(count * price));
                    if (mGoodSelectBox.isChecked()) {
                        notifycheckedGoodAmountChange(1, count * price, price);
                    }
                }
            });

            // Minus stops at 1, so a count of 1 is left alone. 4 to 3 at price 5 sends (-1, 15,
            // -5) when the good is checked.
            mSubTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count != 1) {
                        mNumEdit.setText(String.valueOf(--count));
                        mCartModel.setCount(String.valueOf(count));
                        mCartModel.setTotalPrice(count * price);
                        mTotalAmountTextView
                                .setText(String.valueOf(count * price));

                        if (mGoodSelectBox.isChecked()) {
                            notifycheckedGoodAmountChange(-1, count * price,
                                    -price);
                        }
                    }
                }

            });

            // Long press opens the action menu; returning false does not consume the long click.
            mLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showActionPopWindow(mCartModel.getTitle());
                    return false;
                }
            });
        }

        private CartDelCallBack mCallBack;

        /**
         * Deletes this single good on the server by product id; the callback is created once and
         * reused. On code 0 the store removes the row first and then, if the good was checked,
         * gets a negative delta. The store is still in this good's listener list at that point, so
         * the store and activity totals both drop.
         */
        public void goodDel() {
            if (mCallBack == null) {
                mCallBack = new CartDelCallBack() {

                    @Override
                    public void getResult(CartDelResponse result) {
                        // Closes the Util progress dialog; CartDelAsyncTask dismisses its own
                        // dialog separately.
                        Util.closeDialog();
                        if (result != null) {
                            if (result.getCode() == 0) {
                                notifyGoodDelete();
                                if (mCartModel.isChecked()) {
                                    notifycheckedGoodAmountChange(count * -1,
                                            count * price, count * price * -1f);
                                }
                                Logger.e("chenxiaolin", "CartDelRequest success");
                            }
                        }
                    }
                };
            }

            CartDelAsyncTask task = new CartDelAsyncTask(mCallBack);
            CartDelRequest request = new CartDelRequest();
            request.setId(mCartModel.getProductId());
            request.setToken(JfslApplication.getInstance().getCurrentUser()
                    .getToken());
            task.execute(request);
        }

        public CartModel getmCartModel() {
            return mCartModel;
        }

        public void setmCartModel(CartModel mCartModel) {
            this.mCartModel = mCartModel;
        }

        protected void notifyGoodCheckedChange(boolean isChecked) {
            // Listeners are added by StoreItemView.refreshView, so normally the owning store is
            // the only one.
            for (GoodStatusChangeListener listener : listeners) {
                listener.goodCheckedChange(isChecked);
            }
        }

        protected void notifycheckedGoodAmountChange(int count,
                                                     float totalAmount, float increment) {
            for (GoodStatusChangeListener listener : listeners) {
                listener.checkedGoodAmountChange(count, totalAmount, increment);
            }
        }

        protected void notifyGoodDelete() {
            for (GoodStatusChangeListener listener : listeners) {
                listener.goodDelete(this);
            }
        }

        public void addGoodStatusChangeListener(GoodStatusChangeListener listener) {
            listeners.add(listener);
        }

        public void removeGoodStatusChangeListener(
                GoodStatusChangeListener listener) {
            listeners.remove(listener);
        }

        public View getMainView() {
            return mLayout;
        }

        /**
         * If the state changes, the box listener reports the check and amount delta before the
         * model flag is set here.
         */
        public void setChecked(boolean isChecked) {
            mGoodSelectBox.setChecked(isChecked);
            mCartModel.setChecked(isChecked);
        }

        public boolean isChecked() {
            return mGoodSelectBox.isChecked();
        }

        /**
         * Only hides the line, and INVISIBLE keeps its space; passing false leaves the line as it
         * is.
         */
        public void hidenBottomLine(boolean isHiden) {
            if (mBottomLine != null) {
                if (isHiden) {
                    mBottomLine.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Every entry of the information_action menu triggers the delete, whatever its position.
         */
        private void showActionPopWindow(final String title) {
            AdapterView.OnItemClickListener actionButtonClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    goodDel();

                    // The menu is dismissed right after the delete request is started.
                    popupWindow.dismiss();
                }
            };

            String[] ensort = getResources().getStringArray(
                    R.array.information_action);
            popupWindow = Util.showActionPopWindow(DiscountCartListActivity.this,
                    title, actionButtonClickListener, ensort);
        }
    }

    /**
     * Saves the checked goods in the background. isByUser decides whether a progress dialog is
     * shown and whether the list is reloaded afterwards.
     */
    class SaveCartAsyncTask extends
            AsyncTask<CartBatSaveRequest, Void, CartBatSaveResponse> {

        private boolean isByUser;

        public SaveCartAsyncTask(boolean isByUser) {
            super();
            this.isByUser = isByUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isByUser) {
                Util.showProgressDialog(DiscountCartListActivity.this);
            }
        }

        @Override
        protected CartBatSaveResponse doInBackground(CartBatSaveRequest... params) {
            // An HttpApiException is printed and turns into a null result, which onPostExecute
            // handles like a failed save.
            CartBatSaveRequest paramsRequest = params[0];
            CartBatSaveResponse result = null;
            try {
                result = DefaultHttpApiClient.getDefaulRestApiClient()
                        .execute(paramsRequest);
            } catch (HttpApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(CartBatSaveResponse result) {
            super.onPostExecute(result);
            // The dialog is closed even when none was shown. The reload for a user refresh happens
            // whether or not the save succeeded.
            Util.closeDialog();
            if (result != null) {
                if (result.getCode() == 0) {
                    Logger.e("chenxiaolin", "CartBatSaveRequest success");
                }
            }

            if (isByUser) {
                refreshView(isByUser);
            }
        }
    }

    /**
     * Loads the full cart and rebuilds the screen; only a non-null result with code 0 changes the
     * data, and any other outcome leaves the previous screen as it was.
     */
    class RequestListAsyncTask extends
            AsyncTask<CartListAllRequest, Void, CartListAllResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Util.showProgressDialog(DiscountCartListActivity.this);
        }

        @Override
        protected CartListAllResponse doInBackground(
                CartListAllRequest... params) {
            CartListAllRequest paramsRequest = params[0];
            CartListAllResponse result = null;
            // A null request skips the call and gives a null result.
            if (paramsRequest != null) {
                try {
                    result = DefaultHttpApiClient.getDefaulRestApiClient()
                            .execute(paramsRequest);
                } catch (HttpApiException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(CartListAllResponse result) {
            super.onPostExecute(result);
            // Ends the pull-to-refresh animation and closes the dialog before the result is
            // checked, so both stop even on failure.
            mListView.onRefreshComplete();
            Util.closeDialog();

            if (result != null) {
                if (result.getCode() == 0) {
                    mCartStores = result.getCarts();
                    // The totals are built again from zero over every checked item. A null
                    // or empty count adds 0 pieces.
                    mTotalPrice = 0.0f;
                    mTotalCount = 0;

                    if (mCartStores != null) {
                        for (CartStoreModel cartStore : mCartStores) {
                            for (CartModel cartModel : cartStore.getItems()) {
                                if (!cartModel.isChecked()) {
                                    continue;
                                }
                                mTotalPrice += cartModel.getTotalPrice();
                                mTotalCount += (cartModel.getCount() == null ? 0
                                        : ("".equals(cartModel.getCount()) ? 0
                                        : Integer.parseInt(cartModel
                                        .getCount())));
                            }
                        }

                        // 设定价格和总件数
                        mTotalTextView.setText(String.valueOf("总价：￥"
                                + Util.getFormatPrice(String.valueOf(mTotalPrice))));
                        mBtn.setText("去结算(" + mTotalCount + ")");

                        // A new adapter on each load starts with selectedNum 0 and empty listener
                        // lists; setmList must follow setAdapter to attach the select-all listener
                        // to the shared check box.
                        mAdapter = new DiscountOrderAdapter();
                        mListView.setAdapter(mAdapter);
                        mAdapter.setmList(mCartStores);
                        mAdapter.notifyDataSetChanged();

                        // A non-null but empty cart still shows the list and bottom bar, with no
                        // rows; only a null cart shows the empty-cart view.
                        showTakeUpView(false);
                    } else {
                        showTakeUpView(true);
                    }
                }
            }
        }
    }

    /**
     * Switches between the empty-cart view and the list with its bottom bar; exactly one of the
     * two is visible.
     */
    private void showTakeUpView(boolean isShow) {
        if (isShow) {
            mTakeUpLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mTakeUpLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only checked goods are sent, because the request is built from currentStatus after
     * checkCarts(false). Nothing is sent before the first successful load. Product id and
     * org type must be numeric strings, or Integer.valueOf throws. A null or empty count is sent as 0.
     */
    private void saveCarts(boolean isByUser) {
        // Without loaded data there is nothing to save; a user refresh then just reloads.
        if (mCartStores != null) {
            checkCarts(false);
            carts.clear();
            CartBatSaveRequest request = new CartBatSaveRequest();
            SaveCartAsyncTask task = new SaveCartAsyncTask(isByUser);
            for (CartStoreModel cartStoreModel : currentStatus) {
                String tempType = cartStoreModel.getOrgType();
                for (CartModel cartModel : cartStoreModel.getItems()) {
                    CartList item = new CartList();
                    item.setNum(cartModel.getCount() != null && !"".equals(cartModel.getCount()) ? Integer.valueOf(cartModel.getCount()) : 0);
                    item.setId(Integer.valueOf(cartModel.getProductId()));
                    // Each item's type is its store's org type, so all goods of one store share
                    // one type.
                    item.setType(Integer.valueOf(tempType));
                    carts.add(item);
                }
            }

            request.setCarts(carts);
            request.setRemark("");
            request.setToken(JfslApplication.getInstance().getCurrentUser()
                    .getToken());
            task.execute(request);
        } else if (isByUser) {
            refreshView(isByUser);
        }
    }

    /**
     * Saves quietly on every stop, for example when the order screen opens over this one; no
     * dialog and no reload.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveCarts(false);
    }

    /**
     * Deletes one or more goods by id in the background, showing its own cancelable progress
     * dialog and passing the response to the callback on the main thread.
     */
    class CartDelAsyncTask extends
            AsyncTask<CartDelRequest, Void, CartDelResponse> {
        private Dialog mDialog;
        CartDelCallBack callBack;

        CartDelAsyncTask(CartDelCallBack callBack) {
            super();
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new Dialog(DiscountCartListActivity.this, R.style.theme_dialog_alert);
            mDialog.setContentView(R.layout.custom_progress);
            mDialog.setCancelable(true);
            mDialog.show();
        }

        @Override
        protected CartDelResponse doInBackground(CartDelRequest... params) {
            CartDelRequest paramsRequest = params[0];
            // An HttpApiException is printed and the callback receives null.
            CartDelResponse result = null;
            try {
                result = DefaultHttpApiClient.getDefaulRestApiClient()
                        .execute(paramsRequest);
            } catch (HttpApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(CartDelResponse result) {
            super.onPostExecute(result);

            mDialog.dismiss();
            if (callBack != null) {
                callBack.getResult(result);
            }
        }
    }

    /**
     * Receives the delete response on the main thread; null means the request threw
     * HttpApiException.
     */
    interface CartDelCallBack {
        void getResult(CartDelResponse result);
    }

    /**
     * Clears one store's goods by org type in the background with the Util progress dialog, then
     * hands the response, null on HttpApiException, to the callback.
     */
    class CartDelBatAsyncTask extends
            AsyncTask<CartDelBatRequest, Void, CartDelBatResponse> {
        CartDelBatCallBack callBack;

        CartDelBatAsyncTask(CartDelBatCallBack callBack) {
            super();
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Util.showProgressDialog(DiscountCartListActivity.this);
        }

        @Override
        protected CartDelBatResponse doInBackground(CartDelBatRequest... params) {
            CartDelBatRequest paramsRequest = params[0];
            CartDelBatResponse result = null;
            try {
                result = DefaultHttpApiClient.getDefaulRestApiClient()
                        .execute(paramsRequest);
            } catch (HttpApiException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(CartDelBatResponse result) {
            super.onPostExecute(result);

            Util.closeDialog();
            if (callBack != null) {
                callBack.getResult(result);
            }
        }
    }

    /**
     * Receives the clear-store response on the main thread; null means the request threw
     * HttpApiException.
     */
    interface CartDelBatCallBack {
        void getResult(CartDelBatResponse result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    // 事件监听回调
    interface CartStatusChangeListener {
        /**
         * Implemented by StoreItemView; the adapter calls it on each registered store when the
         * select-all box changes.
         */
        void cartCheckedChange(boolean isChecked);
    }

    /**
     * Events from a store row to the adapter: its box changed, or the store is to be removed from
     * the list.
     */
    interface StoreStatusChangeListener {
        void storeCheckedChange(boolean isChecked);

        void storeDelete(StoreItemView storeItemView);
    }

    interface GoodStatusChangeListener {
        // 商品选中状态发生了变化
        void goodCheckedChange(boolean isChecked);

        // 商品选中的总金额
        void checkedGoodAmountChange(int count, float totalAmount,
                                     float increment);

        // 商品删除
        void goodDelete(GoodItemView goodItem);
    }
}

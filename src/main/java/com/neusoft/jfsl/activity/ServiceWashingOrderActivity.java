/*
 * Shows an order confirmation screen for selected washing items and submits the order. The item
 * list, the free-freight threshold and the freight fee arrive as intent extras, and each row's
 * order entry is kept in mapList, keyed by its list position. The adapter's plus and minus buttons
 * change those entries and the shared totalPrice and containF fields, adding the freight whenever
 * the subtotal is below the threshold. Receiver details come from the preferred stored address or,
 * failing that, the user profile, and tapping them opens an address editor whose result reloads
 * them. Submitting runs the network call on a worker thread, which posts its outcome to mHandler
 * so the main thread can show a toast or finish with result 1.
 */
package com.neusoft.jfsl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.ServiceWashSubmitRequest;
import com.neusoft.jfsl.api.response.ServiceWashSubmitResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.data.WashClothesListItem;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.message.model.WashingOrderList;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader;
import com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader.ImageDownloadCallBack;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

//定单确认界面（洗衣）
public class ServiceWashingOrderActivity extends TitleActivity{
    
	/**
	 * Codes in msg.what for mHandler; they are separate from REQUEST_CODE_MODIFY_ADDRESS, which is
	 * an activity request code, so the shared value 0 does not clash.
	 */
	private static final int SHOW_PROGRESS = 2;
	
    private static final int DISMISS_PROGRESS = 3;
	
	private static final int REQUEST_FAILED = 0;
	
	private static final int REQUEST_SUCCESS = 1;
	
	private static final int REQUEST_CODE_MODIFY_ADDRESS = 0;
	
	private TextView name,tel,address,noAddr, toSet;
	
	private ImageView turnto;
	
	private EditText edit;
	
	private Button submitBtn;
	
	private TextView totalHint;
	
	/**
	 * Keys must run from 0 to size-1 without gaps, because submit reads entries with get(i) over
	 * that range; count changes replace an entry with a new object rather than editing it.
	 */
	private HashMap<Integer, WashingOrderList> mapList = new HashMap();
	
	private String recName,sTel,sAddress,distric,districId;
	
	private TextView total;
	
	/**
	 * Includes the freight whenever containF is true, so it is the amount shown to the user, not
	 * the raw item subtotal.
	 */
	private float totalPrice = 0.0f;
	
	private String id;
	
	private User user;
	
	/**
	 * Lets each recalculation subtract the freight first, re-test the threshold on the raw
	 * subtotal, and then add the freight back only if still needed.
	 */
	private boolean containF = false;
	
	private ListView listView;
	
	private ClothesAdapter adapter;
	
	private ArrayList<WashingOrderList> sendList = new ArrayList<WashingOrderList>();
	
	private ArrayList<WashClothesListItem> list;
	
	private DistrictAddressControl dac;
	
	/**
	 * Defaults that onCreate overwrites from the "Onsale" and "Freight" extras; subtotals strictly
	 * below Onsale get the freight added.
	 */
	private float Onsale = 58;
	private float freight = 5f;
	
	private String hintText = "";
	
	/**
	 * Taken from the default_small drawable and used as the minimum size of downloaded thumbnails,
	 * so rows keep the same height once images load.
	 */
	private int smallImgHeigh,smallImgWidth;
	
	/**
	 * Starts as an empty address, so initData falls back to the user's profile fields when no
	 * stored address is marked preferred.
	 */
	private DistrictAddress currentDA = new DistrictAddress();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_washing_order);
        dac = new DistrictAddressControl(ServiceWashingOrderActivity.this);
		id =  getIntent().getStringExtra("id");
		// Both extras must be numeric strings; Float.parseFloat throws on null or unparsable text.
		Onsale = Float.parseFloat(getIntent().getStringExtra("Onsale"));
		freight = Float.parseFloat(getIntent().getStringExtra("Freight"));
		
		TitleBarView tb = (TitleBarView)findViewById(R.id.title_bar);
		tb.setListener(this);
		name = (TextView)findViewById(R.id.name);
		tel = (TextView)findViewById(R.id.tel);
		address = (TextView)findViewById(R.id.address);
		noAddr = (TextView)findViewById(R.id.no_address);
		toSet = (TextView)findViewById(R.id.to_setting);
		turnto = (ImageView)findViewById(R.id.turn_to);
		edit = (EditText)findViewById(R.id.edit);
		listView = (ListView)findViewById(R.id.lv_goods);
		totalHint = (TextView)findViewById(R.id.txt_2);
		submitBtn = (Button)findViewById(R.id.submit);
		total = (TextView) findViewById(R.id.total_price);
		
		// When the extra is null, no adapter is set and totalPrice stays 0, so the freight check
		// below adds the fee to an empty order.
		list = (ArrayList<WashClothesListItem>) getIntent().getExtras().getSerializable("list");
		if(list!=null){
			adapter = new ClothesAdapter(ServiceWashingOrderActivity.this);
			listView.setAdapter(adapter);
			for(int i=0; i<list.size(); i++){
				//截取当前价
				float price = Float.parseFloat(list.get(i).getDiscountPrice());
				// Sums discount price times count. For example, one item at "20" with count 2 and
				// one at "10" with count 1 give 50.
				totalPrice+=price*list.get(i).getCount();
				WashingOrderList wo = new WashingOrderList();
				wo.setCount(list.get(i).getCount()+"");
				wo.setId(list.get(i).getId());
				wo.setName(list.get(i).getName());
				//截取当前 价格
				wo.setPrice(list.get(i).getDiscountPrice());
				// Each entry copies the row's count as a string, together with its id, name and
				// discount price; submit later sends these entries.
				mapList.put(i, wo);
			}
		}
		// Built once, because freight and Onsale do not change afterwards; the float values print
		// in Java form, such as "5.0".
		hintText = ServiceWashingOrderActivity.this.getString(R.string.total_price_ex_1)
				+freight+ServiceWashingOrderActivity.this.getString(R.string.total_price_ex_2)
				+Onsale+ServiceWashingOrderActivity.this.getString(R.string.total_price_ex_3);
		// Continuing the example with Onsale 58 and freight 5: 50 < 58, so the total becomes 55,
		// the hint is shown and containF is set.
		if(totalPrice<Onsale){
			totalPrice+=freight;
			totalHint.setText(hintText);
			containF = true;
			totalHint.setVisibility(View.VISIBLE);
		}else{
			totalHint.setVisibility(View.GONE);
			containF = false;
		}
		
		// Shows the float as Java formats it, such as "55.0", followed by the currency string.
		total.setText(totalPrice+ServiceWashingOrderActivity.this.getString(R.string.yuan));
		
		initData();
		setAction();
		//get the small image's height and width
		smallImgHeigh = getResources().getDrawable(R.drawable.default_small).getIntrinsicHeight();
		smallImgWidth = getResources().getDrawable(R.drawable.default_small).getIntrinsicWidth();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	private void initData(){
		// If several stored addresses are marked preferred "1", the last one in the list wins.
		ArrayList<DistrictAddress> da = dac.getDistrictAddressData();
        for(int num = 0;num<da.size();num++){
        	if(da.get(num).getPreferred().equals("1")){
        		currentDA = da.get(num);
        	}
        }
		user = JfslApplication.getInstance().getCurrentUser();
		// The receiver block is hidden and submit disabled only when neither source is usable: the
		// preferred address lacks a detail or name, and the profile lacks a detail or district.
		if((currentDA.getAddressDetail() == null || currentDA.getAddressDetail().equals("")||currentDA.getName() == null
				|| currentDA.getName().equals(""))&&(user.getAddressDetail() == null || user.getAddressDetail().equals("")||user.getDistrict() == null
				|| user.getDistrict().equals(""))){
			name.setVisibility(View.GONE);
			tel.setVisibility(View.GONE);
			address.setVisibility(View.GONE);
			turnto.setVisibility(View.GONE);
			noAddr.setVisibility(View.VISIBLE);
			toSet.setVisibility(View.VISIBLE);
			submitBtn.setEnabled(false);
		}else{
			name.setVisibility(View.VISIBLE);
			tel.setVisibility(View.VISIBLE);
			address.setVisibility(View.VISIBLE);
			turnto.setVisibility(View.VISIBLE);
			noAddr.setVisibility(View.GONE);
			toSet.setVisibility(View.GONE);
			submitBtn.setEnabled(true);
			// The receiver name falls back from the address's recvname to the user's real name,
			// then to the user's name.
			if(currentDA.getRecvname() == null || currentDA.getRecvname().equals("")){
				if(user.getRealName() == null || user.getRealName().equals("")){
						recName = user.getName();					
				}else{
						recName = user.getRealName();							
				}	
			}else{
					recName = currentDA.getRecvname();
			}
			if(currentDA.getRecvmobile() == null || currentDA.getRecvmobile().equals("")){
				sTel = user.getPhone();					
			}else{
				sTel = currentDA.getRecvmobile();
			}
			// District and address detail are taken as a pair from one source, so the shown
			// address never mixes the stored address with the profile.
			if((currentDA.getAddressDetail() == null || currentDA.getAddressDetail().equals(""))||(currentDA.getName() == null
					|| currentDA.getName().equals(""))){
				distric = user.getDistrict();
				sAddress = user.getAddressDetail();
			}else{
				distric = currentDA.getName();
				sAddress = currentDA.getAddressDetail();	
			}
			
			if(currentDA.getDistrictId() == null || currentDA.getDistrictId().equals("")){
				districId = user.getDistrictId();				
			}else{
				districId = currentDA.getDistrictId();
			}
			
			name.setText(ServiceWashingOrderActivity.this.getString(R.string.receiver)+recName);
			tel.setText(sTel);
			address.setText(distric + "   "+sAddress);
		}
		
	}
    
	/**
	 * All receiver views and their enclosing layout share the oc listener, so a tap anywhere on
	 * the receiver area opens the address editor.
	 */
	private void setAction(){
		name.setOnClickListener(oc);
	    tel.setOnClickListener(oc);
	    address.setOnClickListener(oc);
	    noAddr.setOnClickListener(oc);
	    turnto.setOnClickListener(oc);
	    toSet.setOnClickListener(oc);
		LinearLayout layout = (LinearLayout)findViewById(R.id.receiver_layout);
		layout.setOnClickListener(oc);
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
		/**
		 * Hands the current receiver values to the editor, replacing null or empty strings with
		 * ""; the district id and name are passed as they are and may be null.
		 */
		OnClickListener oc = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceWashingOrderActivity.this, AboutMeEditAddressActivity.class);
				if(sAddress != null && !sAddress.equals("")){
					intent.putExtra("address", sAddress);
				}else{
					intent.putExtra("address", "");
				}
				if(recName != null && !recName.equals("")){
					intent.putExtra("realName", recName);
				}else{
					intent.putExtra("realName", "");
				}
				if(sTel != null && !sTel.equals("")){
					intent.putExtra("phone", sTel);
				}else{
					intent.putExtra("phone", "");
				}
				intent.putExtra("DistrictId", districId);
				intent.putExtra("DistrictName", distric);
				startActivityForResult(intent, REQUEST_CODE_MODIFY_ADDRESS);
			}
		};
		
		
		
		/**
		 * Set by the worker thread before it posts REQUEST_SUCCESS; it is true only when no
		 * payment screen was opened, so the success toast appears only then.
		 */
		private boolean isSendMsg = false;
		
		/**
		 * Created during activity construction on the main thread, so handleMessage runs there and
		 * may touch views and finish the activity.
		 */
		private Handler mHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		
	    		switch (msg.what) {
	    		case REQUEST_FAILED:
	    			Util.toastMessage(ServiceWashingOrderActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);				
	    			Util.closeDialog();
	    			break;
	    		case REQUEST_SUCCESS:
	    			if(isSendMsg){
	    				Util.toastMessage(ServiceWashingOrderActivity.this, ServiceWashingOrderActivity.this.getString(R.string.confirm_clean_order_success), Toast.LENGTH_SHORT);
	    			}
	    			Util.closeDialog();
	    			// Result 1 tells the caller that the order went through; both back paths
	    			// return 0 instead.
	    			setResult(1);
	    			finish();
	    			break;
	    		case SHOW_PROGRESS:
	    			Util.showProgressDialog(ServiceWashingOrderActivity.this, ServiceWashingOrderActivity.this.getString(R.string.data_loading));
	    			break;
	    		case DISMISS_PROGRESS:
	    			Util.closeDialog();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    };
	
	private void submit(){
		// The progress dialog is requested before the thread starts; each outcome posts either
		// REQUEST_FAILED or REQUEST_SUCCESS, and both cases close it.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// rebuild the list on every submit so a retry does not send items twice
				sendList.clear();
				int len = mapList.size();
				for(int i= 0; i<len;i++){
					// Entries whose count is 0, which can only come from the incoming list because
					// the minus button stops at 1, are left out of the request.
					if(Integer.valueOf(mapList.get(i).getCount()) > 0){
						sendList.add(mapList.get(i));
					}
				}
				
				// An order with no positive counts is reported as a failure without any network
				// call.
				if(sendList.size() == 0){
					Message message = Message.obtain();
					message.arg1 = REQUEST_FAILED;
					message.what = REQUEST_FAILED;
					message.obj = ServiceWashingOrderActivity.this.getResources().getString(R.string.get_order_failed);
					mHandler.sendMessage(message);	
					
				}else{
					ServiceWashSubmitRequest request = new ServiceWashSubmitRequest();
					request.setToken(user.getToken());
					request.setId(id);
					request.setDesc(edit.getText().toString());
					// The phone is read from the displayed view; the name view also shows the label.
					request.setName(recName);
					request.setPhone(tel.getText().toString());
					request.setOrderList(sendList);
					try {
						ServiceWashSubmitResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						Message message = Message.obtain();
						// A null response is shown as a network error, and a negative code shows
						// the server's own message; any other code counts as success.
						if(response == null){
							message.arg1 = REQUEST_FAILED;
							message.what = REQUEST_FAILED;
							message.obj = ServiceWashingOrderActivity.this.getResources().getString(R.string.network_occur_error);
						}else{
							if(response.getCode() < 0){			
								message.arg1 = REQUEST_FAILED;
								message.what = REQUEST_FAILED;
								message.obj = response.getMsg();
							}else{
								message.arg1 = REQUEST_SUCCESS;
								message.what = REQUEST_SUCCESS;
								// open the payment page only when the order details came back
								if(response.getOrderNo() != null && response.getOrderIds() != null && response.getTotalFee() != null){
									
									Intent intent = new Intent();
									intent.setClass(ServiceWashingOrderActivity.this, DiscountSurePayActivity.class);
									Bundle bundleObject = new Bundle();  
									bundleObject.putString("SUBJECT", String.valueOf(response.getOrderNo()));  
									bundleObject.putString("ORDERIDS", response.getOrderIds());  
									bundleObject.putString("PRICE", String.valueOf(response.getTotalFee()));  
									intent.putExtras(bundleObject);  
					
									// The payment screen is started from the worker thread, and
									// the success message that follows then finishes this activity
									// behind it.
									startActivity(intent);  
									isSendMsg = false;
								}else{
									isSendMsg = true;
								}
								
							}
						}
						mHandler.sendMessage(message);	
					} catch (HttpApiException e) {
						e.printStackTrace();
						Message message = Message.obtain();
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						message.obj = ServiceWashingOrderActivity.this.getResources().getString(R.string.network_occur_error);
						mHandler.sendMessage(message);	
					}
				}
			}
		}).start();

	}
	
	@Override
	public void onClickBackButton() {
		setResult(0);
		super.onClickBackButton();
	}
	
	@Override
	public void onBackPressed() {
		setResult(0);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-zero result from the address editor reloads initData, which re-reads the stored
		// addresses; the returned intent itself is not used.
		if(resultCode != 0){
			switch (requestCode) {
			case REQUEST_CODE_MODIFY_ADDRESS:
				initData();
				break;
			default:
				break;
			}
		}
	}
	
	
	
	/**
	 * Inner class so that rows can read and update the activity's list, mapList, totalPrice,
	 * containF and total views directly.
	 */
	public class ClothesAdapter extends BaseAdapter{
		
		private AsyncImageLoader smallimageLoader;
		
		private Context mContext;
		
		private LayoutInflater mInflater = null;
		
		public ClothesAdapter(Context c){
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			smallimageLoader = new AsyncImageLoader(ServiceWashingOrderActivity.this);
		}

		@Override
		public int getCount() {
			// Only safe because onCreate creates the adapter only when list is non-null.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
	    	
	    	if(itemView == null){    		
	    		itemView = mInflater.inflate(R.layout.service_washing_expand_child, null);
	    	}	    	
	    	// Tag set to the row position; image matching uses the ImageView's own tag instead.
	    	itemView.setTag(Integer.valueOf(position));
	    	//光看得见的先加载，其他的异步
	    	final ImageView cate = (ImageView)itemView.findViewById(R.id.catelog);
	    	cate.setVisibility(View.VISIBLE);
	    	//default 
			cate.setImageResource(R.drawable.default_small);
	    	
	    	//商品名称
	    	TextView name = (TextView)itemView.findViewById(R.id.name);
	    	name.setText(list.get(position).getName());
	    	
	    	//老价格
	    	TextView oldPrice = (TextView)itemView.findViewById(R.id.old_price);
	    	oldPrice.setText(getResources().getString(R.string.rmb_unit)+list.get(position).getPrice());
	    	// The strike-through flag is ORed in, so binding a recycled view again keeps the other
	    	// paint flags.
	    	oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
	    	
	    	//新 价格
	    	TextView newPrice = (TextView)itemView.findViewById(R.id.new_price);
	    	//截取当前价
	    	newPrice.setText(getResources().getString(R.string.rmb_unit)+list.get(position).getDiscountPrice());
	    	
	    	final EditText count = (EditText)itemView.findViewById(R.id.item_quantity_edit);
	    	count.setFocusable(false);
	    	final ImageButton minus = (ImageButton)itemView.findViewById(R.id.item_quantity_sub);
	    	final ImageButton add = (ImageButton)itemView.findViewById(R.id.item_quantity_add);
	    	
	    	// The count is read from mapList, not from list, so user edits survive row recycling
	    	// and scrolling.
	    	int countNumber = Integer.valueOf(mapList.get(position).getCount());
	    	count.setText(countNumber+"");
	    	
	    	// Minus is disabled at 1, so a row's count cannot drop below 1 through the buttons.
	    	if(count.getText().toString().equals("1")){
	    		minus.setEnabled(false);
	    	}else{
	    		minus.setEnabled(true);
	    	}
	    	
	    	minus.setOnClickListener(new OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View v) {
	    			int countNum = Integer.valueOf(count.getEditableText().toString());
	    			if(countNum > 1){
	    				countNum = countNum - 1;
	    				count.setText(countNum+"");
	    				WashingOrderList item = new WashingOrderList();
	    				item.setCount(countNum+"");
	    				item.setId(list.get(position).getId());
	    				item.setName(list.get(position).getName());
	    				item.setPrice(list.get(position).getDiscountPrice());
	    				
	    				// Example: total 55 with containF, minus on a 10 item: 55-5=50, 50-10=40,
	    				// 40 < 58, so the total becomes 45 and the hint stays.
	    				if(containF){
	    					totalPrice = totalPrice - freight;
	    				}
	    				totalPrice = totalPrice-Float.parseFloat(list.get(position).getDiscountPrice());
	    				
						if(totalPrice < Onsale){
							totalPrice += freight;
							totalHint.setText(hintText);
							totalHint.setVisibility(View.VISIBLE);
							containF = true;
						}else{
							totalHint.setVisibility(View.GONE);
							containF = false;
						}
	    				total.setText(totalPrice+ServiceWashingOrderActivity.this.getString(R.string.yuan));
	    				
	    				// A new entry replaces the old one, so submit sees the updated count for
	    				// this position.
	    				mapList.put(position, item);
	    				
	    			}else{
	    				minus.setEnabled(false);
	    			}
	    		}
	    	});
	    	add.setOnClickListener(new OnClickListener() {
	    		
	    		@Override
	    		public void onClick(View v) {
	    			int countNum = Integer.valueOf(count.getEditableText().toString());
	    			countNum = countNum+1;
	    			count.setText(countNum+"");
	    			WashingOrderList item = new WashingOrderList();
	    			item.setCount(countNum+"");
	    			item.setId(list.get(position).getId());
	    			item.setName(list.get(position).getName());
	    			item.setPrice(list.get(position).getDiscountPrice());
	    			
					if(containF){
    					totalPrice = totalPrice - freight;
    				}
					// Example: total 55 with containF, plus on a 10 item: 55-5=50, 50+10=60, 60 ≥
					// 58, so the total is 60 with no freight and the hint is hidden.
					totalPrice = totalPrice+Float.parseFloat(list.get(position).getDiscountPrice());
					if(totalPrice < Onsale){
						totalPrice += freight;
						totalHint.setText(hintText);
						totalHint.setVisibility(View.VISIBLE);
						containF = true;
					}else{
						totalHint.setVisibility(View.GONE);
						containF = false;
					}
					total.setText(totalPrice+ServiceWashingOrderActivity.this.getString(R.string.yuan));
					
					mapList.put(position, item);
	    			
	    			
	    			// After an increase the count is at least 2, so minus can be used again.
	    			if(!minus.isEnabled()){
	    				minus.setEnabled(true);
	    			}
	    		}
	    	});
	    	
	    	// Tags the view with the item id so the download callback can tell whether the view
	    	// still shows the same item.
	    	cate.setTag(list.get(position).getId());
			Bitmap bitmap1 = smallimageLoader.loadImage(cate,list.get(position).getSubIcon(), new ImageDownloadCallBack() {		
				@Override
				public void onImageDownloaded(ImageView imageView, final Bitmap bitmap) {
					//防止了ListView在滚动过程中不显示相应图片的问题
					if(imageView.getTag() != null && imageView.getTag().equals(list.get(position).getId())){
						// The downloaded bitmap is set as the background and the foreground
						// placeholder cleared, so the placeholder does not cover it.
						imageView.setImageBitmap(null);
						Drawable drawable = new BitmapDrawable(bitmap);
						imageView.setBackgroundDrawable(drawable);
	    				imageView.setMinimumHeight(smallImgHeigh);
	    				imageView.setMinimumWidth(smallImgWidth);
					}
					
				}
			});
			// When loadImage returns a bitmap directly, it is applied here in the same way the
			// callback applies a downloaded one.
			if(bitmap1 != null){
				Drawable drawable1 = new BitmapDrawable(bitmap1);
				cate.setImageBitmap(null);
				cate.setBackgroundDrawable(drawable1);
				cate.setMinimumHeight(smallImgHeigh);
				cate.setMinimumWidth(smallImgWidth);
			}
	    	
	    	return itemView; 
		}
	}
	
}

/*
 * Shows the laundry categories fetched from the server as an expandable list, lets the user set a
 * quantity for each item, and passes the items with a nonzero quantity on to
 * ServiceWashingOrderActivity. onCreate checks the network, queues SHOW_PROGRESS and starts
 * sendRequest on a worker thread, which posts one result message to mHandler. On success the
 * handler fills parentList and mChilds by position and installs ExpandableAdapter. Rows write each
 * quantity change into mapList through saveCount. onClickSaveButton copies the nonzero entries
 * into sendList and opens the order screen, whose result code either closes this screen or empties
 * sendList.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.request.ServiceWashingCategoryRequest;
import com.neusoft.jfsl.api.response.ServiceWashingCategoryResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.data.WashCatelogParent;
import com.neusoft.jfsl.data.WashClothesListItem;
import com.neusoft.jfsl.message.model.CategoryList;
import com.neusoft.jfsl.message.model.ItemList;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.utils.asyncimageloader.AsyncImageLoader;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ServiceWashingChooseActivity extends TitleActivity{

	private TitleBarView titleBarView;
	private ExpandableAdapter adapter;
	private ExpandableListView expandableListView;
	/**
	 * Category for each group position, filled with keys 0..n-1 in server order on success; the
	 * adapter's group count is its size.
	 */
	private HashMap<Integer, WashCatelogParent> parentList=new HashMap<Integer, WashCatelogParent>();
	
	/**
	 * Item list for each group position, using the same keys as parentList; getChild,
	 * getChildrenCount and saveCount index into it.
	 */
	private HashMap<Integer, ArrayList<ItemList>> mChilds = new HashMap<Integer, ArrayList<ItemList>>();
	
	private User user;
	/**
	 * Taken from the launching intent and only passed on to the order screen.
	 */
	private String id;
	//报错信息返回的标识
	private static final int REQUEST_FAILED = 0;

	/**
	 * These four constants are the what codes mHandler switches on; the worker thread also copies
	 * the code into arg1, but the handler reads only what.
	 */
	private static final int REQUEST_SUCCESS = 1;
	
	private static final int SHOW_PROGRESS = 2;
	
	private static final int DISMISS_PROGRESS = 3;
	
	/**
	 * Intrinsic size of default_small, used as the minimum size of a child icon once a downloaded
	 * bitmap replaces it; the bigImg fields do the same with default_large for group icons.
	 */
	private int smallImgHeigh;
	
	private int smallImgWidth;
	
	private int bigImgHeigh;
	
	private int bigImgWidth;
	
	/**
	 * Chosen quantities keyed by the category's string form plus the item id; entries whose count
	 * fell back to zero stay here and are skipped when saving.
	 */
	private HashMap<String, WashClothesListItem> mapList=new HashMap<String, WashClothesListItem>();  
	
	/**
	 * Items handed to the order screen; onClickSaveButton only appends to it, and it is emptied
	 * when the order screen returns result code 0.
	 */
	private ArrayList<WashClothesListItem> sendList=new ArrayList<WashClothesListItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏的显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_washing_choose_main);
		user=JfslApplication.getInstance().getCurrentUser();
		id=getIntent().getStringExtra("id");
		titleBarView=(TitleBarView)findViewById(R.id.title_bar);
		titleBarView.setListener(ServiceWashingChooseActivity.this);
		expandableListView=(ExpandableListView)findViewById(R.id.expandablelist);
		//去除自带的箭头
		expandableListView.setGroupIndicator(null);
		//如果没有网络,则立即退出
		if (!Util.isNetworkActive(ServiceWashingChooseActivity.this)) {
			Util.toastMessage(ServiceWashingChooseActivity.this, getString(R.string.network_error_message), Toast.LENGTH_SHORT);
			finish();
			// finish() does not end onCreate, so the return is what keeps the dialog and the
			// request from starting.
			return;
		}
		// Every REQUEST_FAILED and REQUEST_SUCCESS path closes the dialog again.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		// SHOW_PROGRESS is queued before the worker thread exists, so the handler always handles
		// it before the result message and the dialog is opened before it is closed.
		sendRequest();
		// Setting these sizes after the request starts is harmless: the handler runs on this main
		// thread and cannot build any row until onCreate has returned.
		smallImgHeigh=ServiceWashingChooseActivity.this.getResources().
				getDrawable(R.drawable.default_small).getIntrinsicHeight();
		smallImgWidth=ServiceWashingChooseActivity.this.getResources().
				getDrawable(R.drawable.default_small).getIntrinsicWidth();
		
		bigImgHeigh=ServiceWashingChooseActivity.this.getResources().
				getDrawable(R.drawable.default_large).getIntrinsicHeight();
		bigImgWidth=ServiceWashingChooseActivity.this.getResources().
				getDrawable(R.drawable.default_large).getIntrinsicWidth();
		
	}
	
	
	/**
	 * 请求洗衣分类列表，
	 * token:用户token
	 */
	private void sendRequest() {
		// The network call runs off the main thread; its outcome reaches the UI only as a message
		// to mHandler.
		new Thread(new Runnable() {

			public void run() {
				ServiceWashingCategoryResponse response = null;
				Message message;
				ServiceWashingCategoryRequest request=new ServiceWashingCategoryRequest();
				request.setToken(user.getToken());
				try {
					response = DefaultHttpApiClient
							.getDefaulRestApiClient().execute(request);
					message = Message.obtain();
					// Three outcomes: no response gives the generic network error, a negative code
					// gives the server's own message, anything else passes the category list on.
					if (response == null) {
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						message.obj = ServiceWashingChooseActivity.this.getResources().getString(
								R.string.network_occur_error);
					} else if (response.getCode() < 0) {
						message.arg1 = REQUEST_FAILED;
						message.what = REQUEST_FAILED;
						message.obj = response.getMsg();
					} else {
						message.arg1 = REQUEST_SUCCESS;
						message.what = REQUEST_SUCCESS;
						message.obj = response.getCategoryList();
					}
					mHandler.sendMessage(message);
				} catch (HttpApiException e) {
					e.printStackTrace();
					message = Message.obtain();
					message.arg1 = REQUEST_FAILED;
					message.what = REQUEST_FAILED;
					message.obj = ServiceWashingChooseActivity.this.getResources().getString(
							R.string.network_occur_error);
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	//处理handler过来的数据
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_FAILED:
				Util.toastMessage(getApplicationContext(), msg.obj.toString(), 0);
				Util.closeDialog();
				break;
			case REQUEST_SUCCESS:
				if (msg.obj != null) {
					// Category i becomes group i with its name and icon URL, and its item list
					// becomes group i's children, so both maps share the same keys.
					ArrayList<CategoryList> pl = (ArrayList<CategoryList>) msg.obj;
					for (int i = 0; i < pl.size(); i++) {
						WashCatelogParent item=new WashCatelogParent();
						item.setName(pl.get(i).getName());
						item.setIconUrl(pl.get(i).getIconUrl());
						parentList.put(i, item);
						mChilds.put(i, pl.get(i).getItemList());
					}
					adapter=new ExpandableAdapter(ServiceWashingChooseActivity.this, parentList, mChilds);
					expandableListView.setAdapter(adapter);
					//当打开其中的列表的时候关闭其他列表
					expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						// groupPosition is the group being expanded, so the check passes and each
						// other group is collapsed, leaving only the newest one open.
						public void onGroupExpand(int groupPosition) {
							for(int i=0;i<adapter.getGroupCount();i++){
								if(i!=groupPosition){
									if(expandableListView.isGroupExpanded(groupPosition)){
										expandableListView.collapseGroup(i);
									}
								}
							}
						}
					});
				}
				// Closed whether or not a list arrived, matching the dialog opened in onCreate.
				Util.closeDialog();
				break;
			case SHOW_PROGRESS:
				Util.showProgressDialog(ServiceWashingChooseActivity.this,
								getString(R.string.data_loading));
				break;
			case DISMISS_PROGRESS:
				Util.closeDialog();
				break;

			}
		}
	};
	
	@Override
	public void onClickSaveButton() {
		super.onClickSaveButton();
		// Only nonzero counts are sent: for entries shirt=2 and coat=0 just the shirt goes into
		// sendList.
		Set<String> keySet = mapList.keySet();
		Iterator<String> iterator=keySet.iterator();
		while(iterator.hasNext()){
			String str=iterator.next();
			if(mapList.get(str).getCount()!=0){
				sendList.add(mapList.get(str));
			}
		}
		if(sendList.size()==0){
			Toast.makeText(this, getString(R.string.choose_is_empty), Toast.LENGTH_SHORT).show();
		}else{
			Intent intent =new Intent(this,ServiceWashingOrderActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("Onsale", getIntent().getStringExtra("Onsale"));
			intent.putExtra("Freight", getIntent().getStringExtra("Freight"));
			Bundle bundle=new Bundle();
			bundle.putSerializable("list", sendList);
			intent.putExtras(bundle);
			// The order screen's result comes back in onActivityResult with request code 0.
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 closes this screen as well; code 0, which is also RESULT_CANCELED from a back
		// press, clears sendList so the next save does not add the same items twice. Any other
		// code keeps the list.
		if (resultCode == 1) {
			finish();
			
		}else if(resultCode==0){
			sendList.clear();
		}
	}
	
	
	/**
	 * Reads the activity's parentList, mChilds and mapList directly, so it is only created after
	 * the maps are filled. One loader serves group icons, the other child icons.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private AsyncImageLoader bigimageLoader;
		private AsyncImageLoader smallimageLoader;
		
		public ExpandableAdapter(Context c,HashMap<Integer, WashCatelogParent> parent,HashMap<Integer, ArrayList<ItemList>> mChilds) {
			mContext = c;
			bigimageLoader=new AsyncImageLoader(ServiceWashingChooseActivity.this);
			smallimageLoader=new AsyncImageLoader(ServiceWashingChooseActivity.this);
		}

		public Object getChild(int groupPosition, int childPosition) {
			//返回子视图
			return mChilds.get(groupPosition).get(childPosition);
		}
		
		/**
		 * Ids are plain positions; hasStableIds returning true holds because the maps are not
		 * changed after the adapter is set.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		/** Stores the row's item with this count in mapList, under the key getChildView reads. */
		private void saveCount(int groupPosition, int childPosition, int countNum) {
			// Every change builds a new item and replaces the previous entry under the same key,
			// so the map holds the latest count, zero included.
			WashClothesListItem item=new WashClothesListItem();
			item.setCateName(parentList.get(groupPosition).getName());
			item.setCount(countNum);
			item.setId(mChilds.get(groupPosition).get(childPosition).getId());
			item.setName(mChilds.get(groupPosition).get(childPosition).getName());
			item.setPrice(mChilds.get(groupPosition).get(childPosition).getPrice());
			item.setDiscountPrice(mChilds.get(groupPosition).get(childPosition).getDiscountPrice());
			item.setSubIcon(mChilds.get(groupPosition).get(childPosition).getIconUrl());
			mapList.put(String.valueOf(parentList.get(groupPosition))+mChilds.get(groupPosition).get(childPosition).getId(), item);
		}
		
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so the listeners
			// below are always attached to a fresh view.
			LinearLayout childLayout = (LinearLayout) View.inflate(mContext, R.layout.service_washing_expand_child, null);
			
			final ImageView img=(ImageView) childLayout.findViewById(R.id.catelog);
			img.setTag(mChilds.get(groupPosition).get(childPosition).getIconUrl());
			TextView name=(TextView) childLayout.findViewById(R.id.name);
			name.setText(mChilds.get(groupPosition).get(childPosition).getName());
			TextView oldPrice=(TextView) childLayout.findViewById(R.id.old_price);
			oldPrice.setText(ServiceWashingChooseActivity.this.getResources().getString(R.string.rmb_unit)+mChilds.get(groupPosition).get(childPosition).getPrice());
			//设置中划线
			oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
			TextView newPrice=(TextView) childLayout.findViewById(R.id.new_price);
			newPrice.setText(ServiceWashingChooseActivity.this.getResources().getString(R.string.rmb_unit)+mChilds.get(groupPosition).get(childPosition).getDiscountPrice());
			final EditText count=(EditText) childLayout.findViewById(R.id.item_quantity_edit);
			final ImageButton minus = (ImageButton)childLayout.findViewById(R.id.item_quantity_sub);
			ImageButton add = (ImageButton)childLayout.findViewById(R.id.item_quantity_add);
			
			int countNumber=0;
			// Saved counts are kept in mapList under the category object's string form followed by
			// the item id. The same key is rebuilt here and in saveCount, so both must stay
			// identical or a row will not find its own count.
			if(!mapList.containsKey(String.valueOf(parentList.get(groupPosition))+mChilds.get(groupPosition).get(childPosition).getId())){
				
			}else{
				countNumber=mapList.get(String.valueOf(parentList.get(groupPosition))+mChilds.get(groupPosition).get(childPosition).getId()).getCount();
			}
			// The text is set before the TextWatcher is attached, so restoring a saved count does
			// not call saveCount.
			count.setText(String.valueOf(countNumber));
			//如果默认的count值为零，则不能减
			if(count.getText().toString().equals("0")){
				minus.setEnabled(false);
			}else{
				minus.setEnabled(true);
			}
			
			minus.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Empty text or zero leaves nothing to subtract and disables the button. From
					// "1": countNum is 0, setText("0") fires afterTextChanged, which disables
					// minus and saves 0, then saveCount stores 0 again.
					if(count.getText().toString().length()>0&&Integer.valueOf(count.getText().toString())>0){
						int countNum=Integer.valueOf(count.getText().toString())-1;
						count.setText(String.valueOf(countNum));
						saveCount(groupPosition, childPosition, countNum);
					}else{
						minus.setEnabled(false);
					}
				}
			});
			
			add.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// An empty field counts as 0, so add gives 1; "2" gives 3. setText also fires
					// afterTextChanged, which saves the same value and enables minus.
					int countNum=(count.getText().toString().length()==0?0:Integer.valueOf(count.getText().toString()))+1;
					count.setText(String.valueOf(countNum));
					saveCount(groupPosition, childPosition, countNum);
					if(!minus.isEnabled()){
						minus.setEnabled(true);
					}
				}
			});
			
			count.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					// Runs both for typing and for the buttons' setText. Only exactly "0" disables
					// minus; clearing the field leaves it enabled but saves a count of 0, and a
					// later minus click then takes its else branch and disables it.
					if(s.toString().equals("0")){
						minus.setEnabled(false);
					}else{
						minus.setEnabled(true);
					}
					int countNum=s.toString().length()==0?0:Integer.valueOf(s.toString());
					saveCount(groupPosition, childPosition, countNum);
				}
			});
			//绑定唯一的值，以便下次获取
			childLayout.setTag(Integer.valueOf(groupPosition + childPosition));
			// A bitmap returned at once is applied below; the callback applies a delivered bitmap
			// only if the view's tag, set to this item's icon URL above, still matches.
			Bitmap bitmap = smallimageLoader.loadImage(img, mChilds.get(groupPosition).get(childPosition).getIconUrl(),new AsyncImageLoader.ImageDownloadCallBack() {
				
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					if(imageView.getTag()!=null&&imageView.getTag().equals(mChilds.get(groupPosition).get(childPosition).getIconUrl())){
						// The bitmap becomes the background with the image cleared, and the
						// minimum size keeps the row at least as large as the default_small
						// placeholder.
						Drawable drawable = new BitmapDrawable(bitmap);
						imageView.setImageBitmap(null);
						imageView.setBackgroundDrawable(drawable);
						imageView.setMinimumHeight(smallImgHeigh);
						imageView.setMinimumWidth(smallImgWidth);
					}
				}
			});
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(bitmap);
				img.setImageBitmap(null);
				img.setBackgroundDrawable(drawable);
				img.setMinimumHeight(smallImgHeigh);
				img.setMinimumWidth(smallImgWidth);
			}
			return childLayout;
			
			
		}
		
		
		// Child、Group中子child数量
		public int getChildrenCount(int groupPosition) {
			return mChilds.get(groupPosition).size();
		}
		
		public Object getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}
		
		public int getGroupCount() {
			return parentList.size();
		}
		
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			RelativeLayout parentLayout= (RelativeLayout)View.inflate(mContext, R.layout.service_washing_expand_parent, null);
			TextView parentTextView=(TextView) parentLayout.findViewById(R.id.parent_id);
			parentTextView.setText(parentList.get(groupPosition).getName());
			ImageView parentImageViw=(ImageView) parentLayout.findViewById(R.id.parent_icon);
			parentImageViw.setTag(parentList.get(groupPosition).getIconUrl());
			
			// Same loading pattern as child rows, using the group's icon URL, the big loader and
			// the default_large sizes.
			Bitmap bitmap = bigimageLoader.loadImage(parentImageViw, parentList.get(groupPosition).getIconUrl(), new AsyncImageLoader.ImageDownloadCallBack() {
				
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					if(imageView.getTag()!=null&&imageView.getTag().equals(parentList.get(groupPosition).getIconUrl())){
						Drawable drawable = new BitmapDrawable(bitmap);
						imageView.setImageBitmap(null);
						imageView.setBackgroundDrawable(drawable);
						imageView.setMinimumHeight(bigImgHeigh);
						imageView.setMinimumWidth(bigImgWidth);
					}
				}
			});
			if (bitmap != null) {
				parentImageViw.setImageBitmap(null);
				parentImageViw.setMinimumHeight(bigImgHeigh);
				parentImageViw.setMinimumWidth(bigImgWidth);
				Drawable drawable = new BitmapDrawable(bitmap);
				parentImageViw.setBackgroundDrawable(drawable);
			}
			return parentLayout;
		}
		
		public boolean hasStableIds() {
			return true;
		}
		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}


}

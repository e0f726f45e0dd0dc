/*
 * Shows the neighbour contact list of the current user's district: two fixed entry rows, a header
 * with the contact count, then the members. On creation and on a district-change broadcast it
 * reads a per-user, per-district timestamp from shared preferences. It then loads contacts from
 * the local database, or, if no timestamp is saved or it is more than 7 days old, starts a worker
 * thread that calls the neighbour member API; pull-to-refresh always goes to the network. The
 * worker reports through MyHandler on the main thread, which updates the list, the
 * application-wide contact list, the saved timestamp and the database cache. A search broadcast
 * opens NeighborSearchActivity, which reads the application contact list published here.
 */
package com.neusoft.jfsl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.adapter.NeighborMainAdapter;
import com.neusoft.jfsl.api.DefaultHttpApiClient;
import com.neusoft.jfsl.api.HttpApiException;
import com.neusoft.jfsl.api.model.NeighborMember;
import com.neusoft.jfsl.api.request.NeighborMemberRequest;
import com.neusoft.jfsl.api.response.NeighborMemberResponse;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.ContactEntity;
import com.neusoft.jfsl.datacontrol.ContactEntityControl;
import com.neusoft.jfsl.model.neighbor.AlphaItem;
import com.neusoft.jfsl.model.neighbor.ExtraItem;
import com.neusoft.jfsl.model.neighbor.NeighborItem;
import com.neusoft.jfsl.utils.CharacterParser;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.RTPullListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeighborMainActivity extends TitleActivity {

	private RTPullListView mListView;
	private NeighborMainAdapter mAdapter;
	/**
	 * The adapter is given this same list object, and refreshData rebuilds it in place before
	 * calling notifyDataSetChanged.
	 */
	private List<NeighborItem> mData = new ArrayList<NeighborItem>();
	private CharacterParser characterParser;
	/**
	 * REQUEST_MESSAGE travels in Message.arg1 to mark a network result, while the other codes
	 * travel in Message.what; SHOW_PROCESS_DIALOG is sent with arg1 0 and so takes the handler's
	 * other branch.
	 */
	private static final int REQUEST_MESSAGE = 1;
	private static final int NO_DISTRICT = 2;
	private static final int LOAD_FAILED = 3;
	private static final int SHOW_PROCESS_DIALOG = 4;
	/**
	 * initContacts proceeds only while this is 0, and it is not reassigned in this class.
	 */
	private int LOAD_TYPE=0;
	private static final int LOAD_ALL = 1;
	
	private MyHandler myHandler;
	/**
	 * Preference key for the time of the last non-empty network load, e.g.
	 * neighbor_timeStamp_12_34 for user 12 in district 34, so each district keeps its own
	 * freshness.
	 */
	private String user_timestamp;
	
	
	/**
	 * Pull-to-refresh forces a network load with the progress dialog and skips the cache check.
	 */
	RTPullListView.OnRefreshListener onRefreshListener = new RTPullListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			initContacts(true,true);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbor_main);
		myHandler=new MyHandler(this);
    	JfslApplication app = JfslApplication.getInstance();
		user_timestamp="neighbor_timeStamp_"+app.getCurrentUser().getUserId()+"_"+app.getCurrentUser().getDistrictId();
		
		characterParser = CharacterParser.getInstance();
		initView();
		receiver = new CommunityBroadcastReceiver();
		IntentFilter fileter = new IntentFilter();
		fileter.addAction("broad_change_district");
		fileter.addAction("neighbor_search");
		// Both actions are handled by CommunityBroadcastReceiver; onDestroy unregisters it.
		registerReceiver(receiver, fileter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * 初始化，为Listview设置适配器，并初始化数据
	 */
	private void initView() {
		mListView = (RTPullListView) findViewById(R.id.neighbor_list);
		mListView.setonRefreshListener(onRefreshListener);
		mAdapter = new NeighborMainAdapter(this);
		mListView.setAdapter(mAdapter);
		initContacts();
	}
	
	private void refreshData() {
		
	}
	
	/**
	 * Fixed entries and the count header come first, then the members in the given order. A null
	 * list still shows the header with count 0. For 5 members mData ends with 8 rows and the
	 * header reads 联系人(5).
	 */
	public void refreshData(List<NeighborMember> list) {
		mData.clear();
		createExtraItem(list == null ? 0 : list.size());

		if (list != null) {
			mData.addAll(list);
		}


		mAdapter.setmList(mData);

		mAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Called only right after mData is cleared, so these three rows lead the list.
	 */
	private void createExtraItem(int sum) {

		ExtraItem item1 = new ExtraItem();
		item1.setItemText("生活圈");
		item1.setActivity(ServiceHelpMeActivity.class);
		item1.setImgInt(R.drawable.neighber_help);
		mData.add(item1);

		ExtraItem item2 = new ExtraItem();
		item2.setItemText("小区聊天");
		item2.setActivity(NeighborGroupChatActivity.class);
		item2.setImgInt(R.drawable.neighbor_chat);
		item2.setAnonyUnable(false);
		mData.add(item2);

		AlphaItem alphaItem = new AlphaItem();
		alphaItem.setAlphaText("联系人("+sum+")");
		mData.add(alphaItem);
	}

	private CommunityBroadcastReceiver receiver;

	/**
	 * Startup path: the cache is honoured and the progress dialog is shown if a network load is
	 * needed.
	 */
	private void initContacts() {
		initContacts(false,true);
	}
	/**
	 * isFromUser goes straight to the network. Otherwise a missing or "0" timestamp, or one older
	 * than 7 days, triggers a network load, and a newer one reads the database. isShowProcess only
	 * decides whether the worker asks for the progress dialog.
	 */
	private void initContacts(boolean isFromUser,boolean isShowProcess){
		if(this.LOAD_TYPE==0){
			if(isFromUser){
				MyRunable loadAll=new MyRunable(LOAD_ALL,isShowProcess);
				new Thread(loadAll).start();
			}else{
				String time_stamp=SharedPreferencesUtil.getFromFileByDefault(getBaseContext(), this.user_timestamp, "0");
				if(!StringUtils.hasLength(time_stamp)||"0".equals(time_stamp)){
					MyRunable loadAll=new MyRunable(LOAD_ALL,isShowProcess);
					new Thread(loadAll).start();
				}else{
					long now=System.currentTimeMillis();
					// 7*24*3600*1000 is 604,800,000 ms, which still fits in an int, so the product
					// does not overflow before it is compared with the long difference.
					if(now-Long.parseLong(time_stamp)>7*24*3600*1000){//超过7天，从网络重新加载
						MyRunable loadAll=new MyRunable(LOAD_ALL,isShowProcess);
						new Thread(loadAll).start();
						
					}else{//未超过7天，从数据库加载
						loadContactsFromDB();
					}
				}
			}
		}
	}
	/**
	 * 从数据库加载联系人
	 */
	private void loadContactsFromDB(){
		ContactEntityControl cec=new ContactEntityControl(this.getBaseContext());
		List<ContactEntity> list=cec.getCurrentDistrictContacts();
		List<NeighborMember> sourceDateList=new ArrayList<NeighborMember>();
		if(list!=null){
			// The map serves as a seen-set keyed by the user ID string, so duplicate rows for one
			// user are dropped and the first is kept. If the query returns null, nothing is
			// refreshed and the application list stays as it was.
			Map<String,Integer> map=new HashMap<String,Integer>();
			for(int i=0;i<list.size();i++){
				ContactEntity u=list.get(i);
				if(map.get(String.valueOf(u.getUserID()))==null){
					NeighborMember nm=new NeighborMember(u);
					map.put(String.valueOf(u.getUserID()), u.getUserID());
					sourceDateList.add(nm);
				}
			}
			this.refreshData(sourceDateList);
			//list去重，放入总数据集中
			JfslApplication app = JfslApplication.getInstance();
			// Publishes the deduplicated list that NeighborSearchActivity reads through
			// JfslApplication.getContacts.
			app.setContacts(sourceDateList);
		}
	}
	/**
	 * 缓存联系人到数据库，
	 * @param t 联系人列表
	 */
	public void saveContactsToDB(final List<NeighborMember> t){
		// Runs on a new thread and first deletes the current district's rows, so a null or empty
		// list leaves that district with no cached contacts. Each member ID is parsed as an int,
		// and every row is stamped with the district ID and the time it was built.
		new Thread(new Runnable(){

			@Override
			public void run() {
				ContactEntityControl cec=new ContactEntityControl(getBaseContext());
				cec.cleanCurrentDistrict();
				List<ContactEntity> list=new ArrayList<ContactEntity>();
				if(t!=null&&t.size()>0){
					JfslApplication app = JfslApplication.getInstance();
					String distinctID=new String(app.getCurrentUser().getDistrictId());
					for(int i=0;i<t.size();i++){
						ContactEntity user=new ContactEntity();
						user.setUserID(Integer.parseInt(t.get(i).getId()));
						user.setFigureUrl(t.get(i).getFigureUrl());
						user.setNickName(t.get(i).getName());
						user.setGender(t.get(i).getGender());
						user.setSignature(t.get(i).getSignature());
						//联系人缓存到数据库，同时缓存districtID
						user.setDistrictId(distinctID);
						//记录缓存时的时间
						user.setLastUpdateTime(new Date().getTime());
						list.add(user);
					}
					cec.addUserToDB(list);
				}
			}
			
		}).start();
	}

	/**
	 * On a district change the timestamp key is rebuilt before reloading, so the cache check uses
	 * the new district; that reload shows no progress dialog. The search action opens
	 * NeighborSearchActivity with a slide-in animation.
	 */
	public class CommunityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broad_change_district")) {
				JfslApplication app = JfslApplication.getInstance();
				user_timestamp="neighbor_timeStamp_"+app.getCurrentUser().getUserId()+"_"+app.getCurrentUser().getDistrictId();
				initContacts(false,false);
			}else if("neighbor_search".equals(intent.getAction())){
				Intent i = new Intent();
				i.setClass(getBaseContext(), NeighborSearchActivity.class);
				NeighborMainActivity.this.startActivity(i);
				NeighborMainActivity.this
						.overridePendingTransition(
								R.anim.translate_in_form_left,
								R.anim.translate_out_from_left);
			}
		}
	}

	/**
	 * Orders members by their sort letter, placing members whose letter is "#" after the others.
	 */
	class PinyinComparator implements Comparator<NeighborMember> {

		public int compare(NeighborMember o1, NeighborMember o2) {
			if (o2.getSoftLetter().equals("#")) {
				return -1;
			} else if (o1.getSoftLetter().equals("#")) {
				return 1;
			} else {
				return o1.getSoftLetter().compareTo(o2.getSoftLetter());
			}
		}
	}
	
	/**
	 * 从网络加载联系人
	 */
	private class MyRunable implements Runnable{
		/**
		 * Compared with LOAD_ALL to decide on the progress dialog, and copied into Message.what on
		 * success.
		 */
		private int request_type;
		boolean showProgress=true;//是否显示进度框，切换小区时为false
		protected MyRunable(int bundle,boolean showProgress) {
			request_type=bundle;
			this.showProgress=showProgress;
		}

		@Override
		public void run() {
			// One message carries the outcome of every exit path; arg1 tags it as a request result
			// for MyHandler.
			Message message=Message.obtain();
			message.arg1=REQUEST_MESSAGE;
			if(request_type==LOAD_ALL&&showProgress){
				// Sent before the request, so the dialog is up while the call blocks this thread.
				myHandler.sendEmptyMessage(SHOW_PROCESS_DIALOG);
			}
			JfslApplication app = JfslApplication.getInstance();
			String dinstristID=app.getCurrentUser().getDistrictId();
			// A null, empty or "0" district means none is bound; the request is skipped and
			// NO_DISTRICT is reported.
			if(dinstristID==null||"".equals(dinstristID)||"0".equals(dinstristID)){
				message.what = NO_DISTRICT;
				myHandler.sendMessage(message);
				return;
			}
			NeighborMemberRequest request = new NeighborMemberRequest();
			request.setToken(app.getCurrentUser().getToken());
			request.setDistrictId(dinstristID);
			// Asks with timestamp "0" every time, whatever timestamp is saved in preferences.
			request.setTimestamp("0");
			try {
				NeighborMemberResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
				message.what = request_type;
				message.obj = response;
			} catch (HttpApiException e) {
				e.printStackTrace();
				message.what = LOAD_FAILED;
			}
			finally{
				// Sending in finally delivers the message both after a response and after an
				// HttpApiException.
				myHandler.sendMessage(message);
			}
		
		}
	}
	
	
	/**
	 * Holds the activity weakly so queued results do not keep a finished activity alive; messages
	 * that arrive after it has been collected are dropped.
	 */
	static class MyHandler extends Handler{
		private WeakReference<NeighborMainActivity> reference;
		public MyHandler(NeighborMainActivity contactActivity){
			reference=new WeakReference<NeighborMainActivity>(contactActivity);
		}
		
	    public void handleMessage(Message msg) {
	    	NeighborMainActivity actvity=reference.get();
	    	if(actvity==null)
	    		return;
			
	    	// Every request result first stops the pull-to-refresh animation and closes the
	    	// dialog, whatever the outcome.
	    	if(msg.arg1==REQUEST_MESSAGE){
	    		//请求
	    		actvity.mListView.onRefreshComplete();
	    		Util.closeDialog();
	    		// A LOAD_ALL result with no response object is reported as a network failure.
	    		if(msg.obj == null && msg.what == LOAD_ALL) {
					Util.toastMessage(actvity, "加载失败，请检查网路", Toast.LENGTH_SHORT);
					return;
				}
			
				NeighborMemberResponse response = (NeighborMemberResponse) msg.obj;
				// A non-zero code shows the server's message. NO_DISTRICT and LOAD_FAILED carry no
				// response, so they reach the switch below.
				if(response != null && response.getCode()!=0){
					Util.toastMessage(actvity, response.getMsg(), Toast.LENGTH_SHORT);
				}else{
					switch (msg.what) {
		    		case LOAD_ALL:
		    		Log.i("devuser", System.currentTimeMillis()+"");
		    			// An empty list clears the view and the application contacts but leaves
		    			// the cache and the saved timestamp untouched. The timestamp is saved
		    			// only after a non-empty load, so a
		    			// restart within 7 days reads the database.
		    			if(response.getList()!=null&&response.getList().size()>0){
		    				actvity.refreshData(response.getList());
		    				JfslApplication app = JfslApplication.getInstance();
		    				app.setContacts(response.getList());
		    				SharedPreferencesUtil.saveToFile(actvity, actvity.user_timestamp, String.valueOf(System.currentTimeMillis()));;
		    				actvity.saveContactsToDB(response.getList());
		    				
		    			}else{
		    				actvity.refreshData(response.getList());
		    				JfslApplication.getInstance().setContacts(new ArrayList<NeighborMember>());
		    			}
		    			break;
		    		case NO_DISTRICT:

		    			Util.toastMessage(actvity, "请先绑定小区", Toast.LENGTH_SHORT);
		    			break;
		    		case LOAD_FAILED:
		    			Util.toastMessage(actvity, "加载数据异常", Toast.LENGTH_SHORT);
		    			break;
					}
				}
			}else{
				// Non-request messages; only SHOW_PROCESS_DIALOG is handled.
				switch (msg.what) {
	    		case SHOW_PROCESS_DIALOG:
	    			Util.showProgressDialog(actvity, "数据加载中，请稍等。");
	    			break;
	    			
				}
			}
			
	    }  
	}

}

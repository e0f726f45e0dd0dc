/*
 * Base activity that keeps every created instance of its subclasses in one static list, so that
 * all screens can be finished together. onCreate adds the activity to the list and onDestroy
 * removes it. It also implements every TitleBarView callback as an empty method, so subclasses
 * override only the buttons they show.
 */
package com.neusoft.jfsl.activity;

import android.app.Activity;
import android.os.Bundle;

import com.neusoft.jfsl.view.TitleBarView;

import java.util.List;
import java.util.Stack;

/**
 * title的activity
 * 
 *
 */
public class TitleActivity extends Activity implements TitleBarView.TitleBarListener{
	/**
	 * Static, so one list is shared by every subclass instance.
	 */
	protected static List<Activity> activityList;  
	private static TitleActivity instance;  
	 
	/**
	 * Lazily creates a single instance, through which callers reach the pop methods that work on
	 * the shared list.
	 */
	public static TitleActivity getScreenManager(){  
	 
		if(instance==null){  
			instance=new TitleActivity();  
		}  
		return instance;  
	} 
	
	protected void onCreate(Bundle savedInstanceState) {  
		// The list is created by the first activity to start.
		if(activityList==null){  
			activityList=new Stack<Activity>();  
		}  
		activityList.add(this);  
		super.onCreate(savedInstanceState);
	}
	
	protected void addActivity(Activity activity) {  
		activityList.add(activity);  
	}  
	
	protected void onDestroy() {  
		if(this!=null){  
			activityList.remove(this);  
			super.onDestroy();  
		}  
	}  
	
	/**
	 * 关闭其他所有的Activity
	 * 
	 * @param cls
	 */
	public void popAllActivityExceptOne(Class cls){ 
		if(activityList != null){
			int isize = activityList.size();
			// The size is read before the loop; finish only asks the activity to close, so each
			// removal happens later, in onDestroy.
			for(int i = 0 ; i < isize ;i++){
				Activity act = activityList.get(i);
				// The class must match exactly, so instances of cls's subclasses are also
				// finished.
				if( act != null && !act.getClass().equals(cls) ){
					act.finish();
				}
				
			}
		}
	}
	
	/**
	 * 关闭所有的Activity
	 */
	public void popAllActivity() {
		 
		if(activityList != null){
			int isize = activityList.size();
			for(int i = 0 ; i < isize ;i++){
				Activity act = activityList.get(i);
				if( act != null ){
					act.finish();
				}
				
			}
		}
	}
	
	
	/**
	 * Empty defaults; ShakeActivity and UseProtocolActivity override the callbacks they need.
	 */
	@Override
	public void onClickLotteryButton() {
		
	}

	/**
	 * 回退按钮
	 */
	@Override
	public void onClickBackButton() {
		
	}

	@Override
	public void onClickRegisterButton() {
		
	}

	@Override
	public void onClickSaveButton() {
		
	}

	@Override
	public void onClickSettingButton() {
		
	}

	@Override
	public void onClickSearchButton() {
		
	}

	@Override
	public void onClickCartButton() {
		
	}

	@Override
	public void onClickDeleteButton() {
		
	}

	@Override
	public void onClickArrowDownButton() {
		
	}

	@Override
	public void onClickMoreButton() {
		
	}

	@Override
	public void onClickMsgHintButton() {
		
	}

	@Override
	public void onClickTextViewButton() {
		
	}

	@Override
	public void onClickSlideButton() {
		
	}

	@Override
	public void onClickMenuButton() {
		
	}

	@Override
	public void onClickContactInfo() {
		
	}

	@Override
	public void onClickShowRuleButton() {
		
	}

	@Override
	public void onClickColl() {
		
	}
	
	@Override
	public void onClickFirstRightComponent() {
		
	}

	@Override
	public void onClickCancel() {
		
	}

	@Override
	public void onClickPre() {
		
	}

	@Override
	public void onClickNext() {
		
	}
}

package com.neusoft.jfsl.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;

/**
 * 
 * 类名称 ：MessageNoisePopupWindow 所在包：com.neusoft.jfsl.view
 * @objective 短信提醒Popupwindow
 * 
 */
public class MessageNoisePopupWindow 
{

	private PopupWindow mPopupWindow;
	private TextView    mEven;
	private TextView    mClose;
	private Context     mContext;
	private boolean     isFromUser;

	//建立单例模式
	public static 		MessageNoisePopupWindow instance;
	
	/**
	 * 
	 * @大致业务 短信提醒Popupwindow的构造方法
	 * @param context
	 *            上下文
	 * @param dm
	 *            显示屏大小参数
	 */
	private MessageNoisePopupWindow(Context context, DisplayMetrics dm)
	{

		mContext = context;
		View body = LayoutInflater.from(mContext).inflate(R.layout.neighbor_message_noise, null);
		mEven = (TextView) body.findViewById(R.id.text2);
		mClose = (TextView) body.findViewById(R.id.close);
		// The popup spans the full screen width given by dm.
		mPopupWindow = new PopupWindow(body,dm.widthPixels,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		// A non-null background lets outside touches dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		//监听关闭
		mClose.setOnClickListener(new JfslOnClickListener(Rule.CloseMsgTip) {
			@Override
			public void afterClick(View v) {
				// The flag is stored only when the close button is tapped while the popup is
				// showing.
				if (mPopupWindow.isShowing()) {
					SharedPreferencesUtil.saveToFile(context,
							"has_remind_message", "true");
					isFromUser=true;
					mPopupWindow.dismiss();
				}
			}
		});

		// This resets isFromUser to false on every dismissal, including right after the close
		// button or close(boolean) set it.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				isFromUser=false;
			}
		});
	}

	
	/**
	 * 
	 * 方法名称： addEventListener  
	 * 方法描述：  添加事件
	 * 返回Vioid：void
	 *
	 */
	protected void addEventListener()
	{
		mEven.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferencesUtil.saveToFile(mContext, "key_message", "0");
					
			}
		});
	}
	
	/**
	 * 
	 * 方法名称：   addEventListener 
	 * 方法描述：  添加事件  
	 * 返回Vioid：void
	 * @param clickListener
	 *
	 */
	public void addEventListener(View.OnClickListener clickListener)
	{
		mEven.setOnClickListener(clickListener);
	}
	

	/**
	 * 
	 * 方法名称：  getInstance 
	 * 方法描述：  获取当前实例，单例模式 
	 * 返回MessageNoisePopupWindow：MessageNoisePopupWindow
	 * @param context  上下文
	 * @param dm       显示屏大小参数
	 * @return         实例
	 *
	 */
	public static MessageNoisePopupWindow getInstance(Context context, DisplayMetrics dm)
	{

		// Only the first caller's context and metrics are used. Arguments from later calls are
		// ignored.
		if (instance == null)
		{
			synchronized (MessageNoisePopupWindow.class)
			{
				if (instance == null)
				{
					instance = new MessageNoisePopupWindow(context, dm);
				}
			}
		}
		return instance;
	}

	
	/**
	 * 
	 * 方法名称：   show 
	 * 方法描述：  短信提醒Popupwindow显示  
	 * 返回Vioid：void
	 * @param view  显示相对位置控件
	 *
	 */
	public void show(View view)
	{
		// Toggles: calling it while showing hides the popup.
		if (mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		} else
		{
			mPopupWindow.showAsDropDown(view);
		}
	}

	
	/**
	 * 
	 * 方法名称：  getmContext 
	 * 方法描述： 获取上下文
	 * 返回Context：Context
	 * @return  Context
	 *
	 */
	public Context getmContext()
	{
		return mContext;
	}

	
	/**
	 * 
	 * 方法名称：   setmContext 
	 * 方法描述：  设置Context 
	 * 返回Vioid：void
	 * @param mContext 传入Context
	 *
	 */
	public void setmContext(Context mContext)
	{
		// This affects the protected addEventListener listener only. The close button keeps the
		// constructor's context.
		this.mContext = mContext;
	}

	
	/**
	 * 
	 * 方法名称：   getmPopupWindow 
	 * 方法描述： 获取PopupWindow 
	 * 返回PopupWindow：PopupWindow
	 * @return  PopupWindow
	 *
	 */
	public PopupWindow getmPopupWindow()
	{
		return mPopupWindow;
	}

	
	/**
	 * 
	 * 方法名称：   setmPopupWindow 
	 * 方法描述：  传入PopupWindow  
	 * 返回Vioid：void
	 * @param mPopupWindow 传入PopupWindow
	 *
	 */
	public void setmPopupWindow(PopupWindow mPopupWindow)
	{
		// A replacement window gets none of the constructor's setup, including the dismiss
		// listener.
		this.mPopupWindow = mPopupWindow;
	}

	
	/**
	 * 
	 * 方法名称：   close 
	 * 方法描述： 关闭PopupWindow提示   
	 * 返回Vioid：void
	 *
	 */
	public void close()
	{
		// Cleared before dismissing, so the dismiss listener and this method agree on false.
		isFromUser=false;
		if (mPopupWindow != null && mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
	}
	
	public void close(boolean isFromUser)
	{
		this.isFromUser=isFromUser;
		if (mPopupWindow != null && mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
	}

}

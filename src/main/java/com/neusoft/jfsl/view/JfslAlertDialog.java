/*
 * Dialog with an optional title, message, extra content views and up to two buttons, all built in
 * code. Each setter creates its view lazily and returns this, so calls can be chained. The first
 * show() calls layout(), which stacks title, divider, content, divider and button row in a
 * RelativeLayout using BELOW rules on fixed ids. The static block converts dp sizes with the
 * application display density, so JfslApplication.getInstance() must already be set when the class
 * loads.
 */
package com.neusoft.jfsl.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.Util;

public final class JfslAlertDialog
{
	private Context     context;
	private Dialog      dialog;
	private LinearLayout contentLayout;
	private TextView     messageTextView;
	private TextView     titleView;
	private TextView     leftButton; // 确定按钮
	private TextView     rightButton; // 取消按钮
	private LinearLayout buttonLayout;
	private static      int textSize       = 15;
	private static      int dp15           = 0;
	private static      int dp10           = 0;
	private static      int dp20           = 0;
	private static      int gray           = 0;
	private static      int backgroundColor  = 0;
	private static      int textColor      = 0;

	/**
	 * dp values are rounded to pixels by adding 0.5 before truncating, e.g. density 2.0 gives dp15
	 * = 30, dp10 = 20 and dp20 = 40.
	 */
	static
	{
		float scale = JfslApplication.getInstance().getResources().getDisplayMetrics().density;
		dp15 = (int) (15 * scale + 0.5f);
		dp10 = (int) (10 * scale + 0.5f);
		dp20 = (int) (20 * scale + 0.5f);
		gray = Color.rgb(99, 99, 99);
		backgroundColor = Color.rgb(0, 0, 0);
		textColor = JfslApplication.getInstance().getResources().getColor(android.R.color.white);
	}

	public JfslAlertDialog(Context context)
	{
		this.context = context;
		this.dialog = new Dialog(context, R.style.Dialog3_0);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Makes the whole dialog window 70% opaque.
		lp.alpha = 0.7f;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Added views sit below the message, because layout() inserts the message view at index 0.
	 */
	public JfslAlertDialog addView(View view)
	{
		if (null == contentLayout)
		{
			contentLayout = createContentLayout();
		}
		contentLayout.addView(view);
		return this;
	}

	/**
	 * createTitleView already assigns titleView and sets the text, so setText here only matters on
	 * later calls.
	 */
	public JfslAlertDialog setTitle(String title)
	{
		if (null == titleView)
		{
			titleView = createTitleView(title);
		}
		titleView.setText(title);
		return this;
	}

	/**
	 * titleView is only created by setTitle, so this needs a title to have been set first.
	 */
	public CharSequence getTitle()
	{
		return titleView.getText();
	}

	/**
	 * 设置alertdialog的内容
	 */
	public JfslAlertDialog setMessage(String message)
	{
		if (null == messageTextView)
		{
			messageTextView = new TextView(context);
			messageTextView.setPadding(dp20, dp10, dp20, dp10);
			final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.bottomMargin = param.topMargin = dp10;
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			messageTextView.setLayoutParams(param);
			messageTextView.setTextColor(context.getResources().getColor(android.R.color.white));
		}
		messageTextView.setText(message);
		return this;
	}

	/**
	 * Like getTitle, this needs setMessage to have been called first.
	 */
	public CharSequence getMessage()
	{
		return messageTextView.getText();
	}

	/**
	 * 打开alertdialog
	 */
	public void show()
	{
		if (null == buttonLayout)
		{
			layout();
		}
		dialog.show();
	}

	/**
	 * 关闭alertdialog
	 */
	public void dismiss()
	{
		dialog.dismiss();
	}

	/**
	 * 取消按钮点击事件
	 */
	public JfslAlertDialog setNegativeButtonClickListener(String text, View.OnClickListener listener)
	{
		setNegativeButtonText(text);
		rightButton.setOnClickListener(listener);
		return this;
	}

	/**
	 * 确定按钮点击事件
	 */
	public JfslAlertDialog setPositiveButtonClickListener(String text, View.OnClickListener listener)
	{
		setPositiveButtonText(text);
		leftButton.setOnClickListener(listener);
		return this;
	}

	/**
	 * The positive button is placed to the left of the negative one by layout().
	 */
	public JfslAlertDialog setPositiveButtonText(String text)
	{
		if (null == leftButton)
		{
			leftButton = createButton(text);
		}
		else
		{
			leftButton.setText(text);
		}
		return this;
	}

	public JfslAlertDialog setNegativeButtonText(String text)
	{
		if (null == rightButton)
		{
			rightButton = createButton(text);
		}
		else
		{
			rightButton.setText(text);
		}
		return this;
	}

	private View createVerticalDivider()
	{
		final View divider = new View(context);
		final LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		divider.setBackgroundColor(gray);
		divider.setLayoutParams(dividerParam);
		return divider;
	}

	private View createHorizontalDivider()
	{
		final View divider = new View(context);
		final RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dip2px(context, 1));
		dividerParam.setMargins(0, 0, 0, 0);
		divider.setBackgroundColor(gray);
		divider.setLayoutParams(dividerParam);
		return divider;
	}

	private TextView createButton(String text)
	{
		final TextView button = new TextView(context);
		button.setPadding(0, dp15, 0, dp15);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		button.setTextColor(textColor);
		button.setClickable(true);
		button.setGravity(Gravity.CENTER);
		final StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first matching state, so the pressed entry must come before
		// the empty state set, which matches every state.
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(gray));
		sld.addState(new int[] {}, new ColorDrawable(backgroundColor));
		button.setBackgroundDrawable(sld);
		return button;
	}

	private TextView createTitleView(String title)
	{
		final RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleView = new TextView(context);
		// Fixed ids let the RelativeLayout rules refer to views; 10010, 10011 and 10013–10015 must
		// stay distinct.
		titleView.setId(10010);
		titleView.setPadding(dp20, dp15, dp20, dp15);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setText(title);
		titleView.setTextColor(textColor);
		titleView.setBackgroundColor(backgroundColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setLayoutParams(titleParam);
		return titleView;
	}

	private LinearLayout createContentLayout()
	{
		contentLayout = new LinearLayout(context);
		contentLayout.setPadding(dp10, 0, dp10, 0);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(backgroundColor);
		return contentLayout;
	}

	private boolean isContentLayoutEmpty()
	{
		// It is called after layout() has inserted the message view into contentLayout, so it
		// returns true only when there is neither a message view nor any added view; only then is
		// the divider above the buttons left out.
		return (null == messageTextView || messageTextView.getText().equals("")) && (null == contentLayout || contentLayout.getChildCount() <= 0);
	}

	private void layout()
	{
		final RelativeLayout rl = new RelativeLayout(context);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(lp);
		rl.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		View divider = null;
		if (null != titleView)
		{
			divider = createHorizontalDivider();
			divider.setId(10011);
			RelativeLayout.LayoutParams dividerParam = (RelativeLayout.LayoutParams) divider.getLayoutParams();
			// The divider goes under the title, and the content goes under the divider.
			dividerParam.addRule(RelativeLayout.BELOW, titleView.getId());
		}
		if (null == contentLayout)
		{
			contentLayout = createContentLayout();
		}
		contentLayout.setId(10013);
		final RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (null != titleView)
		{
			// divider is non-null here because it is created whenever titleView exists.
			contentParam.addRule(RelativeLayout.BELOW, divider.getId());
		}
		else
		{
			contentParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		contentLayout.setLayoutParams(contentParam);
		if (null != messageTextView)
		{
			contentLayout.addView(messageTextView, 0);
		}
		View divider1 = null;
		if (isContentLayoutEmpty())
		{
			// nothing;
		}
		else
		{
			divider1 = createHorizontalDivider();
			divider1.setId(10014);
			RelativeLayout.LayoutParams dividerParam1 = (RelativeLayout.LayoutParams) divider1.getLayoutParams();
			dividerParam1.addRule(RelativeLayout.BELOW, contentLayout.getId());
		}
		buttonLayout = new LinearLayout(context);
		buttonLayout.setId(10015);
		final RelativeLayout.LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (null != divider1)
		{
			buttonLayoutParam.addRule(RelativeLayout.BELOW, divider1.getId());
		}
		else
		{
			buttonLayoutParam.addRule(RelativeLayout.BELOW, contentLayout.getId());
		}
		buttonLayout.setLayoutParams(buttonLayoutParam);
		final LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Without a negative button, a default one with the text 取消 is created that dismisses the
		// dialog.
		if (null == rightButton)
		{
			rightButton = createButton("取消");
			rightButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(final View v)
				{
					dialog.dismiss();
				}
			});
		}
		cancelParam.width = Util.dip2px(context, 0);
		// Both buttons get weight 1 so they share the row width equally.
		cancelParam.weight = 1;
		rightButton.setLayoutParams(cancelParam);
		buttonLayout.addView(rightButton);
		if (null != leftButton)
		{
			final LinearLayout.LayoutParams okParam = new LinearLayout.LayoutParams(cancelParam.width, cancelParam.height);
			okParam.width = Util.dip2px(context, 0);
			okParam.weight = 1;
			leftButton.setLayoutParams(okParam);
			// Index 0 for the positive button and 1 for the divider gives the order positive |
			// divider | negative.
			buttonLayout.addView(leftButton, 0);
			buttonLayout.addView(createVerticalDivider(), 1);
		}
		if (titleView != null)
		{
			rl.addView(titleView);
		}
		if (divider != null)
		{
			rl.addView(divider);
		}
		rl.addView(contentLayout);
		if (divider1 != null)
		{
			rl.addView(divider1);
		}
		rl.addView(buttonLayout);
		this.dialog.setContentView(rl);
	}

	public boolean isShowing()
	{
		return dialog == null ? false : dialog.isShowing();
	}

	public void cancel()
	{
		if (dialog != null)
		{
			dialog.cancel();
		}

	}

	public void setCanceledOnTouchOutside(boolean b)
	{
		if (dialog != null)
		{
			dialog.setCanceledOnTouchOutside(b);
		}
	}

	public void setCancelable(boolean b)
	{
		dialog.setCancelable(b);
	}
}

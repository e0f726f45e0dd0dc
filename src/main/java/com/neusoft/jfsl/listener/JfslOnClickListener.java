/*
 * Click listener base that gates a subclass action behind a login check read from shared
 * preferences. onClick is final: when the user counts as logged in, or when no Context was given,
 * it runs afterClick and then records a tracking event. Otherwise it opens the login screen if
 * forceLogin is overridden to return true, or shows a dialog offering registration or login.
 * Subclasses supply the action in afterClick and may override forceLogin.
 */
package com.neusoft.jfsl.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.neusoft.jfsl.activity.LoginActivity;
import com.neusoft.jfsl.activity.PhoneRegisterActivity;
import com.neusoft.jfsl.data.Rule;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.JfslAlertDialog;

/**
 * 自定义OnClickListener（用于处理点击事件前的登录判断）
 *
 */
public abstract class JfslOnClickListener implements
		View.OnClickListener {
	/**
	 * Null when built with the Rule-only constructors, which makes onClick skip the login check
	 * entirely.
	 */
	private Context context;
	private Rule rule = Rule.None;
	private String id;

	public JfslOnClickListener(Rule rule, String id) {
		this(null, rule, id);
	}

	public JfslOnClickListener(Rule rule) {
		this(null, rule, "");
	}

	public JfslOnClickListener(Context context) {
		this(context, Rule.None, "");
	}

	public JfslOnClickListener(Context context, Rule rule) {
		this(context, rule, "");
	}

	public JfslOnClickListener(Context context, Rule rule, String id) {
		this.context = context;
		this.rule = rule;
		this.id = id;
	}

	@Override
	public final void onClick(View view) {
		// Without a Context neither preferences nor activities can be reached, so the action runs
		// unconditionally.
		if (context == null) {
			afterClick(view);
			collectMsg();
		} else if (this.isLogin()) {// 已登录
			afterClick(view);
			collectMsg();
		} else {
			if (this.forceLogin()) {// 强制登录
				startActivity(LoginActivity.class);
			} else {// 提示用户登录或注册
				final JfslAlertDialog dialog = new JfslAlertDialog(context);
				dialog.setTitle("注册提示")
						.setPositiveButtonClickListener("注册",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(PhoneRegisterActivity.class);
										dialog.dismiss();
									}
								})
						.setNegativeButtonClickListener("登录",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(LoginActivity.class);
										dialog.dismiss();
									}
								}).setMessage("此功能需要登录或注册，是否跳转？").show();
			}
		}
	}

	/**
	 * Only reached from branches where context is non-null.
	 */
	private void startActivity(Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
	}

	/**
	 * 埋点
	 */
	private void collectMsg() {
		// Rule.None means no tracking; id is passed through unchanged and is an empty string when
		// not supplied.
		if (rule != Rule.None) {
			Util.collectMsg(rule, id);
		}
	}

	/**
	 * 是否强制登录<br>
	 * 覆写该方法，强制未登录用户进入登录界面
	 * 
	 * @return
	 */
	public boolean forceLogin() {
		return false;
	}

	/**
	 * 是否已登录
	 * 
	 * @return
	 */
	private boolean isLogin() {
		// Logged in exactly when the stored isAnony value is the string "0"; any other value,
		// including null, counts as not logged in.
		return "0".equals(SharedPreferencesUtil.getFromFile(context, "isAnony"));
	}

	/**
	 * 点击事件后续操作
	 * 
	 * @param view
	 */
	protected void afterClick(View view) {

	}
}

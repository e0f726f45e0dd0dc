/*
 * Non-cancelable dialog showing a layout inflated in the constructor. Because the layout exists
 * before the dialog is shown, getCustomView works at any time. Back-key releases are consumed and
 * forwarded to an optional listener.
 */
package com.neusoft.jfsl.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.jfsl.R;

public class ProgressDialog extends Dialog {
	public static interface OnBackKeyListener {
		void onBackKey();
	}

	private Context mContext;
	private View mCustomView;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private OnBackKeyListener mOnBackKeyListener;

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		mCustomView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mCustomView);
	}

	public View getCustomView() {
		return mCustomView;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only non-DOWN back events, such as the release, reach the listener and are consumed.
		// DOWN events go to the default handling, which does not dismiss because the dialog is not
		// cancelable.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
			if (mOnBackKeyListener != null) {
				mOnBackKeyListener.onBackKey();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void setOnBackKeyListener(OnBackKeyListener listener) {
		mOnBackKeyListener = listener;
	}
}

/*
 * Shows the current user's QR code: the image at the user's QR code URL is displayed in
 * qr_code_img through Util.defaultDisplayImage, and the back button closes the screen.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 我的二维码：显示当前用户的二维码图片(User.QRCodeUrl)
 */
public class AboutMeQRCodeActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_qrcode);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		// A current user must be set in JfslApplication; its result is used with no check.
		Util.defaultDisplayImage(JfslApplication.getInstance().getCurrentUser().getQRCodeUrl(),
				(ImageView) findViewById(R.id.qr_code_img));
	}

	@Override
	public void onClickBackButton() {
		finish();
	}
}

/*
 * Shows the about screen: the title bar's back button closes the activity, and the version label
 * is the now_version string followed by the version that Util.getLocalVersion reports for this
 * app.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

/**
 * 关于社区生活：应用名称和当前版本
 */
public class AboutMeAboutjfls extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_about);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);
		// A null version adds an empty suffix, so the label shows only the prefix and never the
		// text "null".
		String version = Util.getLocalVersion(this);
		((TextView) findViewById(R.id.version_number)).setText(getString(R.string.now_version)
				+ (version == null ? "" : version));
	}

	@Override
	public void onClickBackButton() {
		finish();
	}
}

/*
 * Hosts the information tab: it inflates the activity layout and, on a fresh start only, adds one
 * InformationFragment to the information_content container, which supplies the whole page.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.fragment.InformationFragment;

/**
 * 资讯(主页tab 1)，页面内容由InformationFragment提供
 */
public class InformationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		// 重建时fragment由FragmentManager恢复，不再重复添加
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.information_content, new InformationFragment()).commit();
		}
	}
}

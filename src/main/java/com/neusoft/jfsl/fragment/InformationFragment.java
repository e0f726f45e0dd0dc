/*
 * Supplies a fragment view by inflating the aboutme_info layout; attachToRoot is false because the
 * fragment framework adds the returned view to the container itself.
 */
package com.neusoft.jfsl.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.jfsl.R;

/**
 * 我-->个人信息fragment
 *
 */
public class InformationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.getActivity().getApplicationContext();
		return inflater.inflate(R.layout.aboutme_info, container, false);
	}

}

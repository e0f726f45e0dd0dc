/*
 * Reply holding a list of Ad entries, which stays null until set.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.Ad;

import java.util.ArrayList;

public class AdResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<Ad> AdList;

	public ArrayList<Ad> getAdList() {
		return AdList;
	}

	public void setAdList(ArrayList<Ad> adList) {
		this.AdList = adList;
	}
	/**
	 * This override only delegates to HttpApiResponse, so error translation is unchanged.
	 */
	@Override
	public String translateErrorToCn(String errorEnMsg) {
		return super.translateErrorToCn(errorEnMsg);
	}

}

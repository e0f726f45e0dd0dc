/*
 * Holds one TelephoneInfo record for a single service phone entry.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.TelephoneInfo;

public class SerPhoneTelInfoResponse extends HttpApiResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until its setter is called.
	 */
	private TelephoneInfo mTelInfo;
	public TelephoneInfo getmTelInfo() {
		return mTelInfo;
	}
	public void setmTelInfo(TelephoneInfo mTelInfo) {
		this.mTelInfo = mTelInfo;
	}

	


	
}

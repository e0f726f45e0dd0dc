/*
 * Reply with a list of AmVoucherModel entries, a total count and a server timestamp string.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.AmVoucherModel;

import java.util.ArrayList;

public class AmVoucherResponse  extends HttpApiResponse{
	private static final long serialVersionUID = 1L;
	// +Total	:优惠券总数

	private ArrayList<AmVoucherModel> VoucherList;
	private int Total = 0;
	private String CurrentTimestamp = "";

	/**
	 * The list is reached through getData and setData, not through accessors named after
	 * VoucherList. It stays null until set, while Total starts at 0 and CurrentTimestamp at "".
	 */
	public ArrayList<AmVoucherModel> getData() {
			return VoucherList;
	}
	
    public void setData(ArrayList<AmVoucherModel> VoucherList) {
		this.VoucherList = VoucherList;
	}

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		this.Total = total;
	}

	public String getCurrentTimestamp() {
		return CurrentTimestamp;
	}

	public void setCurrentTimestamp(String currentDateTime) {
		this.CurrentTimestamp = currentDateTime;
	}
}

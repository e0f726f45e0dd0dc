/*
 * Carries a list of DiscountList entries with a total count and a date-time string for a response;
 * getData and setData map onto the DiscountList field.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.DiscountList;

import java.util.ArrayList;

public class DiscountGoodsResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1L;

	/**
	 * The field shares its name with its element type; DiscountList still resolves as the class
	 * wherever a type is expected, such as the generic argument.
	 */
	private ArrayList<DiscountList> DiscountList;

	public ArrayList<DiscountList> getData() {
		return DiscountList;
	}

	public void setData(ArrayList<DiscountList> discountList) {
		DiscountList = discountList;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {		
		return super.translateErrorToCn(errorEnMsg);
	}

	
	private int Total = 0;

	private String CurrentDateTime = "";

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	public String getCurrentDateTime() {
		return CurrentDateTime;
	}

	public void setCurrentDateTime(String currentDateTime) {
		CurrentDateTime = currentDateTime;
	}
}

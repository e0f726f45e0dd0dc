/*
 * Holds a list of DiscountCategoryList entries for a response, stored and returned by reference
 * through setData and getData.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.DiscountCategoryList;

import java.util.ArrayList;

public class DiscountGoodsSlideResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1L;


	/**
	 * Named like its element type; the generic argument still resolves to the class because it
	 * sits in a type position.
	 */
	private ArrayList<DiscountCategoryList> DiscountCategoryList;
	
	public ArrayList<DiscountCategoryList> getData() {
		return DiscountCategoryList;
	}

	public void setData(ArrayList<DiscountCategoryList> discountCategoryList) {
		DiscountCategoryList = discountCategoryList;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {		
		return super.translateErrorToCn(errorEnMsg);
	}
}

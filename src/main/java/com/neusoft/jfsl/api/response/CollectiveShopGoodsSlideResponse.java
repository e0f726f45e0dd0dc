/*
 * Carries a list of CollectiveShoppingCategory entries for a response, stored by setData and
 * returned by getData as the same reference.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.CollectiveShoppingCategory;

import java.util.ArrayList;

public class CollectiveShopGoodsSlideResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1L;

	private ArrayList<CollectiveShoppingCategory>collectiveShoppingCategoryList;
	
	public ArrayList<CollectiveShoppingCategory> getData() {
		return collectiveShoppingCategoryList;
	}

	public void setData(ArrayList<CollectiveShoppingCategory> CollectiveShoppingCategoryList) {
		this.collectiveShoppingCategoryList = CollectiveShoppingCategoryList;
	}

	/**
	 * Pure delegation: the result is exactly what the superclass returns.
	 */
	@Override
	public String translateErrorToCn(String errorEnMsg) {		
		return super.translateErrorToCn(errorEnMsg);
	}
}

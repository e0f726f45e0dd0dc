/*
 * Exposes a list of DiscountCategoryList entries for a response through getData.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.DiscountCategoryList;

import java.util.ArrayList;

public class CollectiveShoppingSlideResponse extends HttpApiResponse {

	private static final long serialVersionUID = -2283797680685998075L;

	private ArrayList<DiscountCategoryList> CollectiveShoppingCategoryList;

	/**
	 * Returns the held list reference directly, without copying.
	 */
	public ArrayList<DiscountCategoryList> getData() {
		return CollectiveShoppingCategoryList;
	}
      public void setData(ArrayList<DiscountCategoryList> CollectiveShoppingCategoryList){
    	  
      }
}

/*
 * Holds a list of CollectiveShopping entries for a response, read and written through getData and
 * setData.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.CollectiveShopping;

import java.util.ArrayList;

public class CollectiveShopGoodsResponse extends HttpApiResponse{

	private static final long serialVersionUID = 1L;

	/**
	 * The fully qualified type is the same CollectiveShopping class as the import; getData and
	 * setData share this reference without copying.
	 */
	private ArrayList<com.neusoft.jfsl.api.model.CollectiveShopping> collectiveShoppingList;
	
	public ArrayList<CollectiveShopping> getData() {
		return collectiveShoppingList;
	}

	public void setData(ArrayList<CollectiveShopping> collectiveShoppingList) {
		this.collectiveShoppingList = collectiveShoppingList;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {		
		return super.translateErrorToCn(errorEnMsg);
	}

}

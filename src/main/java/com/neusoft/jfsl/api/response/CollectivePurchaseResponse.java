/*
 * Carries a response's list of CollectivePurchaseList entries together with a total count and a
 * timestamp string, each read and written through plain accessors on top of HttpApiResponse.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.CollectivePurchaseList;

import java.util.ArrayList;

public class CollectivePurchaseResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * getData and setData read and write this field directly, so callers share the same list
	 * instance.
	 */
	private ArrayList<CollectivePurchaseList> CollectiveShoppingList;

	public ArrayList<CollectivePurchaseList> getData() {
		return CollectiveShoppingList;
	}

	public void setData(ArrayList<CollectivePurchaseList> CollectiveShoppingList) {
		this.CollectiveShoppingList = CollectiveShoppingList;
	}

	@Override
	public String translateErrorToCn(String errorEnMsg) {

		return super.translateErrorToCn(errorEnMsg);
	}

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	/**
	 * Starts at 0 and stays there until setTotal is called.
	 */
	private int Total = 0;

	public String getCurrentTimestamp() {
		return CurrentTimestamp;
	}

	public void setCurrentTimestamp(String currentTimestamp) {
		CurrentTimestamp = currentTimestamp;
	}

	private String CurrentTimestamp = "";
}

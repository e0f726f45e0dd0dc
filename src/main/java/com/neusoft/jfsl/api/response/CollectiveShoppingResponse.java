/*
 * Holds a list of CollectiveShopping entries plus a total count and a timestamp string for a
 * response; the list is stored by reference and the scalars start at 0 and the empty string.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.CollectiveShopping;

import java.util.ArrayList;

public class CollectiveShoppingResponse extends HttpApiResponse {

	private static final long serialVersionUID = -3283214333751717684L;

	private ArrayList<CollectiveShopping> CollectiveShoppingList;

	public ArrayList<CollectiveShopping> getData() {
		return CollectiveShoppingList;
	}
        
        public void setData(ArrayList<CollectiveShopping> CollectiveShoppingList){
        	this.CollectiveShoppingList = CollectiveShoppingList;
        }

	private int Total = 0;

	private String CurrentTimestamp = "";

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		Total = total;
	}

	public String getCurrentTimestamp() {
		return CurrentTimestamp;
	}

	/**
	 * The parameter is named for a date-time but is stored in CurrentTimestamp, the same field
	 * getCurrentTimestamp returns.
	 */
	public void setCurrentTimestamp(String currentDateTime) {
		CurrentTimestamp = currentDateTime;
	}

}

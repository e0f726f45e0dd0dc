/*
 * Carries a list of FavouriteItem favourites with a record count and a date-time string for a
 * response; getList and setList map onto the Favourites field.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.FavouriteItem;

import java.util.ArrayList;

public class DiscountCollectListResponse extends HttpApiResponse {

	private static final long serialVersionUID = 6621190234416541255L;
	
	private ArrayList<FavouriteItem> Favourites;//收藏商品信息集合
	private int Total;//搜索记录条数
	/**
	 * Uninitialised, so null until setCurrentDateTime is called.
	 */
	private String CurrentDateTime;

	public ArrayList<FavouriteItem> getList() {
		return Favourites;
	}

	public void setList(ArrayList<FavouriteItem> favourites) {
		this.Favourites = favourites;
	}

	public int getTotal() {
		return Total;
	}

	public void setTotal(int total) {
		this.Total = total;
	}

	public String getCurrentDateTime() {
		return CurrentDateTime;
	}

	public void setCurrentDateTime(String currentDateTime) {
		this.CurrentDateTime = currentDateTime;
	}

	/**
	 * Static accessor that returns the serialVersionUID constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}

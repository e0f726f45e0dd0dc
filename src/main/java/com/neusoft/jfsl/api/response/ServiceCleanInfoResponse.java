/*
 * Bundles the cleaning record, its price items and the payment types returned for the cleaning
 * service.
 */
package com.neusoft.jfsl.api.response;

import com.neusoft.jfsl.api.HttpApiResponse;
import com.neusoft.jfsl.api.model.SerCleanModel;
import com.neusoft.jfsl.api.model.SerCleanPayType;
import com.neusoft.jfsl.api.model.SerCleanTypePrice;

import java.util.ArrayList;

/**
 * 获取保洁信息Respose
 *
 */
public class ServiceCleanInfoResponse extends HttpApiResponse {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The price list is stored in PriceItemNew but exposed as getPriceItem and setPriceItem, so
	 * renaming either side does not rename the other.
	 */
	private ArrayList<SerCleanTypePrice> PriceItemNew;
	private SerCleanModel Cleaning;
	/**
	 * Null until setPayItem is called.
	 */
	private ArrayList<SerCleanPayType> PayItem;
	
	public SerCleanModel getCleaning() {
		return Cleaning;
	}

	public void setCleaning(SerCleanModel Cleaning) {
		this.Cleaning = Cleaning;
	}
	
	public ArrayList<SerCleanTypePrice> getPriceItem() {
		return PriceItemNew;
	}

	public void setPriceItem(ArrayList<SerCleanTypePrice> PriceItem) {
		this.PriceItemNew = PriceItem;
	}
	
	public ArrayList<SerCleanPayType> getPayItem() {
		return PayItem;
	}

	public void setPayItem(ArrayList<SerCleanPayType> PayItem) {
		this.PayItem = PayItem;
	}

}

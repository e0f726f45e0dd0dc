/*
 * Read-only group-buy list entry holding id, title, state, price, picture URL, count, percent and
 * the Now and End times. All are strings, so any arithmetic on Price, Count, Percent, Now or End
 * needs parsing first.
 */
package com.neusoft.jfsl.api.model;

/**
 * 团购列表项; State:all/doing/prepare/end
 */
public class CollectiveShopping {
	private String Id;
	private String Title;
	private String State;
	private String Price;
	private String PicUrl;
	private String Count;
	private String Percent;
	private String Now;
	private String End;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getState() {
		return State;
	}

	public String getPrice() {
		return Price;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public String getCount() {
		return Count;
	}

	public String getPercent() {
		return Percent;
	}

	public String getNow() {
		return Now;
	}

	public String getEnd() {
		return End;
	}
}

/*
 * Read-only cleaning type with an id, a name and a packed price list; splitting PriceList on ";"
 * yields one entry per tier, so two separators mean three tiers.
 */
package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * 保洁类型及其价格表(PriceList以";"分隔各档)
 */
public class SerCleanTypePrice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id;
	private String Name;
	private String PriceList;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getPriceList() {
		return PriceList;
	}
}

/*
 * Read-only row of the user's collective purchases: id, title, picture URL, state, list type, and
 * the Now and End times. Every one is a string, and callers parse them themselves.
 */
package com.neusoft.jfsl.api.model;

/**
 * 我的集采; Type:all/attention/participation
 */
public class CollectivePurchaseList {
	private String Id;
	private String Title;
	private String PicUrl;
	private String State;
	private String Type;
	private String Now;
	private String End;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public String getState() {
		return State;
	}

	public String getType() {
		return Type;
	}

	public String getNow() {
		return Now;
	}

	public String getEnd() {
		return End;
	}
}

/*
 * Read-only record of one contact with a help requester. Every field, including the time, is a
 * string, so callers must parse ContactTime before formatting it and compare Type as text.
 */
package com.neusoft.jfsl.message.model;

/**
 * 联系过求助者的人；ContactTime为毫秒数，Type为"1"时是电话联系
 */
public class ContactMeItem {
	private String ClientId;
	private String NickName;
	private String Phone;
	private String FigureUrl;
	private String Type;
	private String ContactTime;

	public String getClientId() {
		return ClientId;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPhone() {
		return Phone;
	}

	public String getFigureUrl() {
		return FigureUrl;
	}

	public String getType() {
		return Type;
	}

	public String getContactTime() {
		return ContactTime;
	}
}

/*
 * Read-only comment on a help request: its id, the author's user id, nickname and avatar URL, the
 * text and a time string. None of these values is parsed here.
 */
package com.neusoft.jfsl.api.model;

/**
 * 一条评论
 */
public class HelpMeEvaluateListItem {
	private String Id;
	private String UserId;
	private String NickName;
	private String FigureUrl;
	private String Content;
	private String Time;

	public String getId() {
		return Id;
	}

	public String getUserId() {
		return UserId;
	}

	public String getNickName() {
		return NickName;
	}

	public String getFigureUrl() {
		return FigureUrl;
	}

	public String getContent() {
		return Content;
	}

	public String getTime() {
		return Time;
	}
}

/*
 * Read-only comment with avatar URL, nickname, date and content, the same four strings that
 * EvaluateListItem carries into CommentAdapter.getCommentView.
 */
package com.neusoft.jfsl.api.model;

/**
 * 评论
 */
public class CommentListItem {
	private String FigureUrl;
	private String NickName;
	private String Date;
	private String Content;

	public String getFigureUrl() {
		return FigureUrl;
	}

	public String getNickName() {
		return NickName;
	}

	public String getDate() {
		return Date;
	}

	public String getContent() {
		return Content;
	}
}

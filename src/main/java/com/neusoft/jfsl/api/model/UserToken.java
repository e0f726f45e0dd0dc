/*
 * Read-only login result: a numeric user id, 0 until filled, and the token string.
 */
package com.neusoft.jfsl.api.model;

/**
 * 登录后得到的用户ID和token
 */
public class UserToken {
	private int UserID;
	private String Token;

	public int getUserID() {
		return UserID;
	}

	public String getToken() {
		return Token;
	}
}

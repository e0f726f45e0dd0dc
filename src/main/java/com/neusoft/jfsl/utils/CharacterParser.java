/*
 * Eagerly creates one shared instance that getInstance hands to every caller.
 */
package com.neusoft.jfsl.utils;

/**
 * 汉字转拼音(单例)；调用方目前只取实例
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}
}

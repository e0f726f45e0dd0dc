/*
 * Read-only voice clip: a URL plus its length as a string.
 */
package com.neusoft.jfsl.api.model;

/**
 * 求助的一条语音；Size为秒数
 */
public class HelpMeVoiceList {
	private String Url;
	private String Size;

	public String getUrl() {
		return Url;
	}

	public String getSize() {
		return Size;
	}
}

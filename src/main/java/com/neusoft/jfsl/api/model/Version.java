/*
 * Read-only latest-version notice with a number, a description and a download URL, plus Prompt and
 * ForceUpdate flags that both read false when not filled.
 */
package com.neusoft.jfsl.api.model;

/**
 * 最新版本信息
 */
public class Version {
	private String VersionNum;
	private String Description;
	private String UpdateUrl;
	private boolean Prompt;
	private boolean ForceUpdate;

	public String getVersionNum() {
		return VersionNum;
	}

	public String getDescription() {
		return Description;
	}

	public String getUpdateUrl() {
		return UpdateUrl;
	}

	public boolean isPrompt() {
		return Prompt;
	}

	public boolean isForceUpdate() {
		return ForceUpdate;
	}
}

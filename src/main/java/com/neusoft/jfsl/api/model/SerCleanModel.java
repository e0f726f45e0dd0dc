/*
 * Read-only cleaning record that exposes only its id.
 */
package com.neusoft.jfsl.api.model;

/**
 * 保洁信息
 */
public class SerCleanModel {
	private String Id;

	public String getId() {
		return Id;
	}
}

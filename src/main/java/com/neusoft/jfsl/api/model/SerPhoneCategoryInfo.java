/*
 * Mutable phone category holding an id and a name, both with getters and setters and null until
 * set.
 */
package com.neusoft.jfsl.api.model;

/**
 * 电话类别
 */
public class SerPhoneCategoryInfo {
	private String Id;
	private String Name;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}

/*
 * Mutable short profile of a neighbour: id, name, gender, avatar URL and signature, each with a
 * getter and setter. All are strings and start as null, so a row built from one should allow for a
 * missing avatar or signature.
 */
package com.neusoft.jfsl.api.model;

/**
 * 邻居的简要信息
 */
public class UserTinyInfoItem {
	private String Id;
	private String Name;
	private String Gender;
	private String FigureUrl;
	private String Signature;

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

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getFigureUrl() {
		return FigureUrl;
	}

	public void setFigureUrl(String figureUrl) {
		FigureUrl = figureUrl;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}
}

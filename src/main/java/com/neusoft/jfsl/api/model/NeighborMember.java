/*
 * Represents one neighbour as a NeighborItem, holding id, name, gender, avatar URL, signature and
 * an index letter. Three constructors copy the five profile fields from a UserTinyInfoItem, a User
 * or a ContactEntity, so neighbours built from different sources share one shape. None of the
 * constructors sets the index letter, so it must be filled through setSoftLetter.
 */
package com.neusoft.jfsl.api.model;

import com.neusoft.jfsl.data.ContactEntity;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.model.neighbor.NeighborItem;

/**
 * 邻居详细
 *
 */
public class NeighborMember implements NeighborItem {
	/* 用户id */
	private String Id;
	/* 用户昵称 */
	private String Name;
	/* 性别 */
	private String Gender;
	/* 头像地址 */
	private String FigureUrl;
	/* 签名 */
	private String Signature;
	
	/* 索引 */
	private String softLetter;
	
	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public NeighborMember() {
		
	}
	/**
	 * Copies the five fields as returned; a null argument throws NullPointerException.
	 */
	public NeighborMember(UserTinyInfoItem user) {
		this.Id = user.getId();
		this.Name = user.getName();
		this.Gender = user.getGender();
		this.FigureUrl = user.getFigureUrl();
		this.Signature = user.getSignature();
	}
	
	/**
	 * The id passes through String.valueOf, so Id is stored as text whatever type getUserId
	 * returns.
	 */
	public NeighborMember(User user) {
		this.Id = String.valueOf(user.getUserId());
		this.Name = user.getNickName();
		this.Gender = user.getGender();
		this.FigureUrl = user.getFigureUrl();
		this.Signature = user.getSignature();
	}
	
	public NeighborMember(ContactEntity entity) {
		this.Id = String.valueOf(entity.getUserID());
		this.Name = entity.getNickName();
		this.Gender = entity.getGender();
		this.FigureUrl = entity.getFigureUrl();
		this.Signature = entity.getSignature();
	}
	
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
	/**
	 * Null until setSoftLetter is called, since no constructor fills it.
	 */
	public String getSoftLetter() {
		return softLetter;
	}
	public void setSoftLetter(String softLetter) {
		this.softLetter = softLetter;
	}
	/**
	 * @return the signature
	 */
	public String getSignature() {
		return Signature;
	}
	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		Signature = signature;
	}

	
}

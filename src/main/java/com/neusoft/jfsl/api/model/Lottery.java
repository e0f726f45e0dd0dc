/*
 * Prize record whose id and name are read-only; the int State, 0 by default, is the one field with
 * a setter.
 */
package com.neusoft.jfsl.api.model;

/**
 * 中奖信息
 */
public class Lottery {
	private String Id;
	private String Name;
	private int State;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}
}

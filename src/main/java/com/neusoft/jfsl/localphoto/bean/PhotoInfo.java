/*
 * Serializable holder of one photo's absolute file path, used as an element in PhotoSerializable's
 * list.
 */
package com.neusoft.jfsl.localphoto.bean;

import java.io.Serializable;

/**
 * 相册中的一张照片
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 照片文件的绝对路径 */
	private String path_absolute;

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
}

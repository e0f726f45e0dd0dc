/*
 * Serializable wrapper that lets a list of PhotoInfo go into a Bundle. The list is stored and
 * returned as the same reference.
 */
package com.neusoft.jfsl.localphoto.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 选中的照片列表，放在Bundle中返回给调用页面
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}

/*
 * Static, process-wide store of chosen images and a counter; every caller reads and changes the
 * same list and value.
 */
package com.neusoft.jfsl.localphoto.util;

import com.neusoft.jfsl.localphoto.bean.ImageItem;

import java.util.ArrayList;

/**
 * 发布求助时已选的图片，各页面共用
 */
public class Bimp {

	/** 已显示的图片数 */
	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}

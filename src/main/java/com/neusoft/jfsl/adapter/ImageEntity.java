package com.neusoft.jfsl.adapter;

/**
 * 常购/减价条块中的一张图片(view/BldDefaultModuleView的mList元素)。调用者不读取任何成员。
 */
public class ImageEntity {
}

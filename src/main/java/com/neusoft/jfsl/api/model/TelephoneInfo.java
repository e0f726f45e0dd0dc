package com.neusoft.jfsl.api.model;

/**
 * 电话详情
 */
public class TelephoneInfo {
}

package com.neusoft.jfsl.api.model;

import java.io.Serializable;

/**
 * Serializable group-buy entry. No serialVersionUID is declared, so adding or changing fields
 * changes the computed one and earlier serialized instances no longer read back.
 */
public class CollectiveShoppingInfo implements Serializable{

	private String State;//本团购状态,OK,NG
	private String Info;//本团信息
	private String TargetUrl;//点击图片后的跳转链接地址
	private String PicUrl;//小图url
	private int Count;//总购买人次
	/**
	 * Now and End stay as strings and nothing here parses them, so any time comparison must parse
	 * both first.
	 */
	private String Now;//当前服务器时间
	private String End;//结束时间
	private String Title;// 标题
	private float Percent;// 进度
	private float Price;// 价格
	private int Concerns;//关注数
	private int LimitCount;// 限购数量
	/**
	 * @return the state
	 */
	public String getState() {
		return State;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		State = state;
	}
	/**
	 * @return the info
	 */
	public String getInfo() {
		return Info;
	}
	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		Info = info;
	}
	/**
	 * @return the targetUrl
	 */
	public String getTargetUrl() {
		return TargetUrl;
	}
	/**
	 * @param targetUrl the targetUrl to set
	 */
	public void setTargetUrl(String targetUrl) {
		TargetUrl = targetUrl;
	}
	/**
	 * @return the picUrl
	 */
	public String getPicUrl() {
		return PicUrl;
	}
	/**
	 * @param picUrl the picUrl to set
	 */
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	/**
	 * @return the count
	 */
	public int getCount() {
		return Count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		Count = count;
	}
	/**
	 * @return the now
	 */
	public String getNow() {
		return Now;
	}
	/**
	 * @param now the now to set
	 */
	public void setNow(String now) {
		Now = now;
	}
	/**
	 * @return the end
	 */
	public String getEnd() {
		return End;
	}
	/**
	 * @param end the end to set
	 */
	public void setEnd(String end) {
		End = end;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}
	/**
	 * @return the percent
	 */
	public float getPrecent() {
		return Percent;
	}
	/**
	 * @param precent the percent to set
	 */
	public void setPrecent(float precent) {
		Percent = precent;
	}
	/**
	 * @return the price
	 */
	public float getPrice() {
		return Price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		Price = price;
	}
	/**
	 * @return the concerns
	 */
	public int getConcerns() {
		return Concerns;
	}
	/**
	 * @param concerns the concerns to set
	 */
	public void setConcerns(int concerns) {
		Concerns = concerns;
	}
	/**
	 * @return the limitCount
	 */
	public int getLimitCount() {
		return LimitCount;
	}
	/**
	 * @param limitCount the limitCount to set
	 */
	public void setLimitCount(int limitCount) {
		LimitCount = limitCount;
	}
	
}

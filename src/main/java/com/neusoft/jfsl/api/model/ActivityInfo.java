/*
 * Read-only activity listing: a publish time string and ActivityInfoItem entries, each with a
 * title, a link target, an image URL and a main flag. No method here writes the fields, so the
 * getters return null or false until the fields are filled from outside.
 */
package com.neusoft.jfsl.api.model;

import java.util.ArrayList;

/**
 * 活动; Time:发布时间(毫秒) Items:活动项, Main为主活动
 */
public class ActivityInfo {
	private String Time;
	private ArrayList<ActivityInfoItem> Items;

	public String getTime() {
		return Time;
	}

	public ArrayList<ActivityInfoItem> getItems() {
		return Items;
	}

	public static class ActivityInfoItem {
		private boolean Main;
		private String Title;
		private String TargetUrl;
		private String ImageUrl;

		public boolean isMain() {
			return Main;
		}

		public String getTitle() {
			return Title;
		}

		public String getTargetUrl() {
			return TargetUrl;
		}

		public String getImageUrl() {
			return ImageUrl;
		}
	}
}

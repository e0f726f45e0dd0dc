/*
 * Maps a jump-target JSON object to an Intent for one of the app's screens. Any orgtype is stored
 * on the application first, so screens opened afterwards can read it. An object with orgtype but
 * no type opens a shop-level screen. Otherwise type picks the screen and id becomes that screen's
 * extra.
 */
package com.neusoft.jfsl.utils;

import android.content.Context;
import android.content.Intent;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.CollectiveShopDetailActivity;
import com.neusoft.jfsl.activity.DiscountDetailActivity;
import com.neusoft.jfsl.activity.DiscountMainActivity;
import com.neusoft.jfsl.activity.JfslMainTabActivity;
import com.neusoft.jfsl.activity.ServiceCleanActivity;
import com.neusoft.jfsl.activity.ServiceDetailActivity;
import com.neusoft.jfsl.activity.ServiceWashingActivity;
import com.neusoft.jfsl.application.JfslApplication;

import org.json.JSONObject;

/**
 * 服务器或二维码给出的跳转目标(JSON)转为Intent
 */
public class JfslJsonUtil {

	/**
	 * 带"orgtype"：记下商户类型；没有"type"时打开保洁(1)、洗衣(2)或该商户首页。按"type"和"id"：<br>
	 * 1 商品详情(ID，扫码的商品详情按商品的OrgId记下商户)，2 集采详情(targetId)，3 服务信息列表(position，如公告)，
	 * 6 商户的商品分类(cate_id，目标带其商户的orgtype)；<br>
	 * 其他type回到主界面
	 */
	public static Intent getIntent(Context context, JSONObject json) {
		Intent intent = new Intent();
		String id = json.optString("id");
		String orgType = json.optString("orgtype");
		// The value is stored even when type is also present, so a type 6 category page gets its
		// shop's type.
		if (json.has("orgtype")) {
			JfslApplication.getInstance().setOrgType(orgType);
		}
		if (json.has("orgtype") && !json.has("type")) {
			// 1 保洁、2 洗衣(同"我的订单"OrderListAdapter)，其他为商户首页
			intent.setClass(context, "1".equals(orgType) ? ServiceCleanActivity.class
					: "2".equals(orgType) ? ServiceWashingActivity.class : DiscountMainActivity.class);
			return intent;
		}
		// optString returns "" for a missing type, which matches no branch and falls back to the
		// main screen.
		String type = json.optString("type");
		if ("1".equals(type)) {
			intent.setClass(context, DiscountDetailActivity.class);
			intent.putExtra("ID", id);
			intent.putExtra("TYPE", "CODE");
		} else if ("2".equals(type)) {
			intent.setClass(context, CollectiveShopDetailActivity.class);
			intent.putExtra("targetId", id);
			intent.putExtra("TYPE", "CODE");
		} else if ("3".equals(type)) {
			intent.setClass(context, ServiceDetailActivity.class);
			intent.putExtra("position", id);
			intent.putExtra("service_name", context.getString(R.string.service_notice));
		} else if ("6".equals(type)) {
			intent.setClass(context, DiscountMainActivity.class);
			intent.putExtra("cate_id", id);
		} else {
			intent.setClass(context, JfslMainTabActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing main screen and closes the screens
			// above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}
}

/*
 * Stand-in for the app's API server, part of StubServer: group buying (the lists of a district by
 * state and key, the detail by id and by code, follows), the comments on a group buy, the user's
 * favourites and group buys, and the user's vouchers. State: "groupBuys" (State doing, prepare or
 * end; End the end, for a group buy in preparation its start, in epoch seconds; Percent 0-100;
 * Count the buyers, while for one in preparation its follows are counted), "follows" (UserID,
 * GroupBuyId), "goodsComments" (GoodsId a good or a group buy), "favourites", "orders" (a group buy
 * joined is in an order of OrgType "11") and "vouchers" (UserID the owner once its Code is
 * activated, Used "1" once spent, OrderId the order it was picked for).
 */
package stubserver;

import static stubserver.DiscountApi.districtOf;
import static stubserver.DiscountApi.now;
import static stubserver.DiscountApi.page;
import static stubserver.DiscountApi.str;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class CollApi {

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("api/collective_shopping/list", CollApi::groupBuys);
		routes.put("api/collective_shopping/info", r -> info(r, false));
		routes.put("v2/api/collective_shopping/info", r -> info(r, true));
		routes.put("api/collective_shopping/attention", r -> follow(r, true));
		routes.put("api/collective_shopping/cancel_attention", r -> follow(r, false));
		routes.put("api/system/get_review", CollApi::comments);
		routes.put("api/system/append_review", CollApi::addComment);
		routes.put("v2/api/favourite/list", CollApi::favourites);
		routes.put("v2/api/favourite/del", CollApi::favouriteDel);
		routes.put("api/user/collective_shopping_list", CollApi::myGroupBuys);
		routes.put("v2/api/voucher/list", CollApi::vouchers);
		routes.put("v2/api/voucher/effective", CollApi::activate);
	}

	/** Epoch seconds in the pattern that the app parses. */
	static String time(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/** The named fields of an object. */
	static JsonObject fields(JsonObject from, String... names) {
		JsonObject to = new JsonObject();
		for (String name : names) {
			to.add(name, from.get(name));
		}
		return to;
	}

	/** A list answer: a page of the items under name, their Total, and the server time under timeField. */
	static JsonObject paged(String name, JsonArray items, Request r, String timeField) {
		JsonObject o = answer(0, "");
		o.add(name, page(items, r));
		o.addProperty("Total", items.size());
		o.addProperty(timeField, now());
		return o;
	}

	private static long seconds() {
		return System.currentTimeMillis() / 1000;
	}

	/** A group buy by id, refused as SelectedItemNotExist when unknown. */
	static JsonObject groupBuy(String id) throws Refused {
		JsonObject buy = find("groupBuys", "Id", id);
		if (buy == null) {
			throw new Refused("SelectedItemNotExist");
		}
		return buy;
	}

	/** The user's follow of the group buy, or null. */
	private static JsonObject following(JsonObject user, String id) {
		for (JsonElement e : list("follows")) {
			JsonObject follow = e.getAsJsonObject();
			if (follow.get("UserID").equals(user.get("UserID")) && id.equals(str(follow, "GroupBuyId"))) {
				return follow;
			}
		}
		return null;
	}

	/** Whether an order of the user (OrgType "11") holds the group buy. */
	private static boolean joined(JsonObject user, String id) {
		for (JsonElement e : list("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (order.get("UserID").equals(user.get("UserID")) && "11".equals(str(order, "OrgType"))) {
				for (JsonElement good : order.getAsJsonArray("GoodList")) {
					if (id.equals(str(good.getAsJsonObject(), "Id"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The buyers of a group buy, or the follows of one in preparation. */
	private static int count(JsonObject buy) {
		if (!"prepare".equals(str(buy, "State"))) {
			return buy.get("Count").getAsInt();
		}
		int follows = 0;
		for (JsonElement e : list("follows")) {
			follows += str(buy, "Id").equals(str(e.getAsJsonObject(), "GroupBuyId")) ? 1 : 0;
		}
		return follows;
	}

	/**
	 * The group buys of the user's district in a state ("all" for every state) whose title or info
	 * holds key, paged; Now and End as the list parses them.
	 */
	static JsonObject groupBuys(Request r) throws Refused {
		JsonObject user = r.user();
		String state = r.get("state") == null ? "all" : r.get("state");
		String key = r.get("key") == null ? "" : r.get("key");
		JsonArray items = new JsonArray();
		for (JsonElement e : list("groupBuys")) {
			JsonObject buy = e.getAsJsonObject();
			if (districtOf(user).equals(str(buy, "DistrictId")) && ("all".equals(state) || state.equals(str(buy, "State")))
					&& (str(buy, "Title").contains(key) || str(buy, "Info").contains(key))) {
				JsonObject item = fields(buy, "Id", "Title", "State", "Price", "PicUrl", "Percent");
				item.addProperty("Count", String.valueOf(count(buy)));
				item.addProperty("Now", time(seconds(), "yyyy-MM-dd HH:mm:ss"));
				item.addProperty("End", time(buy.get("End").getAsLong(), "yyyy-MM-dd HH:mm:ss"));
				items.add(item);
			}
		}
		return paged("CollectiveShoppingList", items, r, "CurrentTimestamp");
	}

	/**
	 * A group buy as the app's CollectiveShoppingInfo, Concerns 1 when the user follows it; by code,
	 * one of another district answers its Region instead.
	 */
	static JsonObject info(Request r, boolean byCode) throws Refused {
		JsonObject user = r.user();
		JsonObject buy = groupBuy(r.need("id", "SubmitParametersIsWrong"));
		JsonObject o = answer(0, "");
		if (byCode && !str(buy, "DistrictId").equals(districtOf(user))) {
			o.add("Region", DiscountApi.region(buy));
			return o;
		}
		JsonObject info = buy.deepCopy();
		info.remove("Id");
		info.remove("DistrictId");
		info.addProperty("Count", count(buy));
		info.addProperty("Concerns", following(user, str(buy, "Id")) == null ? 0 : 1);
		info.addProperty("Now", time(seconds(), "yyyy-MM-dd HH:mm"));
		info.addProperty("End", time(buy.get("End").getAsLong(), "yyyy-MM-dd HH:mm"));
		o.add("CollectiveShoppingInfo", info);
		return o;
	}

	/** The user follows a group buy (on) or no longer does. */
	static JsonObject follow(Request r, boolean on) throws Refused {
		JsonObject user = r.user();
		String id = str(groupBuy(r.need("id", "SubmitParametersIsWrong")), "Id");
		JsonObject follow = following(user, id);
		if (on && follow == null) {
			follow = new JsonObject();
			follow.add("UserID", user.get("UserID"));
			follow.addProperty("GroupBuyId", id);
			list("follows").add(follow);
		} else if (!on) {
			list("follows").remove(follow);
		}
		return answer(0, "");
	}

	/** The comments on a group buy (as those on a good), newest first, paged. */
	static JsonObject comments(Request r) throws Refused {
		JsonObject o = DiscountApi.comments(r);
		o.add("ReviewList", o.remove("EvaluateList"));
		return o;
	}

	/** A comment of the user on a good or group buy, dated today. */
	static JsonObject comment(JsonObject user, String goodsId, String content) {
		JsonObject comment = new JsonObject();
		comment.addProperty("GoodsId", goodsId);
		comment.add("UserID", user.get("UserID"));
		comment.add("NickName", user.get("NickName"));
		comment.add("FigureUrl", user.get("FigureUrl"));
		comment.addProperty("Date", time(seconds(), "yyyy-MM-dd"));
		comment.addProperty("Content", content);
		return comment;
	}

	static JsonObject addComment(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject buy = groupBuy(r.need("target_id", "SubmitParametersIsWrong"));
		list("goodsComments").add(comment(user, str(buy, "Id"), r.need("content", "SubmitParametersIsWrong")));
		return answer(0, "");
	}

	/**
	 * The user's favourites of a type: "2" group buys, "1" store goods (kept with their store's
	 * orgtype), each answered with the type asked for.
	 */
	static JsonObject favourites(Request r) throws Refused {
		JsonObject user = r.user();
		String type = r.need("type", "SubmitParametersIsWrong");
		JsonArray items = new JsonArray();
		for (JsonElement e : list("favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (str(user, "UserID").equals(str(f, "UserId")) && "2".equals(type) == "2".equals(str(f, "TargetType"))) {
				JsonObject item = f.deepCopy();
				item.addProperty("TargetType", type);
				items.add(item);
			}
		}
		return paged("Favourites", items, r, "CurrentDateTime");
	}

	/** Deletes the user's favourite of targetId (a good's and a group buy's ids differ). */
	static JsonObject favouriteDel(Request r) throws Refused {
		JsonObject user = r.user();
		String targetId = r.need("targetId", "SubmitParametersIsWrong");
		List<JsonElement> found = new ArrayList<JsonElement>();
		for (JsonElement e : list("favourites")) {
			if (str(user, "UserID").equals(str(e.getAsJsonObject(), "UserId")) && targetId.equals(str(e.getAsJsonObject(), "TargetId"))) {
				found.add(e);
			}
		}
		if (found.isEmpty()) {
			throw new Refused("SelectedItemNotExist");
		}
		for (JsonElement e : found) {
			list("favourites").remove(e);
		}
		return answer(0, "");
	}

	/** The group buys that the user joined ("participation") or follows ("attention"), of a type or "all", paged. */
	static JsonObject myGroupBuys(Request r) throws Refused {
		JsonObject user = r.user();
		String type = r.get("type") == null ? "all" : r.get("type");
		JsonArray items = new JsonArray();
		for (JsonElement e : list("groupBuys")) {
			JsonObject buy = e.getAsJsonObject();
			String kind = joined(user, str(buy, "Id")) ? "participation" : following(user, str(buy, "Id")) != null ? "attention" : null;
			if (kind != null && ("all".equals(type) || type.equals(kind))) {
				JsonObject item = fields(buy, "Id", "Title", "PicUrl", "State");
				item.addProperty("Type", kind);
				item.addProperty("Now", time(seconds(), "yyyy-MM-dd HH:mm"));
				item.addProperty("End", time(buy.get("End").getAsLong(), "yyyy-MM-dd HH:mm"));
				items.add(item);
			}
		}
		return paged("CollectiveShoppingList", items, r, "CurrentTimestamp");
	}

	/**
	 * The user's vouchers, paged: vstate "1" those usable (not used, not expired), "0" the others,
	 * "2" those usable that were picked for the order oid.
	 */
	static JsonObject vouchers(Request r) throws Refused {
		JsonObject user = r.user();
		String vstate = r.need("vstate", "SubmitParametersIsWrong");
		JsonArray items = new JsonArray();
		for (JsonElement e : list("vouchers")) {
			JsonObject voucher = e.getAsJsonObject();
			boolean usable = !voucher.has("Used") && voucher.get("EndTime").getAsLong() >= seconds();
			boolean picked = voucher.has("OrderId") && str(voucher, "OrderId").equals(r.get("oid"));
			if (user.get("UserID").equals(voucher.get("UserID"))
					&& ("2".equals(vstate) ? usable && picked : "1".equals(vstate) == usable)) {
				items.add(fields(voucher, "Id", "VouId", "Name", "Money", "StartTime", "EndTime"));
			}
		}
		return paged("VoucherList", items, r, "CurrentTimestamp");
	}

	/** The voucher of a code becomes the user's; an unknown code is CodeIsInvalid, one already taken CodeIsEfectived. */
	static JsonObject activate(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject voucher = find("vouchers", "Code", r.need("code", "CodeIsInvalid"));
		if (voucher == null) {
			throw new Refused("CodeIsInvalid");
		}
		if (voucher.has("UserID")) {
			throw new Refused("CodeIsEfectived");
		}
		voucher.add("UserID", user.get("UserID"));
		return answer(0, "");
	}
}

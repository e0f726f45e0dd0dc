/*
 * Stand-in for the app's API server, part of StubServer: the user's orders of the shared "orders"
 * list (by state, newest first), cancelling an unpaid one, confirming the receipt of a sent one and
 * evaluating a good of a completed one (the comment goes to "goodsComments", the good's State
 * becomes "appraisal").
 */
package stubserver;

import static stubserver.DiscountApi.newestFirst;
import static stubserver.DiscountApi.str;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class OrderApi {

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("v2/api/custom/order/list", OrderApi::orders);
		routes.put("v2/api/custom/order/delete", OrderApi::cancel);
		routes.put("v2/api/custom/order/complete", OrderApi::complete);
		routes.put("api/order/evaluate", OrderApi::evaluate);
	}

	/** An order's line: a good at its price, count times, not yet appraised. */
	static JsonObject orderGood(JsonElement id, String title, JsonElement imgUrl, int count, JsonElement price) {
		JsonObject good = new JsonObject();
		good.add("Id", id);
		good.addProperty("Title", title);
		good.add("ImgUrl", imgUrl);
		good.addProperty("Count", String.valueOf(count));
		good.add("Price", price);
		good.addProperty("State", "unappraisal");
		return good;
	}

	/** Whether the order is complete with a good not yet evaluated. */
	static boolean unappraised(JsonObject order) {
		if ("complete".equals(str(order, "Ostatus"))) {
			for (JsonElement good : order.getAsJsonArray("GoodList")) {
				if (!"appraisal".equals(str(good.getAsJsonObject(), "State"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The user's orders of a type (all, an Ostatus, or unappraisal), newest first, paged. */
	static JsonObject orders(Request r) throws Refused {
		JsonObject user = r.user();
		String type = r.get("type") == null ? "all" : r.get("type");
		JsonArray items = new JsonArray();
		for (JsonElement e : newestFirst(list("orders"))) {
			JsonObject order = e.getAsJsonObject();
			if (order.get("UserID").equals(user.get("UserID")) && ("all".equals(type)
					|| ("unappraisal".equals(type) ? unappraised(order) : type.equals(str(order, "Ostatus"))))) {
				items.add(order);
			}
		}
		return CollApi.paged("OrderList", items, r, "CurrentDateTime");
	}

	/** The user's order of this Id in the state status, refused as SelectedItemNotExist otherwise. */
	private static JsonObject order(JsonObject user, String id, String status) throws Refused {
		for (JsonElement e : list("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (id.equals(str(order, "Id")) && order.get("UserID").equals(user.get("UserID"))
					&& status.equals(str(order, "Ostatus"))) {
				return order;
			}
		}
		throw new Refused("SelectedItemNotExist");
	}

	/** Cancels (removes) an unpaid order. */
	static JsonObject cancel(Request r) throws Refused {
		list("orders").remove(order(r.user(), r.need("id", "SubmitParametersIsWrong"), "unpayment"));
		return answer(0, "");
	}

	/** A sent order is received: complete. */
	static JsonObject complete(Request r) throws Refused {
		JsonObject order = order(r.user(), r.need("oid", "SubmitParametersIsWrong"), "unrecv");
		order.addProperty("Ostatus", "complete");
		StubServer.orderChanged(order);
		return answer(0, "");
	}

	/** The user's comment and score on a good (foodsId) of a complete order, once per good. */
	static JsonObject evaluate(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject order = order(user, r.need("orderId", "SubmitParametersIsWrong"), "complete");
		String content = r.need("content", "SubmitParametersIsWrong");
		for (JsonElement e : order.getAsJsonArray("GoodList")) {
			JsonObject good = e.getAsJsonObject();
			if (str(good, "Id").equals(r.get("foodsId")) && !"appraisal".equals(str(good, "State"))) {
				good.addProperty("State", "appraisal");
				JsonObject comment = CollApi.comment(user, str(good, "Id"), content);
				comment.addProperty("Score", r.get("score"));
				list("goodsComments").add(comment);
				return answer(0, "");
			}
		}
		throw new Refused("SelectedItemNotExist");
	}
}

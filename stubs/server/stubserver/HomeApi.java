/*
 * Stand-in for the app's API server, part of StubServer: the home feed (ads, the group-buy block,
 * promotions and the two activity blocks of a district), the activity list, the shake lottery and
 * the transaction number that utils/UnionPay fetches. State: "homeAds", "groupBuys",
 * "homePromotions", "homeActivities", "propaganda", "lottery", "lotteryDraws" and "prizes".
 */
package stubserver;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class HomeApi {

	/** Transaction numbers handed out since the start. */
	private static int tnCount;

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("v3/api/main/advertisi", HomeApi::ads);
		routes.put("v3/api/main/groupon", HomeApi::groupon);
		routes.put("v3/api/main/promotion", HomeApi::promotion);
		routes.put("v3/api/main/activities1", r -> activities(r, "1"));
		routes.put("v3/api/main/activities2", r -> activities(r, "2"));
		routes.put("v2/api/propa/list", HomeApi::propaganda);
		routes.put("api/lottery/info", HomeApi::lotteryInfo);
		routes.put("api/lottery/get", HomeApi::lotteryGet);
		routes.put("api/lottery/list", HomeApi::lotteryList);
		routes.put("api/lottery/take", HomeApi::lotteryTake);
		routes.put("sim/gettn", HomeApi::unionPayTn);
	}

	/** The elements of the list whose DistrictId is the sent id (the district of the feed). */
	private static JsonArray ofDistrict(Request r, String listName) throws Refused {
		r.user();
		String districtId = r.need("id", "SubmitParametersIsWrong");
		JsonArray items = new JsonArray();
		for (JsonElement e : list(listName)) {
			if (districtId.equals(e.getAsJsonObject().get("DistrictId").getAsString())) {
				items.add(e);
			}
		}
		return items;
	}

	/** Title, ImgUrl and TargetUrl of a feed entry. */
	private static JsonObject tile(JsonObject e) {
		JsonObject tile = new JsonObject();
		tile.add("Title", e.get("Title"));
		tile.add("ImgUrl", e.has("ImgUrl") ? e.get("ImgUrl") : e.get("PicUrl"));
		tile.add("TargetUrl", e.get("TargetUrl"));
		return tile;
	}

	/** Item0, Item1... of the app's feed models. */
	private static JsonObject slots(JsonArray items, int max) {
		JsonObject model = new JsonObject();
		for (int i = 0; i < items.size() && i < max; i++) {
			model.add("Item" + i, items.get(i));
		}
		return model;
	}

	/** The district's entries of a list as tiles. */
	private static JsonArray tiles(Request r, String listName) throws Refused {
		JsonArray tiles = new JsonArray();
		for (JsonElement e : ofDistrict(r, listName)) {
			tiles.add(tile(e.getAsJsonObject()));
		}
		return tiles;
	}

	static JsonObject ads(Request r) throws Refused {
		JsonObject o = answer(0, "");
		o.add("AdList", tiles(r, "homeAds"));
		return o;
	}

	/** The district's running group buys (up to four), each with the server time and its deadline in seconds. */
	static JsonObject groupon(Request r) throws Refused {
		JsonArray items = new JsonArray();
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		for (JsonElement e : ofDistrict(r, "groupBuys")) {
			JsonObject buy = e.getAsJsonObject();
			if ("doing".equals(buy.get("State").getAsString())) {
				JsonObject item = tile(buy);
				item.addProperty("TargetUrl", "{\"type\":\"2\",\"id\":\"" + buy.get("Id").getAsString() + "\"}");
				item.addProperty("CurrentTime", now);
				item.add("DeadLine", buy.get("End"));
				items.add(item);
			}
		}
		JsonObject o = answer(0, "");
		o.add("CollectiveList", slots(items, 4));
		return o;
	}

	static JsonObject promotion(Request r) throws Refused {
		JsonObject o = answer(0, "");
		o.add("ExtendList", slots(tiles(r, "homePromotions"), 3));
		return o;
	}

	/** Block "1" or "2" of the district's activities: its Title and up to three items. */
	static JsonObject activities(Request r, String block) throws Refused {
		JsonObject o = answer(0, "");
		JsonArray items = new JsonArray();
		for (JsonElement e : ofDistrict(r, "homeActivities")) {
			if (block.equals(e.getAsJsonObject().get("Block").getAsString())) {
				o.add("Title", e.getAsJsonObject().get("Title"));
				items = e.getAsJsonObject().getAsJsonArray("Items");
			}
		}
		o.add("ActivityList", slots(items, 3));
		return o;
	}

	static JsonObject propaganda(Request r) throws Refused {
		r.user();
		JsonObject o = answer(0, "");
		o.add("Activities", list("propaganda"));
		o.addProperty("Timestamp", String.valueOf(System.currentTimeMillis()));
		return o;
	}

	/** The user's entry of "lotteryDraws" (created with Used 0). */
	private static JsonObject draws(JsonObject user) {
		JsonObject draws = find("lotteryDraws", "UserID", user.get("UserID").getAsString());
		if (draws == null) {
			draws = new JsonObject();
			draws.add("UserID", user.get("UserID"));
			draws.addProperty("Used", 0);
			list("lotteryDraws").add(draws);
		}
		return draws;
	}

	private static JsonObject lotteryAnswer(JsonObject user) {
		JsonObject lottery = data.getAsJsonObject("lottery");
		int total = lottery.get("TotalTime").getAsInt();
		JsonObject o = answer(0, "");
		o.addProperty("TotalTime", total);
		o.addProperty("SurplusTime", Math.max(0, total - draws(user).get("Used").getAsInt()));
		return o;
	}

	static JsonObject lotteryInfo(Request r) throws Refused {
		JsonObject lottery = data.getAsJsonObject("lottery").deepCopy();
		lottery.remove("TotalTime");
		lottery.remove("WinEvery");
		lottery.remove("Prizes");
		JsonObject o = lotteryAnswer(r.user());
		o.add("Lottery", lottery);
		return o;
	}

	/**
	 * One draw: refused when no draws are left; every WinEvery-th draw of a user wins the first
	 * pool prize that has stock (State 1, added to the user's prizes as unclaimed), the others
	 * miss (State 0).
	 */
	static JsonObject lotteryGet(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject lottery = data.getAsJsonObject("lottery");
		JsonObject draws = draws(user);
		int used = draws.get("Used").getAsInt() + 1;
		if (used > lottery.get("TotalTime").getAsInt()) {
			throw new Refused("TooManyTimes");
		}
		draws.addProperty("Used", used);
		JsonObject prize = new JsonObject();
		prize.addProperty("State", 0);
		if (used % lottery.get("WinEvery").getAsInt() == 0) {
			for (JsonElement e : lottery.getAsJsonArray("Prizes")) {
				JsonObject pool = e.getAsJsonObject();
				if (pool.get("Stock").getAsInt() > 0) {
					pool.addProperty("Stock", pool.get("Stock").getAsInt() - 1);
					JsonObject won = new JsonObject();
					won.addProperty("Id", String.valueOf(list("prizes").size() + 1));
					won.add("UserID", user.get("UserID"));
					won.add("Name", pool.get("Name"));
					won.addProperty("State", 2);
					list("prizes").add(won);
					prize = won.deepCopy();
					prize.remove("UserID");
					prize.addProperty("State", 1);
					break;
				}
			}
		}
		JsonObject o = lotteryAnswer(user);
		o.add("Prize", prize);
		return o;
	}

	/** The user's prizes, newest first, a page of pageLen from pageNo (1-based). */
	static JsonObject lotteryList(Request r) throws Refused {
		String userId = r.user().get("UserID").getAsString();
		JsonArray mine = new JsonArray();
		for (JsonElement e : list("prizes")) {
			if (userId.equals(e.getAsJsonObject().get("UserID").getAsString())) {
				JsonObject prize = e.getAsJsonObject().deepCopy();
				prize.remove("UserID");
				mine.add(prize);
			}
		}
		JsonObject o = answer(0, "");
		o.add("PrizeList", DiscountApi.page(DiscountApi.newestFirst(mine), r));
		o.addProperty("Total", mine.size());
		o.addProperty("CurrentDateTime", System.currentTimeMillis());
		return o;
	}

	/** Claims one of the user's unclaimed prizes (State 2 becomes 3). */
	static JsonObject lotteryTake(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject prize = find("prizes", "Id", r.need("prizeId", "SubmitParametersIsWrong"));
		if (prize == null || !prize.get("UserID").equals(user.get("UserID")) || prize.get("State").getAsInt() != 2) {
			throw new Refused("SelectedItemNotExist");
		}
		prize.addProperty("State", 3);
		return answer(0, "");
	}

	/** A new UnionPay transaction number, as plain text. */
	static JsonObject unionPayTn(Request r) {
		JsonObject o = new JsonObject();
		o.addProperty("Text", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++tnCount));
		return o;
	}
}

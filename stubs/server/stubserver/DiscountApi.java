/*
 * Stand-in for the app's API server, part of StubServer: the store (main page, categories, goods
 * lists, details, comments), favourites, the cart, check-out and the pay way of an order. State:
 * "goods" (store goods: stock Goodscount, LimitCount 0 = off the shelf, -1 = no limit),
 * "goodsCategories", "storeSections", "goodsComments", "favourites", "carts" (UserID, Type = the
 * store's orgtype, ProductId, Num), "vouchers", "voucherRules", "groupBuys" and "orders".
 * A store is the service list's item whose TargetUrl names its orgtype.
 */
package stubserver;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class DiscountApi {

	/** The last CurrentDateTime answered: each list answer gets a later one. */
	private static long lastTime;

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("v2/api/discount/main", DiscountApi::main);
		routes.put("api/discount/category_list", DiscountApi::categories);
		routes.put("api/discount/list", DiscountApi::goodsList);
		routes.put("api/discount/info", r -> info(r, false));
		routes.put("v2/api/discount/info", r -> info(r, true));
		routes.put("api/order/evaluate_list", DiscountApi::comments);
		routes.put("v2/api/favourite/add", DiscountApi::favouriteAdd);
		routes.put("v2/api/cart/add", DiscountApi::cartAdd);
		routes.put("v2/api/cart/count", DiscountApi::cartCount);
		routes.put("v2/api/cart/listall", DiscountApi::cartList);
		routes.put("v2/api/cart/del", DiscountApi::cartDel);
		routes.put("v2/api/cart/delbat", DiscountApi::cartDelBat);
		routes.put("v2/api/cart/batsave", DiscountApi::cartSave);
		routes.put("v2/api/custom/order/multisubmit", DiscountApi::submit);
		routes.put("v2/api/voucher/get_amt", DiscountApi::voucherRule);
		routes.put("v2/api/custom/order/update", DiscountApi::payWay);
	}

	static synchronized String now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return String.valueOf(lastTime);
	}

	/** The page pageNo (1-based) of pageLen items; all items when no page length is sent. */
	static JsonArray page(JsonArray items, Request r) {
		int len = r.get("pageLen") == null ? 0 : Integer.parseInt(r.get("pageLen"));
		int no = r.get("pageNo") == null ? 1 : Math.max(1, Integer.parseInt(r.get("pageNo")));
		if (len <= 0) {
			return items;
		}
		JsonArray page = new JsonArray();
		for (int i = (no - 1) * len; i < items.size() && i < no * len; i++) {
			page.add(items.get(i));
		}
		return page;
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	static String str(JsonObject o, String field) {
		return o.get(field).getAsString();
	}

	/** The id of the user's current (preferred) district. */
	static String districtOf(JsonObject user) {
		for (JsonElement e : user.getAsJsonArray("Districts")) {
			if ("1".equals(str(e.getAsJsonObject(), "Preferred"))) {
				return str(e.getAsJsonObject(), "Id");
			}
		}
		return "";
	}

	/** The Region (Name) of the district of a good or group buy. */
	static JsonObject region(JsonObject item) {
		JsonObject region = new JsonObject();
		region.add("Name", find("districts", "Id", str(item, "DistrictId")).get("Name"));
		return region;
	}

	/** The service list's store of an orgtype, or null. */
	static JsonObject store(String orgType) {
		for (JsonElement e : list("serviceSortList")) {
			String target = str(e.getAsJsonObject(), "TargetUrl").toLowerCase();
			if (target.startsWith("{")) {
				JsonObject json = JsonParser.parseString(target).getAsJsonObject();
				if (json.has("orgtype") && str(json, "orgtype").equals(orgType)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** A store good by id, refused as SelectedItemNotExist when unknown. */
	static JsonObject good(String id) throws Refused {
		JsonObject good = find("goods", "Id", id);
		if (good == null) {
			throw new Refused("SelectedItemNotExist");
		}
		return good;
	}

	/** What a type names: a group buy for "2", else a store good (title, picture, price and limits alike). */
	static JsonObject product(String type, String id) throws Refused {
		if (!"2".equals(type)) {
			return good(id);
		}
		JsonObject buy = find("groupBuys", "Id", id);
		if (buy == null) {
			throw new Refused("SelectedItemNotExist");
		}
		JsonObject product = buy.deepCopy();
		product.add("ImgUrl", buy.get("PicUrl"));
		product.addProperty("DiscountPrice", money(buy.get("Price").getAsDouble()));
		product.addProperty("Goodscount", Integer.MAX_VALUE);
		return product;
	}

	/** The elements of a list that belong to the store orgId. */
	private static JsonArray ofStore(String listName, String orgId) {
		JsonArray items = new JsonArray();
		for (JsonElement e : list(listName)) {
			if (orgId.equals(str(e.getAsJsonObject(), "OrgId"))) {
				items.add(e);
			}
		}
		return items;
	}

	/** The items in the reverse order of their adding. */
	static JsonArray newestFirst(JsonArray items) {
		JsonArray reversed = new JsonArray();
		for (int i = items.size() - 1; i >= 0; i--) {
			reversed.add(items.get(i));
		}
		return reversed;
	}

	/** The user of a JSON body's Token (the requests posted as one "body" field). */
	static JsonObject bodyUser(JsonObject body) throws Refused {
		Integer id = body.has("Token") ? StubServer.tokens.get(str(body, "Token")) : null;
		if (id == null) {
			throw new Refused("TokenIsInvalid");
		}
		return StubServer.userById(id);
	}

	// ---------------- the store ----------------

	/** The store's sections, and as "My" the goods of this store that the user ordered before. */
	static JsonObject main(Request r) throws Refused {
		String userId = str(r.user(), "UserID");
		String orgId = r.need("orgid", "SubmitParametersIsWrong");
		JsonArray often = new JsonArray();
		List<String> seen = new ArrayList<String>();
		for (JsonElement e : list("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (userId.equals(str(order, "UserID")) && orgId.equals(str(order, "OrgId"))) {
				for (JsonElement g : order.getAsJsonArray("GoodList")) {
					JsonObject good = find("goods", "Id", str(g.getAsJsonObject(), "Id"));
					if (good != null && !seen.contains(str(good, "Id"))) {
						seen.add(str(good, "Id"));
						JsonObject item = new JsonObject();
						item.add("Id", good.get("Id"));
						item.add("ImgUrl", good.get("ImgUrl"));
						item.add("DiscountPrice", good.get("DiscountPrice"));
						often.add(item);
					}
				}
			}
		}
		JsonObject my = new JsonObject();
		my.addProperty("Title", "常购商品");
		my.add("ItemList", often);
		JsonObject o = answer(0, "");
		o.add("My", my);
		o.add("Section", ofStore("storeSections", orgId));
		return o;
	}

	static JsonObject categories(Request r) throws Refused {
		r.user();
		JsonObject o = answer(0, "");
		o.add("DiscountCategoryList", ofStore("goodsCategories", r.need("orgid", "SubmitParametersIsWrong")));
		return o;
	}

	/** Whether a good is of the category id: its own sub-category, or the category above it. */
	private static boolean inCategory(JsonObject good, String id) {
		if (id.equals(str(good, "CategoryId"))) {
			return true;
		}
		JsonObject category = find("goodsCategories", "Id", id);
		if (category != null) {
			for (JsonElement item : category.getAsJsonArray("Items")) {
				if (str(item.getAsJsonObject(), "Id").equals(str(good, "CategoryId"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The store's goods of category id (all when empty) whose title or info holds key, in the
	 * order default, price_asc, price_desc (discount price) or sales (count sold), paged.
	 */
	static JsonObject goodsList(Request r) throws Refused {
		r.user();
		String orgId = r.need("orgid", "SubmitParametersIsWrong");
		String id = r.get("id") == null ? "" : r.get("id");
		String key = r.get("key") == null ? "" : r.get("key");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : list("goods")) {
			JsonObject good = e.getAsJsonObject();
			if (orgId.equals(str(good, "OrgId")) && (id.isEmpty() || inCategory(good, id))
					&& (str(good, "Title").contains(key) || str(good, "Info").contains(key))) {
				found.add(good);
			}
		}
		String order = r.get("order") == null ? "" : r.get("order");
		Comparator<JsonObject> byPrice = Comparator.comparingDouble(g -> g.get("DiscountPrice").getAsDouble());
		if ("price_asc".equals(order)) {
			found.sort(byPrice);
		} else if ("price_desc".equals(order)) {
			found.sort(byPrice.reversed());
		} else if ("sales".equals(order)) {
			found.sort(Comparator.comparingInt((JsonObject g) -> g.get("Count").getAsInt()).reversed());
		}
		JsonArray items = new JsonArray();
		for (JsonObject good : found) {
			JsonObject item = good.deepCopy();
			for (String field : new String[] { "OrgId", "DistrictId", "CategoryId", "TargetUrl", "GoodsText" }) {
				item.remove(field);
			}
			items.add(item);
		}
		JsonObject o = answer(0, "");
		o.add("DiscountList", page(items, r));
		o.addProperty("Total", items.size());
		o.addProperty("CurrentDateTime", now());
		return o;
	}

	/** A good as the app's DiscountDetail; by code, a good of another district answers its Region instead. */
	static JsonObject info(Request r, boolean byCode) throws Refused {
		JsonObject user = r.user();
		JsonObject good = good(r.need("id", "SubmitParametersIsWrong"));
		JsonObject o = answer(0, "");
		if (byCode && !str(good, "DistrictId").equals(districtOf(user))) {
			o.add("Region", region(good));
			return o;
		}
		JsonObject detail = good.deepCopy();
		detail.remove("DistrictId");
		detail.remove("CategoryId");
		detail.remove("Info");
		JsonArray imgUrls = new JsonArray();
		imgUrls.add(good.get("ImgUrl"));
		detail.add("ImgUrls", imgUrls);
		o.add("DiscountInfo", detail);
		return o;
	}

	/** The comments of a good, newest first, paged. */
	static JsonObject comments(Request r) throws Refused {
		r.user();
		String id = r.need("id", "SubmitParametersIsWrong");
		JsonArray found = new JsonArray();
		for (JsonElement e : list("goodsComments")) {
			JsonObject comment = e.getAsJsonObject();
			if (id.equals(str(comment, "GoodsId"))) {
				JsonObject item = new JsonObject();
				for (String field : new String[] { "FigureUrl", "NickName", "Date", "Content" }) {
					item.add(field, comment.get(field));
				}
				found.add(item);
			}
		}
		JsonObject o = answer(0, "");
		o.add("EvaluateList", page(newestFirst(found), r));
		o.addProperty("Total", found.size());
		o.addProperty("CurrentDateTime", now());
		return o;
	}

	/** Adds a good (a group buy for type "2") to the user's favourites; a second add is HasFavouritedError. */
	static JsonObject favouriteAdd(Request r) throws Refused {
		JsonObject user = r.user();
		String type = r.need("type", "SubmitParametersIsWrong");
		JsonObject product = product(type, r.need("id", "SubmitParametersIsWrong"));
		String userId = str(user, "UserID");
		for (JsonElement e : list("favourites")) {
			JsonObject f = e.getAsJsonObject();
			if (userId.equals(str(f, "UserId")) && type.equals(str(f, "TargetType"))
					&& str(product, "Id").equals(str(f, "TargetId"))) {
				throw new Refused("HasFavouritedError");
			}
		}
		JsonObject f = new JsonObject();
		f.addProperty("UserId", userId);
		f.addProperty("DistrictId", districtOf(user));
		f.addProperty("TargetType", type);
		f.add("TargetId", product.get("Id"));
		f.add("Title", product.get("Title"));
		f.add("Detail", product.get("Info"));
		f.add("NPrice", product.get("DiscountPrice"));
		f.addProperty("OPrice", str(product, "2".equals(type) ? "DiscountPrice" : "Price"));
		f.add("ImageUrl", product.get("ImgUrl"));
		list("favourites").add(f);
		return answer(0, "");
	}

	// ---------------- the cart ----------------

	/** The user's cart lines (of one store's orgtype, or all when type is null). */
	private static List<JsonObject> lines(JsonObject user, String type) {
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (JsonElement e : list("carts")) {
			JsonObject line = e.getAsJsonObject();
			if (str(user, "UserID").equals(str(line, "UserID")) && (type == null || type.equals(str(line, "Type")))) {
				lines.add(line);
			}
		}
		return lines;
	}

	private static int pieces(JsonObject user, String type) {
		int total = 0;
		for (JsonObject line : lines(user, type)) {
			total += line.get("Num").getAsInt();
		}
		return total;
	}

	/**
	 * Adds num pieces of a good to the user's line of the store type. An off-shelf or sold-out good
	 * is NotAllowBuy, more than the limit per person or the stock is ItemCountInValid. Total: the
	 * pieces in that store's cart.
	 */
	static JsonObject cartAdd(Request r) throws Refused {
		JsonObject user = r.user();
		String type = r.need("type", "SubmitParametersIsWrong");
		if (store(type) == null) {
			throw new Refused("ShopIsNotExist");
		}
		JsonObject good = good(r.need("id", "SubmitParametersIsWrong"));
		int num = Integer.parseInt(r.need("num", "ItemCountInValid"));
		int limit = good.get("LimitCount").getAsInt();
		if (limit == 0 || good.get("Goodscount").getAsInt() == 0) {
			throw new Refused("NotAllowBuy");
		}
		JsonObject line = null;
		for (JsonObject l : lines(user, type)) {
			if (str(l, "ProductId").equals(str(good, "Id"))) {
				line = l;
			}
		}
		int count = num + (line == null ? 0 : line.get("Num").getAsInt());
		if (num <= 0 || (limit > 0 && count > limit) || count > good.get("Goodscount").getAsInt()) {
			throw new Refused("ItemCountInValid");
		}
		if (line == null) {
			line = new JsonObject();
			line.add("UserID", user.get("UserID"));
			line.addProperty("Type", type);
			line.add("ProductId", good.get("Id"));
			list("carts").add(line);
		}
		line.addProperty("Num", count);
		JsonObject o = answer(0, "");
		o.addProperty("Total", String.valueOf(pieces(user, type)));
		return o;
	}

	static JsonObject cartCount(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject o = answer(0, "");
		o.addProperty("Total", pieces(user, r.get("type")));
		o.addProperty("CurrentDateTime", now());
		return o;
	}

	/** The user's whole cart, one entry per store with its minimum order; no Carts when it is empty. */
	static JsonObject cartList(Request r) throws Refused {
		JsonObject user = r.user();
		JsonArray stores = new JsonArray();
		int total = 0;
		for (JsonObject line : lines(user, null)) {
			String type = str(line, "Type");
			JsonObject cartStore = null;
			for (JsonElement s : stores) {
				if (type.equals(str(s.getAsJsonObject(), "OrgType"))) {
					cartStore = s.getAsJsonObject();
				}
			}
			if (cartStore == null) {
				JsonObject store = store(type);
				cartStore = new JsonObject();
				cartStore.add("OrgName", store.get("Title"));
				cartStore.addProperty("OrgType", type);
				cartStore.add("OrgId", store.get("OrgId"));
				cartStore.addProperty("DeliveryPrice", store.get("DeliveryPrice").getAsFloat());
				cartStore.add("Items", new JsonArray());
				stores.add(cartStore);
			}
			JsonObject good = find("goods", "Id", str(line, "ProductId"));
			int num = line.get("Num").getAsInt();
			JsonObject item = new JsonObject();
			item.add("ProductId", good.get("Id"));
			item.add("Title", good.get("Title"));
			item.add("PicUrl", good.get("ImgUrl"));
			item.addProperty("Price", good.get("DiscountPrice").getAsFloat());
			item.addProperty("Count", String.valueOf(num));
			item.addProperty("TotalPrice", Float.parseFloat(money(good.get("DiscountPrice").getAsDouble() * num)));
			cartStore.getAsJsonArray("Items").add(item);
			total += num;
		}
		JsonObject o = answer(0, "");
		if (stores.size() > 0) {
			o.add("Carts", stores);
		}
		o.addProperty("Total", total);
		o.addProperty("CurrentDateTime", now());
		return o;
	}

	/** Deletes the user's lines of the goods id ("1001" or "1001,1002"). */
	static JsonObject cartDel(Request r) throws Refused {
		JsonObject user = r.user();
		List<String> ids = List.of(r.need("id", "SubmitParametersIsWrong").split(","));
		for (JsonObject line : lines(user, null)) {
			if (ids.contains(str(line, "ProductId"))) {
				list("carts").remove(line);
			}
		}
		return answer(0, "");
	}

	/** Clears the user's cart of one store (orgType). */
	static JsonObject cartDelBat(Request r) throws Refused {
		JsonObject user = r.user();
		for (JsonObject line : lines(user, r.need("orgType", "SubmitParametersIsWrong"))) {
			list("carts").remove(line);
		}
		return answer(0, "");
	}

	/** Saves the counts of the user's lines that the body's Carts (Id, Num, Type) name. */
	static JsonObject cartSave(Request r) throws Refused {
		JsonObject body = JsonParser.parseString(r.need("body", "SubmitParametersIsWrong")).getAsJsonObject();
		JsonObject user = bodyUser(body);
		if (body.has("Carts")) {
			for (JsonElement e : body.getAsJsonArray("Carts")) {
				JsonObject cart = e.getAsJsonObject();
				for (JsonObject line : lines(user, str(cart, "Type"))) {
					if (str(line, "ProductId").equals(str(cart, "Id")) && cart.get("Num").getAsInt() > 0) {
						line.add("Num", cart.get("Num"));
					}
				}
			}
		}
		JsonObject o = answer(0, "");
		o.addProperty("Total", String.valueOf(pieces(user, null)));
		o.add("FailCarts", new JsonArray());
		return o;
	}

	// ---------------- orders and payment ----------------

	/** Why a product can't be ordered in count pieces (GoodsOrGrouon*), or null. */
	private static String refusal(JsonObject product, int count) {
		int limit = product.get("LimitCount").getAsInt();
		int stock = product.get("Goodscount").getAsInt();
		if (limit == 0 || stock == 0) {
			return "GoodsOrGrouonSoleout";
		}
		if (limit > 0 && count > limit) {
			return "GoodsOrGrouonPersionLimit";
		}
		return count > stock || count <= 0 ? "GoodsOrGrouonInventoryLimit" : null;
	}

	/**
	 * The body's OrderList, one order per store (OrgType "2" = group buys, order OrgType "11",
	 * else store goods, "10"), all unpaid under one new OrderNo, at the server's prices; the
	 * stock goes down. A good that can't be had fails the whole submit (FailGoodsList); an order
	 * without its store's OrgType is ShopIsNotExist.
	 */
	static JsonObject submit(Request r) throws Refused {
		JsonObject body = JsonParser.parseString(r.need("body", "SubmitParametersIsWrong")).getAsJsonObject();
		JsonObject user = bodyUser(body);
		if (!body.has("OrderList") || !body.has("Contact") || !body.has("Housenumber")) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonArray fails = new JsonArray();
		for (JsonElement s : body.getAsJsonArray("OrderList")) {
			if (!s.getAsJsonObject().has("OrgType")) {
				throw new Refused("ShopIsNotExist");
			}
			String type = str(s.getAsJsonObject(), "OrgType");
			for (JsonElement p : s.getAsJsonObject().getAsJsonArray("Products")) {
				JsonObject product = product(type, str(p.getAsJsonObject(), "Id"));
				String msg = refusal(product, Integer.parseInt(str(p.getAsJsonObject(), "Count")));
				if (msg != null) {
					JsonObject fail = new JsonObject();
					fail.add("Name", product.get("Title"));
					fail.addProperty("Msg", msg);
					fails.add(fail);
				}
			}
		}
		JsonObject o = answer(0, "");
		if (fails.size() > 0) {
			o.addProperty("OrderNo", "");
			o.addProperty("OrderIds", "");
			o.add("FailGoodsList", fails);
			return o;
		}
		long orderNo = 0;
		int id = 0;
		for (JsonElement e : list("orders")) {
			orderNo = Math.max(orderNo, Long.parseLong(str(e.getAsJsonObject(), "OrderNo")));
			id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "Id")));
		}
		orderNo++;
		StringBuilder ids = new StringBuilder();
		double total = 0;
		for (JsonElement s : body.getAsJsonArray("OrderList")) {
			JsonObject storeOrder = s.getAsJsonObject();
			String type = str(storeOrder, "OrgType");
			JsonObject store = "2".equals(type) ? null : store(type);
			JsonObject order = new JsonObject();
			order.addProperty("Id", String.valueOf(++id));
			order.add("UserID", user.get("UserID"));
			order.addProperty("OrderNo", String.valueOf(orderNo));
			order.addProperty("DispId", "D" + id);
			order.addProperty("Ostatus", "unpayment");
			order.addProperty("Otype", type);
			order.addProperty("OrgType", "2".equals(type) ? "11" : "10");
			order.addProperty("OrgId", store == null ? "" : str(store, "OrgId"));
			order.addProperty("OrgTypeName", store == null ? "团购" : str(store, "Title"));
			order.addProperty("OrgTel", store == null ? "" : str(store, "StorePhone"));
			order.add("Contact", body.get("Contact"));
			order.add("Tel", body.get("Tel"));
			order.add("Housenumber", body.get("Housenumber"));
			order.add("Remark", storeOrder.get("Remark"));
			JsonArray goodList = new JsonArray();
			double price = 0;
			for (JsonElement p : storeOrder.getAsJsonArray("Products")) {
				JsonObject product = product(type, str(p.getAsJsonObject(), "Id"));
				int count = Integer.parseInt(str(p.getAsJsonObject(), "Count"));
				if (!"2".equals(type)) {
					product.addProperty("Goodscount", product.get("Goodscount").getAsInt() - count);
					product.addProperty("Count", String.valueOf(product.get("Count").getAsInt() + count));
				}
				goodList.add(OrderApi.orderGood(product.get("Id"), str(product, "Title"), product.get("ImgUrl"), count,
						product.get("DiscountPrice")));
				price += product.get("DiscountPrice").getAsDouble() * count;
			}
			order.addProperty("TotalPrice", money(price));
			order.add("GoodList", goodList);
			list("orders").add(order);
			StubServer.orderChanged(order);
			ids.append(ids.length() == 0 ? "" : ",").append(id);
			total += price;
		}
		o.addProperty("OrderNo", String.valueOf(orderNo));
		o.addProperty("OrderIds", ids.toString());
		o.addProperty("Total", money(total));
		return o;
	}

	/** The voucher rule of a store (orgid, usertype = orgtype): Type 1 an amount, 2 a share of the price; else Type 0. */
	static JsonObject voucherRule(Request r) throws Refused {
		r.user();
		return rule(r.get("orgid"), r.get("usertype"));
	}

	private static JsonObject rule(String orgId, String orgType) {
		JsonObject o = answer(0, "");
		o.addProperty("Type", "0");
		o.addProperty("Rule", "0");
		for (JsonElement e : list("voucherRules")) {
			JsonObject rule = e.getAsJsonObject();
			if (str(rule, "OrgId").equals(orgId) && str(rule, "Usertype").equals(orgType)) {
				o.add("Type", rule.get("Type"));
				o.add("Rule", rule.get("Rule"));
			}
		}
		return o;
	}

	/**
	 * Sets the pay way of the user's unpaid orders of orderNo (others are refused) and answers what
	 * is to be paid: TotalFee, and Total less the vouchers (each at most the rule's amount). The
	 * orders stay unpaid until a payment comes.
	 */
	static JsonObject payWay(Request r) throws Refused {
		JsonObject user = r.user();
		String orderNo = r.need("orderNo", "SubmitParametersIsWrong");
		String payway = r.need("payway", "PayIdIsInvalid");
		double fee = 0;
		boolean found = false;
		for (JsonElement e : list("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (orderNo.equals(str(order, "OrderNo")) && str(user, "UserID").equals(str(order, "UserID"))) {
				if (!"unpayment".equals(str(order, "Ostatus"))) {
					throw new Refused("PayFailed");
				}
				order.addProperty("Payway", payway);
				fee += order.get("TotalPrice").getAsDouble();
				found = true;
			}
		}
		if (!found) {
			throw new Refused("SelectedItemNotExist");
		}
		JsonObject rule = rule(r.get("orgId"), r.get("orgType"));
		double usable = "1".equals(str(rule, "Type")) ? rule.get("Rule").getAsDouble()
				: "2".equals(str(rule, "Type")) ? rule.get("Rule").getAsDouble() * fee : 0;
		double off = 0;
		List<String> used = new ArrayList<String>();
		String vouchers = r.get("vouchers");
		for (JsonElement e : JsonParser.parseString(vouchers == null ? "[]" : vouchers).getAsJsonArray()) {
			JsonObject voucher = find("vouchers", "Id", str(e.getAsJsonObject(), "Id"));
			if (voucher == null || !user.get("UserID").equals(voucher.get("UserID"))) {
				throw new Refused("SelectedItemNotExist");
			}
			// the voucher stays picked for the order until it is paid
			voucher.add("OrderId", e.getAsJsonObject().get("OrderId"));
			if (!used.contains(str(voucher, "Id"))) {
				used.add(str(voucher, "Id"));
				off += Math.min(voucher.get("Money").getAsDouble(), usable);
			}
		}
		JsonObject o = answer(0, "");
		o.addProperty("TotalFee", money(fee));
		o.addProperty("Total", money(Math.max(0, fee - off)));
		o.addProperty("OrderNo", orderNo);
		return o;
	}
}

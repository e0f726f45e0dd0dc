/*
 * Stand-in for the app's API server, part of StubServer: the services paths. Service notices
 * ("serviceNotices", by ServiceId); home cleaning ("cleaningInfo": the types and their price tiers)
 * and laundry ("washInfo", "washCategories"), whose orders go into "orders" priced here from those
 * tiers and prices; the phone book ("telCategories", "tels" with the owner's UserID, "telCorrections");
 * the neighbour help board ("helpPosts" with their "Contacts", "helpComments"). Times are epoch
 * seconds, as the app's Util.calculateTime reads them; a contact's time is in milliseconds.
 */
package stubserver;

import static stubserver.DiscountApi.str;
import static stubserver.StubServer.answer;
import static stubserver.StubServer.data;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.userById;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class ServiceApi {

	/** Where uploaded and seeded files are served (StubServer.FILES). */
	static final String FILE_URL = "http://api.service.example:8080/";
	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("api/service/list", ServiceApi::notices);
		routes.put("api/service/cleaning_info", ServiceApi::cleaningInfo);
		routes.put("v2/api/custom/order/cleaning/submit", ServiceApi::cleaningSubmit);
		routes.put("api/service/wash", r -> seed(r, "Wash", "washInfo"));
		routes.put("api/service/wash_category", r -> seed(r, "CategoryList", "washCategories"));
		routes.put("v2/api/custom/order/wash/submit", ServiceApi::washSubmit);
		routes.put("api/service/tel_category_list", r -> seed(r, "CategoryList", "telCategories"));
		routes.put("api/service/tel_list", ServiceApi::telList);
		routes.put("api/service/tel_count", ServiceApi::telCount);
		routes.put("api/service/tel_add", ServiceApi::telAdd);
		routes.put("api/service/tel_del", ServiceApi::telDel);
		routes.put("api/service/tel_correct", ServiceApi::telCorrect);
		routes.put("api/help_each_other/list", ServiceApi::helpList);
		routes.put("api/help_each_other/detail", ServiceApi::helpDetail);
		routes.put("api/help_each_other/contact_me", ServiceApi::helpContact);
		routes.put("api/help_each_other/my_request_for_help_state_update", ServiceApi::helpState);
		routes.put("v2/api/assist/my/save", ServiceApi::helpSave);
		routes.put("v2/api/assist/review/list", ServiceApi::reviewList);
		routes.put("v2/api/assist/review/add", ServiceApi::reviewAdd);
		routes.put("v2/api/assist/review/del", ServiceApi::reviewDel);
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** One more than the largest numeric value of field in the list. */
	static String nextId(String listName, String field) {
		long id = 0;
		for (JsonElement e : list(listName)) {
			id = Math.max(id, e.getAsJsonObject().get(field).getAsLong());
		}
		return String.valueOf(id + 1);
	}

	/** The seed's value dataKey as the answer's field, for a known user's token. */
	static JsonObject seed(Request r, String field, String dataKey) throws Refused {
		r.user();
		JsonObject o = answer(0, "");
		o.add(field, data.get(dataKey));
		return o;
	}

	static int number(Request r, String name) throws Refused {
		try {
			return Integer.parseInt(r.need(name, "SubmitParametersIsWrong"));
		} catch (NumberFormatException e) {
			throw new Refused("SubmitParametersIsWrong");
		}
	}

	/** The pageNo-th page (from 1) of pageLen items. */
	static JsonArray page(List<JsonObject> items, int pageNo, int pageLen) {
		JsonArray page = new JsonArray();
		for (int i = Math.max(0, (pageNo - 1) * pageLen); i < items.size() && i < pageNo * pageLen; i++) {
			page.add(items.get(i));
		}
		return page;
	}

	static List<JsonObject> select(String listName, Predicate<JsonObject> condition) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : list(listName)) {
			if (condition.test(e.getAsJsonObject())) {
				items.add(e.getAsJsonObject());
			}
		}
		return items;
	}

	// ---------------- notices ----------------

	/** The items of one service (serviceId), e.g. the notices. */
	static JsonObject notices(Request r) throws Refused {
		String serviceId = r.need("serviceId", "SubmitParametersIsWrong");
		JsonArray items = new JsonArray();
		for (JsonObject o : select("serviceNotices", o -> str(o, "ServiceId").equals(serviceId))) {
			items.add(o);
		}
		JsonObject o = answer(0, "");
		o.addProperty("Total", String.valueOf(items.size()));
		o.addProperty("CurrentDateTime", now());
		o.add("ServiceList", items);
		return o;
	}

	// ---------------- cleaning and laundry orders ----------------

	static JsonObject cleaningInfo(Request r) throws Refused {
		r.user();
		JsonObject o = answer(0, "");
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("cleaningInfo").entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return o;
	}

	/**
	 * A cleaning order for the type ctype: its price is the type's tier number area (from 1) of its
	 * PriceList ("n、<area>(<price>)" tiers split by ';' or '；'; a single tier is the whole list):
	 * the first number of the price, times "<d>折"/10, times the area sarea when priced per "平米".
	 */
	static JsonObject cleaningSubmit(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject info = data.getAsJsonObject("cleaningInfo");
		if (!str(info.getAsJsonObject("Cleaning"), "Id").equals(r.get("id"))) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonObject type = null;
		for (JsonElement e : info.getAsJsonArray("PriceItemNew")) {
			if (str(e.getAsJsonObject(), "Id").equals(r.get("ctype"))) {
				type = e.getAsJsonObject();
			}
		}
		String contacts = r.need("contacts", "SubmitParametersIsWrong");
		String phone = r.need("phone", "SubmitParametersIsWrong");
		String date = r.need("date", "SubmitParametersIsWrong");
		if (type == null) {
			throw new Refused("SubmitParametersIsWrong");
		}
		String[] tiers = str(type, "PriceList").split("[;；]");
		String tier = tiers[0];
		if (tiers.length > 1) {
			int area = number(r, "area");
			if (area < 1 || area > tiers.length) {
				throw new Refused("SubmitParametersIsWrong");
			}
			tier = tiers[area - 1];
			tier = tier.substring(tier.indexOf('(') + 1, tier.lastIndexOf(')'));
		}
		Matcher m = NUMBER.matcher(tier);
		m.find();
		double price = Double.parseDouble(m.group());
		Matcher discount = Pattern.compile("(\\d+(\\.\\d+)?)折").matcher(tier);
		if (discount.find()) {
			price = price * Double.parseDouble(discount.group(1)) / 10;
		}
		if (tier.contains("平")) {
			try {
				price = price * Double.parseDouble(r.need("sarea", "SubmitParametersIsWrong"));
			} catch (NumberFormatException e) {
				throw new Refused("SubmitParametersIsWrong");
			}
		}
		JsonObject order = newOrder(user, "1", price);
		order.getAsJsonArray("GoodList").add(OrderApi.orderGood(type.get("Id"), str(type, "Name") + " " + r.get("sarea"),
				new JsonPrimitive(FILE_URL + "img/placeholder.png"), 1, order.get("TotalPrice")));
		order.addProperty("Contacts", contacts);
		order.addProperty("Phone", phone);
		order.addProperty("Address", r.get("address"));
		order.addProperty("Date", date);
		order.addProperty("Info", r.get("info"));
		return orderAnswer(order);
	}

	/**
	 * A laundry order of the sent orderList (JSON [{id, count}]): each item at its DiscountPrice,
	 * plus the Freight while the sum stays under Onsale.
	 */
	static JsonObject washSubmit(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject info = data.getAsJsonObject("washInfo");
		if (!str(info, "Id").equals(r.get("id"))) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonArray goods = new JsonArray();
		double total = 0;
		for (JsonElement e : JsonParser.parseString(r.need("orderList", "SubmitParametersIsWrong")).getAsJsonArray()) {
			JsonObject line = e.getAsJsonObject();
			JsonObject item = null;
			for (JsonElement c : list("washCategories")) {
				for (JsonElement i : c.getAsJsonObject().getAsJsonArray("ItemList")) {
					if (str(i.getAsJsonObject(), "Id").equals(str(line, "id"))) {
						item = i.getAsJsonObject();
					}
				}
			}
			int count = line.get("count").getAsInt();
			if (item == null || count < 1) {
				throw new Refused("ItemCountInValid");
			}
			total += Double.parseDouble(str(item, "DiscountPrice")) * count;
			goods.add(OrderApi.orderGood(item.get("Id"), str(item, "Name"), item.get("IconUrl"), count, item.get("DiscountPrice")));
		}
		if (goods.size() == 0) {
			throw new Refused("SelectedItemNotExist");
		}
		if (total < Double.parseDouble(str(info, "Onsale"))) {
			total += Double.parseDouble(str(info, "Freight"));
		}
		JsonObject order = newOrder(user, "2", total);
		order.add("GoodList", goods);
		order.addProperty("Contacts", r.get("name"));
		order.addProperty("Phone", r.get("phone"));
		order.addProperty("Info", r.get("desc"));
		return orderAnswer(order);
	}

	/** An unpaid order of the user with the service (orgtype) of the service list. */
	static JsonObject newOrder(JsonObject user, String orgType, double total) {
		JsonObject service = null;
		for (JsonElement e : list("serviceSortList")) {
			String target = str(e.getAsJsonObject(), "TargetUrl");
			if (target.contains("\"orgtype\":\"" + orgType + "\"")) {
				service = e.getAsJsonObject();
			}
		}
		String id = nextId("orders", "Id");
		JsonObject order = new JsonObject();
		order.addProperty("Id", id);
		order.add("UserID", user.get("UserID"));
		order.addProperty("OrderNo", "2026" + String.format("%08d", Long.parseLong(id)));
		order.addProperty("DispId", "D" + id);
		order.addProperty("Ostatus", "unpayment");
		order.addProperty("Otype", orgType);
		order.addProperty("OrgType", orgType);
		order.add("OrgId", service.get("OrgId"));
		order.add("OrgTypeName", service.get("Title"));
		order.add("OrgTel", service.get("StorePhone"));
		order.addProperty("TotalPrice", String.format("%.2f", total));
		order.add("GoodList", new JsonArray());
		return order;
	}

	/** Keeps the order, tells the order listener, and answers what the pay screen needs. */
	static JsonObject orderAnswer(JsonObject order) {
		list("orders").add(order);
		StubServer.orderChanged(order);
		JsonObject o = answer(0, "");
		o.add("OrderIds", order.get("Id"));
		o.add("OrderNo", order.get("OrderNo"));
		o.add("TotalFee", order.get("TotalPrice"));
		return o;
	}

	// ---------------- phone book ----------------

	/** A page of the numbers of categoryId ("default": all), ordered by id or by call count (order call_desc, call_asc). */
	static JsonObject telList(Request r) throws Refused {
		r.user();
		String categoryId = r.need("categoryId", "SubmitParametersIsWrong");
		String order = r.need("order", "SubmitParametersIsWrong");
		List<JsonObject> tels = select("tels", t -> "default".equals(categoryId) || str(t, "CategoryId").equals(categoryId));
		Comparator<JsonObject> byId = Comparator.comparingLong(t -> t.get("Id").getAsLong());
		Comparator<JsonObject> byCall = Comparator.comparingLong(t -> t.get("Call").getAsLong());
		tels.sort("call_desc".equals(order) ? byCall.reversed().thenComparing(byId)
				: "call_asc".equals(order) ? byCall.thenComparing(byId) : byId);
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonObject t : tels) {
			JsonObject tel = t.deepCopy();
			tel.remove("UserID");
			tel.add("CategoryName", find("telCategories", "Id", str(t, "CategoryId")).get("Name"));
			shown.add(tel);
		}
		JsonObject o = answer(0, "");
		o.addProperty("Total", String.valueOf(shown.size()));
		o.addProperty("CurrentTimestamp", now());
		o.add("PhoneList", page(shown, number(r, "pageNo"), number(r, "pageLen")));
		return o;
	}

	static JsonObject tel(Request r) throws Refused {
		JsonObject tel = find("tels", "Id", r.need("id", "SubmitParametersIsWrong"));
		if (tel == null) {
			throw new Refused("TelDelIdReadErr");
		}
		return tel;
	}

	/** One more call of the number. */
	static JsonObject telCount(Request r) throws Refused {
		r.user();
		JsonObject tel = tel(r);
		tel.addProperty("Call", String.valueOf(tel.get("Call").getAsLong() + 1));
		return answer(0, "");
	}

	/** A number of the user's, in a known category. */
	static JsonObject telAdd(Request r) throws Refused {
		JsonObject user = r.user();
		String categoryId = r.need("categoryId", "SubmitParametersIsWrong");
		String phone = r.need("phone", "SubmitParametersIsWrong");
		if (find("telCategories", "Id", categoryId) == null) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonObject tel = new JsonObject();
		tel.addProperty("Id", nextId("tels", "Id"));
		tel.addProperty("CategoryId", categoryId);
		tel.addProperty("Title", r.get("desc"));
		tel.addProperty("Desc", r.get("desc"));
		tel.addProperty("Phone", phone);
		tel.addProperty("Call", "0");
		tel.add("UserID", user.get("UserID"));
		list("tels").add(tel);
		return answer(0, "");
	}

	/** Deletes a number that the user added; another's is refused. */
	static JsonObject telDel(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject tel = tel(r);
		if (!tel.get("UserID").equals(user.get("UserID"))) {
			throw new Refused("UserIdIsInvalid");
		}
		list("tels").remove(tel);
		return answer(0, "");
	}

	/** Records a report on a number: cause "0" wrong (with the right phone), "1" repeated. */
	static JsonObject telCorrect(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject tel = tel(r);
		String cause = r.need("cause", "SubmitParametersIsWrong");
		if (!cause.equals("0") && !cause.equals("1") || cause.equals("0") && r.get("phone").isEmpty()) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonObject report = new JsonObject();
		report.add("Id", tel.get("Id"));
		report.add("UserID", user.get("UserID"));
		report.addProperty("Cause", cause);
		report.addProperty("Phone", r.get("phone"));
		list("telCorrections").add(report);
		return answer(0, "");
	}

	// ---------------- neighbour help board ----------------

	static JsonObject post(Request r) throws Refused {
		JsonObject post = find("helpPosts", "Aid", r.need("aid", "SubmitParametersIsWrong"));
		if (post == null) {
			throw new Refused("SubmitParametersIsWrong");
		}
		return post;
	}

	/** 2 once past its DeadLine, else 1. */
	static int expire(JsonObject post) {
		return post.get("DeadLine").getAsLong() < System.currentTimeMillis() / 1000 ? 2 : 1;
	}

	/** The post as the app reads it: with its author's names and phone, expiry and counts. */
	static JsonObject shown(JsonObject post) {
		JsonObject o = post.deepCopy();
		JsonObject author = userById(post.get("UserID").getAsInt());
		o.remove("Contacts");
		o.addProperty("ClientId", str(post, "UserID"));
		o.add("NickName", author.get("NickName"));
		o.add("Phone", author.get("Phone"));
		o.addProperty("FigureUrl", author.has("FigureUrl") ? str(author, "FigureUrl") : "");
		o.addProperty("Expire", expire(post));
		o.addProperty("ContactCount", post.getAsJsonArray("Contacts").size());
		o.addProperty("ReviewCount", select("helpComments", c -> str(c, "Aid").equals(str(post, "Aid"))).size());
		return o;
	}

	/**
	 * The district's posts, newest first, not newer than timestamp (the first page's time, sent for
	 * the later pages). State 2 is the posts of userId; expire 1 the open ones still valid, 2 the
	 * expired ones.
	 */
	static JsonObject helpList(Request r) throws Refused {
		r.user();
		String districtId = r.need("districtId", "SubmitParametersIsWrong");
		String userId = r.get("userId");
		int state = number(r, "state");
		int expire = number(r, "expire");
		String time = r.get("timestamp") != null ? r.get("timestamp") : now();
		List<JsonObject> posts = new ArrayList<JsonObject>();
		for (JsonObject p : select("helpPosts", p -> str(p, "DistrictId").equals(districtId)
				&& p.get("CreateTime").getAsLong() <= Long.parseLong(time))) {
			if ((state != 2 || str(p, "UserID").equals(userId))
					&& (expire != 1 || expire(p) == 1 && p.get("State").getAsInt() == 0)
					&& (expire != 2 || expire(p) == 2)) {
				posts.add(shown(p));
			}
		}
		posts.sort(Comparator.comparingLong((JsonObject p) -> p.get("CreateTime").getAsLong()).reversed());
		JsonObject o = answer(0, "");
		o.addProperty("Total", posts.size());
		o.addProperty("CurrentTimestamp", now());
		o.addProperty("LastTimestamp", time);
		o.add("List", page(posts, number(r, "pageNo"), number(r, "pageLen")));
		return o;
	}

	/** A post with the neighbours who contacted its author. */
	static JsonObject helpDetail(Request r) throws Refused {
		r.user();
		JsonObject post = post(r);
		JsonObject o = answer(0, "");
		for (Map.Entry<String, JsonElement> e : shown(post).entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		o.addProperty("CurrentTimestamp", now());
		JsonArray contacts = new JsonArray();
		for (JsonElement e : post.getAsJsonArray("Contacts")) {
			JsonObject contact = e.getAsJsonObject().deepCopy();
			JsonObject user = userById(contact.remove("UserID").getAsInt());
			contact.add("ClientId", user.get("UserID"));
			contact.add("NickName", user.get("NickName"));
			contact.add("Phone", user.get("Phone"));
			contact.addProperty("FigureUrl", user.has("FigureUrl") ? str(user, "FigureUrl") : "");
			contacts.add(contact);
		}
		o.add("ContactMeList", contacts);
		return o;
	}

	/** Counts a contact of the post's author: type "1" by phone, "2" by message. */
	static JsonObject helpContact(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject post = post(r);
		String type = r.need("type", "SubmitParametersIsWrong");
		JsonObject contact = new JsonObject();
		contact.add("UserID", user.get("UserID"));
		contact.addProperty("Type", type);
		contact.addProperty("ContactTime", String.valueOf(System.currentTimeMillis()));
		post.getAsJsonArray("Contacts").add(contact);
		return answer(0, "");
	}

	/** The user's own post: state "1" solved, "-1" deleted. */
	static JsonObject helpState(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject post = post(r);
		String state = r.need("state", "SubmitParametersIsWrong");
		if (!post.get("UserID").equals(user.get("UserID"))) {
			throw new Refused("UserIdIsInvalid");
		}
		if (state.equals("-1")) {
			list("helpPosts").remove(post);
		} else if (state.equals("1")) {
			post.addProperty("State", 1);
		} else {
			throw new Refused("SubmitParametersIsWrong");
		}
		return answer(0, "");
	}

	/**
	 * A new post (aid "0") in the user's district, valid for interval seconds, with the uploaded
	 * pictures and voice (pics, voics: JSON of their Key and, for a voice, Size); or the new text,
	 * validity and Mobipub of the user's own post aid.
	 */
	static JsonObject helpSave(Request r) throws Refused {
		JsonObject user = r.user();
		String content = r.need("content", "SubmitParametersIsWrong");
		long interval;
		try {
			interval = Long.parseLong(r.need("interval", "SubmitParametersIsWrong"));
		} catch (NumberFormatException e) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonObject post;
		if ("0".equals(r.get("aid"))) {
			post = new JsonObject();
			post.addProperty("Aid", nextId("helpPosts", "Aid"));
			post.add("UserID", user.get("UserID"));
			String districtId = "";
			for (JsonElement e : user.getAsJsonArray("Districts")) {
				if ("1".equals(str(e.getAsJsonObject(), "Preferred"))) {
					districtId = str(e.getAsJsonObject(), "Id");
				}
			}
			post.addProperty("DistrictId", districtId);
			post.addProperty("State", 0);
			post.addProperty("CreateTime", now());
			post.add("PicList", files(r.get("pics"), null));
			post.add("VoiceList", files(r.get("voics"), "Size"));
			post.add("Contacts", new JsonArray());
			list("helpPosts").add(post);
		} else {
			post = post(r);
			if (!post.get("UserID").equals(user.get("UserID"))) {
				throw new Refused("UserIdIsInvalid");
			}
		}
		post.addProperty("Title", r.get("title"));
		post.addProperty("Content", content);
		post.addProperty("Mobipub", "0".equals(r.get("mobipub")) ? "0" : "1");
		post.addProperty("DeadLine", String.valueOf(System.currentTimeMillis() / 1000 + interval));
		return answer(0, "");
	}

	/** [{Url[, Size]}] of uploaded files ([{Key, ...}] as JSON); each must be a kept file. */
	static JsonArray files(String json, String field) throws Refused {
		JsonArray files = new JsonArray();
		if (json == null) {
			return files;
		}
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			String key = str(e.getAsJsonObject(), "Key");
			if (!StubServer.FILES.containsKey(key)) {
				throw new Refused("SubmitParametersIsWrong");
			}
			JsonObject file = new JsonObject();
			file.addProperty("Url", FILE_URL + key);
			if (field != null) {
				file.add(field, e.getAsJsonObject().get(field));
			}
			files.add(file);
		}
		return files;
	}

	/** A page of a post's comments, newest first. */
	static JsonObject reviewList(Request r) throws Refused {
		r.user();
		String aid = str(post(r), "Aid");
		List<JsonObject> comments = new ArrayList<JsonObject>();
		for (JsonObject c : select("helpComments", c -> str(c, "Aid").equals(aid))) {
			JsonObject comment = c.deepCopy();
			JsonObject author = userById(c.get("UserId").getAsInt());
			comment.add("NickName", author.get("NickName"));
			comment.addProperty("FigureUrl", author.has("FigureUrl") ? str(author, "FigureUrl") : "");
			comments.add(0, comment);
		}
		JsonObject o = answer(0, "");
		o.addProperty("Total", comments.size());
		o.addProperty("CurrentTimestamp", now());
		o.add("HelpMeEvaluateList", page(comments, number(r, "pageNo"), number(r, "pageLen")));
		return o;
	}

	/** The user's comment on the post target_id. */
	static JsonObject reviewAdd(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject post = find("helpPosts", "Aid", r.need("target_id", "SubmitParametersIsWrong"));
		String content = r.need("content", "SubmitParametersIsWrong");
		if (post == null) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("Id", nextId("helpComments", "Id"));
		comment.add("Aid", post.get("Aid"));
		comment.addProperty("UserId", str(user, "UserID"));
		comment.addProperty("Content", content);
		comment.addProperty("Time", now());
		list("helpComments").add(comment);
		return answer(0, "");
	}

	/** Deletes the user's own comment target_id. */
	static JsonObject reviewDel(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject comment = find("helpComments", "Id", r.need("target_id", "SubmitParametersIsWrong"));
		if (comment == null || !str(comment, "UserId").equals(str(user, "UserID"))) {
			throw new Refused("UserIdIsInvalid");
		}
		list("helpComments").remove(comment);
		return answer(0, "");
	}
}

/*
 * Stand-in for the app's API server, part of StubServer: the user paths the start uses (anonymous
 * registration, login, user info, adding a district). Users live in the state's "users" list:
 * UserID, Name, the plain Password, profile fields named as in the app's UserInfo, and
 * "Districts" (Id, Preferred "1"/"0", AddressDetail, Recvname, Recvmobile).
 */
package stubserver;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.data;
import static stubserver.StubServer.digest;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.newToken;
import static stubserver.StubServer.setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class UserApi {

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("v2/api/anonymous/regist", UserApi::anonymous);
		routes.put("api/user/login", UserApi::login);
		routes.put("v2/api/user/info", UserApi::info);
		routes.put("v2/api/user/district/add", UserApi::addDistrict);
	}

	/** What the app sends as pwd: md5(sha1(password) + UC_AUTH_KEY) (HomeActivity, LoginActivity). */
	static String passwordHash(String password) {
		return digest("MD5", digest("SHA-1", password) + setting("ucAuthKey"));
	}

	/** A new anonymous user in the given district (the setting anonymousDistrictId when none is sent). */
	static JsonObject anonymous(Request r) throws Refused {
		String districtId = r.get("districtId");
		if (districtId == null || districtId.isEmpty()) {
			districtId = setting("anonymousDistrictId");
		}
		if (find("districts", "Id", districtId) == null) {
			throw new Refused("SubmitParametersIsWrong");
		}
		int id = 1;
		for (JsonElement e : list("users")) {
			id = Math.max(id, e.getAsJsonObject().get("UserID").getAsInt() + 1);
		}
		JsonObject user = new JsonObject();
		user.addProperty("UserID", id);
		user.addProperty("Name", "anony" + id);
		user.addProperty("Password", newToken().substring(0, 8));
		user.add("Districts", new JsonArray());
		user.getAsJsonArray("Districts").add(userDistrict(districtId, "1"));
		list("users").add(user);
		JsonObject o = answer(0, "RegisterSuccess");
		o.addProperty("AnonyUserName", user.get("Name").getAsString());
		o.addProperty("AnonyUserPwd", user.get("Password").getAsString());
		return o;
	}

	/**
	 * By name, phone or mail and the password hash. A refusal still carries an empty UserToken: the
	 * app shows a refused login's Msg only when UserToken is there (LoginActivity, LoadingActivity).
	 */
	static JsonObject login(Request r) {
		try {
			String name = r.need("name", "UserNameOrPasswordIsNull");
			String pwd = r.need("pwd", "UserNameOrPasswordIsNull");
			JsonObject user = find("users", "Name", name);
			if (user == null) {
				user = find("users", "Phone", name);
			}
			if (user == null) {
				user = find("users", "Mail", name);
			}
			if (user == null || !passwordHash(user.get("Password").getAsString()).equals(pwd)) {
				throw new Refused("LogInAccoutOrPasswordIsInvalid");
			}
			String token = newToken();
			int id = user.get("UserID").getAsInt();
			StubServer.tokens.put(token, id);
			JsonObject o = answer(0, "LoginSuccess");
			o.add("UserToken", userToken(id, token));
			return o;
		} catch (Refused e) {
			JsonObject o = answer(-1, e.getMessage());
			o.add("UserToken", userToken(0, ""));
			return o;
		}
	}

	/** The token's own user (id must be its UserID): profile, current district and DistrictList. */
	static JsonObject info(Request r) throws Refused {
		JsonObject user = r.user();
		if (!user.get("UserID").getAsString().equals(r.need("id", "UserIdOrTokenIsNull"))) {
			throw new Refused("UserIdIsInvalid");
		}
		JsonObject info = new JsonObject();
		for (Map.Entry<String, JsonElement> e : user.entrySet()) {
			if (e.getValue().isJsonPrimitive() && !e.getKey().equals("Password")) {
				info.add(e.getKey(), e.getValue());
			}
		}
		info.addProperty("District", "");
		info.addProperty("DistrictId", "");
		JsonArray districtList = new JsonArray();
		for (JsonElement e : user.getAsJsonArray("Districts")) {
			JsonObject item = districtItem(e.getAsJsonObject());
			if ("1".equals(item.get("Preferred").getAsString())) {
				info.add("District", item.get("Name"));
				info.add("DistrictId", item.get("Id"));
			}
			districtList.add(item);
		}
		info.add("DistrictList", districtList);
		info.add("MaxDistrict", data.get("maxDistrict"));
		JsonObject o = answer(0, "");
		o.add("UserInfo", info);
		return o;
	}

	/** Adds a known district to the token's user; preferred "true" (or a first district) makes it the current one. */
	static JsonObject addDistrict(Request r) throws Refused {
		JsonObject user = r.user();
		String districtId = r.need("districtId", "SubmitParametersIsWrong");
		if (find("districts", "Id", districtId) == null) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonArray districts = user.getAsJsonArray("Districts");
		boolean preferred = "true".equals(r.get("preferred")) || districts.size() == 0;
		JsonObject added = null;
		for (JsonElement e : districts) {
			JsonObject d = e.getAsJsonObject();
			if (d.get("Id").getAsString().equals(districtId)) {
				added = d;
			} else if (preferred) {
				d.addProperty("Preferred", "0");
			}
		}
		if (added == null) {
			added = userDistrict(districtId, "0");
			districts.add(added);
		}
		if (preferred) {
			added.addProperty("Preferred", "1");
		}
		JsonObject o = answer(0, "");
		o.add("District", districtItem(added));
		return o;
	}

	private static JsonObject userDistrict(String districtId, String preferred) {
		JsonObject d = new JsonObject();
		d.addProperty("Id", districtId);
		d.addProperty("Preferred", preferred);
		d.addProperty("AddressDetail", "");
		d.addProperty("Recvname", "");
		d.addProperty("Recvmobile", "");
		return d;
	}

	/** A user's district as the app's DistrictListItem: with the district's Name. */
	private static JsonObject districtItem(JsonObject userDistrict) {
		JsonObject item = userDistrict.deepCopy();
		item.add("Name", find("districts", "Id", userDistrict.get("Id").getAsString()).get("Name"));
		return item;
	}

	private static JsonObject userToken(int id, String token) {
		JsonObject t = new JsonObject();
		t.addProperty("UserID", id);
		t.addProperty("Token", token);
		return t;
	}
}

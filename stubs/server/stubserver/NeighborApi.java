/*
 * Stand-in for the app's API server, part of StubServer: the neighbour paths (the members of a
 * district, a user's short profile). A user's district is his preferred one in "Districts"; the
 * members of a district are the users whose district it is, the asking user among them.
 */
package stubserver;

import static stubserver.DiscountApi.districtOf;
import static stubserver.StubServer.answer;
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

class NeighborApi {

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("api/neighbor/list", NeighborApi::members);
		routes.put("api/neighbor/get_tiny_info", NeighborApi::tinyInfo);
	}

	/** All members of the sent districtId (the app sends timestamp "0", the full list). */
	static JsonObject members(Request r) throws Refused {
		r.user();
		String districtId = r.need("districtId", "SubmitParametersIsWrong");
		if (find("districts", "Id", districtId) == null) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonArray members = new JsonArray();
		for (JsonElement e : list("users")) {
			if (districtId.equals(districtOf(e.getAsJsonObject()))) {
				members.add(tinyInfo(e.getAsJsonObject()));
			}
		}
		JsonObject o = answer(0, "");
		o.addProperty("CurrentDateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		o.addProperty("Total", members.size());
		o.add("MemberList", members);
		return o;
	}

	/** The profile of the user "id"; an unknown id is refused. */
	static JsonObject tinyInfo(Request r) throws Refused {
		r.user();
		JsonObject user = find("users", "UserID", r.need("id", "UserIdIsInvalid"));
		if (user == null) {
			throw new Refused("UserIdIsInvalid");
		}
		JsonObject o = answer(0, "");
		o.add("UserTinyInfo", tinyInfo(user));
		return o;
	}

	/** Id, Name (the nick name, else the login name), Gender, FigureUrl and Signature. */
	private static JsonObject tinyInfo(JsonObject user) {
		JsonObject info = new JsonObject();
		info.addProperty("Id", user.get("UserID").getAsString());
		info.add("Name", user.has("NickName") ? user.get("NickName") : user.get("Name"));
		for (String field : new String[] { "Gender", "FigureUrl", "Signature" }) {
			info.addProperty(field, user.has(field) ? user.get(field).getAsString() : "");
		}
		return info;
	}
}

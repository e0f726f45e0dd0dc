/*
 * Stand-in for the app's API server, part of StubServer: the system paths the start uses (version
 * check, sorted service list, chat address, upload token), the usage records the app sends, and the
 * upload that the Qiniu stand-in (stubs/src/com/qiniu/io/IO) posts to "qiniu/upload".
 */
package stubserver;

import static stubserver.StubServer.answer;
import static stubserver.StubServer.data;
import static stubserver.StubServer.digest;
import static stubserver.StubServer.list;
import static stubserver.StubServer.newToken;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class SystemApi {

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("v2/api/system/version/get", SystemApi::version);
		routes.put("api/service/sort_list", SystemApi::sortList);
		routes.put("api/chat/get_info", SystemApi::chatAddr);
		routes.put("api/upload/public/uptoken", SystemApi::uploadToken);
		routes.put("qiniu/upload", SystemApi::upload);
		routes.put("v2/api/system/log/recop", SystemApi::usageRecords);
	}

	/** The records in data ({"datas":[...]}, MsgSendJob), kept in "usageRecords" with the sender's UserID. */
	static JsonObject usageRecords(Request r) throws Refused {
		JsonElement sender = r.user().get("UserID");
		JsonArray records;
		try {
			records = JsonParser.parseString(r.need("data", "SubmitParametersIsWrong")).getAsJsonObject()
					.getAsJsonArray("datas");
		} catch (RuntimeException e) {
			throw new Refused("SubmitParametersIsWrong");
		}
		for (JsonElement e : records) {
			JsonObject record = e.getAsJsonObject();
			record.add("UserID", sender);
			list("usageRecords").add(record);
		}
		return answer(0, "");
	}

	/** The state's "version", with Prompt when the sent version is older, ForceUpdate when older than MinVersion. */
	static JsonObject version(Request r) throws Refused {
		float current;
		try {
			current = Float.parseFloat(r.need("version", "SubmitParametersIsWrong"));
		} catch (NumberFormatException e) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonObject version = data.getAsJsonObject("version").deepCopy();
		float min = version.remove("MinVersion").getAsFloat();
		version.addProperty("Prompt", current < version.get("VersionNum").getAsFloat());
		version.addProperty("ForceUpdate", current < min);
		JsonObject o = answer(0, "");
		o.add("Version", version);
		return o;
	}

	/** The items of "serviceSortList" whose NavType is the sent navType, in their order. */
	static JsonObject sortList(Request r) throws Refused {
		r.user();
		String navType = r.need("navType", "SubmitParametersIsWrong");
		JsonArray items = new JsonArray();
		for (JsonElement e : list("serviceSortList")) {
			if (navType.equals(e.getAsJsonObject().get("NavType").getAsString())) {
				items.add(e);
			}
		}
		JsonObject o = answer(0, "");
		o.add("ServiceSortList", items);
		return o;
	}

	/** The setting "chatAddr": IP and Port of the chat server. */
	static JsonObject chatAddr(Request r) throws Refused {
		r.user();
		JsonObject o = answer(0, "");
		o.add("ChatAddr", data.get("chatAddr").deepCopy());
		return o;
	}

	/** A new upload token for the token's user. */
	static JsonObject uploadToken(Request r) throws Refused {
		String uptoken = newToken();
		StubServer.uploadTokens.put(uptoken, r.user().get("UserID").getAsInt());
		JsonObject o = answer(0, "");
		o.addProperty("Uptoken", uptoken);
		return o;
	}

	/**
	 * Keeps the file in FILES under its key (the sent one, or the hash), served from there as Qiniu
	 * serves it. Qiniu's answer, not the API's: key, hash (SHA-1 of the file) and,
	 * for a picture, width and height; a bad upload token is HTTP 401 {"error":...}.
	 */
	static JsonObject upload(Request r) throws IOException {
		JsonObject o = new JsonObject();
		byte[] file = r.files.get("file");
		if (!StubServer.uploadTokens.containsKey(r.get("token")) || file == null) {
			o.addProperty("error", "bad token or no file");
			o.addProperty("HttpStatus", 401);
			return o;
		}
		String hash = digest("SHA-1", file);
		String key = r.get("key") != null ? r.get("key") : hash;
		StubServer.FILES.put(key, file);
		o.addProperty("key", key);
		o.addProperty("hash", hash);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
		if (image != null) {
			o.addProperty("width", String.valueOf(image.getWidth()));
			o.addProperty("height", String.valueOf(image.getHeight()));
		}
		return o;
	}
}

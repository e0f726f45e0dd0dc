/*
 * Stand-in for the app's API server, part of StubServer: the user paths (anonymous and own
 * registration, login, user info, codes by SMS or picture, password recovery and change, profile
 * edits, the avatar upload, feedback, districts) and the order counts of the "me" header. Users live
 * in the state's "users" list: UserID, Name, the plain Password (or, once changed by the app, the
 * PasswordHash it sent), profile fields named as in the app's UserInfo, and "Districts" (Id,
 * Preferred "1"/"0", AddressDetail, Recvname, Recvmobile). "sms" holds the last text sent to each
 * phone (a code, or a recovered password), "imageCodes" the code drawn in each picture handed out.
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer.Refused;
import stubserver.StubServer.Request;

class UserApi {

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put("v2/api/anonymous/regist", UserApi::anonymous);
		routes.put("api/user/login", UserApi::login);
		routes.put("v2/api/user/info", UserApi::info);
		routes.put("v2/api/user/district/add", UserApi::addDistrict);
		routes.put("v2/api/user/district/chg", UserApi::changeDistrict);
		routes.put("v2/api/user/district/del", UserApi::deleteDistrict);
		routes.put("v2/api/user/extend/save", UserApi::saveAddress);
		routes.put("api/user/poi", UserApi::poi);
		routes.put("api/user/get_active_code", UserApi::activeCode);
		routes.put("api/user/get_validate_code", UserApi::validateCode);
		routes.put("api/user/get_password", UserApi::recoverPassword);
		routes.put("api/user/register", UserApi::register);
		routes.put("api/user/reset_password", UserApi::changePassword);
		routes.put("api/user/edit", UserApi::edit);
		routes.put("api/user/img_upload", UserApi::uploadFigure);
		routes.put("api/user/suggest", UserApi::suggest);
		routes.put("v2/api/custom/order/my", UserApi::orderCounts);
	}

	/** Where the server's files are fetched from (the app's API host). */
	static final String FILES_URL = "http://api.service.example:8080/";
	private static final Random RANDOM = new Random();

	/** What the app sends as pwd: md5(sha1(password) + UC_AUTH_KEY) (HomeActivity, LoginActivity). */
	static String passwordHash(String password) {
		return digest("MD5", digest("SHA-1", password) + setting("ucAuthKey"));
	}

	/** The hash a login of this user must send. */
	private static String storedHash(JsonObject user) {
		return user.has("PasswordHash") ? user.get("PasswordHash").getAsString()
				: passwordHash(user.get("Password").getAsString());
	}

	/** A user with the next free UserID and no district, added to "users". */
	private static JsonObject newUser() {
		int id = 1;
		for (JsonElement e : list("users")) {
			id = Math.max(id, e.getAsJsonObject().get("UserID").getAsInt() + 1);
		}
		JsonObject user = new JsonObject();
		user.addProperty("UserID", id);
		user.add("Districts", new JsonArray());
		list("users").add(user);
		return user;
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
		JsonObject user = newUser();
		user.addProperty("Name", "anony" + user.get("UserID").getAsInt());
		user.addProperty("Password", newToken().substring(0, 8));
		user.getAsJsonArray("Districts").add(userDistrict(districtId, "1"));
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
			if (user == null || !storedHash(user).equals(pwd)) {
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
		// the user's own QR code, of the user's name
		String qrPath = "qrcode/" + user.get("UserID").getAsString() + ".png";
		StubServer.FILES.put(qrPath, qrPng(user.get("Name").getAsString()));
		info.addProperty("QRCodeUrl", FILES_URL + qrPath);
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
		if (added == null && districts.size() >= data.get("maxDistrict").getAsInt()) {
			throw new Refused("TooManyTimes");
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

	/** Makes one of the token's user's districts the current one. */
	static JsonObject changeDistrict(Request r) throws Refused {
		JsonObject user = r.user();
		JsonObject chosen = ownDistrict(user, r.get("districtId"));
		for (JsonElement e : user.getAsJsonArray("Districts")) {
			e.getAsJsonObject().addProperty("Preferred", "0");
		}
		chosen.addProperty("Preferred", "1");
		return answer(0, "");
	}

	static JsonObject deleteDistrict(Request r) throws Refused {
		JsonObject user = r.user();
		user.getAsJsonArray("Districts").remove(ownDistrict(user, r.get("districtId")));
		return answer(0, "");
	}

	/** The delivery address (receiver, phone, detail) of one of the user's districts. */
	static JsonObject saveAddress(Request r) throws Refused {
		JsonObject district = ownDistrict(r.user(), r.get("districtId"));
		district.addProperty("Recvname", r.need("name", "SubmitParametersIsWrong"));
		district.addProperty("Recvmobile", r.need("phone", "SubmitParametersIsWrong"));
		district.addProperty("AddressDetail", r.need("detail", "SubmitParametersIsWrong"));
		return answer(0, "");
	}

	/** The user's district with that Id, refused when the user has none. */
	private static JsonObject ownDistrict(JsonObject user, String districtId) throws Refused {
		for (JsonElement e : user.getAsJsonArray("Districts")) {
			if (e.getAsJsonObject().get("Id").getAsString().equals(districtId)) {
				return e.getAsJsonObject();
			}
		}
		throw new Refused("SubmitParametersIsWrong");
	}

	/**
	 * The districts near the user (in the city of the user's districts, or all for a user without
	 * one), a page of pageLen from pageNo 1; IsSelected for those the user has.
	 */
	static JsonObject poi(Request r) throws Refused {
		JsonObject user = r.user();
		String city = null;
		for (JsonElement e : user.getAsJsonArray("Districts")) {
			city = find("districts", "Id", e.getAsJsonObject().get("Id").getAsString()).get("City").getAsString();
		}
		JsonArray near = new JsonArray();
		for (JsonElement e : list("districts")) {
			JsonObject d = e.getAsJsonObject();
			if (city == null || city.equals(d.get("City").getAsString())) {
				JsonObject item = new JsonObject();
				item.add("District", d.get("Name"));
				item.add("DistrictId", d.get("Id"));
				boolean selected = false;
				for (JsonElement own : user.getAsJsonArray("Districts")) {
					selected |= own.getAsJsonObject().get("Id").equals(d.get("Id"));
				}
				item.addProperty("IsSelected", selected);
				near.add(item);
			}
		}
		int pageNo;
		int pageLen;
		try {
			pageNo = Integer.parseInt(r.need("pageNo", "SubmitParametersIsWrong"));
			pageLen = Integer.parseInt(r.need("pageLen", "SubmitParametersIsWrong"));
		} catch (NumberFormatException e) {
			throw new Refused("SubmitParametersIsWrong");
		}
		JsonArray page = new JsonArray();
		for (int i = (pageNo - 1) * pageLen; i >= 0 && i < near.size() && i < pageNo * pageLen; i++) {
			page.add(near.get(i));
		}
		JsonObject o = answer(0, "");
		o.addProperty("Total", near.size());
		o.add("PoiList", page);
		return o;
	}

	/** A 4-digit code sent by SMS to the phone (kept as the last text of "sms"). */
	static JsonObject activeCode(Request r) throws Refused {
		sendSms(mobile(r), String.format("%04d", RANDOM.nextInt(10000)));
		return answer(0, "");
	}

	/** type "sms": a code sent to the phone; type "img": a picture of a code, at ValidateCode.ImgUrl. */
	static JsonObject validateCode(Request r) throws Refused, IOException {
		String type = r.need("type", "SubmitParametersIsWrong");
		if ("sms".equals(type)) {
			return activeCode(r);
		} else if (!"img".equals(type)) {
			throw new Refused("SubmitParametersIsWrong");
		}
		String code = String.format("%04d", RANDOM.nextInt(10000));
		String path = "validate/" + newToken() + ".png";
		StubServer.FILES.put(path, textPng(code));
		data.getAsJsonObject("imageCodes").addProperty(path, code);
		JsonObject validateCode = new JsonObject();
		validateCode.addProperty("ImgUrl", FILES_URL + path);
		JsonObject o = answer(0, "");
		o.add("ValidateCode", validateCode);
		return o;
	}

	/** With the code sent to a user's phone: a new password, sent to that phone. */
	static JsonObject recoverPassword(Request r) throws Refused {
		String phone = r.need("phone", "PhoneOrVilidateCodeIsInvalid");
		JsonObject user = find("users", "Phone", phone);
		if (user == null) {
			throw new Refused("PhoneIsInvalid");
		}
		takeSmsCode(phone, r.get("validatecode"));
		String password = String.format("%06d", RANDOM.nextInt(1000000));
		user.remove("PasswordHash");
		user.addProperty("Password", password);
		sendSms(phone, password);
		return answer(0, "");
	}

	/**
	 * A new user by name and the plain password, with a phone and the code sent to it, or a mail
	 * address (sent as phone) and the code of a picture handed out; a taken name, phone or mail is refused.
	 */
	static JsonObject register(Request r) throws Refused {
		String phoneOrMail = r.need("phone", "SubmitParametersIsWrong");
		String name = r.need("name", "UserNameOrPasswordIsNull");
		String pwd = r.need("pwd", "UserNameOrPasswordIsNull");
		String code = r.need("validatecode", "ValidationCodeIsInvalid");
		if (find("users", "Name", name) != null) {
			throw new Refused("RegisterInfoNameExist");
		}
		boolean mail = phoneOrMail.contains("@");
		if (find("users", mail ? "Mail" : "Phone", phoneOrMail) != null) {
			throw new Refused(mail ? "mailExist" : "RegisterInfoPhoneExist");
		}
		if (mail) {
			JsonObject imageCodes = data.getAsJsonObject("imageCodes");
			String path = null;
			for (Map.Entry<String, JsonElement> e : imageCodes.entrySet()) {
				if (e.getValue().getAsString().equals(code)) {
					path = e.getKey();
				}
			}
			if (path == null) {
				throw new Refused("ValidationCodeIsInvalid");
			}
			imageCodes.remove(path);
		} else {
			takeSmsCode(phoneOrMail, code);
		}
		JsonObject user = newUser();
		user.addProperty("Name", name);
		user.addProperty("Password", pwd);
		user.addProperty("NickName", name);
		user.addProperty(mail ? "Mail" : "Phone", phoneOrMail);
		user.addProperty("Score", "0");
		user.addProperty("Level", "1");
		return answer(0, "RegisterSuccess");
	}

	/** oldpass and pass are hashes as at login; a wrong oldpass is refused with OldPasswdIsInvalid. */
	static JsonObject changePassword(Request r) throws Refused {
		JsonObject user = r.user();
		if (!storedHash(user).equals(r.get("oldpass"))) {
			throw new Refused("OldPasswdIsInvalid");
		}
		user.remove("Password");
		user.addProperty("PasswordHash", r.need("pass", "SubmitParametersIsWrong"));
		return answer(0, "");
	}

	/**
	 * The token's own user (id its UserID): the sent gender, nickName, signval (with chgsign
	 * "true"), or phone with the code sent to it (a phone of another user is refused).
	 */
	static JsonObject edit(Request r) throws Refused {
		JsonObject user = r.user();
		if (!user.get("UserID").getAsString().equals(r.need("id", "UserIdOrTokenIsNull"))) {
			throw new Refused("UserIdIsInvalid");
		}
		String phone = r.get("phone");
		if (phone != null) {
			JsonObject owner = find("users", "Phone", phone);
			if (owner != null && owner != user) {
				throw new Refused("phoneExist");
			}
			takeSmsCode(phone, r.get("validatecode"));
			user.addProperty("Phone", phone);
		}
		if (r.get("gender") != null) {
			user.addProperty("Gender", r.get("gender"));
		}
		if (r.get("nickName") != null) {
			user.addProperty("NickName", r.get("nickName"));
		}
		if ("true".equals(r.get("chgsign"))) {
			user.addProperty("Signature", r.get("signval") == null ? "" : r.get("signval"));
		}
		return answer(0, "");
	}

	/** The multipart file "img" becomes the user's avatar, served at the user's FigureUrl. */
	static JsonObject uploadFigure(Request r) throws Refused {
		JsonObject user = r.user();
		byte[] img = r.files.get("img");
		if (img == null || img.length == 0) {
			throw new Refused("NotAllowThisFileType");
		}
		String path = "figure/" + user.get("UserID").getAsString() + ".jpg";
		StubServer.FILES.put(path, img);
		user.addProperty("FigureUrl", FILES_URL + path);
		return answer(0, "");
	}

	/** Feedback, kept in "suggestions" with the sender's UserID. */
	static JsonObject suggest(Request r) throws Refused {
		JsonObject suggestion = new JsonObject();
		suggestion.add("UserID", r.user().get("UserID"));
		suggestion.addProperty("Content", r.need("content", "SubmitParametersIsWrong"));
		suggestion.addProperty("Mail", r.need("mail", "UserMailIsInValid"));
		suggestion.addProperty("Remark", r.get("remark"));
		list("suggestions").add(suggestion);
		return answer(0, "");
	}

	/**
	 * The "me" header's counts of the user's orders: unpaid, sent but not received, and complete
	 * with a good not yet evaluated.
	 */
	static JsonObject orderCounts(Request r) throws Refused {
		String userId = r.user().get("UserID").getAsString();
		int unpaid = 0;
		int unreceived = 0;
		int unappraised = 0;
		for (JsonElement e : list("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (!order.get("UserID").getAsString().equals(userId)) {
				continue;
			}
			String status = order.get("Ostatus").getAsString();
			if ("unpayment".equals(status)) {
				unpaid++;
			} else if ("unrecv".equals(status)) {
				unreceived++;
			} else if (OrderApi.unappraised(order)) {
				unappraised++;
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("UnPaymentCount", unpaid);
		info.addProperty("UnRecv", unreceived);
		info.addProperty("UnAppraisalCount", unappraised);
		JsonObject o = answer(0, "");
		o.add("OrderInfo", info);
		return o;
	}

	/** The phone field, refused unless a mobile number. */
	private static String mobile(Request r) throws Refused {
		String phone = r.need("phone", "SubmitParametersIsWrong");
		if (!phone.matches("1\\d{10}")) {
			throw new Refused("SubmitParametersIsWrong");
		}
		return phone;
	}

	private static void sendSms(String phone, String text) {
		data.getAsJsonObject("sms").addProperty(phone, text);
	}

	/** Checks the code last sent to the phone and uses it up. */
	private static void takeSmsCode(String phone, String code) throws Refused {
		JsonObject sms = data.getAsJsonObject("sms");
		if (code == null || !sms.has(phone) || !sms.get(phone).getAsString().equals(code)) {
			throw new Refused("ValidationCodeIsInvalid");
		}
		sms.remove(phone);
	}

	/** A PNG of the text, black on white. */
	static byte[] textPng(String text) {
		BufferedImage image = new BufferedImage(16 + 12 * text.length(), 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
		g.drawString(text, 8, 28);
		g.dispose();
		return png(image);
	}

	/** A QR code of the text (zxing's encoder), black on white. */
	static byte[] qrPng(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			return png(image);
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] png(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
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

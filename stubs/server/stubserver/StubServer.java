/*
 * Stand-in for the app's HTTP API server (http://api.service.example:8080/ in
 * api/DefaultHttpApiClient; the host name reaches 127.0.0.1 through -Djdk.net.hosts.file=stubs/hosts).
 * It listens on 127.0.0.1:8080 and keeps its state in memory, seeded at each start from
 * stubs/server-data.json. Requests are the app's form-encoded (or multipart) POSTs; each path has a
 * handler that answers the JSON the app's response class for that path reads (Code, Msg and its
 * fields). Code 0 is success; a refusal is Code -1 with a Msg word that HttpApiResponse translates.
 * Handlers are registered in ROUTES (UserApi, SystemApi); later paths are added there the same way.
 * A path with no handler is answered from FILES (pictures, downloads, uploaded files), seeded from the
 * folder stubs/server-files.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {

	public static final int PORT = 8080;
	public static final String DATA_FILE = "stubs/server-data.json";
	public static final String FILES_DIR = "stubs/server-files";

	/** One path: gets the request, answers the response object (or throws Refused). */
	public interface Handler {
		JsonObject handle(Request request) throws Exception;
	}

	/** A refusal: answered as {"Code":-1,"Msg":msg}. */
	public static class Refused extends Exception {
		public Refused(String msg) {
			super(msg);
		}
	}

	/** A request's form fields, and the files of a multipart request. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			return params.get(name);
		}

		/** The field's value; a missing or empty one is refused with msg. */
		public String need(String name, String msg) throws Refused {
			String value = params.get(name);
			if (value == null || value.isEmpty()) {
				throw new Refused(msg);
			}
			return value;
		}

		/** The user of the "token" field, refused with TokenIsInvalid when missing or unknown. */
		public JsonObject user() throws Refused {
			Integer id = tokens.get(params.get("token"));
			if (id == null) {
				throw new Refused("TokenIsInvalid");
			}
			return userById(id);
		}
	}

	static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	static {
		UserApi.register(ROUTES);
		SystemApi.register(ROUTES);
		HomeApi.register(ROUTES);
		DiscountApi.register(ROUTES);
		ServiceApi.register(ROUTES);
		NeighborApi.register(ROUTES);
		CollApi.register(ROUTES);
		OrderApi.register(ROUTES);
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** The state: the data file's content, changed by the requests. */
	public static JsonObject data;
	/** Login token -> user id. */
	static final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** Served files by path (e.g. "img/placeholder.png"); handlers add the files that they keep. */
	public static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	/** Told of each order that a handler creates or whose state it changes (the chat server's push). */
	static Consumer<JsonObject> orderListener = order -> { };
	/** Upload token (for the Qiniu stand-in) -> user id. */
	static final Map<String, Integer> uploadTokens = new HashMap<String, Integer>();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : DATA_FILE);
		System.out.println("stub API server on http://127.0.0.1:" + PORT + "/");
		ChatServer.start();
		System.out.println("stub chat server on 127.0.0.1:" + ChatServer.PORT);
	}

	public static synchronized void start() throws IOException {
		start(DATA_FILE);
	}

	/** Seeds the state from dataFile and listens on 127.0.0.1:8080. */
	public static synchronized void start(String dataFile) throws IOException {
		Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8);
		try {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		tokens.clear();
		uploadTokens.clear();
		FILES.clear();
		Path files = Paths.get(FILES_DIR);
		try (Stream<Path> walk = Files.walk(files)) {
			for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				FILES.put(files.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", StubServer::serve);
		server.start();
	}

	/** Stops listening; not under the state's lock, which a request being served may be waiting for. */
	public static void stop() {
		HttpServer stopped;
		synchronized (StubServer.class) {
			stopped = server;
			server = null;
		}
		if (stopped != null) {
			stopped.stop(0);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Handler handler = ROUTES.get(path);
		byte[] answer;
		int status = 200;
		String type = "application/json;charset=UTF-8";
		try {
			if (handler == null && FILES.containsKey(path)) {
				answer = FILES.get(path);
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: path.startsWith("web/") || path.startsWith("discount/more/") ? "text/html;charset=UTF-8"
						: "application/octet-stream";
			} else if (handler == null) {
				status = 404;
				answer = "{}".getBytes(StandardCharsets.UTF_8);
			} else {
				Request request = parse(exchange);
				JsonObject response;
				synchronized (StubServer.class) {
					try {
						response = handler.handle(request);
					} catch (Refused e) {
						response = answer(-1, e.getMessage());
					}
				}
				// a handler answering outside the API format (the upload) may set the HTTP status
				if (response.has("HttpStatus")) {
					status = response.remove("HttpStatus").getAsInt();
				}
				// an answer outside the API format (a UnionPay transaction number) may be plain text
				if (response.has("Text")) {
					type = "text/plain;charset=UTF-8";
				}
				answer = (response.has("Text") ? response.get("Text").getAsString() : GSON.toJson(response))
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "{}".getBytes(StandardCharsets.UTF_8);
		}
		System.out.println(status + " /" + path);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** Query string and body: form-encoded (WebUtils.doPost) or multipart (uploads). */
	static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		parseForm(exchange.getRequestURI().getRawQuery(), request);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			// ISO-8859-1 keeps every byte as one char
			String body = buffer.toString(StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
			for (String part : body.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4, part.lastIndexOf("\r\n"));
				String name = headerValue(head, "name");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (headerValue(head, "filename") != null) {
					request.files.put(name, bytes);
				} else {
					request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		} else {
			parseForm(buffer.toString(StandardCharsets.UTF_8), request);
		}
		return request;
	}

	private static void parseForm(String form, Request request) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** name="value" in a part's Content-Disposition, or null. */
	private static String headerValue(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	// ---------------- helpers for the handlers ----------------

	/** {"Code":code,"Msg":msg} */
	static JsonObject answer(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Msg", msg);
		return o;
	}

	/** Tells the order listener of a created order or of one whose Ostatus changed. */
	public static void orderChanged(JsonObject order) {
		orderListener.accept(order);
	}

	public static JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	static String setting(String name) {
		return data.get(name).getAsString();
	}

	/** The element of data's list whose field equals value, or null. */
	public static JsonObject find(String listName, String field, String value) {
		for (JsonElement e : list(listName)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	static JsonObject userById(int id) {
		return find("users", "UserID", String.valueOf(id));
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Lower-case hex digest, as the app's Util.md5/Util.sha1. */
	static String digest(String algorithm, byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String digest(String algorithm, String text) {
		return digest(algorithm, text.getBytes(StandardCharsets.UTF_8));
	}
}

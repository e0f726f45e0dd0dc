/*
 * Stand-in for the app's chat server, beside the stub API server: plain TCP on 127.0.0.1:8090 (the
 * seed's "chatAddr", which api/chat/get_info answers), speaking the frame protocol of the app's
 * message package (NettyMessageClient, PacketEncoder, PacketDecoder): an 8-byte header (0xF1..0xFF,
 * type bits, type<<5|no, 0x01, big-endian body length) and a JSON body, or for the file frames
 * (4,3), (4,6) and (4,8) an 8-byte file key and the bytes; the 4 bytes FF 00 00 03 are a heartbeat.
 * A connection is accepted (1,1)->(1,2) when its Token is one the API stub gave at login; the user's
 * district is then his preferred district in the API stub's state. It relays private chat (2,1) to
 * the target user as (2,2), group chat (3,1) to the connected users of the sender's district as
 * (3,2), with the server's time; answers a file request (4,1) with a key (4,2), takes the file's
 * frames (4,3) and pushes a notice (4,4) and a copy (4,6) to the receivers (a picture's copy is
 * scaled down), and the original (4,8) on a download request (4,7). It pushes each order that the
 * API stub creates or changes to its owner as a chat message from -99, and the state's "notices" of
 * a district (system notices, 7,3) to each of its users once, when he connects.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class ChatServer {

	public static final int PORT = 8090;
	/** Width of the picture copy pushed with a notice; the original comes on a download request. */
	static final int COPY_WIDTH = 160;

	private static ServerSocket server;
	private static final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private static final Map<Long, Upload> files = new ConcurrentHashMap<Long, Upload>();
	private static final AtomicInteger clientIds = new AtomicInteger();
	private static final AtomicLong fkeys = new AtomicLong();

	/** One connection: its socket and, once accepted, its user and his district. */
	static class Session {
		final Socket socket;
		int userId;
		String districtId;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(int type, int no, byte[] body) {
			ByteBuffer frame = ByteBuffer.allocate(8 + body.length);
			frame.put((byte) 0xF1).put((byte) (type >> 3 | 0x10)).put((byte) (type << 5 | no)).put((byte) 0x01);
			frame.putInt(body.length).put(body);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame.array());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void send(int type, int no, JsonObject json) {
			send(type, no, StubServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
		}

		void sendFile(int type, int no, long fkey, byte[] data) {
			send(type, no, ByteBuffer.allocate(8 + data.length).putLong(fkey).put(data).array());
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** A file being sent: its sender and receivers, type and bytes. */
	static class Upload {
		int from;
		int to;
		String districtId;
		String fileType;
		long length;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	public static synchronized void start() throws IOException {
		sessions.clear();
		files.clear();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		final ServerSocket listening = server;
		StubServer.orderListener = ChatServer::orderChanged;
		Thread accept = new Thread(() -> {
			while (!listening.isClosed()) {
				try {
					Session session = new Session(listening.accept());
					sessions.add(session);
					Thread reader = new Thread(() -> read(session), "chat-session");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "chat-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// already closed
			}
			server = null;
		}
		for (Session session : sessions) {
			session.close();
		}
	}

	/** Reads the connection's frames until it closes. */
	private static void read(Session session) {
		try {
			DataInputStream in = new DataInputStream(session.socket.getInputStream());
			while (true) {
				int lead = in.readUnsignedByte();
				if (lead == 0xFF) {
					in.readFully(new byte[3]);
					continue;
				}
				if (lead <= 0xF0) {
					continue;
				}
				byte[] head = new byte[7];
				in.readFully(head);
				int type = (head[0] & 0x03) << 3 | (head[1] & 0xFF) >> 5;
				int no = head[1] & 0x1F;
				byte[] body = new byte[ByteBuffer.wrap(head, 3, 4).getInt()];
				in.readFully(body);
				handle(session, type, no, body);
			}
		} catch (IOException | RuntimeException e) {
			session.close();
		}
	}

	private static void handle(Session session, int type, int no, byte[] body) {
		if (type == 1 && no == 1) {
			connect(session, json(body));
		} else if (session.userId == 0) {
			return;
		} else if (type == 2 && no == 1) {
			JsonObject in = json(body);
			JsonObject out = chat(session.userId, in.get("Content").getAsString());
			for (Session s : sessions) {
				if (s.userId == in.get("To").getAsInt()) {
					s.send(2, 2, out);
				}
			}
		} else if (type == 3 && no == 1) {
			JsonObject out = chat(session.userId, json(body).get("Content").getAsString());
			for (Session s : sessions) {
				if (session.districtId.equals(s.districtId)) {
					s.send(3, 2, out);
				}
			}
		} else if (type == 4 && no == 1) {
			fileRequest(session, json(body));
		} else if (type == 4 && no == 3) {
			ByteBuffer frame = ByteBuffer.wrap(body);
			Upload upload = files.get(frame.getLong());
			if (upload != null && upload.from == session.userId) {
				upload.data.write(body, 8, body.length - 8);
				if (upload.data.size() >= upload.length) {
					deliver(upload, frame.getLong(0));
				}
			}
		} else if (type == 4 && no == 7) {
			long fkey = json(body).get("Fkey").getAsLong();
			Upload upload = files.get(fkey);
			if (upload != null) {
				session.sendFile(4, 8, fkey, upload.data.toByteArray());
			}
		}
	}

	/**
	 * Accepts a known token with a new client id, refuses any other with -1; then pushes the notices of
	 * the user's district that he has not had.
	 */
	private static void connect(Session session, JsonObject request) {
		JsonObject user;
		synchronized (StubServer.class) {
			JsonElement token = request.get("Token");
			Integer id = token == null ? null : StubServer.tokens.get(token.getAsString());
			user = id == null ? null : StubServer.userById(id);
			if (user != null) {
				session.districtId = DiscountApi.districtOf(user);
			}
		}
		JsonObject response = new JsonObject();
		response.addProperty("ClientId", user == null ? -1 : clientIds.incrementAndGet());
		session.send(1, 2, response);
		if (user == null) {
			return;
		}
		session.userId = user.get("UserID").getAsInt();
		// a user has one connection: a new one replaces the earlier
		for (Session s : sessions) {
			if (s != session && s.userId == session.userId) {
				s.close();
			}
		}
		synchronized (StubServer.class) {
			for (JsonElement e : StubServer.list("notices")) {
				JsonObject notice = e.getAsJsonObject();
				if (!notice.has("SentTo")) {
					notice.add("SentTo", new JsonArray());
				}
				JsonArray sentTo = notice.getAsJsonArray("SentTo");
				if (notice.get("District").getAsString().equals(session.districtId)
						&& !sentTo.contains(new JsonPrimitive(session.userId))) {
					sentTo.add(session.userId);
					JsonObject out = new JsonObject();
					for (String field : new String[] { "Content", "From", "Time" }) {
						out.add(field, notice.get(field));
					}
					session.send(7, 3, out);
				}
			}
		}
	}

	/** A chat message as the receivers get it: From, Content and the server's Time (epoch seconds). */
	private static JsonObject chat(int from, String content) {
		JsonObject out = new JsonObject();
		out.addProperty("From", from);
		out.addProperty("Content", content);
		out.addProperty("Time", System.currentTimeMillis() / 1000);
		return out;
	}

	/** A new key for a file to the user TO, or to the sender's district when TO is its id. */
	private static void fileRequest(Session session, JsonObject request) {
		Upload upload = new Upload();
		upload.from = session.userId;
		upload.to = request.get("TO").getAsInt();
		if (String.valueOf(upload.to).equals(session.districtId)) {
			upload.districtId = session.districtId;
		}
		upload.fileType = request.get("Type").getAsString();
		upload.length = request.get("FileLen").getAsLong();
		long fkey = fkeys.incrementAndGet();
		files.put(fkey, upload);
		JsonObject response = new JsonObject();
		response.addProperty("Fkey", fkey);
		session.send(4, 2, response);
	}

	/** Pushes a received file's notice and copy to its receivers (not the sender). */
	private static void deliver(Upload upload, long fkey) {
		byte[] original = upload.data.toByteArray();
		byte[] copy = copy(original, upload.fileType);
		JsonObject notice = new JsonObject();
		notice.addProperty("Type", upload.districtId == null ? 1 : 2);
		notice.addProperty("From", String.valueOf(upload.from));
		notice.addProperty("FileType", upload.fileType);
		notice.addProperty("Flen", original.length);
		notice.addProperty("Slen", copy.length);
		notice.addProperty("Fkey", fkey);
		for (Session s : sessions) {
			boolean receiver = upload.districtId == null ? s.userId == upload.to
					: upload.districtId.equals(s.districtId);
			if (receiver && s.userId != upload.from) {
				s.send(4, 4, notice);
				s.sendFile(4, 6, fkey, copy);
			}
		}
	}

	/** A picture wider than COPY_WIDTH scaled down to it; any other file as it is. */
	private static byte[] copy(byte[] original, String fileType) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(original));
			if (image == null || image.getWidth() <= COPY_WIDTH) {
				return original;
			}
			int height = Math.max(1, image.getHeight() * COPY_WIDTH / image.getWidth());
			BufferedImage small = new BufferedImage(COPY_WIDTH, height, BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(image.getScaledInstance(COPY_WIDTH, height, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "png".equals(fileType) ? "png" : "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return original;
		}
	}

	/** An order created or changed in the API stub, pushed to its owner as a chat message from -99. */
	static void orderChanged(JsonObject order) {
		JsonObject out = chat(-99, "订单" + order.get("OrderNo").getAsString() + "：" + order.get("Ostatus").getAsString());
		for (Session s : sessions) {
			if (s.userId == order.get("UserID").getAsInt()) {
				s.send(2, 2, out);
			}
		}
	}

	private static JsonObject json(byte[] body) {
		return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
	}
}

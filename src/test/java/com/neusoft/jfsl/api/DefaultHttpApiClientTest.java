package com.neusoft.jfsl.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.neusoft.jfsl.api.request.AboutMeFigureRequest;
import com.neusoft.jfsl.api.request.LoginRequest;
import com.neusoft.jfsl.api.response.AboutMeFigureResponse;
import com.neusoft.jfsl.api.response.LoginResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Requests go through DefaultHttpApiClient to api.service.example:8080, which the test hosts
 * file (surefire argLine) maps to 127.0.0.1, where this test serves the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultHttpApiClientTest {

	private HttpServer server;
	/**
	 * Must be set before execute; the handler encodes it for every request it receives.
	 */
	private String answer;
	/**
	 * The handler thread writes these three fields; the test reads them only after execute has
	 * returned.
	 */
	private String path;
	private String contentType;
	private String body;

	@Before
	public void startServer() throws IOException {
		// A backlog of 0 lets the system choose the queue length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				path = exchange.getRequestURI().getPath();
				contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				// The declared length is the UTF-8 byte count, not the char count, so replies
				// containing Chinese text are not cut short.
				byte[] out = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Splits on '&', then on the first '=' only, so an '=' inside a value stays in it; a pair with
	 * no '=' throws.
	 */
	private Map<String, String> form(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return map;
	}

	@Test
	public void loginPostsItsParametersAndReadsTheAnswer() throws Exception {
		answer = "{\"Code\":0,\"Msg\":\"LoginSuccess\",\"UserToken\":{\"UserID\":42,\"Token\":\"t-42\"}}";
		LoginRequest request = new LoginRequest();
		request.setName("张三");
		request.setPwd("0a1b2c");
		request.setAppversion("2.1");
		request.setDevice("ANDROID_Nexus");
		request.setOsversion("ANDROID_4.4");

		// execute blocks until the local server answers, so path and body are filled in by the
		// next line.
		LoginResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);

		assertEquals("/api/user/login", path);
		// Turns the Latin-1 string back into the raw bytes and reads them as UTF-8, so 张三 matches
		// whether the client sent it percent-encoded or as raw UTF-8.
		Map<String, String> params = form(new String(body.getBytes("ISO-8859-1"), "UTF-8"));
		assertEquals("张三", params.get("name"));
		assertEquals("0a1b2c", params.get("pwd"));
		assertEquals("2.1", params.get("appversion"));
		assertEquals("ANDROID_Nexus", params.get("device"));
		assertEquals("ANDROID_4.4", params.get("osversion"));
		assertEquals(0, response.getCode().intValue());
		assertEquals(42, response.getUserToken().getUserID());
		assertEquals("t-42", response.getUserToken().getToken());
	}

	@Test
	public void uploadCarriesItsFile() throws Exception {
		answer = "{\"Code\":0,\"Msg\":\"ok\"}";
		File file = File.createTempFile("figure", ".jpg");
		// The bytes include 0x00 and values above 0x7F, so any text conversion of the upload would
		// change them and fail the check below.
		byte[] image = { (byte) 0xFF, (byte) 0xD8, 0x00, 0x7F, (byte) 0x80, (byte) 0xFF, (byte) 0xD9 };
		Files.write(file.toPath(), image);
		AboutMeFigureRequest request = new AboutMeFigureRequest();
		request.setToken("t-42");
		request.SetFilePath(file.getPath());

		AboutMeFigureResponse response = DefaultHttpApiClient.getDefaulRestApiClient().execute(request);

		assertEquals(0, response.getCode().intValue());
		assertEquals("/api/user/img_upload", path);
		assertTrue(contentType.startsWith("multipart/form-data"));
		// Takes everything after "boundary=" (9 chars): for "multipart/form-data; boundary=XyZ" it
		// gives "XyZ".
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		// The token part, with its headers and value, must be followed directly by the next
		// delimiter.
		assertTrue(body.contains("name=\"token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nt-42\r\n--" + boundary));
		// The file part must carry the temp file's name and exact bytes, and end with the closing
		// delimiter ("--" after the boundary).
		assertTrue(body.contains("name=\"img\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n"
				+ new String(image, "ISO-8859-1") + "\r\n--" + boundary + "--"));
		file.delete();
	}

	@Test
	public void malformedAnswerGivesNull() throws Exception {
		// Truncated JSON: execute must return null rather than throw.
		answer = "{\"Code\":0,\"UserToken\":{\"UserID\":";
		LoginRequest request = new LoginRequest();
		request.setName("a");
		assertNull(DefaultHttpApiClient.getDefaulRestApiClient().execute(request));
	}
}

/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as text. Every request
 * builds its connection through getConnection and reads the reply through getResponseAsString,
 * which turns a status of 400 or above into an IOException. buildQuery encodes the form and query
 * parameters. The multipart doPost falls back to the plain form post when there are no files. Each
 * request method disconnects in a finally block.
 */
package com.neusoft.jfsl.utils;

import com.neusoft.jfsl.api.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具类(HttpURLConnection)。返回响应正文，不会返回null；连接失败或HTTP错误时抛出IOException。
 */
public class WebUtils {

	/**
	 * Used for form encoding and multipart headers, and as the fallback charset for decoding
	 * responses.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * POST表单(application/x-www-form-urlencoded)
	 */
	public static String doPost(String url, Map<String, String> params,
			int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = getConnection(url, "POST", connectTimeout, readTimeout);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded;charset=" + DEFAULT_CHARSET);
		// A null or empty params map sends an empty body.
		byte[] content = buildQuery(params, DEFAULT_CHARSET).getBytes(DEFAULT_CHARSET);
		try {
			// The body must be fully written and closed before getResponseAsString reads the
			// reply.
			OutputStream out = conn.getOutputStream();
			out.write(content);
			out.close();
			return getResponseAsString(conn, DEFAULT_CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST带文件的表单(multipart/form-data)
	 */
	public static String doPost(String url, Map<String, String> params,
			Map<String, FileItem> fileParams, int connectTimeout, int readTimeout)
			throws IOException {
		if (fileParams == null || fileParams.isEmpty()) {
			return doPost(url, params, connectTimeout, readTimeout);
		}
		// The boundary is four dashes plus the current time in milliseconds; each part line below
		// adds two more leading dashes.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = getConnection(url, "POST", connectTimeout, readTimeout);
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		try {
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null values are skipped, as in buildQuery. Keys are written unescaped inside
					// the quoted name.
					if (entry.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\nContent-Type: text/plain; charset="
							+ DEFAULT_CHARSET + "\r\n\r\n" + entry.getValue() + "\r\n")
							.getBytes(DEFAULT_CHARSET));
				}
			}
			for (Map.Entry<String, FileItem> entry : fileParams.entrySet()) {
				FileItem item = entry.getValue();
				// Each file part carries its field name, file name and MIME type from the
				// FileItem, followed by the raw bytes and a CRLF that ends the part.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"; filename=\"" + item.getFileName()
						+ "\"\r\nContent-Type: " + item.getMimeType() + "\r\n\r\n")
						.getBytes(DEFAULT_CHARSET));
				out.write(item.getContent());
				out.write("\r\n".getBytes(DEFAULT_CHARSET));
			}
			// The boundary with -- on both ends is the closing delimiter that marks the end of the
			// multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes(DEFAULT_CHARSET));
			out.close();
			return getResponseAsString(conn, DEFAULT_CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	public static String doGet(String url, Map<String, String> params) throws IOException {
		return doGet(url, params, DEFAULT_CHARSET);
	}

	/**
	 * GET请求，参数按charset编码后附加在URL后面
	 */
	public static String doGet(String url, Map<String, String> params, String charset)
			throws IOException {
		String query = buildQuery(params, charset);
		if (query.length() > 0) {
			// Joins with & when the URL already has a query; for example, a?x=1 plus y=2 gives
			// a?x=1&y=2.
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		// GET uses fixed 10-second connect and read timeouts, while the POST methods take theirs
		// as arguments.
		HttpURLConnection conn = getConnection(url, "GET", 10000, 10000);
		try {
			return getResponseAsString(conn, charset);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection getConnection(String url, String method,
			int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		// Only POST writes a request body, so only POST enables output.
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
		}
		return conn;
	}

	/**
	 * 值为null的参数不发送
	 */
	private static String buildQuery(Map<String, String> params, String charset)
			throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null key are skipped as well as those with a null value. An empty
				// result means doGet adds no query string.
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				// URLEncoder follows form encoding, so a space becomes "+"; "a b" is sent as a+b.
				query.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		}
		return query.toString();
	}

	/**
	 * 响应头没有指定字符集时按defaultCharset解码
	 */
	private static String getResponseAsString(HttpURLConnection conn, String defaultCharset)
			throws IOException {
		int code = conn.getResponseCode();
		// A status of 400 or above throws with the code and message, so callers never receive an
		// error page as the body.
		if (code >= 400) {
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
		String charset = defaultCharset;
		String contentType = conn.getContentType();
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			// Takes the text after charset= up to the next ";"; for example, "text/html;
			// charset=GBK; x=1" gives GBK.
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8)
					.split(";")[0].trim();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			byte[] bytes = new byte[1024];
			int n;
			while ((n = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails. Decoding starts only after the whole
			// body is buffered.
			in.close();
		}
		return buffer.toString(charset);
	}

}

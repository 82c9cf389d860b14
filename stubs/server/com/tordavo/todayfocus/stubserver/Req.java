package com.tordavo.todayfocus.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One API request: its route (the path after "/api4/", doubled slashes collapsed and a leading
 * "index.php/" dropped), its params from the query string and from a url-encoded or multipart
 * body, uploaded files, and the base URL the client used to reach the server.
 */
final class Req {

	final String route;
	final String base;
	final Map<String, String> params = new HashMap<>();
	final Map<String, Store.Blob> files = new HashMap<>();
	final Store store;

	Req(HttpExchange ex, Store store) throws IOException {
		this.store = store;
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		route = route(ex.getRequestURI().getRawPath());
		form(ex.getRequestURI().getRawQuery());
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	static String route(String path) {
		String p = path.replaceAll("/{2,}", "/");
		int api = p.indexOf("/api4/");
		p = api >= 0 ? p.substring(api + 6) : p.replaceFirst("^/", "");
		if (p.startsWith("index.php/")) {
			p = p.substring(10);
		}
		return p.replaceFirst("/$", "");
	}

	// ---- params ----

	/** The param, or "" if absent, empty or the text "null". */
	String str(String name) {
		String v = params.get(name);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	int integer(String name, int def) {
		try {
			return Integer.parseInt(str(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	int page() {
		return Math.max(1, integer("page", 1));
	}

	int limit() {
		int l = integer("limit", 20);
		return l > 0 ? l : 20;
	}

	/** The logged-in user of the request's token, or null. */
	JsonObject user() {
		return store.userByToken(str("token"));
	}

	// ---- parsing ----

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void form(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (!pair.isEmpty()) {
				params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (fileName != null) {
					String ctype = "application/octet-stream";
					for (String line : head.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							ctype = line.substring(13).trim();
						}
					}
					files.put(name, new Store.Blob(data, ctype));
				} else if (name != null) {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

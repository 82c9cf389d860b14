package com.tordavo.todayfocus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's HTTP API (all hosts named in the code, path after "/api4/"), on
 * com.sun.net.httpserver. State is in memory, loaded from stubs/server/data.json (relative to the
 * working directory, the project root). Besides the JSON API it serves placeholder images
 * (/img/...), uploads (/upload/...), the update file (/file/...) and simple HTML pages for ads and
 * article sources (/ad/..., /page/...). Paths in responses that start with one of these prefixes
 * are made absolute with the base URL the client used.
 *
 * Tests: {@code String base = StubServer.start();} (free port, idempotent), {@code StubServer.reset();}
 * Manual: {@code java ... com.tordavo.todayfocus.stubserver.StubServer [port]} (default 8089).
 */
public final class StubServer {

	private static HttpServer server;
	private static String base;
	static Store store;
	private static String busy;

	private StubServer() {
	}

	/** Starts the server on a free port once; returns its base URL "http://127.0.0.1:PORT". */
	public static synchronized String start() {
		return start(0);
	}

	/** Starts the server on the given port (0 = free port) once; returns its base URL. */
	public static synchronized String start(int port) {
		if (server == null) {
			try {
				store = Store.load();
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (IOException e) {
				throw new IllegalStateException("stub server could not start", e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return base;
	}

	/** Puts the state back to the seed (forgets logins, uploads and all changes). */
	public static synchronized void reset() {
		store = Store.load();
		busy = null;
	}

	/** Test hook: the next request of this route (e.g. "post/list") is refused, as a busy server would. */
	public static synchronized void busyOnce(String route) {
		busy = route;
	}

	/** Test hook: the version sys/appVersion offers (newer = false: "no newer version"), until the next reset. */
	public static synchronized void appVersion(int version, boolean newer) {
		JsonObject v = store.root.getAsJsonObject("appVersion");
		v.addProperty("version", version);
		v.addProperty("newer", newer);
	}

	/** Test hook: a copy of one of the server's tables (e.g. "feedback") as it stands now. */
	public static synchronized JsonArray table(String name) {
		return store.arr(name).deepCopy();
	}

	/** Test hook: how the splash ad opens (adIo 0 = browser, 1 = ad page), until the next reset. */
	public static synchronized void splashAdIo(int adIo) {
		store.root.getAsJsonObject("splash").addProperty("adIo", adIo);
	}

	public static void main(String[] args) {
		String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server at " + url);
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			synchronized (StubServer.class) {
				if (path.startsWith("/img/")) {
					send(ex, 200, "image/png", png(name));
				} else if (path.startsWith("/upload/") && store.uploads.containsKey(name)) {
					Store.Blob b = store.uploads.get(name);
					send(ex, 200, b.type, b.data);
				} else if (path.startsWith("/file/")) {
					send(ex, 200, "application/vnd.android.package-archive", file(name));
				} else if (path.startsWith("/ad/") || path.startsWith("/page/")) {
					String html = NewsApi.page(store, path.startsWith("/ad/"), name);
					send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
							(html == null ? "<html><body>页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
				} else {
					Req r = new Req(ex, store);
					JsonObject out;
					try {
						if (r.route.equals(busy)) {
							busy = null;
							throw new NewsApi.Refused("服务器繁忙，请稍后再试");
						}
						out = NewsApi.handle(r.route, r);
						if (out == null) {
							out = UserApi.handle(r.route, r);
						}
						if (out == null) {
							out = CircleApi.handle(r.route, r);
						}
						if (out == null) {
							out = QuestionApi.handle(r.route, r);
						}
					} catch (NewsApi.Refused e) {
						out = Store.fail(e.getMessage());
					}
					int code = out == null ? 404 : 200;
					if (out == null) {
						out = Store.fail("未知接口：" + r.route);
					}
					byte[] body = absolute(out, r.base).toString().getBytes(StandardCharsets.UTF_8);
					send(ex, code, "application/json; charset=utf-8", body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					Store.fail("服务器错误：" + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Makes the server's own paths ("/img/..", src="/img/.." in HTML, ...) absolute, in a copy. */
	static JsonElement absolute(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				o.add(en.getKey(), absolute(en.getValue(), base));
			}
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(absolute(x, base));
			}
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			for (String p : new String[] {"/img/", "/upload/", "/file/", "/ad/", "/page/"}) {
				if (s.startsWith(p)) {
					s = base + s;
				}
				s = s.replace("=\"" + p, "=\"" + base + p);
			}
			return new JsonPrimitive(s);
		}
		return e;
	}

	// ---- generated content ----

	/** A small solid-colour PNG (40x30), its colour taken from the name. */
	static byte[] png(String name) throws IOException {
		int w = 40, h = 30, hash = name.hashCode();
		byte[] rgb = {(byte) (96 + (hash & 0x7f)), (byte) (96 + ((hash >> 8) & 0x7f)), (byte) (96 + ((hash >> 16) & 0x7f))};
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw.toByteArray());
		dz.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, RGB
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

	/** The update download: a small zip holding the version's description. */
	private static byte[] file(String name) throws IOException {
		JsonObject v = store.root.getAsJsonObject("appVersion");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry entry = new ZipEntry("README.txt");
		entry.setTime(0); // the same bytes on every download
		zip.putNextEntry(entry);
		zip.write((name + "\n" + Store.s(v, "versionName") + "\n" + Store.s(v, "description") + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}

package com.tordavo.todayfocus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stub backend's state: the seed (stubs/server/data.json) parsed into mutable gson trees,
 * plus what lives only in memory (login tokens, uploaded files). Also the JSON helpers the
 * handlers share: field reads, ids, the {"status":..,"data":..} envelope and paging.
 */
final class Store {

	static final String SEED = "stubs/server/data.json";

	final JsonObject root;
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, Blob> uploads = new HashMap<>();

	static final class Blob {
		final byte[] data;
		final String type;

		Blob(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	Store(JsonObject root) {
		this.root = root;
	}

	static Store load() {
		try {
			String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
			return new Store(JsonParser.parseString(text).getAsJsonObject());
		} catch (IOException e) {
			throw new IllegalStateException("seed not found: " + Paths.get(SEED).toAbsolutePath(), e);
		}
	}

	// ---- state access ----

	JsonArray arr(String name) {
		if (!root.has(name)) {
			root.add(name, new JsonArray());
		}
		return root.getAsJsonArray(name);
	}

	List<JsonObject> all(String name) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : arr(name)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	List<JsonObject> where(String name, String field, String value) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : all(name)) {
			if (s(o, field).equals(value)) {
				list.add(o);
			}
		}
		return list;
	}

	JsonObject byId(String name, String id) {
		List<JsonObject> l = where(name, "id", id == null ? "" : id);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds o to the array, giving it the next free numeric id. */
	JsonObject insert(String name, JsonObject o) {
		int max = 0;
		for (JsonObject x : all(name)) {
			try {
				max = Math.max(max, Integer.parseInt(s(x, "id")));
			} catch (NumberFormatException ignored) {
				// non-numeric ids don't take part
			}
		}
		o.addProperty("id", String.valueOf(max + 1));
		arr(name).add(o);
		return o;
	}

	void remove(String name, JsonObject o) {
		arr(name).remove(o);
	}

	String login(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, s(user, "id"));
		return token;
	}

	JsonObject userByToken(String token) {
		String uid = token == null ? null : tokens.get(token);
		return uid == null ? null : byId("users", uid);
	}

	// ---- field helpers ----

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String k) {
		try {
			return Integer.parseInt(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean has(JsonArray a, String v) {
		return a != null && a.contains(new JsonPrimitive(v));
	}

	static JsonArray list(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray()) {
			o.add(k, new JsonArray());
		}
		return o.getAsJsonArray(k);
	}

	/** Toggles v in o's list k; true if it is in the list afterwards. */
	static boolean toggle(JsonObject o, String k, String v) {
		JsonArray a = list(o, k);
		if (a.remove(new JsonPrimitive(v))) {
			return false;
		}
		a.add(v);
		return true;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * Sorts by a string field, descending (times "yyyy-MM-dd HH:mm" sort as text); items of the same
	 * minute come newest id first.
	 */
	static List<JsonObject> newest(List<JsonObject> l, final String field) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int byField = s(b, field).compareTo(s(a, field));
				return byField != 0 ? byField : Integer.compare(i(b, "id"), i(a, "id"));
			}
		});
		return l;
	}

	/** Sorts by an int field, descending. */
	static List<JsonObject> most(List<JsonObject> l, final String field) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return i(b, field) - i(a, field);
			}
		});
		return l;
	}

	// ---- envelope ----

	static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.add("data", data);
		return o;
	}

	static JsonObject ok(String message) {
		return ok(new JsonPrimitive(message));
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("data", message);
		return o;
	}

	/** A failure whose data is an object {"msg":..} (for callers that read data.msg). */
	static JsonObject failObj(String message) {
		JsonObject data = new JsonObject();
		data.addProperty("msg", message);
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.add("data", data);
		return o;
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	static int pageCount(int total, int limit) {
		return (total + limit - 1) / limit;
	}

	static JsonArray slice(List<JsonObject> l, Req r) {
		int from = Math.min(l.size(), (r.page() - 1) * r.limit());
		return array(l.subList(from, Math.min(l.size(), from + r.limit())));
	}

	/**
	 * One page of l: {"page":{"pageTotal":n,..},"pages":n,"list":[..]}. The app reads the page
	 * count from data.page.pageTotal on some lists and from data.pages on others; both are given.
	 */
	static JsonObject paged(List<JsonObject> l, Req r) {
		int count = pageCount(l.size(), r.limit());
		JsonObject page = new JsonObject();
		page.addProperty("page", r.page());
		page.addProperty("limit", r.limit());
		page.addProperty("total", l.size());
		page.addProperty("pageTotal", count);
		JsonObject o = new JsonObject();
		o.add("page", page);
		o.addProperty("pages", count);
		o.add("list", slice(l, r));
		return o;
	}
}

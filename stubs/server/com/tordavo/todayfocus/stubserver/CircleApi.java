/*
 * Answers the circle routes (groups, posts and activities) by reading and changing the Store
 * reached through Req; handle maps a route string to one handler and returns null for a route it
 * does not know. Each handler returns an envelope built by ok, fail or failObj. List handlers turn
 * stored records into rows with group, post or event, order them with Store.newest or Store.most,
 * and page them with paged. Some routes change the stored data in place: collect toggles the group
 * id in the user's "groups", add and delete change "posts", join appends the user id to an event's
 * "joins", and detail raises a post's "click" on every read. Like counts and comments come from
 * NewsApi, where posts are type 2 and activities are type 3.
 */
package com.tordavo.todayfocus.stubserver;

import static com.tordavo.todayfocus.stubserver.Store.fail;
import static com.tordavo.todayfocus.stubserver.Store.failObj;
import static com.tordavo.todayfocus.stubserver.Store.has;
import static com.tordavo.todayfocus.stubserver.Store.i;
import static com.tordavo.todayfocus.stubserver.Store.ok;
import static com.tordavo.todayfocus.stubserver.Store.paged;
import static com.tordavo.todayfocus.stubserver.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Circle routes: groups, posts, activities (events). */
final class CircleApi {

	private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");

	private CircleApi() {
	}

	static JsonObject handle(String route, Req r) throws Exception {
		Store st = r.store;
		switch (route) {
			case "group/list":
				return ok(Store.array(groups(st, r.str("pid"), r.user())));
			case "group/listByPinyin":
				return byPinyin(st, r);
			case "group/collect":
				return collect(st, r);
			case "group/schoolApply":
				return apply(st, r);
			case "group/master":
				return masters(st, r);
			case "post/list":
				return posts(st, r);
			case "post/listByBankuai":
				return board(st, r);
			case "post/listByGuanzhu":
				return followed(st, r);
			case "post/detail":
				return detail(st, r);
			case "post/add":
				return add(st, r);
			case "post/delete":
				return delete(st, r);
			case "activity/list":
				return activities(st, r);
			case "activity/joinList":
				return joined(st, r);
			case "activity/detail":
				return activity(st, r);
			case "activity/join":
				return join(st, r);
			default:
				return null;
		}
	}

	// ---- shapes ----

	static JsonObject group(Store st, JsonObject g, JsonObject viewer) {
		JsonObject o = new JsonObject();
		String id = s(g, "id");
		o.addProperty("id", id);
		o.addProperty("pid", s(g, "pid"));
		o.addProperty("name", s(g, "name"));
		o.addProperty("pic", g.has("pic") ? s(g, "pic") : "/img/group-" + id + ".png");
		o.addProperty("description", s(g, "description"));
		o.addProperty("count_post", st.where("posts", "gid", id).size());
		int members = 0;
		for (JsonObject u : st.all("users")) {
			members += has(Store.list(u, "groups"), id) ? 1 : 0;
		}
		o.addProperty("count_member", members);
		o.addProperty("is_collect", viewer != null && has(Store.list(viewer, "groups"), id));
		return o;
	}

	static List<JsonObject> groups(Store st, String pid, JsonObject viewer) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : st.all("groups")) {
			if (pid.isEmpty() || s(g, "pid").equals(pid)) {
				l.add(group(st, g, viewer));
			}
		}
		return l;
	}

	/** A post row (models BanKuai, Post). */
	static JsonObject post(Store st, JsonObject p, JsonObject viewer) {
		JsonObject author = st.byId("users", s(p, "uid"));
		JsonObject g = st.byId("groups", s(p, "gid"));
		JsonObject o = new JsonObject();
		o.addProperty("id", s(p, "id"));
		o.addProperty("group_id", s(p, "gid"));
		o.addProperty("group_name", s(g, "name"));
		o.addProperty("author", s(p, "uid"));
		o.addProperty("author_name", s(author, "nickname"));
		o.addProperty("author_dengji", s(UserApi.level(st, i(author, "jifen")), "dengji"));
		o.addProperty("pic", UserApi.avatar(author));
		o.addProperty("name", s(p, "name"));
		String content = s(p, "content");
		String text = content.replaceAll("<[^>]*>", "").trim();
		o.addProperty("description", text.length() > 60 ? text.substring(0, 60) + "…" : text);
		JsonArray pics = new JsonArray();
		Matcher m = IMG.matcher(content);
		while (m.find()) {
			pics.add(m.group(1));
		}
		if (pics.size() > 0) {
			o.add("pics", pics);
		}
		o.addProperty("time", s(p, "time"));
		o.addProperty("count_click", s(p, "click"));
		o.addProperty("count_comment", NewsApi.commentCount(st, 2, s(p, "id")));
		o.addProperty("count_good", i(p, "good"));
		o.addProperty("is_guanzhu", viewer != null && has(Store.list(viewer, "follows"), s(p, "uid")));
		return o;
	}

	static List<JsonObject> postRows(Store st, List<JsonObject> posts, JsonObject viewer) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : Store.newest(posts, "time")) {
			l.add(post(st, p, viewer));
		}
		return l;
	}

	/** An activity row (models Game, Activitys). */
	static JsonObject event(Store st, JsonObject e) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(e, "id"));
		o.addProperty("act_pic", "/img/activity-" + s(e, "id") + ".png");
		for (String k : new String[] {"act_name", "act_address", "act_time", "act_time_end", "act_fee"}) {
			o.addProperty(k, s(e, k));
		}
		o.addProperty("realname", s(st.byId("users", s(e, "uid")), "nickname"));
		o.addProperty("group_id", s(e, "gid"));
		o.addProperty("count_join", Store.list(e, "joins").size());
		o.addProperty("finished", finished(e) ? 1 : 0);
		return o;
	}

	static boolean finished(JsonObject e) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s(e, "act_time_end")).before(new Date());
		} catch (ParseException ex) {
			return false;
		}
	}

	static List<JsonObject> eventRows(Store st, List<JsonObject> events) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject e : Store.newest(events, "act_time")) {
			l.add(event(st, e));
		}
		return l;
	}

	// ---- groups ----

	/** Groups sorted by pinyin, one entry per initial: [{"key":"B","list":[groups]}]. */
	private static JsonObject byPinyin(Store st, Req r) {
		Map<String, JsonArray> keys = new TreeMap<>();
		for (JsonObject g : st.all("groups")) {
			if (r.str("pid").isEmpty() || s(g, "pid").equals(r.str("pid"))) {
				String key = s(g, "pinyin").isEmpty() ? "#" : s(g, "pinyin").substring(0, 1).toUpperCase();
				if (!keys.containsKey(key)) {
					keys.put(key, new JsonArray());
				}
				keys.get(key).add(group(st, g, r.user()));
			}
		}
		JsonArray a = new JsonArray();
		for (Map.Entry<String, JsonArray> en : keys.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("key", en.getKey());
			o.add("list", en.getValue());
			a.add(o);
		}
		return ok(a);
	}

	private static JsonObject collect(Store st, Req r) {
		JsonObject u = UserApi.need(r);
		if (st.byId("groups", r.str("group_id")) == null) {
			return fail("圈子不存在");
		}
		return ok(Store.toggle(u, "groups", r.str("group_id")) ? "已加入圈子" : "已退出圈子");
	}

	private static JsonObject apply(Store st, Req r) {
		JsonObject u = UserApi.need(r);
		if (r.str("realname").isEmpty() || r.str("school").isEmpty()) {
			return fail("请填写真实姓名和学校");
		}
		if (!r.str("mobil").matches("1\\d{10}")) {
			return fail("请填写正确的手机号");
		}
		JsonObject a = new JsonObject();
		a.addProperty("uid", s(u, "id"));
		for (String k : new String[] {"realname", "mobil", "school", "school2", "pic"}) {
			a.addProperty(k, r.str(k));
		}
		a.addProperty("time", Store.now());
		a.addProperty("status", "审核中");
		st.insert("applies", a);
		return ok("提交成功，请等待审核");
	}

	/** Users with posts, most posts first. */
	private static JsonObject masters(Store st, Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : st.all("users")) {
			int n = st.where("posts", "uid", s(u, "id")).size();
			if (n > 0) {
				JsonObject o = NewsApi.otherPerson(u, r.user());
				o.addProperty("nickname", s(u, "nickname"));
				o.addProperty("is_guanzhu", i(o, "guanzhu") == 1);
				o.addProperty("count_post", n);
				o.addProperty("dengji", s(UserApi.level(st, i(u, "jifen")), "dengji"));
				l.add(o);
			}
		}
		return ok(paged(Store.most(l, "count_post"), r));
	}

	// ---- posts ----

	/** A group's posts (group_id), a user's posts (uid), a search (keywords) or the user's own (token). */
	private static JsonObject posts(Store st, Req r) {
		JsonObject viewer = r.user();
		List<JsonObject> posts;
		JsonObject g = null;
		if (!r.str("group_id").isEmpty()) {
			g = st.byId("groups", r.str("group_id"));
			if (g == null) {
				return fail("圈子不存在");
			}
			posts = st.where("posts", "gid", r.str("group_id"));
		} else if (!r.str("uid").isEmpty()) {
			posts = st.where("posts", "uid", r.str("uid"));
		} else if (!r.str("keywords").isEmpty()) {
			posts = new ArrayList<>();
			for (JsonObject p : st.all("posts")) {
				if (s(p, "name").contains(r.str("keywords")) || s(p, "content").contains(r.str("keywords"))) {
					posts.add(p);
				}
			}
		} else {
			posts = st.where("posts", "uid", s(UserApi.need(r), "id"));
		}
		JsonObject data = paged(postRows(st, posts, viewer), r);
		if (g != null) {
			data.add("group_data", group(st, g, viewer));
		}
		return ok(data);
	}

	/** Posts of the groups of one board (bankuai_id), with the board's groups. */
	private static JsonObject board(Store st, Req r) {
		List<JsonObject> posts = new ArrayList<>();
		List<JsonObject> groups = groups(st, r.str("bankuai_id"), r.user());
		for (JsonObject g : groups) {
			posts.addAll(st.where("posts", "gid", s(g, "id")));
		}
		JsonObject data = paged(postRows(st, posts, r.user()), r);
		data.add("group_list", Store.array(groups));
		return ok(data);
	}

	/** Posts by followed users, with the joined groups; signed out, nothing is followed. */
	private static JsonObject followed(Store st, Req r) {
		JsonObject u = r.user();
		List<JsonObject> posts = new ArrayList<>();
		for (JsonObject p : st.all("posts")) {
			if (u != null && has(Store.list(u, "follows"), s(p, "uid"))) {
				posts.add(p);
			}
		}
		JsonArray mine = new JsonArray();
		for (int n = 0; u != null && n < Store.list(u, "groups").size(); n++) {
			JsonObject g = st.byId("groups", Store.list(u, "groups").get(n).getAsString());
			if (g != null) {
				mine.add(group(st, g, u));
			}
		}
		JsonObject data = paged(postRows(st, posts, u), r);
		data.add("group_list", mine);
		return ok(data);
	}

	private static String postId(Req r) {
		return r.str("post_id").isEmpty() ? r.str("id") : r.str("post_id");
	}

	private static JsonObject detail(Store st, Req r) {
		JsonObject p = st.byId("posts", postId(r));
		if (p == null) {
			return fail("帖子不存在或已删除");
		}
		p.addProperty("click", i(p, "click") + 1);
		JsonObject o = post(st, p, r.user());
		o.addProperty("content", s(p, "content"));
		o.addProperty("praised", NewsApi.liked(st, r.user(), 2, s(p, "id")));
		List<JsonObject> comments = NewsApi.comments(st, 2, s(p, "id"), r.user());
		o.add("comment_list", Store.array(comments.subList(0, Math.min(r.limit(), comments.size()))));
		return ok(o);
	}

	private static JsonObject add(Store st, Req r) {
		JsonObject u = UserApi.need(r);
		if (st.byId("groups", r.str("group_id")) == null) {
			return fail("请选择要发布到的圈子");
		}
		if (r.str("name").isEmpty()) {
			return fail("请输入标题");
		}
		if (r.str("content").isEmpty()) {
			return fail("请输入内容");
		}
		JsonObject p = new JsonObject();
		p.addProperty("gid", r.str("group_id"));
		p.addProperty("uid", s(u, "id"));
		p.addProperty("name", r.str("name"));
		p.addProperty("content", r.str("content"));
		p.addProperty("time", Store.now());
		p.addProperty("click", 0);
		p.addProperty("good", 0);
		return ok(post(st, st.insert("posts", p), u));
	}

	private static JsonObject delete(Store st, Req r) {
		JsonObject u = UserApi.need(r);
		JsonObject p = st.byId("posts", postId(r));
		if (p == null || !s(p, "uid").equals(s(u, "id"))) {
			return fail("只能删除自己的帖子");
		}
		st.remove("posts", p);
		return ok("删除成功");
	}

	// ---- activities ----

	/** All activities (optionally of one group), or with status=1 the ones the user organises. */
	private static JsonObject activities(Store st, Req r) {
		List<JsonObject> events;
		if (r.integer("status", 0) == 1) {
			events = st.where("events", "uid", s(UserApi.need(r), "id"));
		} else if (!r.str("group_id").isEmpty()) {
			events = st.where("events", "gid", r.str("group_id"));
		} else {
			events = st.all("events");
		}
		return ok(paged(eventRows(st, events), r));
	}

	private static JsonObject joined(Store st, Req r) {
		JsonObject u = UserApi.need(r);
		List<JsonObject> events = new ArrayList<>();
		for (JsonObject e : st.all("events")) {
			if (has(Store.list(e, "joins"), s(u, "id"))) {
				events.add(e);
			}
		}
		return ok(paged(eventRows(st, events), r));
	}

	private static JsonObject activity(Store st, Req r) {
		JsonObject e = st.byId("events", r.str("activity_id"));
		if (e == null) {
			return failObj("活动不存在或已取消");
		}
		JsonObject viewer = r.user();
		JsonObject o = event(st, e);
		JsonObject organiser = st.byId("users", s(e, "uid"));
		o.addProperty("mobil", s(e, "mobil"));
		o.addProperty("act_content", s(e, "act_content"));
		o.addProperty("count_good", i(e, "good"));
		o.addProperty("organiser_id", s(organiser, "id"));
		JsonArray joins = new JsonArray();
		for (int n = 0; n < Store.list(e, "joins").size(); n++) {
			JsonObject u = st.byId("users", Store.list(e, "joins").get(n).getAsString());
			JsonObject j = new JsonObject();
			j.addProperty("uid", s(u, "id"));
			j.addProperty("pic", UserApi.avatar(u));
			joins.add(j);
		}
		o.add("join_list", joins);
		o.addProperty("is_join", viewer != null && has(Store.list(e, "joins"), s(viewer, "id")) ? 1 : 0);
		List<JsonObject> comments = NewsApi.comments(st, 3, s(e, "id"), viewer);
		o.addProperty("count_comment", comments.size());
		o.add("comment_list", Store.array(comments.subList(0, Math.min(r.limit(), comments.size()))));
		return ok(o);
	}

	private static JsonObject join(Store st, Req r) {
		JsonObject u = UserApi.need(r);
		JsonObject e = st.byId("events", r.str("activity_id"));
		if (e == null) {
			return fail("活动不存在或已取消");
		}
		if (finished(e)) {
			return fail("活动已结束");
		}
		if (has(Store.list(e, "joins"), s(u, "id"))) {
			return fail("您已经参与了这个活动");
		}
		Store.list(e, "joins").add(s(u, "id"));
		return ok("参与成功");
	}
}

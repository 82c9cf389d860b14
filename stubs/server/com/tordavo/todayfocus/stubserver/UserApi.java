package com.tordavo.todayfocus.stubserver;

import static com.tordavo.todayfocus.stubserver.Store.fail;
import static com.tordavo.todayfocus.stubserver.Store.has;
import static com.tordavo.todayfocus.stubserver.Store.i;
import static com.tordavo.todayfocus.stubserver.Store.ok;
import static com.tordavo.todayfocus.stubserver.Store.paged;
import static com.tordavo.todayfocus.stubserver.Store.s;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** User routes (login, profile, follows, points, uploads), messages and questions. */
final class UserApi {

	private UserApi() {
	}

	static JsonObject handle(String route, Req r) throws Exception {
		Store st = r.store;
		switch (route) {
			case "user/login":
				return login(st, r);
			case "user/oauth":
				return oauth(st, r);
			case "user/register":
				return register(st, r);
			case "user/findPassword":
				return st.where("users", "email", r.str("email")).isEmpty() || r.str("email").isEmpty()
						? fail("该邮箱未注册") : ok("重置密码的邮件已发送到 " + r.str("email"));
			case "user/loginout":
				st.tokens.remove(r.str("token"));
				return ok("已退出登录");
			case "user/afterLogin":
				return ok(user(st, need(r), r.str("token")));
			case "user/alterUserInfo":
				return alter(st, r);
			case "user/ChangeUserInfo":
				return avatar(st, r);
			case "user/addImage":
				return addImage(st, r);
			case "user/userVote":
				return vote(st, r);
			case "user/myComment":
				return myComments(st, r);
			case "user/myDengji":
				return grade(st, need(r));
			case "user/saveSubmission":
				return submit(st, r);
			case "user/myArticle":
				return ok(paged(Store.newest(st.where("submissions", "uid", s(need(r), "id")), "time"), r));
			case "user/OperateSubmission":
				return operate(st, r);
			case "user/myCollect":
				return myCollect(st, r);
			case "user/myfriend":
				return friends(st, r);
			case "user/relations":
				return follow(st, r);
			case "user/othercenter":
				return other(st, r);
			case "user/dashang":
				return tip(st, r);
			case "user/scoreDetail":
				return ok(paged(Store.newest(st.where("scores", "uid", s(need(r), "id")), "time"), r));
			case "message/sendMessage":
				return send(st, r);
			case "message/message":
				return history(st, r);
			case "message/noReadList":
				return unreadList(st, r);
			case "message/noRead":
				JsonObject count = new JsonObject();
				count.addProperty("count", unread(st, need(r)));
				return ok(count);
			default:
				return null;
		}
	}

	/** The request's user; refuses the request when not logged in. */
	static JsonObject need(Req r) {
		JsonObject u = r.user();
		if (u == null) {
			throw new NewsApi.Refused("请先登录");
		}
		return u;
	}

	static String avatar(JsonObject u) {
		return u != null && u.has("files") ? s(u, "files") : "/img/avatar-" + (u == null ? "0" : s(u, "id")) + ".png";
	}

	/** [level, threshold of the next level] for some points. */
	static JsonObject level(Store st, int jifen) {
		JsonObject cur = null, next = null;
		for (JsonObject l : st.all("levels")) {
			if (jifen >= i(l, "jifen")) {
				cur = l;
			} else if (next == null) {
				next = l;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("dengji", s(cur, "dengji"));
		o.addProperty("name", s(cur, "name"));
		o.addProperty("maxjifen", next != null ? i(next, "jifen") : Math.max(1, jifen));
		return o;
	}

	static int unread(Store st, JsonObject u) {
		int n = 0;
		for (JsonObject m : st.where("messages", "to", s(u, "id"))) {
			n += i(m, "read") == 0 ? 1 : 0;
		}
		return n;
	}

	/** The logged-in user (model User). */
	static JsonObject user(Store st, JsonObject u, String token) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(u, "id"));
		o.addProperty("token", token);
		o.addProperty("account", s(u, "account"));
		o.addProperty("email", s(u, "email"));
		o.addProperty("nickname", s(u, "nickname"));
		o.addProperty("files", avatar(u));
		for (String k : new String[] {"sex", "xingzuo", "gongsi", "xuexiao", "dizhi", "description"}) {
			o.addProperty(k, s(u, k));
		}
		o.addProperty("change", i(u, "change"));
		o.addProperty("jifen", i(u, "jifen"));
		o.addProperty("dengji", s(level(st, i(u, "jifen")), "dengji"));
		o.addProperty("noReadxiaoxi", unread(st, u));
		o.addProperty("count_follow", Store.list(u, "follows").size());
		o.addProperty("count_fans", fans(st, s(u, "id")).size());
		return o;
	}

	static List<JsonObject> fans(Store st, String uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : st.all("users")) {
			if (has(Store.list(u, "follows"), uid)) {
				l.add(u);
			}
		}
		return l;
	}

	// ---- account ----

	private static JsonObject login(Store st, Req r) {
		String name = r.str("username"), pass = r.str("password");
		if (name.isEmpty() || pass.isEmpty()) {
			return fail("请输入账号和密码");
		}
		for (JsonObject u : st.all("users")) {
			if ((s(u, "account").equals(name) || s(u, "email").equals(name)) && s(u, "password").equals(pass)) {
				return ok(user(st, u, st.login(u)));
			}
		}
		return fail("账号或密码错误");
	}

	private static JsonObject oauth(Store st, Req r) {
		String key = r.str("platform") + ":" + r.str("openid");
		if (r.str("platform").isEmpty() || r.str("openid").isEmpty()) {
			return fail("第三方授权信息不完整");
		}
		List<JsonObject> found = st.where("users", "oauth", key);
		JsonObject u = found.isEmpty() ? null : found.get(0);
		if (u == null) {
			u = new JsonObject();
			u.addProperty("oauth", key);
			u.addProperty("nickname", r.str("nickname").isEmpty() ? "新用户" : r.str("nickname"));
			if (!r.str("files").isEmpty()) {
				u.addProperty("files", r.str("files"));
			}
			u.addProperty("role", "user");
			u.addProperty("jifen", 0);
			st.insert("users", u);
		}
		return ok(user(st, u, st.login(u)));
	}

	private static JsonObject register(Store st, Req r) {
		String name = r.str("username"), pass = r.str("password"), email = r.str("email");
		if (name.length() < 3 || name.length() > 20) {
			return fail("账号长度应为3到20个字符");
		}
		if (pass.length() < 6) {
			return fail("密码至少6位");
		}
		if (!st.where("users", "account", name).isEmpty() || (!email.isEmpty() && !st.where("users", "email", email).isEmpty())) {
			return fail("该账号或邮箱已被注册");
		}
		JsonObject u = new JsonObject();
		u.addProperty("account", name);
		u.addProperty("password", pass);
		u.addProperty("email", email);
		u.addProperty("nickname", r.str("nickname").isEmpty() ? name : r.str("nickname"));
		u.addProperty("role", "user");
		u.addProperty("jifen", 0);
		st.insert("users", u);
		return ok(user(st, u, st.login(u)));
	}

	private static JsonObject alter(Store st, Req r) {
		JsonObject u = need(r);
		String nick = r.str("nickname");
		if (nick.length() < 2 || nick.length() > 16) {
			return fail("昵称应为2到16个字");
		}
		if (!nick.equals(s(u, "nickname"))) {
			if (i(u, "change") == 1) {
				return fail("昵称只能修改一次");
			}
			u.addProperty("nickname", nick);
			u.addProperty("change", 1);
		}
		int sex = r.integer("sex", 0);
		if (sex != 1 && sex != 2) {
			return fail("请选择性别");
		}
		if (r.str("description").length() > 34) {
			return fail("个人简介不能超过34个字");
		}
		u.addProperty("sex", sex == 1 ? "男" : "女");
		for (String k : new String[] {"description", "xingzuo", "gongsi", "xuexiao", "dizhi"}) {
			if (r.params.containsKey(k)) {
				u.addProperty(k, r.str(k));
			}
		}
		return ok(user(st, u, r.str("token")));
	}

	/** Keeps the first uploaded file; returns its path "/upload/NAME". */
	static String upload(Store st, Req r) {
		if (r.files.isEmpty()) {
			throw new NewsApi.Refused("没有收到图片");
		}
		Store.Blob b = r.files.values().iterator().next();
		String ext = b.type.contains("png") ? ".png" : b.type.contains("gif") ? ".gif" : ".jpg";
		String name = (st.uploads.size() + 1) + ext;
		st.uploads.put(name, b);
		return "/upload/" + name;
	}

	private static JsonObject avatar(Store st, Req r) {
		JsonObject u = need(r);
		u.addProperty("files", upload(st, r));
		JsonObject o = new JsonObject();
		o.addProperty("url", s(u, "files"));
		o.addProperty("files", s(u, "files"));
		return ok(o);
	}

	/** Image upload; even a failure carries data.url (one caller reads it before the status). */
	private static JsonObject addImage(Store st, Req r) {
		JsonObject o = new JsonObject();
		try {
			need(r);
			o.addProperty("url", upload(st, r));
			return ok(o);
		} catch (NewsApi.Refused e) {
			o.addProperty("url", "");
			o.addProperty("msg", e.getMessage());
			JsonObject out = new JsonObject();
			out.addProperty("status", 0);
			out.add("data", o);
			return out;
		}
	}

	// ---- reading and points ----

	private static JsonObject vote(Store st, Req r) {
		JsonObject a = st.byId("articles", r.str("article_id"));
		if (a == null || !a.has("vote")) {
			return fail("投票不存在");
		}
		JsonObject v = a.getAsJsonObject("vote");
		JsonObject u = r.user();
		if (u != null && has(Store.list(v, "voters"), s(u, "id"))) {
			return fail("您已经投过票了");
		}
		for (int n = 0; n < v.getAsJsonArray("options").size(); n++) {
			JsonObject opt = v.getAsJsonArray("options").get(n).getAsJsonObject();
			if (s(opt, "id").equals(r.str("option_id"))) {
				opt.addProperty("count", i(opt, "count") + 1);
				if (u != null) {
					Store.list(v, "voters").add(s(u, "id"));
				}
				JsonObject out = v.deepCopy();
				out.remove("voters");
				return ok(out);
			}
		}
		return fail("请选择一个选项");
	}

	private static JsonObject myComments(Store st, Req r) {
		JsonObject u = need(r);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : Store.newest(st.where("comments", "uid", s(u, "id")), "time")) {
			JsonObject o = NewsApi.comment(st, c, u);
			String[] arrays = {null, "articles", "posts", "events", null, "questions"};
			JsonObject target = i(c, "type") < arrays.length && arrays[i(c, "type")] != null ? st.byId(arrays[i(c, "type")], s(c, "aid")) : null;
			o.addProperty("type", i(c, "type"));
			o.addProperty("title", target == null ? "" : target.has("title") ? s(target, "title") : target.has("name") ? s(target, "name") : s(target, "act_name"));
			l.add(o);
		}
		return ok(paged(l, r));
	}

	private static JsonObject grade(Store st, JsonObject u) {
		JsonObject lv = level(st, i(u, "jifen"));
		JsonObject o = new JsonObject();
		o.addProperty("files", avatar(u));
		o.addProperty("nickname", s(u, "nickname"));
		o.addProperty("dengji", s(lv, "dengji"));
		o.addProperty("jifen", i(u, "jifen"));
		o.addProperty("maxjifen", i(lv, "maxjifen"));
		o.add("article", st.arr("gradeHelp").deepCopy());
		StringBuilder t = new StringBuilder("<table><tr><th>等级</th><th>称号</th><th>所需积分</th></tr>");
		for (JsonObject l : st.all("levels")) {
			t.append("<tr><td>LV").append(s(l, "dengji")).append("</td><td>").append(s(l, "name")).append("</td><td>")
					.append(s(l, "jifen")).append("</td></tr>");
		}
		o.addProperty("table", t.append("</table>").toString());
		return ok(o);
	}

	private static JsonObject submit(Store st, Req r) {
		JsonObject u = need(r);
		if (r.str("title").isEmpty() || r.str("contents").isEmpty()) {
			return fail("标题和正文都不能为空");
		}
		JsonObject o = new JsonObject();
		o.addProperty("uid", s(u, "id"));
		o.addProperty("title", r.str("title"));
		o.addProperty("contents", r.str("contents"));
		o.addProperty("time", Store.now());
		o.addProperty("status", "审核中");
		return ok(st.insert("submissions", o).deepCopy());
	}

	/** type 1 deletes the user's submission id, type 2 edits its title/contents. */
	private static JsonObject operate(Store st, Req r) {
		JsonObject u = need(r);
		JsonObject o = st.byId("submissions", r.str("id"));
		if (o == null || !s(o, "uid").equals(s(u, "id"))) {
			return fail("投稿不存在");
		}
		if (r.integer("type", 0) == 1) {
			st.remove("submissions", o);
			return ok("删除成功");
		}
		if (r.integer("type", 0) == 2 && !r.str("title").isEmpty() && !r.str("contents").isEmpty()) {
			o.addProperty("title", r.str("title"));
			o.addProperty("contents", r.str("contents"));
			o.addProperty("status", "审核中");
			return ok(o.deepCopy());
		}
		return fail("不支持的操作");
	}

	private static JsonObject myCollect(Store st, Req r) {
		JsonObject u = need(r);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : Store.newest(st.where("collects", "uid", s(u, "id")), "time")) {
			JsonObject a = i(c, "type") == 1 ? st.byId("articles", s(c, "id")) : null;
			if (a != null) {
				l.add(NewsApi.news(st, a));
			}
		}
		return ok(paged(l, r));
	}

	/** type 1 (default): whom the user follows; type 2: the user's fans. */
	private static JsonObject friends(Store st, Req r) {
		JsonObject u = need(r);
		List<JsonObject> people = new ArrayList<>();
		if (r.integer("type", 1) == 2) {
			people = fans(st, s(u, "id"));
		} else {
			for (int n = 0; n < Store.list(u, "follows").size(); n++) {
				JsonObject f = st.byId("users", Store.list(u, "follows").get(n).getAsString());
				if (f != null) {
					people.add(f);
				}
			}
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : people) {
			l.add(NewsApi.otherPerson(p, u));
		}
		return ok(paged(l, r));
	}

	private static JsonObject follow(Store st, Req r) {
		JsonObject u = need(r);
		String yid = r.str("yid");
		if (st.byId("users", yid) == null) {
			return fail("用户不存在");
		}
		if (yid.equals(s(u, "id"))) {
			return fail("不能关注自己");
		}
		return ok(Store.toggle(u, "follows", yid) ? "关注成功" : "已取消关注");
	}

	private static JsonObject other(Store st, Req r) {
		JsonObject u = st.byId("users", r.str("uid"));
		if (u == null) {
			return fail("用户不存在");
		}
		JsonObject me = r.user();
		JsonObject o = NewsApi.otherPerson(u, me);
		o.addProperty("nickname", s(u, "nickname"));
		o.addProperty("sex", s(u, "sex"));
		o.addProperty("xingzuo", s(u, "xingzuo"));
		o.addProperty("role", s(u, "role"));
		o.addProperty("dengji", s(level(st, i(u, "jifen")), "dengji"));
		o.addProperty("count_follow", Store.list(u, "follows").size());
		o.addProperty("count_fans", fans(st, s(u, "id")).size());
		o.addProperty("count_post", st.where("posts", "uid", s(u, "id")).size());
		o.addProperty("count_article", st.where("articles", "src", s(u, "id")).size());
		return ok(o);
	}

	private static void score(Store st, JsonObject u, int score, String reason) {
		u.addProperty("jifen", i(u, "jifen") + score);
		JsonObject e = new JsonObject();
		e.addProperty("uid", s(u, "id"));
		e.addProperty("score", score);
		e.addProperty("reason", reason);
		e.addProperty("time", Store.now());
		st.arr("scores").add(e);
	}

	/** Tips points to the author of an article (type 1) or post (type 2). */
	private static JsonObject tip(Store st, Req r) {
		JsonObject u = need(r);
		int score = r.integer("score", 0);
		JsonObject target = st.byId(r.integer("type", 1) == 2 ? "posts" : "articles", r.str("aid"));
		if (target == null) {
			return fail("打赏的内容不存在");
		}
		if (score <= 0 || score > i(u, "jifen")) {
			return fail("积分不足");
		}
		String title = target.has("title") ? s(target, "title") : s(target, "name");
		score(st, u, -score, "打赏《" + title + "》");
		JsonObject author = st.byId("users", target.has("src") ? s(target, "src") : s(target, "uid"));
		if (author != null && author != u) {
			score(st, author, score, "《" + title + "》获得打赏");
		}
		JsonObject o = new JsonObject();
		o.addProperty("jifen", i(u, "jifen"));
		return ok(o);
	}

	// ---- messages ----

	static JsonObject message(Store st, JsonObject m, JsonObject me) {
		JsonObject from = st.byId("users", s(m, "from"));
		JsonObject o = new JsonObject();
		o.addProperty("id", s(m, "id"));
		o.addProperty("uid", s(m, "from"));
		o.addProperty("nickname", s(from, "nickname"));
		o.addProperty("files", avatar(from));
		o.addProperty("contents", s(m, "contents"));
		o.addProperty("time", s(m, "time"));
		o.addProperty("is_me", s(m, "from").equals(s(me, "id")) ? 1 : 0);
		return o;
	}

	private static JsonObject send(Store st, Req r) {
		JsonObject me = need(r);
		if (st.byId("users", r.str("uid")) == null) {
			return fail("收信人不存在");
		}
		if (r.str("contents").isEmpty()) {
			return fail("请输入私信内容");
		}
		JsonObject m = new JsonObject();
		m.addProperty("from", s(me, "id"));
		m.addProperty("to", r.str("uid"));
		m.addProperty("contents", r.str("contents"));
		m.addProperty("time", Store.now());
		m.addProperty("read", 0);
		return ok(message(st, st.insert("messages", m), me));
	}

	/**
	 * The messages the user received, newest first; with uid, the whole conversation with that
	 * user, whose received messages become read.
	 */
	private static JsonObject history(Store st, Req r) {
		JsonObject me = need(r);
		String other = r.str("uid");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : Store.newest(st.all("messages"), "time")) {
			boolean received = s(m, "to").equals(s(me, "id")) && (other.isEmpty() || s(m, "from").equals(other));
			boolean sent = !other.isEmpty() && s(m, "from").equals(s(me, "id")) && s(m, "to").equals(other);
			if (received || sent) {
				l.add(message(st, m, me));
				if (received && !other.isEmpty()) {
					m.addProperty("read", 1);
				}
			}
		}
		return ok(paged(l, r));
	}

	/** The user's unread messages, newest first; the ones on the page returned become read. */
	private static JsonObject unreadList(Store st, Req r) {
		JsonObject me = need(r);
		List<JsonObject> unread = new ArrayList<>();
		for (JsonObject m : Store.newest(st.where("messages", "to", s(me, "id")), "time")) {
			if (i(m, "read") == 0) {
				unread.add(m);
			}
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject m : unread) {
			rows.add(message(st, m, me));
		}
		JsonObject data = paged(rows, r);
		int from = Math.min(unread.size(), (r.page() - 1) * r.limit());
		for (JsonObject m : unread.subList(from, Math.min(unread.size(), from + r.limit()))) {
			m.addProperty("read", 1);
		}
		return ok(data);
	}
}

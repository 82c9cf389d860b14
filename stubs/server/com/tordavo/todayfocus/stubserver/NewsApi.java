/*
 * Answers the news routes; handle maps a route string to one handler and returns null for a route
 * it does not know. The helpers newsList, news, otherArticle, otherPerson and comment build the
 * JSON rows, and CircleApi reuses several of them. Likes, comments and collects are kept in the
 * Store arrays "likes", "comments" and "collects", keyed by user id and a type number: 1 is an
 * article, 2 a post, 3 an activity and 4 a comment. detail raises an article's "click" on every
 * read, and like raises the target's "good". categoryList places each ad at its 1-based "pos",
 * limited to the length of the list, and storeComment throws Refused when the text is empty or
 * longer than 100 characters. page builds a whole HTML page for an ad or for an article's source.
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** News routes: splash ad, version, categories, article lists and detail, comments, likes, tags. */
final class NewsApi {

	private NewsApi() {
	}

	static JsonObject handle(String route, Req r) throws Exception {
		Store st = r.store;
		switch (route) {
			case "ad/startad":
				return ok(st.root.getAsJsonObject("splash").deepCopy());
			case "sys/appVersion":
				return version(st, r);
			case "category/choice":
				return choice(st, r);
			case "category/listArticle":
			case "category/articleList":
			case "category/list":
			case "category/kd":
				return categoryList(st, r);
			case "category/ArticleList2":
				return byAuthor(st, r);
			case "category/otherAritcle":
				return other(st, r);
			case "category/media":
				return media(st, r);
			case "category/keywords":
				return ok(st.arr("keywords").deepCopy());
			case "category/categorys":
				return methods(st, r.str("id").isEmpty() ? "0" : r.str("id"));
			case "category/gonglue":
				return method(st, r);
			case "article/articleDetail":
				return detail(st, r);
			case "article/zan":
				return like(st, r, r.integer("type", 1), r.str("id"));
			case "article/favorite":
				return like(st, r, 1, r.str("id"));
			case "article/commentGood":
				return like(st, r, 4, r.str("id"));
			case "article/addComment":
				return addComment(st, r);
			case "article/commentList":
				return ok(paged(comments(st, r.integer("type", 1), r.str("article_id"), r.user()), r));
			case "article/collect":
				return collect(st, r);
			case "article/search":
				return search(st, r, r.str("keywords"), "请输入搜索关键词");
			case "tags/tagsArticleList":
				return search(st, r, r.str("tname"), "标签不能为空");
			case "tags/tags":
				return tags(st);
			case "article/SinglePage":
				JsonObject p = st.byId("pages", r.str("id").isEmpty() ? "1" : r.str("id"));
				return p == null ? fail("页面不存在") : ok(p.deepCopy());
			default:
				return null;
		}
	}

	// ---- shapes ----

	static String thumb(JsonObject a) {
		return a.has("thumb") ? s(a, "thumb") : "/img/thumb-" + s(a, "id") + ".png";
	}

	static String bigThumb(JsonObject a) {
		return a.has("bigThumb") ? s(a, "bigThumb") : "/img/big-" + s(a, "id") + ".png";
	}

	static String categoryName(Store st, JsonObject a) {
		return s(st.byId("categories", s(a, "cid")), "name");
	}

	static String sourceName(Store st, JsonObject a) {
		JsonObject u = st.byId("users", s(a, "src"));
		return u == null ? "今日焦点" : s(u, "nickname");
	}

	static int commentCount(Store st, int type, String id) {
		int n = 0;
		for (JsonObject c : st.where("comments", "aid", id)) {
			n += i(c, "type") == type ? 1 : 0;
		}
		return n;
	}

	/** Row of the news lists (model NewsList). */
	static JsonObject newsList(Store st, JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(a, "id"));
		o.addProperty("type", "article");
		o.addProperty("title", s(a, "title"));
		o.addProperty("isBig", i(a, "big"));
		o.addProperty("thumb", thumb(a));
		o.addProperty("bigThumb", bigThumb(a));
		o.addProperty("name", sourceName(st, a));
		o.addProperty("click", i(a, "click"));
		o.addProperty("categoryName", categoryName(st, a));
		o.addProperty("time", s(a, "time"));
		o.addProperty("adIo", 0);
		o.addProperty("adUrl", "");
		return o;
	}

	/** Row of search / tag lists and related news (model News). */
	static JsonObject news(Store st, JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(a, "id"));
		o.addProperty("type", "article");
		o.addProperty("hot", i(a, "big"));
		o.addProperty("title", s(a, "title"));
		o.addProperty("categoryName", categoryName(st, a));
		o.addProperty("otherInfo", sourceName(st, a));
		o.addProperty("click", i(a, "click"));
		o.addProperty("comment", commentCount(st, 1, s(a, "id")));
		o.addProperty("thumb", thumb(a));
		o.addProperty("big_thumb", bigThumb(a));
		o.addProperty("time", s(a, "time"));
		o.addProperty("adtitle", "");
		o.addProperty("adImg", "");
		o.addProperty("adUrl", "");
		o.addProperty("adIo", 0);
		return o;
	}

	/** A row of the left-menu lists for an article (model OtherAritcle). */
	static JsonObject otherArticle(Store st, JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(a, "id"));
		o.addProperty("title", s(a, "title"));
		o.addProperty("thumb", thumb(a));
		o.addProperty("click", i(a, "click"));
		o.addProperty("name", sourceName(st, a));
		o.addProperty("description", description(a));
		JsonObject from = new JsonObject();
		from.addProperty("author", sourceName(st, a));
		o.add("from", from);
		return o;
	}

	/** A row of the left-menu lists for a person (model OtherAritcle). */
	static JsonObject otherPerson(JsonObject u, JsonObject viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(u, "id"));
		o.addProperty("name", s(u, "nickname"));
		o.addProperty("title", s(u, "nickname"));
		o.addProperty("description", s(u, "description"));
		o.addProperty("files", UserApi.avatar(u));
		o.addProperty("guanzhu", viewer != null && has(Store.list(viewer, "follows"), s(u, "id")) ? 1 : 0);
		return o;
	}

	static String description(JsonObject a) {
		return a.has("desc") ? s(a, "desc") : s(a, "title") + "。";
	}

	static JsonObject comment(Store st, JsonObject c, JsonObject viewer) {
		JsonObject u = st.byId("users", s(c, "uid"));
		JsonObject o = new JsonObject();
		o.addProperty("id", s(c, "id"));
		o.addProperty("pid", s(c, "pid"));
		o.addProperty("uid", s(c, "uid"));
		o.addProperty("nickname", u != null ? s(u, "nickname") : s(c, "nickname"));
		o.addProperty("files", UserApi.avatar(u));
		String reply = s(c, "reply");
		o.addProperty("contents", reply.isEmpty() ? s(c, "contents") : "回复@" + reply + "：" + s(c, "contents"));
		o.addProperty("time", s(c, "time"));
		o.addProperty("good", i(c, "good"));
		o.addProperty("praised", liked(st, viewer, 4, s(c, "id")));
		o.addProperty("article_id", s(c, "aid"));
		return o;
	}

	static List<JsonObject> comments(Store st, int type, String aid, JsonObject viewer) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : Store.newest(st.where("comments", "aid", aid), "time")) {
			if (i(c, "type") == type) {
				list.add(comment(st, c, viewer));
			}
		}
		return list;
	}

	static List<JsonObject> articles(Store st) {
		return Store.newest(st.all("articles"), "time");
	}

	static List<JsonObject> map(Store st, List<JsonObject> articles, String shape) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : articles) {
			l.add("news".equals(shape) ? news(st, a) : "other".equals(shape) ? otherArticle(st, a) : newsList(st, a));
		}
		return l;
	}

	// ---- handlers ----

	private static JsonObject version(Store st, Req r) {
		JsonObject v = st.root.getAsJsonObject("appVersion");
		if (!v.get("newer").getAsBoolean() || i(v, "version") <= r.integer("version", 0)) {
			return fail("当前已是最新版本");
		}
		JsonObject o = new JsonObject();
		o.addProperty("version", i(v, "version"));
		o.addProperty("versionName", s(v, "versionName"));
		o.addProperty("description", s(v, "description"));
		o.addProperty("path", "/file/" + s(v, "file"));
		return ok(o);
	}

	private static JsonObject choice(Store st, Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : Store.most(articles(st), "click")) {
			JsonObject o = new JsonObject();
			o.addProperty("id", s(a, "id"));
			o.addProperty("title", s(a, "title"));
			o.addProperty("categoryName", categoryName(st, a));
			o.addProperty("bigThumb", bigThumb(a));
			l.add(o);
		}
		return ok(paged(l, r));
	}

	private static JsonObject adRow(JsonObject ad) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "ad" + s(ad, "id"));
		o.addProperty("type", "ad");
		o.addProperty("title", s(ad, "title"));
		o.addProperty("isBig", 0);
		o.addProperty("thumb", "/img/ad-" + s(ad, "id") + ".png");
		o.addProperty("bigThumb", "/img/ad-big-" + s(ad, "id") + ".png");
		o.addProperty("name", "推广");
		o.addProperty("categoryName", "广告");
		o.addProperty("click", 0);
		o.addProperty("adIo", i(ad, "adIo"));
		o.addProperty("adUrl", "/ad/" + s(ad, "id"));
		return o;
	}

	private static JsonObject categoryList(Store st, Req r) {
		String cid = r.str("type_id");
		if (st.byId("categories", cid) == null) {
			return fail("栏目不存在");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : articles(st)) {
			JsonObject c = st.byId("categories", s(a, "cid"));
			if (s(a, "cid").equals(cid) || s(c, "pid").equals(cid)) {
				rows.add(newsList(st, a));
			}
		}
		for (JsonObject ad : st.where("ads", "cid", cid)) {
			rows.add(Math.min(rows.size(), Math.max(0, i(ad, "pos") - 1)), adRow(ad));
		}
		JsonArray heads = new JsonArray();
		for (JsonObject b : st.where("banners", "cid", cid)) {
			JsonObject a = st.byId("articles", s(b, "article"));
			JsonObject ad = st.byId("ads", s(b, "ad"));
			JsonObject h = a != null ? newsList(st, a) : ad != null ? adRow(ad) : null;
			if (h != null) {
				JsonObject o = new JsonObject();
				for (String k : new String[] {"id", "type", "title", "bigThumb", "adIo", "adUrl"}) {
					o.add(k, h.get(k));
				}
				heads.add(o);
			}
		}
		JsonObject data = paged(rows, r);
		data.add("headPic", heads);
		return ok(data);
	}

	private static JsonObject byAuthor(Store st, Req r) {
		if (st.byId("users", r.str("id")) == null) {
			return fail("作者不存在");
		}
		return ok(paged(map(st, st.where("articles", "src", r.str("id")), "list"), r));
	}

	private static JsonObject other(Store st, Req r) {
		List<JsonObject> l = new ArrayList<>();
		switch (r.integer("type", 0)) {
			case 1: // hot: tab 1 by reads, tab 2 by comments then likes
				l = Store.most(articles(st), "click");
				if (r.integer("hot", 1) == 2) {
					final Store fst = st;
					Collections.sort(l, new Comparator<JsonObject>() {
						@Override
						public int compare(JsonObject a, JsonObject b) {
							return score(fst, b) - score(fst, a);
						}
					});
				}
				return ok(paged(map(st, l, "other"), r));
			case 2: // votes
				for (JsonObject a : articles(st)) {
					if (a.has("vote")) {
						l.add(a);
					}
				}
				return ok(paged(map(st, l, "other"), r));
			case 3:
				return ok(paged(map(st, Store.newest(st.where("articles", "topic", "chart"), "time"), "other"), r));
			case 7:
				return ok(paged(map(st, Store.newest(st.where("articles", "topic", "long"), "time"), "other"), r));
			case 8: // ranking by likes
				return ok(paged(map(st, Store.most(articles(st), "good"), "other"), r));
			case 4:
				return ok(paged(people(st, "source", r.user()), r));
			case 5:
				return ok(paged(people(st, "writer", r.user()), r));
			case 6:
				return ok(paged(people(st, "translator", r.user()), r));
			default:
				return fail("未知的列表类型");
		}
	}

	private static int score(Store st, JsonObject a) {
		return commentCount(st, 1, s(a, "id")) * 1000 + i(a, "good");
	}

	private static List<JsonObject> people(Store st, String role, JsonObject viewer) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : st.where("users", "role", role)) {
			l.add(otherPerson(u, viewer));
		}
		return l;
	}

	private static JsonObject media(Store st, Req r) {
		String type = r.str("type");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : Store.newest(st.where("articles", "media", type), "time")) {
			JsonObject o = newsList(st, a);
			o.addProperty("type", type);
			o.addProperty("description", description(a));
			o.addProperty("comment", commentCount(st, 1, s(a, "id")));
			if ("picture".equals(type)) {
				JsonArray pics = new JsonArray();
				for (int n = 1; n <= 3; n++) {
					pics.add("/img/pic-" + s(a, "id") + "-" + n + ".png");
				}
				o.add("pics", pics);
			}
			l.add(o);
		}
		return type.isEmpty() ? fail("缺少类型") : ok(paged(l, r));
	}

	/** The sub-categories of a category (the "方法" list: model Method). */
	private static JsonObject methods(Store st, String pid) {
		JsonArray a = new JsonArray();
		for (JsonObject c : st.where("categories", "pid", pid)) {
			JsonObject o = c.deepCopy();
			o.addProperty("title", s(c, "name"));
			a.add(o);
		}
		return ok(a);
	}

	private static JsonObject method(Store st, Req r) {
		JsonObject c = st.byId("categories", r.str("id"));
		if (c == null) {
			return fail("内容不存在");
		}
		JsonObject o = c.deepCopy();
		o.addProperty("title", s(c, "name"));
		return ok(o);
	}

	private static JsonObject detail(Store st, Req r) {
		JsonObject a = st.byId("articles", r.str("article_id"));
		if (a == null) {
			return failObj("文章不存在或已删除");
		}
		a.addProperty("click", i(a, "click") + 1);
		String id = s(a, "id");
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", s(a, "title"));
		o.addProperty("description", description(a));
		o.addProperty("thumb", thumb(a));
		o.addProperty("bigThumb", bigThumb(a));
		o.addProperty("category_id", s(a, "cid"));
		o.addProperty("category_name", categoryName(st, a));
		o.add("keywords", a.getAsJsonArray("keywords").deepCopy());
		o.addProperty("click", s(a, "click"));
		o.addProperty("time", s(a, "time"));
		o.addProperty("commets", commentCount(st, 1, id));
		o.addProperty("good", i(a, "good"));
		o.addProperty("contents", a.has("contents") ? s(a, "contents") : "<p>" + description(a) + "</p>");
		JsonObject u = st.byId("users", s(a, "src"));
		JsonObject head = new JsonObject();
		head.addProperty("id", u == null ? "" : s(u, "id"));
		head.addProperty("type", u == null ? "" : "translator".equals(s(u, "role")) ? "writer" : s(u, "role"));
		head.addProperty("name", sourceName(st, a));
		head.addProperty("icon", UserApi.avatar(u));
		head.addProperty("description", s(u, "description"));
		head.addProperty("shouquan", i(u, "shouquan"));
		o.add("head", head);
		o.addProperty("author", sourceName(st, a));
		o.addProperty("url", "source".equals(s(u, "role")) ? "/page/" + id : "");
		List<JsonObject> hot = Store.most(comments(st, 1, id, r.user()), "good");
		o.add("hotComment", Store.array(hot.subList(0, Math.min(5, hot.size()))));
		JsonArray rel = new JsonArray();
		for (JsonObject b : articles(st)) {
			if (rel.size() < 3 && s(b, "cid").equals(s(a, "cid")) && !s(b, "id").equals(id)) {
				rel.add(news(st, b));
			}
		}
		o.add("relativeNews", rel);
		List<JsonObject> ads = st.where("ads", "cid", s(a, "cid"));
		if (!ads.isEmpty()) {
			JsonObject ad = new JsonObject();
			ad.addProperty("adTitle", s(ads.get(0), "title"));
			ad.addProperty("adImg", "/img/ad-big-" + s(ads.get(0), "id") + ".png");
			ad.addProperty("adIo", i(ads.get(0), "adIo"));
			ad.addProperty("adUrl", "/ad/" + s(ads.get(0), "id"));
			o.add("ad", ad);
		}
		if (a.has("vote")) {
			JsonObject vote = a.getAsJsonObject("vote").deepCopy();
			JsonObject viewer = r.user();
			vote.addProperty("voted", viewer != null && has(Store.list(vote, "voters"), s(viewer, "id")) ? 1 : 0);
			vote.remove("voters");
			o.add("vote", vote);
		}
		return ok(o);
	}

	static boolean liked(Store st, JsonObject user, int type, String id) {
		if (user == null) {
			return false;
		}
		for (JsonObject l : st.where("likes", "uid", s(user, "id"))) {
			if (i(l, "type") == type && s(l, "id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Likes an article (1), post (2), activity (3) or comment/answer (4). */
	static JsonObject like(Store st, Req r, int type, String id) {
		String[] arrays = {null, "articles", "posts", "events", "comments"};
		JsonObject target = type >= 1 && type <= 4 ? st.byId(arrays[type], id) : null;
		if (target == null) {
			return fail("点赞的内容不存在");
		}
		JsonObject user = r.user();
		if (liked(st, user, type, id)) {
			return fail("您已经赞过了");
		}
		if (user != null) {
			JsonObject l = new JsonObject();
			l.addProperty("uid", s(user, "id"));
			l.addProperty("type", type);
			l.addProperty("id", id);
			st.arr("likes").add(l);
		}
		target.addProperty("good", i(target, "good") + 1);
		return ok("点赞成功");
	}

	/** Stores a comment of type 1 article, 2 post, 3 activity (5 = question answer, see UserApi). */
	static JsonObject addComment(Store st, Req r) throws Exception {
		int type = r.integer("type", 1);
		String aid = r.str("article_id");
		String[] arrays = {null, "articles", "posts", "events"};
		if (type < 1 || type > 3 || st.byId(arrays[type], aid) == null) {
			return fail("评论的内容不存在");
		}
		String text = r.str("contents");
		try {
			text = URLDecoder.decode(text, "UTF-8"); // the client encodes it once before sending
		} catch (IllegalArgumentException e) {
			// not encoded: keep as sent
		}
		return ok(comment(st, storeComment(st, r, type, aid, text), r.user()));
	}

	static JsonObject storeComment(Store st, Req r, int type, String aid, String text) {
		text = text.trim();
		if (text.isEmpty()) {
			throw new Refused("请输入评论内容");
		}
		if (text.length() > 100) {
			throw new Refused("评论不能超过100字");
		}
		JsonObject user = r.user();
		JsonObject c = new JsonObject();
		c.addProperty("type", type);
		c.addProperty("aid", aid);
		c.addProperty("pid", r.str("pid").isEmpty() ? "0" : r.str("pid"));
		c.addProperty("uid", user == null ? "0" : s(user, "id"));
		if (user == null) {
			c.addProperty("nickname", "网友");
		}
		if (!r.str("pid").isEmpty() && !r.str("nickname").isEmpty()) {
			c.addProperty("reply", r.str("nickname"));
		}
		c.addProperty("contents", text);
		c.addProperty("time", Store.now());
		c.addProperty("good", 0);
		return st.insert("comments", c);
	}

	/** A refused request inside a helper: turned into a failure envelope by the dispatcher. */
	static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	private static JsonObject collect(Store st, Req r) {
		JsonObject user = r.user();
		if (user == null) {
			return fail("请先登录");
		}
		String id = r.str("id");
		int type = r.integer("type", 1);
		if (st.byId(type == 2 ? "posts" : "articles", id) == null) {
			return fail("收藏的内容不存在");
		}
		JsonObject found = null;
		for (JsonObject c : st.where("collects", "uid", s(user, "id"))) {
			if (s(c, "id").equals(id) && i(c, "type") == type) {
				found = c;
			}
		}
		if (r.integer("collect", 1) != 1) {
			if (found != null) {
				st.remove("collects", found);
			}
			return ok("已取消收藏");
		}
		if (found == null) {
			JsonObject c = new JsonObject();
			c.addProperty("uid", s(user, "id"));
			c.addProperty("type", type);
			c.addProperty("id", id);
			c.addProperty("time", Store.now());
			st.arr("collects").add(c);
		}
		return ok("收藏成功");
	}

	private static JsonObject search(Store st, Req r, String word, String empty) {
		if (word.isEmpty()) {
			return fail(empty);
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : articles(st)) {
			if (s(a, "title").contains(word) || description(a).contains(word) || has(a.getAsJsonArray("keywords"), word)) {
				l.add(news(st, a));
			}
		}
		return ok(paged(l, r));
	}

	private static JsonObject tags(Store st) {
		JsonArray a = new JsonArray();
		for (JsonObject t : st.all("tags")) {
			JsonObject o = t.deepCopy();
			o.addProperty("files", "/img/tag-" + s(t, "id") + ".png");
			a.add(o);
		}
		return ok(a);
	}

	/** HTML of an ad page (/ad/ID, /ad/splash) or of an article's source page (/page/ID). */
	static String page(Store st, boolean ad, String id) {
		JsonObject o = ad ? ("splash".equals(id) ? st.root.getAsJsonObject("splash") : st.byId("ads", id)) : st.byId("articles", id);
		if (o == null) {
			return null;
		}
		String title = s(o, "title");
		String body = ad ? "<p>" + s(o, "desc") + "</p>" : "<p>来源：" + sourceName(st, o) + "　" + s(o, "time") + "</p>"
				+ (o.has("contents") ? s(o, "contents") : "<p>" + description(o) + "</p>");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}
}

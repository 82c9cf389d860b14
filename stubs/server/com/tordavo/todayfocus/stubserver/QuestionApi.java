package com.tordavo.todayfocus.stubserver;

import static com.tordavo.todayfocus.stubserver.Store.fail;
import static com.tordavo.todayfocus.stubserver.Store.i;
import static com.tordavo.todayfocus.stubserver.Store.ok;
import static com.tordavo.todayfocus.stubserver.Store.paged;
import static com.tordavo.todayfocus.stubserver.Store.s;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Question routes: questions, answers (comments of type 5), counts, and feedback. */
final class QuestionApi {

	static final int ANSWER = 5;

	private QuestionApi() {
	}

	static JsonObject handle(String route, Req r) {
		Store st = r.store;
		switch (route) {
			case "question/questionCategory":
				return ok(st.arr("questionCategories").deepCopy());
			case "question/question":
				return ask(st, r);
			case "question/getQuestions":
				return ok(paged(rows(st, Store.newest(filter(st, r.str("category_id")), "time")), r));
			case "question/getHotQuestion":
				return ok(paged(Store.most(rows(st, Store.newest(st.all("questions"), "time")), "count_answer"), r));
			case "question/QuestionInfo":
				JsonObject q = st.byId("questions", r.str("id"));
				return q == null ? fail("问题不存在") : ok(question(st, q));
			case "question/QuestionComment":
				return ok(paged(NewsApi.comments(st, ANSWER, r.str("id"), r.user()), r));
			case "question/doAnswer":
				if (st.byId("questions", r.str("id")) == null) {
					return fail("问题不存在");
				}
				UserApi.need(r);
				return ok(NewsApi.comment(st, NewsApi.storeComment(st, r, ANSWER, r.str("id"), r.str("contents")), r.user()));
			case "question/goodAnswer":
				return NewsApi.like(st, r, 4, r.str("id"));
			case "question/getMyQuestions":
				return ok(paged(rows(st, Store.newest(st.where("questions", "uid", s(UserApi.need(r), "id")), "time")), r));
			case "question/getMyAnswer":
				return ok(paged(answers(st, UserApi.need(r), false), r));
			case "question/GetCommentsByUser":
				return ok(paged(answers(st, UserApi.need(r), true), r));
			case "question/countUserInfo":
				return counts(st, UserApi.need(r));
			case "question/GetMyComment":
				JsonObject c = new JsonObject();
				c.addProperty("count", answers(st, UserApi.need(r), true).size());
				return ok(c);
			case "question/recommend":
				return feedback(st, r);
			default:
				return null;
		}
	}

	static JsonObject question(Store st, JsonObject q) {
		JsonObject u = st.byId("users", s(q, "uid"));
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "title", "contents", "time", "uid"}) {
			o.addProperty(k, s(q, k));
		}
		o.addProperty("nickname", s(u, "nickname"));
		o.addProperty("files", UserApi.avatar(u));
		o.addProperty("category_id", s(q, "cid"));
		o.addProperty("category_name", s(st.byId("questionCategories", s(q, "cid")), "name"));
		o.addProperty("count_answer", NewsApi.commentCount(st, ANSWER, s(q, "id")));
		return o;
	}

	private static List<JsonObject> filter(Store st, String cid) {
		return cid.isEmpty() ? st.all("questions") : st.where("questions", "cid", cid);
	}

	private static List<JsonObject> rows(Store st, List<JsonObject> questions) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject q : questions) {
			l.add(question(st, q));
		}
		return l;
	}

	private static JsonObject ask(Store st, Req r) {
		JsonObject u = UserApi.need(r);
		if (st.byId("questionCategories", r.str("category_id")) == null) {
			return fail("请选择问题分类");
		}
		if (r.str("title").isEmpty()) {
			return fail("请输入问题");
		}
		JsonObject q = new JsonObject();
		q.addProperty("cid", r.str("category_id"));
		q.addProperty("uid", s(u, "id"));
		q.addProperty("title", r.str("title"));
		q.addProperty("contents", r.str("contents"));
		q.addProperty("time", Store.now());
		return ok(question(st, st.insert("questions", q)));
	}

	/**
	 * The user's own answers (toMe false), or what others wrote to the user (toMe true): answers
	 * to the user's questions and replies to the user's comments. Each row carries the question
	 * or article id and title.
	 */
	private static List<JsonObject> answers(Store st, JsonObject u, boolean toMe) {
		String me = s(u, "id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : Store.newest(st.all("comments"), "time")) {
			JsonObject q = i(c, "type") == ANSWER ? st.byId("questions", s(c, "aid")) : null;
			JsonObject parent = st.byId("comments", s(c, "pid"));
			boolean keep = toMe ? !s(c, "uid").equals(me) && (q != null && s(q, "uid").equals(me) || parent != null && s(parent, "uid").equals(me))
					: q != null && s(c, "uid").equals(me);
			if (keep) {
				JsonObject o = NewsApi.comment(st, c, u);
				o.addProperty("type", i(c, "type"));
				o.addProperty("title", q != null ? s(q, "title") : s(st.byId("articles", s(c, "aid")), "title"));
				l.add(o);
			}
		}
		return l;
	}

	private static JsonObject counts(Store st, JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("count_question", st.where("questions", "uid", s(u, "id")).size());
		o.addProperty("count_answer", answers(st, u, false).size());
		o.addProperty("count_reply", answers(st, u, true).size());
		return ok(o);
	}

	private static JsonObject feedback(Store st, Req r) {
		if (r.str("contents").isEmpty()) {
			return fail("请输入反馈内容");
		}
		JsonObject u = r.user();
		JsonObject f = new JsonObject();
		f.addProperty("uid", u == null ? "0" : s(u, "id"));
		f.addProperty("contents", r.str("contents"));
		f.addProperty("contact", r.str("contact"));
		f.addProperty("time", Store.now());
		st.insert("feedback", f);
		return ok("感谢您的反馈");
	}
}

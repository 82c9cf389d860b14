/*
 * Collects the server endpoint addresses the app calls, each built by appending a path to one
 * shared base address. Every field is a compile-time constant, since it joins only string literals
 * and other constants. Callers such as FindPasswordActivity therefore get the value copied into
 * their own compiled code, and a change to the base or a path takes effect there only after those
 * callers are recompiled. The fields are grouped roughly by path prefix: category, article,
 * question, user, message, group, post and activity.
 */
package com.tordavo.todayfocus.app;

public class ActionURL {

	/**
	 * Base address ending in a slash; most paths below start without one, so LOGIN, for example,
	 * becomes the base followed directly by user/login.
	 */
	public static final String URL = "https://www.newsportal.example/api4/";

	public static final String AD_SPLASH = URL + "ad/startad";

	public static final String CHOICE = URL + "category/choice";

	/**
	 * CATEGORIES and GONG_LUE_CATEGORY both resolve to the same category/categorys address.
	 */
	public static final String CATEGORIES = URL + "category/categorys";

	public static final String ARTICLE_lIST = URL + "category/ArticleList2";

	public static final String NEWS_LIST = URL + "category/articleList";

	public static final String NEWS_LIST_MAIN =URL + "category/kd";

	public static final String NEWS_DETAIL = URL + "article/articleDetail";

	public static final String QUESTION_LIST_NEW = URL + "question/getQuestions";

	public static final String QUESTION_LIST_HOT = URL + "question/getHotQuestion";

	public static final String QUESTION_DETAIL = URL + "question/QuestionInfo";

	public static final String QUESTION_COMMENT_LIST = URL + "question/QuestionComment";

	public static final String REPLY_ME = URL + "question/GetCommentsByUser";

	public static final String MY_QUESTION = URL + "question/getMyQuestions";

	public static final String MY_REPLY = URL + "question/getMyAnswer";

	public static final String USER_COUNT = URL + "question/countUserInfo";

	public static final String GET_MY_COMMENT_COUNT = URL + "question/GetMyComment";

	public static final String ARTICLE_COLLECT = URL + "article/collect";
	public static final String ARTICLE_ZAN = URL + "article/zan";

	public static final String OTHERARITCLE = URL + "category/otherAritcle";

	public static final String SUBMITVOTE = URL + "user/userVote";

	public static final String COMMENT_LIST = URL + "/article/commentList";


	public static final String COMMENT_ADD = URL + "article/addComment";

	public static final String COMMENT_PRAISE = URL + "article/commentGood";

	public static final String QUESTION_PRAISE = URL + "question/goodAnswer";

	public static final String NEWS_PRAISE = URL + "article/favorite";

	public static final String QUESTION_ANSWER = URL + "question/doAnswer";

	public static final String NEW_LIST = URL + "category/listArticle";


	public static final String DISCOVERY = URL + "tags/tags";

	public static final String CHANNEL_LIST = URL + "tags/tagsArticleList";

	public static final String MEDIA = URL + "category/media";

	public static final String GONG_LUE_CATEGORY = URL + "category/categorys";

	public static final String GONG_LUE_DETAIL = URL + "category/gonglue";
	public static final String MY_COMMENT = URL + "user/myComment";

	public static final String USER_GRADE = URL + "user/myDengji";

	public static final String HOT_KEYWORDS = URL + "category/keywords";
	/**
	 * Account endpoints from here through UDLOAD_CONTRIBUTE_PIC all sit under the user/ prefix.
	 */
	public static final String LOGIN = URL + "user/login";
	public static final String USER_OAUTH = URL + "user/oauth";

	public static final String LOGOUT = URL + "user/loginout";

	public static final String REGISTER = URL + "user/register";
	/**
	 * FindPasswordActivity posts a map holding only an email key to this address and reads status
	 * and data fields from the JSON reply.
	 */
	public static final String FIND_PASSWORD = URL + "user/findPassword";
	public static final String CONTRIBUTE = URL + "user/saveSubmission";
	public static final String UDPATE_USER_INFO = URL + "user/alterUserInfo";
	public static final String USER_AVATAR = URL + "user/ChangeUserInfo";
	public static final String UDLOAD_CONTRIBUTE_PIC = URL + "user/addImage";
	/**
	 * The next three return to the question/ prefix even though they sit among the user endpoints;
	 * FEEDBACK_ADD, for instance, posts to question/recommend.
	 */
	public static final String QUESTION_CATEGORY = URL + "question/questionCategory";
	public static final String QUESTION_PUBLISH = URL + "question/question";
	public static final String FEEDBACK_ADD = URL + "question/recommend";
	public static final String USER_ARTICLE = URL + "user/myArticle";
	public static final String MY_COLLECTION = URL + "user/myCollect";

	public static final String USER_FOLLOW = URL + "user/myfriend";

	public static final String FOLLOW = URL + "user/relations";

	public static final String VERSION_UPDATE = URL + "sys/appVersion";

	public static final String PUUBLISH_NOTICE = URL + "article/SinglePage";

	public static final String USRE_INFO_OTHER = URL + "user/othercenter";

	public static final String USRE_GIVE_SCORE = URL + "user/dashang";

	public static final String SCORE_DETAIL = URL + "user/scoreDetail";

	public static final String SEARCH = URL + "article/search";

	/**
	 * Messaging endpoints for sending, the full history and the unread lists share the message/
	 * prefix.
	 */
	public static final String MESSAGE_SEND = URL + "message/sendMessage";

	public static final String MESSAGE_HISTORY = URL + "message/message";
	public static final String MESSAGE_NO_READ = URL + "message/noReadList";
	public static final String MESSAGE_USER = URL + "message/noRead";
	public static final String GROUP_LIST = URL + "group/list";
	public static final String GROUP_LISTBYPINYIN = URL + "group/listByPinyin";
	public static final String GROUP_COLLECT = URL + "group/collect";
	public static final String GROUP_SCHOOLAPPLY = URL + "group/schoolApply";
	public static final String GROUP_MASTER = URL + "group/master";

	public static final String GROUP = URL + "post/list";
	public static final String LIST_BYBANKUA = URL + "post/listByBankuai";
	public static final String LIST_FOLLOW = URL + "post/listByGuanzhu";
	public static final String POST_DELETE = URL + "post/delete";
	public static final String ARTICLE_DELETE_EDIT =URL + "user/OperateSubmission";

	/**
	 * This address adds an index.php segment after the base, so it ends in index.php/post/list
	 * while GROUP uses post/list directly.
	 */
	public static final String CIRCLE_SEARCH_RESULT =URL + "index.php/post/list";

	public static final String POST_ADD = URL + "post/add";
	
	public static final String POST_DETAIL = URL + "post/detail";

	/**
	 * Activity list, detail and join sit directly under activity/, while ACTIVITY_JOINLIST and
	 * ACTIVITY_ORGANIZE carry the index.php segment.
	 */
	public static final String LIST_ACTIVITY = URL + "activity/list";
	
	public static final String ACTIVITY_DETAIL = URL + "activity/detail";
	
	public static final String ACTIVITY_JOIN = URL + "activity/join";

	
	public static final String ACTIVITY_JOINLIST = URL + "index.php/activity/joinList";

	
	public static final String ACTIVITY_ORGANIZE = URL + "index.php/activity/list";


}

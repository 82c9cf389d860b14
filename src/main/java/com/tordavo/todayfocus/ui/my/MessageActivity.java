/*
 * Lists the signed-in user's messages under two tabs and sends replies. onCreate redirects to
 * login when no user is stored, then selectTab(false) loads the all tab. Tab taps and placeholder
 * taps go through loadFirstPage, which cancels the pending request, clears the rows and asks
 * loadData for page 1 of the endpoint that the tab picks. ListHandler turns data.list into Message
 * rows and refreshes the unread count after each successful page. Tapping a row sets replyTo and
 * shows the reply box; send posts the text to that sender and reloads the current tab on success.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's messages: all of them (message/message) or the unread ones
 * (message/noReadList, with their count from message/noRead on the tab), paged by data.pages.
 * Tapping a message opens a reply to its sender (message/sendMessage).
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Fetched once in onCreate; every request reads its token from here.
	 */
	private User user;
	/**
	 * Picks the endpoint in loadData: the unread list when true, the full history when false.
	 */
	private boolean showUnread;
	private TextView allTab, unreadTab;
	private View loadingLayout, loadFailLayout, loadNullLayout, replyLayout;
	private EditText replyEdt;
	private XListView xlistview;
	private MessageAdapter adapter = new MessageAdapter();
	/**
	 * The row whose sender gets the next reply; it stays set across tab switches and reloads until
	 * a send succeeds.
	 */
	private Message replyTo;
	/**
	 * True from loadData until either ListHandler callback runs; onLoadMore checks it so page
	 * requests do not overlap.
	 */
	private boolean mLoading;
	/**
	 * The latest list request, which loadFirstPage cancels before asking for a new first page.
	 */
	private HttpHandler<String> handler;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		user = MyApplication.getInstance().getUser_2();
		// setContentView has already run, but finish and return stop before any view is wired or
		// any request is sent.
		if (user == null) {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
			return;
		}
		int avatarWidth = (int) getResources().getDimension(R.dimen.avatar_width);
		options = CommonUtil.getRoundedImageBuilder(avatarWidth).build();

		((TextView) findViewById(R.id.titleTxt)).setText(R.string.circle_message_title);
		allTab = (TextView) findViewById(R.id.message_all);
		unreadTab = (TextView) findViewById(R.id.message_unread);
		allTab.setOnClickListener(this);
		unreadTab.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(R.string.circle_message_none);
		replyLayout = findViewById(R.id.message_reply_layout);
		replyEdt = (EditText) findViewById(R.id.message_reply_edt);
		findViewById(R.id.message_reply_btn).setOnClickListener(this);

		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setPullRefreshEnable(false);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header views; with one header, a tap at position 1 selects row
				// 0, and positions past the rows are ignored.
				position -= xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					replyTo = adapter.getItem(position);
					// The hint names the chosen sender through the circle_message_reply_to format
					// string.
					replyEdt.setHint(getString(R.string.circle_message_reply_to, replyTo.nickname));
					replyLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		selectTab(false);
	}

	private void selectTab(boolean unread) {
		// Tapping the tab that is already selected still reloads it from page 1.
		showUnread = unread;
		allTab.setSelected(!unread);
		unreadTab.setSelected(unread);
		loadFirstPage();
	}

	private void loadFirstPage() {
		if (handler != null) {
			handler.cancel(true);
		}
		// The rows are cleared and the list hidden at once, so the old tab's rows never show under
		// the new tab's spinner.
		adapter.messages.clear();
		adapter.notifyDataSetChanged();
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		// loadData sends getCurrentPage, so the page must be set to 1 first.
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	private void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", user.getToken());
		requestMap.put("page", page);
		requestMap.put("limit", 20);
		// Both tabs page 20 at a time with the same ListHandler; only the URL differs.
		handler = HttpUtil.post(context, showUnread ? ActionURL.MESSAGE_NO_READ : ActionURL.MESSAGE_HISTORY,
				requestMap, new ListHandler());
	}

	/**
	 * The unread count goes on the unread tab ("未读(3)"); data is the count, or an object with
	 * "count".
	 */
	private void loadUnreadCount() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", user.getToken());
		HttpUtil.post(context, ActionURL.MESSAGE_USER, requestMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject object = new JSONObject(content);
				if (object.optInt("status") == 1) {
					JSONObject data = object.optJSONObject("data");
					// data may be an object or a number. {"count":5} gives 5 through
					// optJSONObject, while a bare 3 makes optJSONObject return null and
					// optInt("data") give 3; a count of 0 restores the plain tab label.
					int count = data != null ? data.optInt("count") : object.optInt("data");
					unreadTab.setText(count > 0 ? getString(R.string.circle_message_unread_count, count)
							: getString(R.string.circle_message_unread));
				}
			}

			// A failed count request leaves the tab label as it was.
			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_all:
			selectTab(false);
			break;
		case R.id.message_unread:
			selectTab(true);
			break;
		case R.id.message_reply_btn:
			send();
			break;
		case R.id.view_load_fail:
		// Both placeholders retry the current tab from page 1.
		case R.id.view_load_null:
			loadFirstPage();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty reply is refused with a toast.
	 */
	private void send() {
		String contents = replyEdt.getText().toString().trim();
		// Without a chosen row nothing happens, not even the empty-text toast.
		if (replyTo == null) {
			return;
		}
		if (TextUtils.isEmpty(contents)) {
			showToast(getString(R.string.circle_message_empty));
			return;
		}
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", user.getToken());
		// uid is the sender of the chosen row, as parsed from data.list.
		requestMap.put("uid", replyTo.uid);
		requestMap.put("contents", contents);
		HttpUtil.post(context, ActionURL.MESSAGE_SEND, requestMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject object = new JSONObject(content);
				String data = object.optString("data");
				if (object.optInt("status") == 1) {
					showToast(getString(R.string.circle_message_sent));
					replyEdt.setText("");
					replyLayout.setVisibility(View.GONE);
					// After a successful send the box is cleared and hidden, the target is
					// dropped, and the current tab reloads from page 1.
					replyTo = null;
					loadFirstPage();
				} else if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// The send_failed toast shows only when hasShowErrorToast returns false.
				if (!HttpUtil.hasShowErrorToast(error)) {
					Toast.makeText(context, R.string.circle_message_send_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}, getString(R.string.circle_message_sending));
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// A load-more that arrives while a page is pending is dropped.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class ListHandler extends HttpResponseHandler {

		/**
		 * data.list rows: uid (sender), nickname, files (avatar), contents, time.
		 */
		@Override
		public void onSuccess(String content) throws Exception {
			mLoading = false;
			loadingLayout.setVisibility(View.GONE);
			JSONObject object = new JSONObject(content);
			JSONObject dataObject = object.optJSONObject("data");
			// A missing status reads as 0. On a rejection, the data text is toasted if non-empty,
			// and the empty placeholder shows only if no rows remain, so a failed later page keeps
			// the earlier rows.
			if (object.optInt("status") != 1 || dataObject == null) {
				String data = object.optString("data");
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				loadNullLayout.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
				xlistview.update(false);
				return;
			}
			// getInt and getJSONArray throw when pages or list is missing, which leaves onSuccess
			// by exception with the spinner already hidden and no count refresh.
			xlistview.setPageCount(dataObject.getInt("pages"));
			JSONArray list = dataObject.getJSONArray("list");
			// Page 1 replaces the rows and later pages append, so two pages of 20 give 40 rows.
			if (xlistview.getCurrentPage() == 1) {
				adapter.messages.clear();
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				// Entries that are not JSON objects are skipped; missing fields read as "" through
				// optString.
				if (item == null) {
					continue;
				}
				Message message = new Message();
				message.uid = item.optString("uid");
				message.nickname = item.optString("nickname");
				message.files = item.optString("files");
				message.contents = item.optString("contents");
				message.time = item.optString("time");
				adapter.messages.add(message);
			}
			adapter.notifyDataSetChanged();
			loadNullLayout.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			xlistview.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			xlistview.update(true);
			// Reading the unread list marks those messages read, so the count follows each page.
			loadUnreadCount();
		}

		@Override
		public void onFailure(Throwable error) {
			mLoading = false;
			loadingLayout.setVisibility(View.GONE);
			// The failure placeholder shows only when nothing is listed; otherwise only the list
			// is told that the load failed.
			if (adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.VISIBLE);
			}
			HttpUtil.hasShowErrorToast(error);
			xlistview.update(false);
		}
	}

	/**
	 * Holds one parsed row: uid is the reply target and files is the avatar URL.
	 */
	private static class Message {
		String uid, nickname, files, contents, time;
	}

	private class MessageAdapter extends BaseAdapter {

		/**
		 * The activity's handlers and loadFirstPage read and change this list directly, each
		 * followed by notifyDataSetChanged.
		 */
		private List<Message> messages = new ArrayList<Message>();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Message getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they do not follow a message across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
			}
			Message message = getItem(position);
			// Avatars use the rounded options built in onCreate; the row's views are looked up
			// again on every bind.
			ImageLoader.getInstance().displayImage(message.files,
					(ImageView) convertView.findViewById(R.id.msg_icon), options);
			((TextView) convertView.findViewById(R.id.msg_nickname)).setText(message.nickname);
			((TextView) convertView.findViewById(R.id.msg_time)).setText(message.time);
			((TextView) convertView.findViewById(R.id.msg_content)).setText(message.contents);
			return convertView;
		}
	}
}

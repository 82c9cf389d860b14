/*
 * A screen listing a board's groups by letter, with a letter bar that jumps to each letter.
 * loadData posts the board id. ListHandler passes the reply to parse, which groups rows by their
 * first letter through addRow and flattens them in order. The same row list then feeds MoreAdapter
 * and showLetters, so a letter's position in the bar matches its first row in the list. Each row's
 * button calls collect, which flips the row's collected flag locally on status 1. The Handler
 * hides the letter popup 800 ms after the last tap and is cleared in onDestroy.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子-更多: the groups of a board (extra "group_id", an int) by the first letter of their pinyin,
 * with a letter bar to jump to a letter. A row opens the group; its button follows or unfollows
 * the group (signed in). The "回校认证" button opens the school verification page.
 */
public class Group_MoreActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra for the board id, read as an int.
	 */
	public static final String GROUP_ID = "group_id";

	/**
	 * Defaults to 0 when the extra is missing, and is sent as "pid".
	 */
	private int groupId;
	private View loadingLayout, loadFailLayout, loadNullLayout;
	private ListView listView;
	private LinearLayout scrollbar;
	private TextView toastTxt;
	private MoreAdapter adapter = new MoreAdapter();
	/**
	 * Created on the thread that runs onCreate, so hideToast runs there too.
	 */
	private Handler handler = new Handler();
	private DisplayImageOptions options;

	/**
	 * A single instance, so removeCallbacks can cancel a pending hide before a new one is posted.
	 */
	private final Runnable hideToast = new Runnable() {
		@Override
		public void run() {
			toastTxt.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_more);
		groupId = getIntent().getIntExtra(GROUP_ID, 0);
		options = CommonUtil.getImageBuilder().build();

		((TextView) findViewById(R.id.titleTxt)).setText(R.string.circle_more_title);
		// The button leads to the verification page when signed in, otherwise to login.
		findViewById(R.id.group_more_homecoming).setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		scrollbar = (LinearLayout) findViewById(R.id.group_more_scrollbar);
		toastTxt = (TextView) findViewById(R.id.group_more_toast);
		listView = (ListView) findViewById(R.id.group_more_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto list positions; letter headers are part of each row,
				// not separate items.
				Row row = adapter.getItem(position);
				Intent intent = new Intent(context, GroupActivity.class);
				intent.putExtra(GroupActivity.GROUP_ID, row.id);
				// Besides the id, the group's name is passed as "group_name".
				intent.putExtra("group_name", row.name);
				startActivity(intent);
			}
		});
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A hide still pending at destroy would otherwise run against the destroyed screen's
		// views.
		handler.removeCallbacks(hideToast);
	}

	private void loadData() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The token is optional; without it the request still goes out, and groups are sent with
		// their own is_collect.
		requestMap.put("pid", groupId);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.GROUP_LISTBYPINYIN, requestMap, new ListHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_more_homecoming:
			if (MyApplication.getInstance().getUser_2() != null) {
				startActivity(new Intent(context, Group_More_HomecomingActivity.class));
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadData();
			break;
		default:
			break;
		}
	}

	/**
	 * data is an array of sections {"key":"A","list":[group...]}, or of groups carrying their own
	 * "key" (or "pinyin"); a group has id, name, pic and is_collect. Rows keep the server's order
	 * within a letter, letters in order of first appearance.
	 */
	private List<Row> parse(JSONArray array) {
		// LinkedHashMap keeps letters in order of first appearance. For example, groups keyed "b",
		// "a", "B" give sections B = [1st, 3rd] and A = [2nd], flattened to 1st, 3rd, 2nd.
		Map<String, List<Row>> sections = new LinkedHashMap<String, List<Row>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			// An item with a "list" array is a section: every group in it takes the section's key,
			// whatever key the group itself carries.
			JSONArray groups = item.optJSONArray("list");
			if (groups != null) {
				for (int j = 0; j < groups.length(); j++) {
					JSONObject group = groups.optJSONObject(j);
					if (group != null) {
						addRow(sections, item.optString("key"), group);
					}
				}
			} else {
				String key = item.optString("key");
				// A flat group without "key" falls back to "pinyin"; with neither, addRow files it
				// under "#".
				if (TextUtils.isEmpty(key)) {
					key = item.optString("pinyin");
				}
				addRow(sections, key, item);
			}
		}
		List<Row> rows = new ArrayList<Row>();
		for (Map.Entry<String, List<Row>> entry : sections.entrySet()) {
			rows.addAll(entry.getValue());
		}
		return rows;
	}

	private void addRow(Map<String, List<Row>> sections, String key, JSONObject group) {
		Row row = new Row();
		// Only the first character counts, in upper case: "beijing" gives "B". An empty key gives
		// "#".
		row.key = TextUtils.isEmpty(key) ? "#" : key.substring(0, 1).toUpperCase();
		row.id = group.optString("id");
		row.name = group.optString("name");
		row.pic = group.optString("pic");
		row.collected = group.optBoolean("is_collect");
		// Groups are appended to their letter's list in the server's order, so duplicates under
		// one letter are kept.
		List<Row> list = sections.get(row.key);
		if (list == null) {
			list = new ArrayList<Row>();
			sections.put(row.key, list);
		}
		list.add(row);
	}

	/**
	 * Adds one letter view for each run of equal keys. Since parse keeps each letter's rows
	 * together, each letter appears once.
	 */
	private void showLetters(List<Row> rows) {
		scrollbar.removeAllViews();
		for (int i = 0; i < rows.size(); i++) {
			final Row row = rows.get(i);
			// A row that repeats the previous row's key adds no letter.
			if (i > 0 && row.key.equals(rows.get(i - 1).key)) {
				continue;
			}
			// The index of the letter's first row, captured so a tap jumps to that row.
			final int position = i;
			TextView letter = new TextView(context);
			letter.setText(row.key);
			letter.setGravity(Gravity.CENTER);
			letter.setTextColor(0xFF515151);
			// Padding is given in pixels, not dp.
			letter.setPadding(8, 4, 8, 4);
			letter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.setSelection(position);
					toastTxt.setText(row.key);
					toastTxt.setVisibility(View.VISIBLE);
					// Tapping again within 800 ms cancels the earlier hide, so the popup stays
					// until 800 ms after the last tap.
					handler.removeCallbacks(hideToast);
					handler.postDelayed(hideToast, 800);
				}
			});
			scrollbar.addView(letter);
		}
	}

	/**
	 * When signed out this only opens the login screen. Otherwise it posts the group id to toggle
	 * the follow.
	 */
	private void collect(final Row row) {
		User user = MyApplication.getInstance().getUser_2();
		if (user == null) {
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", user.getToken());
		requestMap.put("group_id", row.id);
		HttpUtil.post(context, ActionURL.GROUP_COLLECT, requestMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject object = new JSONObject(content);
				if (object.optInt("status") == 1) {
					// Flipped locally on status 1 only; the screen does not fetch the list again.
					row.collected = !row.collected;
					adapter.notifyDataSetChanged();
				} else {
					String data = object.optString("data");
					if (!TextUtils.isEmpty(data)) {
						showToast(data);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// The fallback toast is shown only when HttpUtil has not already shown an error.
				if (!HttpUtil.hasShowErrorToast(error)) {
					Toast.makeText(context, R.string.circle_collect_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			loadingLayout.setVisibility(View.GONE);
			JSONObject object = new JSONObject(content);
			JSONArray array = object.optJSONArray("data");
			// "data" must be an array here; status 1 with any other shape shows the empty view.
			if (object.optInt("status") == 1 && array != null) {
				List<Row> rows = parse(array);
				adapter.rows = rows;
				adapter.notifyDataSetChanged();
				// The letter bar is rebuilt from the same list just given to the adapter, so its
				// jump positions match the rows.
				showLetters(rows);
				// The empty view appears when every entry was skipped, even though the reply
				// succeeded.
				loadNullLayout.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				loadNullLayout.setVisibility(View.VISIBLE);
				String data = object.optString("data");
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			HttpUtil.hasShowErrorToast(error);
		}
	}

	/**
	 * One group as a list row; key is already cut to a single upper-case letter or "#".
	 */
	private static class Row {
		String key, id, name, pic;
		boolean collected;
	}

	private class MoreAdapter extends BaseAdapter {

		/**
		 * Replaced as a whole on each load; starts empty so the list can be bound before data
		 * arrives.
		 */
		private List<Row> rows = new ArrayList<Row>();

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Row getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_group_more, parent, false);
			}
			final Row row = getItem(position);
			TextView key = (TextView) convertView.findViewById(R.id.group_more_key);
			// The letter header shows only on the first row of a letter. For example, keys A, A, B
			// show it on rows 0 and 2.
			boolean first = position == 0 || !row.key.equals(getItem(position - 1).key);
			key.setVisibility(first ? View.VISIBLE : View.GONE);
			key.setText(row.key);
			ImageLoader.getInstance().displayImage(row.pic,
					(ImageView) convertView.findViewById(R.id.group_more_icon), options);
			((TextView) convertView.findViewById(R.id.group_more_value)).setText(row.name);
			TextView collectBtn = (TextView) convertView.findViewById(R.id.group_more_collect);
			// The button shows the local collected flag, which collect flips after a successful
			// call.
			collectBtn.setText(row.collected ? R.string.circle_followed : R.string.circle_follow);
			// The listener is set again on each bind, so a recycled row's button acts on the group
			// it now shows.
			collectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					collect(row);
				}
			});
			return convertView;
		}
	}
}

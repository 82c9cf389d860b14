/*
 * A screen listing recommended people to follow, loaded once in onCreate and again by tapping the
 * fail or empty view. ListHandler turns the JSON into Master objects and replaces MasterAdapter's
 * list. Each row's button calls follow, which posts the person's id. On status 1 it only flips the
 * local followed flag and redraws; the list is not fetched again. Rows and their buttons read the
 * same Master objects, so a change made by follow shows the next time the row is drawn.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子达人: the recommended people (group/master) to follow. A row opens the person's page; its
 * button follows or unfollows (user/relations, which toggles).
 */
public class Group_MasterActivity extends BaseActivity implements View.OnClickListener {

	private View loadingLayout, loadFailLayout, loadNullLayout;
	/**
	 * Created with the field, so the list view can be bound in onCreate before any data arrives;
	 * it starts empty.
	 */
	private MasterAdapter adapter = new MasterAdapter();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_master);
		int avatarWidth = (int) getResources().getDimension(R.dimen.avatar_width);
		// The avatar dimension sets the rounding, so row icons show as round avatars.
		options = CommonUtil.getRoundedImageBuilder(avatarWidth).build();

		((TextView) findViewById(R.id.titleTxt)).setText(R.string.circle_master_title);
		loadingLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.group_master_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, OtherUserInfoActivity.class);
				// The id is passed as a string under "userId".
				intent.putExtra("userId", adapter.getItem(position).id);
				startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The token is added only when signed in; the list is still requested without it.
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.GROUP_MASTER, requestMap, new ListHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadData();
			break;
		default:
			break;
		}
	}

	/**
	 * When signed out this only opens the login screen and sends nothing.
	 */
	private void follow(final Master master) {
		User user = MyApplication.getInstance().getUser_2();
		if (user == null) {
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("token", user.getToken());
		requestMap.put("yid", master.id);
		// The last argument is a progress text chosen from the state before the call: the
		// unfollowing text when already followed, otherwise the following text.
		HttpUtil.post(context, ActionURL.FOLLOW, requestMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject object = new JSONObject(content);
				if (object.optInt("status") == 1) {
					// The flag is flipped locally, not read from the reply, so the button text
					// follows each successful call.
					master.followed = !master.followed;
					adapter.notifyDataSetChanged();
				} else {
					// On any other status, "data" carries a message, which is shown only when it
					// is not empty.
					String data = object.optString("data");
					if (!TextUtils.isEmpty(data)) {
						showToast(data);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// The follow-failed toast is shown only when HttpUtil reports that it has not
				// already shown an error.
				if (!HttpUtil.hasShowErrorToast(error)) {
					Toast.makeText(context, R.string.circle_follow_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}, getString(master.followed ? R.string.circle_unfollowing : R.string.circle_following));
	}

	private class ListHandler extends HttpResponseHandler {

		/**
		 * data is an array of people (or an object holding them in "list"): id, nickname, files
		 * (avatar), description, is_guanzhu.
		 */
		@Override
		public void onSuccess(String content) throws Exception {
			// The loading view is hidden first, so it goes away on every success path, including a
			// malformed list.
			loadingLayout.setVisibility(View.GONE);
			JSONObject object = new JSONObject(content);
			JSONArray array = object.optJSONArray("data");
			// When "data" is not an array, the people are read from its "list" array instead.
			if (array == null && object.optJSONObject("data") != null) {
				array = object.optJSONObject("data").optJSONArray("list");
			}
			// Both conditions are needed; status 1 with no array found falls to the empty view.
			if (object.optInt("status") == 1 && array != null) {
				List<Master> masters = new ArrayList<Master>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					// Entries that are not JSON objects are skipped rather than failing the whole
					// list.
					if (item == null) {
						continue;
					}
					Master master = new Master();
					master.id = item.optString("id");
					master.nickname = item.optString("nickname");
					master.files = item.optString("files");
					master.description = item.optString("description");
					// A missing or non-boolean is_guanzhu reads as false, so the person shows as
					// not followed.
					master.followed = item.optBoolean("is_guanzhu");
					masters.add(master);
				}
				// The whole list is replaced, not appended; a reload discards earlier follow
				// toggles in favour of the server's state.
				adapter.masters = masters;
				adapter.notifyDataSetChanged();
				loadNullLayout.setVisibility(masters.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				// Used for any reply other than status 1 with a list, together with the server's
				// message when one is present.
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
			// Called here for its own handling of the error; its result is not used.
			HttpUtil.hasShowErrorToast(error);
		}
	}

	/**
	 * One recommended person as parsed from the reply; followed is the only field changed after
	 * parsing.
	 */
	private static class Master {
		String id, nickname, files, description;
		boolean followed;
	}

	private class MasterAdapter extends BaseAdapter {

		private List<Master> masters = new ArrayList<Master>();

		@Override
		public int getCount() {
			return masters.size();
		}

		@Override
		public Master getItem(int position) {
			return masters.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since the list is replaced as a whole on each load.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_group_master, parent, false);
			}
			final Master master = getItem(position);
			ImageLoader.getInstance().displayImage(master.files,
					(ImageView) convertView.findViewById(R.id.group_master_icon), options);
			((TextView) convertView.findViewById(R.id.group_master_name)).setText(master.nickname);
			((TextView) convertView.findViewById(R.id.group_master_dsc)).setText(master.description);
			TextView followBtn = (TextView) convertView.findViewById(R.id.group_master_follow);
			// The button shows the state held in the Master, not a state read from the server on
			// each draw.
			followBtn.setText(master.followed ? R.string.circle_followed : R.string.circle_follow);
			// The listener is set again on each bind, so a recycled row's button acts on the
			// person it now shows.
			followBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					follow(master);
				}
			});
			return convertView;
		}
	}
}

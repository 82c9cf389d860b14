/*
 * Adapts one circle tab's list, and its row layout depends on bankuai_id as set by
 * setPagerPosition. With -2 every row is an activity entry. With any other id, row 0 is a header
 * holding a grid of groups and the remaining rows are posts shifted down by one. With -1, a
 * placeholder row with a login or discover button replaces the posts when nobody is logged in or
 * the list is empty. Each post row has a follow label that posts to the relations endpoint.
 * FollowHandler then flips the label and the post's followed flag. setPagerPosition must run
 * before rows are drawn because it builds the thumbnail layout params.
 */
package com.tordavo.todayfocus.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Activitys;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.model.Group;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleListAdapter extends MyArrayAdapter<Object> {

	/**
	 * Tab mode: -2 activity list, -1 followed feed, any other value a regular board, where 1 and 2
	 * also show a "more" link. It stays 0 until setPagerPosition is called.
	 */
	private int bankuai_id;
	/**
	 * One square LayoutParams shared by every multi-image thumbnail. It is null until
	 * setPagerPosition runs.
	 */
	private LayoutParams params;
	private DisplayImageOptions options, optionsRound;
	/**
	 * The same list object the caller passed to addAll, so clear() also empties the caller's list.
	 */
	private List<Group> groups;

	public CircleListAdapter(Context context) {
		super(context);
		int avatarWidth = (int) context.getResources().getDimension(R.dimen.avatar_width);
		optionsRound = CommonUtil.getRoundedImageBuilder(avatarWidth).build();
		options = CommonUtil.getImageBuilder().build();
	}

	/**
	 * Example: a 1080 px wide screen at density 3 gives Dp2Px(40) = 120, so each thumbnail is
	 * (1080 - 120) / 3 = 320 px square, with a 30 px right margin.
	 */
	public void setPagerPosition(int bankuaiId) {
		bankuai_id = bankuaiId;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		// 三张图片平分去掉40dp边距后的宽度
		params = new LayoutParams((width - Dp2Px(40)) / 3, (width - Dp2Px(40)) / 3);
		params.rightMargin = Dp2Px(10);
	}

	@Override
	public int getCount() {
		if (bankuai_id == -2) {
			return super.getCount();
		} else if (bankuai_id == -1) {
			if (super.getCount() > 0) {
				return super.getCount() + 1;
			} else {
				return 2;
			}
		} else {
			return super.getCount() + 1;
		}

	}

	public void addAll(List<?> list, List<Group> groups) {
		this.groups = groups;
		// A null list becomes an empty one, so the stored groups still take effect and the parent
		// addAll still runs.
		super.addAll(list == null ? new ArrayList<Object>() : list);
	}

	@Override
	public void clear() {
		super.clear();
		if (groups != null && !groups.isEmpty()) {
			groups.clear();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Tag "1" marks a header view and a null tag marks a row view. A recycled untagged view is
		// reused unless this is the header position outside mode -2, in which case a header is
		// inflated. With no recycled view, or a recycled header, a fresh layout is chosen by mode
		// and position.
		if (convertView != null && convertView.getTag() == null) {
			if (bankuai_id != -2 && position == 0) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_tjgroup, null);
				convertView.setTag("1");
			}

		} else {
			if (bankuai_id == -2) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_activity, null);
				convertView.setTag(null);
			} else {
				if (position == 0) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_tjgroup, null);
					convertView.setTag("1");
				} else {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_choice, null);
					convertView.setTag(null);
				}
			}

		}
		showData(convertView, position);
		return convertView;
	}

	private void showData(View convertView, int position) {
		if (bankuai_id == -2) {
			dealActivitys(convertView, position);
		} else {
			if (position == 0) {
				CircleGridView girdView = (CircleGridView) convertView.findViewById(R.id.girdView);
				// The click position here is the grid cell index, which shadows the list position
				// and indexes groups directly.
				girdView.setData(groups);
				girdView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						Intent i = new Intent(getContext(),GroupActivity.class);
						i.putExtra("group_name", groups.get(position).getName());
						i.putExtra("group_id", groups.get(position).getId());
						getContext().startActivity(i);
					}

				});
				
				TextView noFollowGroup = (TextView)convertView.findViewById(R.id.noFollowGroup);
				if (bankuai_id == -1) {
					User user = MyApplication.getInstance().getUser_2();
					// In mode -1 the grid appears only for a logged-in user with at least one
					// group; otherwise the "no followed group" text is shown.
					if(user != null && groups != null && groups.size()>0){
						girdView.setVisibility(View.VISIBLE);
						noFollowGroup.setVisibility(View.GONE);
					}else{
						girdView.setVisibility(View.GONE);
						noFollowGroup.setVisibility(View.VISIBLE);
					}
				}

				if (bankuai_id == 1 || bankuai_id == 2) {
					TextView tuijian_more = (TextView) convertView.findViewById(R.id.tuijian_more);
					tuijian_more.setVisibility(View.VISIBLE);
					tuijian_more.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getContext(),Group_MoreActivity.class);
							// The board id, 1 or 2 here, travels under the extra name "group_id".
							i.putExtra("group_id", bankuai_id);
							getContext().startActivity(i);
						}
					});
				}
				TextView tuijian_tuijianGroup = (TextView) convertView.findViewById(R.id.tuijian_tuijianGroup);
				TextView tuijian_followGroup = (TextView) convertView.findViewById(R.id.tuijian_followGroup);
				TextView tuijian_choice = (TextView) convertView.findViewById(R.id.tuijian_choice);
				TextView tuijian_follow = (TextView) convertView.findViewById(R.id.tuijian_follow);
				// Mode -1 switches the header captions to their "followed" variants; other modes
				// show the recommendation ones.
				if (bankuai_id == -1) {
					tuijian_tuijianGroup.setVisibility(View.GONE);
					tuijian_followGroup.setVisibility(View.VISIBLE);
					tuijian_choice.setVisibility(View.GONE);
					tuijian_follow.setVisibility(View.VISIBLE);
					
				} else {
					tuijian_follow.setVisibility(View.GONE);
					tuijian_choice.setVisibility(View.VISIBLE);
				}
			} else {
				dealBanKuai(convertView, position);
			}
		}
	}

	private void dealActivitys(View convertView, int position) {
		// There is no header in mode -2, so the list position indexes items directly.
		Activitys activitys = (Activitys) getItem(position);
		ImageView circle_choice_pic = (ImageView) convertView.findViewById(R.id.circle_choice_pic);
		TextView circle_activity_title = (TextView) convertView.findViewById(R.id.circle_activity_title);
		TextView circle_activity_where = (TextView) convertView.findViewById(R.id.circle_activity_where);
		TextView circle_activity_name = (TextView) convertView.findViewById(R.id.circle_activity_name);
		TextView circle_activity_time = (TextView) convertView.findViewById(R.id.circle_activity_time);
		ImageLoader.getInstance().displayImage(activitys.getAct_pic(), circle_choice_pic, options);
		circle_activity_title.setText(activitys.getAct_name());
		circle_activity_where.setText(activitys.getAct_address());
		circle_activity_name.setText(activitys.getRealname());
		circle_activity_time.setText("活动时间：" + activitys.getAct_time());

	}

	private void dealBanKuai(View convertView, int position) {
		// The placeholder row returns before any item is read, since there may be none. The user
		// captured at bind time decides the button's target: login if absent, otherwise
		// Group_MasterActivity.
		if (bankuai_id == -1) {
			LoadNullLayout noFollowPeople = (LoadNullLayout) convertView.findViewById(R.id.noFollowPeople);
			LinearLayout hasFollowPeople = (LinearLayout) convertView.findViewById(R.id.hasFollowPeople);
			final User user = MyApplication.getInstance().getUser_2();
			if(user != null && super.getCount() > 0){
				hasFollowPeople.setVisibility(View.VISIBLE);
				noFollowPeople.setVisibility(View.GONE);
			}else{
				hasFollowPeople.setVisibility(View.GONE);
				noFollowPeople.setVisibility(View.VISIBLE);
				noFollowPeople.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(user == null){
							getContext().startActivity(new Intent(getContext(),LoginActivity.class));
						}else{
							getContext().startActivity(new Intent(getContext(),Group_MasterActivity.class));
						}
					}
				});
				return;
			}
		}
		// Subtracts one for the header row, for example list position 1 shows item 0.
		final BanKuai banKuai = (BanKuai) getItem(position - 1);
		ImageView circle_choice_icon = (ImageView) convertView.findViewById(R.id.circle_choice_icon);
		TextView circle_choice_name = (TextView) convertView.findViewById(R.id.circle_choice_name);
		TextView circle_choice_level = (TextView) convertView.findViewById(R.id.circle_choice_level);
		TextView circle_choice_from = (TextView) convertView.findViewById(R.id.circle_choice_from);
		TextView circle_choice_title = (TextView) convertView.findViewById(R.id.circle_choice_title);
		ImageView circle_choice_pic = (ImageView) convertView.findViewById(R.id.circle_choice_pic);
		LinearLayout circle_choice_pic_more = (LinearLayout) convertView.findViewById(R.id.circle_choice_pic_more);
		final ImageView[] circle_choice_pics = new ImageView[3];
		int[] circle_choice_pics_ids = new int[] { R.id.circle_choice_pic1, R.id.circle_choice_pic2, R.id.circle_choice_pic3 };
		TextView circle_choice_dsc = (TextView) convertView.findViewById(R.id.circle_choice_dsc);
		TextView circle_choice_time = (TextView) convertView.findViewById(R.id.circle_choice_time);
		TextView circle_choice_click = (TextView) convertView.findViewById(R.id.circle_choice_click);
		TextView circle_choice_comments = (TextView) convertView.findViewById(R.id.circle_choice_comments);
		final TextView circle_choice_arrow = (TextView) convertView.findViewById(R.id.circle_choice_arrow);
		if(bankuai_id == -1){
			circle_choice_arrow.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(banKuai.getPic(), circle_choice_icon, optionsRound);
		circle_choice_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), OtherUserInfoActivity.class);
				intent.putExtra("userId", banKuai.getAuthor());
				getContext().startActivity(intent);
			}
		});
		circle_choice_name.setText(banKuai.getAuthor_name());
		circle_choice_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), OtherUserInfoActivity.class);
				intent.putExtra("userId", banKuai.getAuthor());
				getContext().startActivity(intent);
			}
		});
		circle_choice_level.setText("LV" + banKuai.getAuthor_dengji());
		circle_choice_from.setText("来自" + banKuai.getGroup_name());
		circle_choice_title.setText(banKuai.getName());
		// A null pics array hides both image areas, and exactly one picture uses the large single
		// view. Any other length uses the three thumbnails, showing the first three and hiding the
		// rest. An empty array shows the thumbnail strip with all three hidden.
		if (banKuai.getPics() == null) {
			circle_choice_pic.setVisibility(View.GONE);
			circle_choice_pic_more.setVisibility(View.GONE);
		} else {
			if (banKuai.getPics().length == 1) {
				circle_choice_pic.setVisibility(View.VISIBLE);
				circle_choice_pic_more.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(banKuai.getPics()[0], circle_choice_pic, options);
			} else {
				circle_choice_pic.setVisibility(View.GONE);
				circle_choice_pic_more.setVisibility(View.VISIBLE);
				for (int i = 0; i < 3; i++) {
					circle_choice_pics[i] = (ImageView) convertView.findViewById(circle_choice_pics_ids[i]);
					if (i < banKuai.getPics().length) {
						circle_choice_pics[i].setVisibility(View.VISIBLE);
						circle_choice_pics[i].setLayoutParams(params);
						ImageLoader.getInstance().displayImage(banKuai.getPics()[i], circle_choice_pics[i], options);
					} else {
						circle_choice_pics[i].setVisibility(View.GONE);
					}
				}
			}
		}
		circle_choice_dsc.setText(banKuai.getDescription());
		circle_choice_time.setText(banKuai.getTime());
		circle_choice_click.setText(banKuai.getCount_click());
		circle_choice_comments.setText(banKuai.getCount_comment() + " 评论");
		
		// The label text doubles as follow state, because FollowHandler decides which way to flip
		// by comparing against these exact strings.
		if(banKuai.isIs_guanzhu()){
			circle_choice_arrow.setText("已关注");
			circle_choice_arrow.setTextColor(0xFFB8B8B8);
		}else{
			circle_choice_arrow.setText("关注");
			circle_choice_arrow.setTextColor(0xFFFA5534);
		}
		
		circle_choice_arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				follow(circle_choice_arrow,banKuai);
			}

		});
	}
	
	/**
	 * 关注人
	 */
	private void follow(TextView button,BanKuai banKuai){
		// Without a logged-in user, the tap opens login instead. The token and the author id go in
		// the request, and the progress text is chosen by the post's current followed flag.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		User user = MyApplication.getInstance().getUser_2();
		if(user != null){
			requestMap.put("token", user.getToken());
			requestMap.put("yid", banKuai.getAuthor());
			HttpUtil.post(getContext(), "https://www.newsapp.example/api4/user/relations", requestMap, new FollowHandler(button,banKuai),banKuai.isIs_guanzhu() ? "正在取消关注" : "正在关注");
		}else{
			getContext().startActivity(new Intent(getContext(),LoginActivity.class));
		}
	}
	
	/**
	 * Keeps the tapped row's label and post, so the reply updates the row that started the
	 * request.
	 */
	private class FollowHandler extends HttpResponseHandler{
		private TextView button;
		private BanKuai banKuai;
		public FollowHandler(TextView button,BanKuai banKuai) {
			this.button = button;
			this.banKuai = banKuai;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case 1:
				// The flip is driven by the current label text rather than the model flag; a label
				// matching neither string leaves both unchanged.
				if("关注".equals(button.getText())){
					button.setText("已关注");
					button.setTextColor(0xFFB8B8B8);
					banKuai.setIs_guanzhu(true);
				}else if("已关注".equals(button.getText())){
					button.setText("关注");
					button.setTextColor(0xFFFA5534);
					banKuai.setIs_guanzhu(false);
				}
				break;
			default:
				// On a non-success status the data field is shown as a toast, which requires the
				// adapter's context to be a BaseActivity.
				if(!TextUtils.isEmpty(data)){
					((BaseActivity)getContext()).showToast(data);
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A fallback toast appears only when HttpUtil did not already show one. Its wording
			// depends on whether the label still reads as not followed.
			if(!HttpUtil.hasShowErrorToast(error)){
				if("关注".equals(button.getText())){
					Toast.makeText(getContext(), "关注失败", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getContext(), "取消关注失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Converts dp to pixels rounded to the nearest pixel, for example 10 dp at density 1.75 gives
	 * 17.5 + 0.5 = 18.
	 */
	public int Dp2Px(float dp) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}

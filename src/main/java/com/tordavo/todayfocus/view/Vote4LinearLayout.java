/*
 * Shows an article's vote in one of two states: selectable options with a submit button, or, once
 * the user has voted, one result row per option with its count and rounded percentage.
 * updataUiThread must run first, because it stores the vote and article id that onClick and
 * showState read and rebuilds the radio buttons. A submit posts the chosen option. On a success
 * status it raises that option's count locally and marks the vote as cast, so the results show
 * without reloading the article.
 */
package com.tordavo.todayfocus.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.NewsDetail;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The article's vote (NewsDetail.vote): the question with one radio button per option and a submit
 * button; after voting (or when the user had voted already) each option's share of the votes.
 * Submitting sends user/userVote (token, article_id, option_id); signed-out users go to the login
 * page first. Hidden when the article has no vote.
 */
public class Vote4LinearLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Set by updataUiThread; VoteHandler changes its option counts and voted flag in place.
	 */
	private NewsDetail.Vote vote;
	private String articleId;
	private TextView themeTxt;
	private RadioGroup optionGroup;
	private LinearLayout resultLayout;
	private Button submitBtn;

	public Vote4LinearLayout(Context context) {
		super(context);
		init(context);
	}

	public Vote4LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.newsdetail_votelinearlayout, this);
		themeTxt = (TextView) findViewById(R.id.newsdetail_theme);
		optionGroup = (RadioGroup) findViewById(R.id.vote4chat_list);
		resultLayout = (LinearLayout) findViewById(R.id.vote4result_list);
		submitBtn = (Button) findViewById(R.id.newsdetail_theme_submit);
		submitBtn.setOnClickListener(this);
		setVisibility(GONE);
	}

	/**
	 * Shows the vote of the article. loadingLayout is the page's loading view; it is not touched
	 * here (the submit shows its own progress dialog).
	 */
	public void updataUiThread(NewsDetail detail, View loadingLayout) {
		vote = detail == null ? null : detail.getVote();
		articleId = detail == null ? null : detail.getId();
		// A null detail, a missing vote, or a null or empty option array each hide the whole view.
		if (vote == null || vote.getOptions() == null || vote.getOptions().length == 0) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		themeTxt.setText(vote.getTitle());
		optionGroup.removeAllViews();
		NewsDetail.Vote.Option[] options = vote.getOptions();
		for (int i = 0; i < options.length; i++) {
			RadioButton radioButton = new RadioButton(getContext());
			// Ids start at 1 so the option index is id - 1 in onClick, and every id stays above 0,
			// the bound onClick treats as nothing checked.
			radioButton.setId(i + 1);
			radioButton.setText(options[i].getName());
			optionGroup.addView(radioButton);
		}
		showState();
	}

	private void showState() {
		// Only a voted value of exactly 1 shows the results; any other value shows the options.
		boolean voted = vote.getVoted() == 1;
		optionGroup.setVisibility(voted ? GONE : VISIBLE);
		submitBtn.setVisibility(voted ? GONE : VISIBLE);
		resultLayout.setVisibility(voted ? VISIBLE : GONE);
		if (!voted) {
			return;
		}
		resultLayout.removeAllViews();
		NewsDetail.Vote.Option[] options = vote.getOptions();
		int total = 0;
		for (NewsDetail.Vote.Option option : options) {
			total += option.getCount();
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (NewsDetail.Vote.Option option : options) {
			View row = inflater.inflate(R.layout.item_vote4result, resultLayout, false);
			// Each option's share of the summed counts, rounded on its own: counts 3 and 1 give 75
			// and 25, while three options with 1 vote each give 33 apiece, so the shares need not
			// add up to 100. A total of 0 gives 0 for every option instead of dividing by zero.
			int percent = total == 0 ? 0 : Math.round(option.getCount() * 100f / total);
			((TextView) row.findViewById(R.id.item4result_name)).setText(option.getName());
			((ProgressBar) row.findViewById(R.id.item4result_percent)).setProgress(percent);
			((TextView) row.findViewById(R.id.item4result_percentnum)).setText(option.getCount() + "票 (" + percent + "%)");
			resultLayout.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		// Signed-out users are sent to the login page and nothing is submitted.
		User user = MyApplication.getInstance().getUser_2();
		if (user == null) {
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
			return;
		}
		int checkedId = optionGroup.getCheckedRadioButtonId();
		if (checkedId <= 0) {
			Toast.makeText(getContext(), "请先选择一项", Toast.LENGTH_SHORT).show();
			return;
		}
		// Relies on the ids set in updataUiThread: a checked id of 2 picks options[1].
		NewsDetail.Vote.Option option = vote.getOptions()[checkedId - 1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("article_id", articleId);
		params.put("option_id", option.getId());
		// The handler keeps the chosen option so that a success updates exactly that option's
		// count.
		HttpUtil.post(getContext(), ActionURL.SUBMITVOTE, params, new VoteHandler(option), "正在提交");
	}

	private class VoteHandler extends HttpResponseHandler {
		private NewsDetail.Vote.Option option;

		VoteHandler(NewsDetail.Vote.Option option) {
			this.option = option;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			String data = object.optString("data");
			// A status of 1 means the vote was accepted; otherwise the data text, when present, is
			// shown as the reason.
			if (object.optInt("status") == 1) {
				Toast.makeText(getContext(), "投票成功", Toast.LENGTH_SHORT).show();
				// The count and flag are changed before showState, which recomputes every
				// percentage from them and switches to the result rows.
				option.setCount(option.getCount() + 1);
				vote.setVoted(1);
				showState();
			} else {
				Toast.makeText(getContext(), !TextUtils.isEmpty(data) ? data : "投票失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A toast appears only when HttpUtil.hasShowErrorToast returns false for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(getContext(), "投票失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}

/*
 * Shows the current date and time for US Eastern, Central and Pacific and for Beijing, and
 * refreshes them every 30 seconds. The activity acts as its own Runnable: onCreate posts it once,
 * each run re-posts itself, and onDestroy removes it. Each run fills in the clock texts, then
 * reads the hour back out of them to switch the US and China panels between day and night styling.
 */
package com.tordavo.todayfocus.ui.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 圈子-更多-时间转换
 * 
 */
@SuppressLint("SimpleDateFormat")
public class Group_More_TimeActivity extends BaseActivity implements Runnable {
	private Handler handler;
	/**
	 * Both formats are shared by getTime. The day pattern always yields 10 characters, so the hour
	 * starts at index 10 of the combined text.
	 */
	private SimpleDateFormat day = new SimpleDateFormat("MM 月 dd 日");
	private SimpleDateFormat time = new SimpleDateFormat("HH:mm");

	private TextView usa_east_time; // 美国东部时间
	private TextView usa_middle_time; // 美国中部时间
	private TextView usa_west_time; // 美国西部时间
	private TextView cn_beijing_time; // 中国北京时间

	private TextView usa;
	private TextView cn;

	private LinearLayout usa_bg;
	private LinearLayout cn_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);

		handler = new Handler();
		usa_east_time = (TextView) findViewById(R.id.usa_east_time);
		usa_middle_time = (TextView) findViewById(R.id.usa_middle_time);
		usa_west_time = (TextView) findViewById(R.id.usa_west_time);
		cn_beijing_time = (TextView) findViewById(R.id.cn_beijing_time);

		usa_bg = (LinearLayout) findViewById(R.id.usa_bg);
		cn_bg = (LinearLayout) findViewById(R.id.cn_bg);

		usa = (TextView) findViewById(R.id.usa);
		cn = (TextView) findViewById(R.id.cn);

		handler.post(this);
	}

	/**
	 * 时差转换
	 * 
	 * @param dif_time 相对GMT的时差(毫秒)
	 */
	private SpannableString getTime(long dif_time) {

		Calendar calendar = Calendar.getInstance();
		long unixTime = calendar.getTimeInMillis();// 本地时间
		long localOffset = TimeZone.getDefault().getOffset(unixTime);// 本地时差, daylight saving included

		// Subtracting the local offset and adding dif_time makes local formatting show UTC
		// plus dif_time. On a UTC+8 device with dif -5h: -8h + -5h, then +8h on format, gives
		// UTC-5.
		long unixTimeGMT = unixTime - localOffset + dif_time;

		// Both the date and the time come from the same shifted instant, so the two lines always
		// describe the same moment.
		String today = day.format(unixTimeGMT);
		String currentTime = time.format(unixTimeGMT);

		SpannableString styledText = new SpannableString(today + "\n" + currentTime);

		// For "03 月 05 日\nHH:mm" the top style covers 0..10 and the bottom style covers 11..16,
		// skipping the newline at index 10.
		styledText.setSpan(new TextAppearanceSpan(this, R.style.time_styleTop), 0, today.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this, R.style.time_styleBottom), today.length() + 1, today.length() + 1 + currentTime.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styledText;
	}

	/**
	 * dp转换px
	 */
	public int Dp2Px(float dp) {
		// Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		// The US offsets are taken from the zone rules at the current instant, so daylight saving
		// is already included in each offset.
		usa_east_time.setText(getTime(TimeZone.getTimeZone("America/New_York").getOffset(now)), BufferType.SPANNABLE); // 美国东部时区
		usa_middle_time.setText(getTime(TimeZone.getTimeZone("America/Chicago").getOffset(now)), BufferType.SPANNABLE); // 美国中部时区
		usa_west_time.setText(getTime(TimeZone.getTimeZone("America/Los_Angeles").getOffset(now)), BufferType.SPANNABLE); // 美国西部时区
		// Beijing uses a fixed offset of 8 hours in milliseconds.
		cn_beijing_time.setText(getTime(8 * 60 * 60 * 1000), BufferType.SPANNABLE); // 中国时区

		// 获取美国时间——时间区间
		int usa_state = Integer.parseInt(usa_east_time.getText().subSequence(10, 12) + "");
		// Hours 6 through 18 inclusive count as day and get the sun styling, so 18:59 is still day
		// and 19:00 is night.
		if (usa_state >= 6 && usa_state <= 18) {
			usa.setTextColor(0xFFC60E12);
			usa.setBackgroundResource(R.drawable.sun);
			usa_bg.setBackgroundColor(0xFFE7F1FE);
		} else {
			usa.setTextColor(0xFFFFFFFF);
			usa.setBackgroundResource(R.drawable.moon);
			usa_bg.setBackgroundColor(0xFF0E2F55);
		}

		// 获取中国时间——时间区间
		int cn_state = Integer.parseInt(cn_beijing_time.getText().subSequence(10, 12) + "");
		if (cn_state >= 6 && cn_state <= 18) {
			cn.setTextColor(0xFFC60E12);
			cn.setBackgroundResource(R.drawable.sun);
			cn_bg.setBackgroundColor(0xFFE7F1FE);
		} else {
			cn.setTextColor(0xFFFFFFFF);
			cn.setBackgroundResource(R.drawable.moon);
			cn_bg.setBackgroundColor(0xFF0E2F55);
		}
		// Re-posting at the end of each run keeps the refresh going every 30 seconds.
		handler.postDelayed(this, 1000 * 30);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending run stops it from touching views after the activity is destroyed.
		handler.removeCallbacks(this);
	}
}

package com.tordavo.todayfocus.news;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.IndexActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.ui.main.AdService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class LaunchAndListsTest extends AppHost {

	@Test
	public void explore() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("service: " + shadowOf(splash).getNextStartedService());
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Activity guide = next(splash);
		System.out.println("first: " + guide);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		settle();
		System.out.println("main texts: " + texts(main.getWindow().getDecorView()));
		IndexActivity index = (IndexActivity) main.getLocalActivityManager().getActivity("index");
		ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
		System.out.println("pager children " + pager.getChildCount() + " w=" + pager.getWidth());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			ListView lv = (ListView) v.findViewById(R.id.choice_xlist);
			System.out.println("page " + i + " vis=" + lv.getVisibility() + " count=" + lv.getCount() + " children=" + lv.getChildCount() + " " + texts(v));
		}
	}
}

package com.tordavo.todayfocus.circle;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.circle.CircleActivity;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class CircleTest extends AppHost {

	@Test
	public void probe() {
		signIn();
		MainActivity main = open(MainActivity.class, new Intent());
		((RadioButton) main.findViewById(R.id.groupRadioBtn)).performClick();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		settle();
		CircleActivity circle = (CircleActivity) main.getLocalActivityManager().getActivity("circle");
		System.out.println("circle texts: " + texts(main.getWindow().getDecorView()));
		ViewPager pager = (ViewPager) circle.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			System.out.println("page " + i + " " + texts(v));
		}
		circle.findViewById(R.id.publishBtn).performClick();
		System.out.println("started from circle: " + shadowOf(circle).getNextStartedActivity());
		System.out.println("started from main: " + shadowOf(main).getNextStartedActivity());
	}
}

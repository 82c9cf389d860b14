package com.tordavo.todayfocus;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.tordavo.todayfocus.ui.GuideActivity;
import com.tordavo.todayfocus.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (host part): launches the splash under Robolectric against the stub server,
 * follows it to the screen it opens and prints that screen.
 * Run with: mvn -q test-compile exec:exec@start
 */
public class StartApp extends AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity screen = next(splash);
        print(screen);
        if (screen instanceof GuideActivity) {
            // the first run: swipe to the guide's last page and press its button, as a person would
            ViewPager pager = (ViewPager) screen.findViewById(R.id.guidePager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            settle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.goToMainActivityBtn);
                if (button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                }
            }
            Activity main = next(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle();
            print(main);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}

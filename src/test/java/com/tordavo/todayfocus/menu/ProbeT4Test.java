package com.tordavo.todayfocus.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.MainActivity;

import org.junit.Test;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class ProbeT4Test extends AppHost {

    @Test
    public void probe() {
        MainActivity main = open(MainActivity.class, new Intent());
        Activity index = main.getLocalActivityManager().getCurrentActivity();
        System.out.println("PROBE index=" + index);
        index.findViewById(R.id.menuBtn).performClick();
        settle();
        View menu = main.getResideMenu();
        System.out.println("PROBE opened=" + main.getResideMenu().isOpened());
        View flow = main.getWindow().getDecorView().findViewById(R.id.flowLayout1);
        System.out.println("PROBE flow=" + flow + " " + (flow == null ? "" : texts(flow)));
        int[] ids = {R.id.videoBtn, R.id.articleBtn, R.id.chartBtn, R.id.customerBtn, R.id.picBtn, R.id.hotBtn,
                R.id.methodBtn, R.id.rankListBtn, R.id.mediuBtn, R.id.translateBtn};
        for (int id : ids) {
            try {
                main.getWindow().getDecorView().findViewById(id).performClick();
                Activity list = next(index);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                System.out.println("PROBE == " + list.getClass().getSimpleName() + " " + texts(list.getWindow().getDecorView()));
                ListView lv = (ListView) list.findViewById(R.id.xListView1);
                if (lv != null && lv.getAdapter() != null) {
                    System.out.println("PROBE count=" + lv.getAdapter().getCount() + " headers=" + lv.getHeaderViewsCount());
                    if (lv.getAdapter().getCount() > 2) {
                        int pos = lv.getHeaderViewsCount();
                        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
                        Intent it = shadowOf(list).getNextStartedActivity();
                        System.out.println("PROBE row -> " + it + " " + (it == null ? "" : it.getExtras()));
                    }
                }
            } catch (Throwable t) {
                System.out.println("PROBE FAIL " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}

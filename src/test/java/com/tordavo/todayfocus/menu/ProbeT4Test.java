package com.tordavo.todayfocus.menu;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.tordavo.todayfocus.R;

import org.junit.Test;

public class ProbeT4Test extends MenuHost {

    @Test
    public void probe() {
        openMenu();
        int[] ids = {R.id.videoBtn, R.id.articleBtn, R.id.chartBtn, R.id.customerBtn, R.id.picBtn,
                R.id.rankListBtn, R.id.mediuBtn, R.id.translateBtn};
        for (int id : ids) {
            Activity a = openList(id);
            ListView lv = (ListView) a.findViewById(R.id.xListView1);
            int before = rows(lv).size();
            pull(lv);
            int after = rows(lv).size();
            loadMore(lv);
            System.out.println("PROBE " + a.getClass().getSimpleName() + " " + before + " refresh " + after + " more " + rows(lv).size() + " footer " + texts(footer(lv)) + " shown=" + lv.isShown());
        }
        FragmentActivity hot = openList(R.id.hotBtn);
        hot.findViewById(R.id.notPublishedBox).performClick();
        ListView t = (ListView) hot.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager1 + ":1").getView().findViewById(R.id.xListView1);
        loadMore(t);
        System.out.println("PROBE hot2 " + rows(t).size());
        pull(t);
        System.out.println("PROBE hot2 refresh " + rows(t).size());
        Activity src = openList(R.id.mediuBtn);
        clickRow((ListView) src.findViewById(R.id.xListView1), 0);
        Activity aa = next(src);
        shown();
        ListView al = (ListView) aa.findViewById(R.id.xListView1);
        System.out.println("PROBE author " + rows(al).size() + " " + texts(aa.getWindow().getDecorView()));
        loadMore(al);
        loadMore(al);
        System.out.println("PROBE author more " + rows(al).size() + texts(footer(al)));
        clickRow(al, 41);
        System.out.println("PROBE author row -> " + org.robolectric.Shadows.shadowOf(aa).getNextStartedActivity().getExtras());
        aa.findViewById(R.id.left_menu_friends_name).performClick();
        System.out.println("PROBE name -> " + org.robolectric.Shadows.shadowOf(aa).getNextStartedActivity());
    }
}

/*
 * Main news tab: a ViewPager of category pages with a scrolling tab strip above it, both tied to a
 * side ResideMenu owned by the hosting MainActivity. The categories come from a JSON string
 * resource rather than the network. Once parsed, they fill the adapter and the tab titles and give
 * the menu its item count. Page changes push the position to the menu, and a back press closes an
 * open menu first and otherwise needs a second press to exit.
 */
package com.tordavo.todayfocus.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Category;
import com.tordavo.todayfocus.ui.main.TabPageIndicatorAdapter;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.view.indicator.ViewPagerIndicator;
import com.tordavo.todayfocus.view.slidingMenu.ResideMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements View.OnClickListener {

 private ViewPager pager;
 private ViewPagerIndicator indicator;
 private TabPageIndicatorAdapter indicatorAdapter;

 private List<Category> categories = new LinkedList<>();
 private long currentTime;

 private ResideMenu resideMenu;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_index);

  initView();
  loadLocalCategories();
 }

 /**
  * The resource holds a status, msg and data envelope; status 1 turns data into categories, and
  * any other status shows msg. A parse error is only printed, which leaves the tabs empty.
  */
 private void loadLocalCategories() {
  try {
   String columnStr = getString(R.string.column);
   JSONObject object = new JSONObject(columnStr);
   int status = object.optInt("status");
   String msg = object.optString("msg");
   String data = object.optString("data");
   switch (status) {
   case 1:
    TypeToken<List<Category>> token = new TypeToken<List<Category>>() {};
    List<Category> list = JsonUtil.toBeanList(data, token);
    // When parsing yields null, the adapter keeps its empty list and the menu keeps the count set
    // in initView.
    if (null != list) {
     indicatorAdapter.setData(list);
     List<String> datas = new ArrayList<>();
     for (Category category : list) {
      datas.add(category.getName());
     }
     indicator.setTabItemTitles(datas);
     indicator.setCurrentItem(0);
     indicatorAdapter.notifyDataSetChanged();
     resideMenu.setItemCount(indicatorAdapter.getCount());
    }
    break;
   default:
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    break;
   }
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 private void initView() {
  // Assumes this activity is embedded in MainActivity, because the menu is taken from the parent;
  // getParent returns null for a standalone activity.
  MainActivity mainActivity = (MainActivity) getParent();
  resideMenu = mainActivity.getResideMenu();
  pager = (ViewPager) findViewById(R.id.pager);
  indicatorAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), categories);
  pager.setAdapter(indicatorAdapter);
  // Keeps up to five pages on each side of the current one alive, so nearby category pages are not
  // rebuilt while swiping.
  pager.setOffscreenPageLimit(5);

  indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
  indicator.setItemTextSize(16, 16);
  indicator.setItemTextColor(0xff515151, getResources().getColor(R.color.text_pressed));
  indicator.setItemCount(5);
  indicator.setViewPager(pager);
  indicator.setCurrentItem(0);
  indicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {

   @Override
   public void onPageSelected(int position) {
    resideMenu.setItemPosition(position);
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

  });
  indicatorAdapter.setSelectedItem(1);
  // The menu ignores touches on the pager and the tab strip, so horizontal swipes change pages
  // instead of opening it.
  resideMenu.addIgnoredView(pager);
  resideMenu.addIgnoredView(indicator);
  resideMenu.setItemPosition(0);
  resideMenu.setItemCount(indicatorAdapter.getCount());


  findViewById(R.id.menuBtn).setOnClickListener(this);
 }

 @Override
 public void onClick(View v) {
  switch (v.getId()) {
  case R.id.menuBtn:
   resideMenu.openMenu(0);
   break;
  }
 }

 // A second back press within two seconds exits.
 @Override
 public void onBackPressed() {
  // currentTime starts at 0, so the first press always shows the toast; a press at 10,000 ms
  // followed by one at 11,500 ms is 1,500 ms apart and finishes the activity.
  long time = System.currentTimeMillis();
  if(resideMenu.isOpened()) {
   resideMenu.closeMenu();
  } else if (time - currentTime > 2000) {
   currentTime = time;
   showToast("再按一次退出今日看点");
  } else {
   finish();
  }

 }
}

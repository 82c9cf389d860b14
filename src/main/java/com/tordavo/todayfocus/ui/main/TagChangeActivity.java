/*
 * Lets the user pick and reorder news tags in a draggable grid and stores the picked ones, in grid
 * order, in the local xUtils database. onCreate first reads the stored picks into selectedList and
 * then requests the server's tag list. DiscoveryHandler puts the stored picks at the front, marked
 * selected, followed by the server tags not already among them. Tapping a tag toggles it and
 * dragging moves it; both rebuild selectedList from the adapter's live list and save it on a
 * background thread.
 */
package com.tordavo.todayfocus.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Tag;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.DragGridView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 标签编辑Activity
 */
public class TagChangeActivity extends BaseActivity implements View.OnClickListener {

    private List<Tag> list;

	/**
	 * Selected tags in display order; filled from the database before the remote request so the
	 * merge can put them first.
	 */
	private List<Tag>           selectedList;

	private DragGridView        gridView;

	private View                loadingLayout, loadFailLayout, loadNullLayout;

	private TagChangeAdapter    adapter;

	private DbUtils             dbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_change);

		// Opened on the UI thread; saveData later uses this same instance from background threads.
		dbUtils = DbUtils.create(context, "xUtils.db", 5,
				new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					}
				});

		initView();
		loadLocalData();
		loadRemoteData();
	}

	public void initView() {
		// 加载异常提示
		loadFailLayout = this.findViewById(R.id.view_load_fail);
		loadNullLayout = this.findViewById(R.id.view_load_null);
		String hint = "暂无标签";
		TextView loadNullHintTxt = (TextView) this.findViewById(R.id.loadNoDataHint);
		loadNullHintTxt.setText(hint);
		// 设置监听器
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		// 设置标签Grid
		loadingLayout = this.findViewById(R.id.view_loading);
		gridView = (DragGridView) this.findViewById(R.id.gridView1);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against positions outside the adapter, such as -1.
				if (position > -1 && position < adapter.getCount()) {

					// 设置是否被选中状态
					Tag tag = adapter.getDatas().get(position);
					tag.setSelected(!tag.isSelected());

					// Rebuilt in the adapter's current order, so a drag before the tap is kept.
					selectedList = new ArrayList<Tag>();
					for (Tag item : adapter.getDatas()) {
						if (item.isSelected()) {
							selectedList.add(item);
						}
					}
					adapter.notifyDataSetChanged();
					// 保存到数据库
					saveData(selectedList);

				}
			}

		});

		// 设置标签拖动事件
		gridView.setOnChangeListener(new DragGridView.OnChanageListener() {
			@Override
			public void onChange(int from, int to) {

				// This is the adapter's live list, so the swaps below reorder the grid itself.
				List<Tag> list = adapter.getDatas();

				Tag temp = list.get(from);
				// Moves the dragged tag by adjacent swaps: from 1 to 3 on [A,B,C,D], it swaps
				// indices 1,2 and then 2,3, giving [A,C,D,B]; the set below writes the dragged tag
				// at the to index.
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(list, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(list, i, i - 1);
					}
				}
				list.set(to, temp);
				// 更新
				selectedList = new ArrayList<Tag>();
				for (Tag item : list) {
					if (item.isSelected()) {
						selectedList.add(item);
					}
				}
				// 保存到数据库
				saveData(selectedList);
				adapter.notifyDataSetChanged();
			}
		});

		adapter = new TagChangeAdapter(context);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_load_fail:
			case R.id.view_load_null:
				// 重新加载标签数据
				loadingLayout.setVisibility(View.VISIBLE);
				loadRemoteData();
				break;
		}
	}
	

	/**
	 * 加载本地数据
	 */
	private void loadLocalData() {
		try {
			// If nothing is stored or the query throws, selectedList can stay null, and the check
			// below then substitutes an empty list.
			selectedList = dbUtils.findAll(Tag.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 本地无数据时使用空列表
		if (selectedList == null) {
			selectedList = new ArrayList<Tag>();
		}
	}

	/**
	 * 加载远程数据
	 */
	private void loadRemoteData() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		HttpUtil.post(context, "http://news.example/api4/tags/tags", parameters, new DiscoveryHandler());

	}
	
	/**
	 * 保存数据
	 */
	public void saveData(final List<Tag> list) {

		new Thread() {
			@Override
			public void run() {
				super.run();
				// Writes off the UI thread; locking on the application context makes concurrent
				// saves run one at a time, so one delete-then-save cannot interleave with another.
				synchronized (context.getApplicationContext()) {
					// The table is replaced as a whole: old rows are deleted, then the given list
					// is saved.
					try {
						// 删除旧的数据
						dbUtils.deleteAll(Tag.class);
						// 保存信息
						dbUtils.saveAll(list);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private class DiscoveryHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			switch (status) {
				case 1:
					String data = json.optString("data");
					list = JsonUtil.toBeanList(data, new TypeToken<List<Tag>>() {
					});

					if (list != null) {

						List<Tag> newList = new ArrayList<Tag>();
						// 先添加已经选择的标签
						for (Tag item : selectedList) {
							item.setSelected(true);
						}
						newList.addAll(selectedList);

						// 再添加服务器返回的列表
						for (int i = 0; i < list.size(); i++) {
							Tag item = list.get(i);
							boolean contains = false;
							// Tags are matched by name only; for example, stored [B] and server
							// [A, B, C] give [B (selected), A, C].
							for (Tag temp : selectedList) {
								if (temp.getName().equals(item.getName())) {
									contains = true;
									break;
								}
							}

							if (!contains) {
								newList.add(item);
							}
						}

						list = newList;

						// 添加数据到适配器控件中
						adapter.addAll(list);
						// 通知刷新
						adapter.notifyDataSetChanged();
					}
					loadingLayout.setVisibility(View.GONE);
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.GONE);
					break;
				default:
					// Any status other than 1, including a missing one read as 0, shows the fail
					// view.
					loadFailed();
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			HttpUtil.hasShowErrorToast(error);
			// 取消加载视图
			loadFailed();
		}

		/**
		 * Shows only the fail view, which is clickable to retry.
		 */
		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

}

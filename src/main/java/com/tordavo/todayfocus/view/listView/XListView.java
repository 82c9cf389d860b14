package com.tordavo.todayfocus.view.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header and a load-more footer that also keeps the paging.
 * <p>
 * Paging: getCurrentPage() is the page the owner loads next. A refresh (pulling the header down and
 * letting go, or onRefresh()) sets it to 1; a load-more (the list scrolled to its last row, the
 * footer pulled up or clicked) moves it one page on before calling the listener. The owner reports
 * the end of every load with update(success); a failed load-more steps the page back, so the next
 * try asks for the same page. No load-more starts once the current page has reached the page count
 * given by setPageCount.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	/** Finger distance per pixel of header height while pulling. */
	private static final float PULL_RATIO = 1.8f;

	/** How long a failed refresh keeps its message in the header. */
	private static final long FAILED_HINT_MILLIS = 1000;

	private IXListViewListener listener;

	private LinearLayout headerView;
	private LinearLayout headerContainer;
	private View headerArrow;
	private View headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private int headerHeight;
	private boolean headerInList;

	private XListViewFooter footerView;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loadingMore;
	private int currentPage = 1;
	private int pageCount = 1;

	private float lastY = -1;
	private boolean pulledUp;
	private int lastFirstVisible;

	private final Runnable collapseHeader = new Runnable() {
		@Override
		public void run() {
			setHeaderState(HEADER_NORMAL);
			setHeaderVisibleHeight(0);
		}
	};

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);

		// The outer view stays in the list; the inner container's height is what shows of the
		// header, its content sitting at the bottom while it is pulled open.
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setGravity(Gravity.BOTTOM);
		View content = LayoutInflater.from(context).inflate(R.layout.xlistview_header, headerContainer, false);
		headerContainer.addView(content);
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerArrow = content.findViewById(R.id.xlistview_header_arrow);
		headerProgress = content.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) content.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) content.findViewById(R.id.xlistview_header_time);
		setHeaderState(HEADER_NORMAL);
		addHeaderView(headerView, null, false);
		headerInList = true;

		footerView = new XListViewFooter(context);
		OnClickListener footerClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = footerView.getState();
				if (state == XListViewFooter.STATE_NORMAL || state == XListViewFooter.STATE_FAILED) {
					startLoadMore();
				}
			}
		};
		footerView.setOnClickListener(footerClick);
		footerView.findViewById(R.id.xlistview_footer_content).setOnClickListener(footerClick);
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Turns the pull-down header on or off; while off the list has no refresh header row. */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && headerInList) {
			removeCallbacks(collapseHeader);
			collapseHeader.run();
			removeHeaderView(headerView);
			headerInList = false;
		} else if (enable && !headerInList) {
			addHeaderView(headerView, null, false);
			headerInList = true;
		}
	}

	/** Turns load-more on or off; while off the footer shows nothing. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setContentVisible(enable);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		updateFooterState();
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		updateFooterState();
	}

	/** True from the start of a refresh until the owner's update(...). */
	public boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh: page 1, header shown as loading, then the listener's onRefresh. */
	public void onRefresh() {
		removeCallbacks(collapseHeader);
		refreshing = true;
		loadingMore = false;
		currentPage = 1;
		if (pullRefreshEnable) {
			setHeaderState(HEADER_REFRESHING);
			setHeaderVisibleHeight(headerHeight);
		}
		updateFooterState();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Ends the running refresh or load-more. A failed load-more steps the page back and leaves the
	 * footer offering a retry.
	 */
	public void update(boolean success) {
		boolean moreFailed = false;
		if (refreshing) {
			refreshing = false;
			if (success) {
				headerTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
				removeCallbacks(collapseHeader);
				collapseHeader.run();
			} else {
				headerArrow.setVisibility(View.INVISIBLE);
				headerProgress.setVisibility(View.INVISIBLE);
				headerHint.setText(R.string.xlistview_header_refresh_failed);
				postDelayed(collapseHeader, FAILED_HINT_MILLIS);
			}
		}
		if (loadingMore) {
			loadingMore = false;
			if (!success) {
				moreFailed = true;
				if (currentPage > 1) {
					currentPage--;
				}
			}
		}
		if (moreFailed) {
			footerView.setState(XListViewFooter.STATE_FAILED);
		} else {
			updateFooterState();
		}
	}

	/** Drops any refresh or load-more in progress and puts header and footer back to idle. */
	public void reset() {
		refreshing = false;
		loadingMore = false;
		removeCallbacks(collapseHeader);
		collapseHeader.run();
		updateFooterState();
	}

	private void startLoadMore() {
		if (!pullLoadEnable || refreshing || loadingMore || listener == null || currentPage >= pageCount) {
			return;
		}
		// Nothing to continue from while the list holds no rows of its own.
		if (getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		loadingMore = true;
		currentPage++;
		footerView.setState(XListViewFooter.STATE_LOADING);
		listener.onLoadMore();
	}

	private void updateFooterState() {
		if (loadingMore) {
			footerView.setState(XListViewFooter.STATE_LOADING);
		} else if (currentPage >= pageCount) {
			footerView.setState(XListViewFooter.STATE_COMPLETE);
		} else {
			footerView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private boolean isAtBottom() {
		return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
	}

	private int getHeaderVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == HEADER_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(state == HEADER_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		headerArrow.setRotation(state == HEADER_READY ? 180f : 0f);
		switch (state) {
		case HEADER_READY:
			headerHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case HEADER_REFRESHING:
			headerHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			headerHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				removeCallbacks(collapseHeader);
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / PULL_RATIO));
				setHeaderState(getHeaderVisibleHeight() > headerHeight ? HEADER_READY : HEADER_NORMAL);
				setSelection(0);
				// The list still sees the move, so a row under the finger takes no click.
				break;
			}
			if (deltaY < 0 && isAtBottom()) {
				pulledUp = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getHeaderVisibleHeight() > 0) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && getHeaderVisibleHeight() > headerHeight) {
					onRefresh();
				} else {
					collapseHeader.run();
				}
			}
			if (pulledUp && ev.getActionMasked() == MotionEvent.ACTION_UP && isAtBottom()) {
				startLoadMore();
			}
			pulledUp = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** Reaching the last row by moving the list (a scroll, a fling, setSelection) loads more. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem != lastFirstVisible) {
			lastFirstVisible = firstVisibleItem;
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				startLoadMore();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(collapseHeader);
		super.onDetachedFromWindow();
	}
}

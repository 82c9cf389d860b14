/*
 * Adds a pull-down stretch and a bottom-reached callback to a ScrollView. While the content is at
 * the top, a downward drag of more than 25 px reports offset plus drag, capped at 900, to
 * OnScrollChangedListener instead of scrolling. On release, the drag is added to offset, and a
 * background thread lowers it by 3 about every millisecond. The thread posts to the Handler so the
 * listener is called on the thread that built the view. onScrollChanged reports -scrollY while
 * scrollY is under 300, and calls OnLoadMoreListener when the bottom is reached.
 */
package com.tordavo.todayfocus.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView{
	
	private float pressDownY;
	
	private final int PRESS_DOWN = 0;
	
	private final int PRESS_UP = 1;
	
	private float offset = 0;

	private OnScrollChangedListener onScrollChangedListener;
	
	private OnLoadMoreListener onLoadMoreListener;
	
	private int press = 0;
	
	private Handler handler;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Handler is bound to the constructing thread's looper, and it reports the current
		// offset each time the countdown thread posts a message.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(onScrollChangedListener != null){
					onScrollChangedListener.change((int)offset);
				}
				return true;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			press = PRESS_DOWN;
			result = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			press = PRESS_UP;
			float pos = (ev.getY() - pressDownY);
			if(pos > 900){
				pos = 900;
			}
			// Example: a 400 px downward release at the top adds 400 to offset, and the countdown
			// takes 134 steps of 3 to reach 0.
			if(getScrollY() == 0 && onScrollChangedListener != null && pos > 0){
				offset += (pos);
				new Thread(count).start();
			}
			result = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float offsetMove = (ev.getY() - pressDownY);
			//没有上滑时
			if(getScrollY() == 0){
				// Skipping super here keeps the content from scrolling while the pull is reported.
				if(offsetMove > 25){
					if(offsetMove > 900){
						offsetMove = 900;
					}
					if(onScrollChangedListener != null){
						onScrollChangedListener.change((int) (offset + offsetMove));
					}
				}else{
					result = super.onTouchEvent(ev);
				}
			}else{
				result = super.onTouchEvent(ev);
			}
			break;
		default:
			result = super.onTouchEvent(ev);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			// The start point is recorded here because onTouchEvent measures every drag from
			// pressDownY.
			pressDownY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void scrollToBottom(){
		
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener){
		this.onScrollChangedListener = onScrollChangedListener;
	}
	
	private Runnable count = new Runnable() {
		@Override
		public void run() {
			// A new touch sets press to PRESS_DOWN, which ends this loop and leaves the remaining
			// offset for the next pull to build on.
			while(offset > 0 && press == PRESS_UP){
				offset -= 3;
				if(offset < 0){
					offset = 0;
				}
				handler.sendEmptyMessage(0);
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public interface OnScrollChangedListener{
		void change(int offset);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Resetting offset also ends a running countdown, since the loop needs offset above 0.
		offset = 0;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(onScrollChangedListener != null && t < 300){
			onScrollChangedListener.change(-t);
		}
		// True once the visible bottom edge reaches the scroll range, so the callback may fire on
		// each scroll change while the view stays at the bottom.
		if(getHeight() + t >= computeVerticalScrollRange()){
			if(onLoadMoreListener != null){
				onLoadMoreListener.loadMore();
			}
		}
	}

	public interface OnLoadMoreListener{
		void loadMore();
	}
}

package com.tordavo.todayfocus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose cells can be reordered: a long press lifts the cell under the finger, the
 * lifted cell follows the finger, and each time it moves over another cell the listener gets
 * onChange(from, to) so the owner can move the item in its data and refresh the adapter. The
 * cell's place in the grid stays blank until the finger is lifted.
 */
public class DragGridView extends GridView {

	/** Told each time the dragged item moves from one position to another. */
	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	private OnChanageListener onChangeListener;

	private boolean dragging;
	/** Position of the dragged item in the adapter; it follows the item while it moves. */
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();
	/** Last touch point, and the offset of that point inside the lifted cell. */
	private int touchX, touchY;
	private int offsetX, offsetY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	public void setOnChangeListener(OnChanageListener listener) {
		this.onChangeListener = listener;
	}

	private boolean startDrag(View cell, int position) {
		if (cell == null || position == INVALID_POSITION) {
			return false;
		}
		// A long press reached through performItemLongClick has no touch yet: use the cell centre.
		if (touchX < cell.getLeft() || touchX > cell.getRight()
				|| touchY < cell.getTop() || touchY > cell.getBottom()) {
			touchX = (cell.getLeft() + cell.getRight()) / 2;
			touchY = (cell.getTop() + cell.getBottom()) / 2;
		}
		offsetX = touchX - cell.getLeft();
		offsetY = touchY - cell.getTop();
		if (cell.getWidth() > 0 && cell.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(dragBitmap));
		}
		dragPosition = position;
		dragging = true;
		updateCellVisibility();
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		if (!dragging) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				moveTo(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				moveTo(touchX, touchY);
				// fall through
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				// The grid's own touch handling ends as a cancel, so no click follows the drop.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				break;
		}
		return true;
	}

	private void moveTo(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != INVALID_POSITION && position != dragPosition) {
			int from = dragPosition;
			dragPosition = position;
			if (onChangeListener != null) {
				onChangeListener.onChange(from, position);
			}
			updateCellVisibility();
		}
		// Near the top or bottom edge the grid scrolls so that cells off screen can be reached.
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-edge / 4, 50);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 4, 50);
		}
		invalidate();
	}

	private void stopDrag() {
		dragging = false;
		dragPosition = INVALID_POSITION;
		dragBitmap = null;
		updateCellVisibility();
		invalidate();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Cells are rebound after each change, so the blank one is found again by position.
		updateCellVisibility();
	}

	private void updateCellVisibility() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			boolean hidden = dragging && first + i == dragPosition;
			getChildAt(i).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}

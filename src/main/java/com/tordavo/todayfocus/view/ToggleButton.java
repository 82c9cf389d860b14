package com.tordavo.todayfocus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn on/off switch: a rounded track with a round spot at the left (off) or right (on).
 * It does not flip itself on click; the owner calls toggle() from its click listener.
 */
public class ToggleButton extends View {

	private static final int ON_COLOR = 0xff4cd864;
	private static final int OFF_COLOR = 0xffffffff;
	private static final int OFF_BORDER_COLOR = 0xffdadbda;
	private static final int SPOT_COLOR = 0xffffffff;

	private boolean checked;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 50 x 30 dp unless the layout gives an exact size.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2;
		float border = Math.max(1, 1.5f * density);

		// Track: filled with the on colour, or a bordered off track.
		rect.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(checked ? ON_COLOR : OFF_BORDER_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (!checked) {
			rect.set(left + border, top + border, left + w - border, top + h - border);
			paint.setColor(OFF_COLOR);
			canvas.drawRoundRect(rect, radius - border, radius - border, paint);
		}

		// Spot
		float spotRadius = radius - border;
		float cx = checked ? left + w - radius : left + radius;
		paint.setColor(OFF_BORDER_COLOR);
		canvas.drawCircle(cx, top + radius, spotRadius, paint);
		paint.setColor(SPOT_COLOR);
		canvas.drawCircle(cx, top + radius, spotRadius - border / 2, paint);
	}
}

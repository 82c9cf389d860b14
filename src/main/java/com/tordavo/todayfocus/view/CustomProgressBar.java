/*
 * Draws everything in onDraw with one reused Paint and RectF. It draws a full-size rounded
 * background, then a rounded fill whose width is the progress share of the view's width, then the
 * optional centred text. Each setter stores its value and calls invalidate so the next draw uses
 * it.
 */
package com.tordavo.todayfocus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat progress bar with rounded corners and a text in the middle (e.g. "120/300"). The
 * background colour set with setBackgroundColor is drawn with the same corners.
 */
public class CustomProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int backgroundColor = 0xffe5e5e5;
	private int progressColor = 0xffcd3e42;
	private int textColor = 0xff000000;
	/**
	 * Starts at 0, giving square corners until setCorner is called.
	 */
	private int corner;
	private int textSize = 24;
	private int progress;
	private String text;

	public CustomProgressBar(Context context) {
		super(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	/** Corner radius in px. */
	public void setCorner(int corner) {
		this.corner = corner;
		invalidate();
	}

	/** Text size in px. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		invalidate();
	}

	/** Percent, kept within 0..100. */
	public void setProgress(int progress) {
		// For example, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, corner, corner, paint);
		// At 0 the fill is skipped, leaving only the background.
		if (progress > 0) {
			paint.setColor(progressColor);
			// At 40 percent of a 300 px view the fill ends at 120 px.
			rect.set(0, 0, width * progress / 100f, height);
			canvas.drawRoundRect(rect, corner, corner, paint);
		}
		if (text != null) {
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// ascent is negative, so this centres the glyph box vertically: height 40, ascent -22
			// and descent 6 give 20 + 8 = 28.
			float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(text, width / 2f, baseline, paint);
		}
	}
}

/*
 * Lays a month out on a 7 by 6 cell grid, maps day numbers to cells and hands each visible cell to
 * drawDayCell. It also hit-tests touch points to days and, like ScrollKnobLinearLayout, forwards
 * touches to a scroll listener's detector. Drawing and picking both read thisMonth, which setMonth
 * fills.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.ui.ScrollKnob;
import com.calmenex.adiary.ui.ScrollOnGestureListener;

public abstract class AbsCalendarView extends View implements ScrollKnob {

	protected int cellWidth;
	protected int cellHeight;

	protected ADate thisMonth;

	protected int todayIndex = -1;
	protected int selectedIndex = -1;

	public AbsCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbsCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsCalendarView(Context context) {
		super(context);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Integer division: a width of 500 gives cells of 71 pixels, leaving 3 pixels unused at
		// the right.
		cellWidth = w / 7;
		cellHeight = h / 6;
	}

	/**
	 * Index 12 gives row 1, column 5; with 60-pixel cells its left edge is at 300.
	 */
	private void getRawBounds(int index, Rect rect) {
		if (index >= 42 || index < 0) {
			throw new IndexOutOfBoundsException("Index " + index
					+ " out of bounds (7 * 6)");
		}

		int r;
		int c;

		r = index / 7;
		c = index % 7;

		rect.left = cellWidth * c;
		rect.top = cellHeight * r;
		rect.right = rect.left + cellWidth;
		rect.bottom = rect.top + cellHeight;

	}

	private int getDayIndex(int day) {
		// thisMonth is the first of the month, so with a getDayOfWeek of 1 day 1 lands in index 0,
		// and each later weekday shifts the whole month one cell right.
		return thisMonth.getDayOfWeek() + day - 2;
	}

	private int getMaxDay() {
		return thisMonth.getMaxDayOfMonth();
	}

	protected void getDayBounds(int day, Rect rect) {
		getRawBounds(getDayIndex(day), rect);
	}

	/**
	 * Scans every day of the month and returns -1 when the point lies in no day cell.
	 */
	public int pickDay(int x, int y) {

		int maxDay = getMaxDay();

		Rect rect = new Rect();
		for (int i = 1; i <= maxDay; i++) {
			getDayBounds(i, rect);
			if (rect.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public void setScrollOnGestureListener(ScrollOnGestureListener l) {
		listener = l;
	}

	public ScrollOnGestureListener getScrollOnGestureListener() {
		return listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return listener != null ? listener.detector.onTouchEvent(event) : super
				.onTouchEvent(event);
	}

	protected ScrollOnGestureListener listener;

	protected abstract void drawDayCell(Canvas canvas, Rect rect, int day);

	protected int getSpecialDayIndex(ADate date) {
		// Gives the day of month when date falls in thisMonth, otherwise -1, so today and
		// selection marks vanish in other months.
		return thisMonth.sameMonth(date) ? date.getDate() : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect clip = canvas.getClipBounds();
		Rect rect = new Rect();

		int maxDay = getMaxDay();
		for (int i = 1; i <= maxDay; i++) {
			getRawBounds(getDayIndex(i), rect);
			// Any cell overlapping the clip is drawn, so a partial invalidate repaints only the
			// affected cells.
			if (clip.contains(rect) || Rect.intersects(clip, rect)) {
				drawDayCell(canvas, rect, i);
			}
		}
	}

	public void setMonth(ADate m) {
		thisMonth = new ADate(m.getYear(), m.getMonth(), 1);

		ADate today = new ADate();
		todayIndex = getSpecialDayIndex(today);
		today.add(1);

		invalidate();
	}

	public void setSelectedDate(ADate aDate) {
		selectedIndex = aDate == null ? -1 : getSpecialDayIndex(aDate);

	}

}

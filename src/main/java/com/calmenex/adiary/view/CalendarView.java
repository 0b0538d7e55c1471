/*
 * Paints the calendar cells: a background chosen by state, the day's weather icon in the
 * bottom-right corner and the day number at top-left. Weather names come from DataManager for the
 * whole month and are turned into icons through ConfigManager, cached by name. A press on a past
 * or present day highlights its cell until the finger lifts or the touch is cancelled, and every
 * event then goes on to the base class.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.domain.DataManager;

import java.util.Hashtable;

public class CalendarView extends AbsCalendarView {

	public static final float TEXT_SIZE = 13f;

	public static final int TEXT_PADDING = 3;

	private Drawable cellBgFuture;
	private Drawable cellBgNormal;
	private Drawable cellBgSelected;
	private Drawable cellBgTouched;

	private Paint dayPaintNormal;
	private Paint dayPaintHighLight;

	private int textHeight;

	private int touchedDay = -1;

	private DataManager dman;

	private Drawable[] monthlyWeatherIcons;
	private ConfigManager cman;
	/**
	 * Icons cached per weather name, so each name is looked up in ConfigManager only once.
	 */
	private Hashtable<String, Drawable> weatherIconTable = new Hashtable<String, Drawable>();

	public CalendarView(Context context) {
		super(context);
		prepareResource(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepareResource(context);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		prepareResource(context);
	}

	private void prepareResource(Context context) {
		Resources ress = context.getResources();
		cellBgNormal = ress.getDrawable(R.drawable.concrete_bg_tr);
		cellBgFuture = ress.getDrawable(R.drawable.concrete_bg_shadow);
		cellBgTouched = ress.getDrawable(R.drawable.concrete_bg_bl);
		cellBgSelected = ress.getDrawable(R.drawable.concrete_bg_yw);

		// One slot per possible day of month, read by drawDayCell at day - 1.
		monthlyWeatherIcons = new Drawable[31];

		dayPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
		dayPaintNormal.setTextSize(TEXT_SIZE);
		dayPaintNormal.setColor(Color.BLACK);
		dayPaintNormal.setTypeface(Typeface.DEFAULT_BOLD);

		dayPaintHighLight = new Paint(dayPaintNormal);
		dayPaintHighLight.setColor(Color.WHITE);

		// The font's top metric is negative, so subtracting it in drawDayCell moves the text
		// baseline below the cell's top edge.
		textHeight = dayPaintNormal.getFontMetricsInt().top;

		DiaryApp app = (DiaryApp) context.getApplicationContext();
		dman = app.getDataManager();
		cman = app.getConfigManager();

		// Must come last: this class's setMonth reads dman and monthlyWeatherIcons, both set
		// above.
		setMonth(new ADate());
	}

	private Drawable getWeatherIcon(String name) {
		if (name == null)
			return null;

		Drawable d = weatherIconTable.get(name);
		if (d == null) {
			d = cman.getWeather(name).getIcon();
			weatherIconTable.put(name, d);
		}
		return d;
	}

	public void setMonth(ADate m) {
		super.setMonth(m);

		String[] wIcoNames = dman.getMonthWeathers(thisMonth.getInDays());
		// Slots beyond the returned names are set to null so no icon from the previous month
		// remains.
		for (int i = 0; i < monthlyWeatherIcons.length; i++) {
			if (i < wIcoNames.length) {
				monthlyWeatherIcons[i] = getWeatherIcon(wIcoNames[i]);
			} else {
				monthlyWeatherIcons[i] = null;
			}
		}
		invalidate();
	}

	private boolean isInTheFuture(int day) {
		// todayIndex is positive only when this month holds today, so days of other months are
		// never treated as future.
		return todayIndex > 0 && day > todayIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside every day cell or on a future day sets no highlight.
			int day = pickDay((int) event.getX(), (int) event.getY());
			if (day >= 1 && !isInTheFuture(day)) {
				touchedDay = day;
				Rect dirty = new Rect();
				getDayBounds(day, dirty);

				// Only the touched cell is invalidated; the clip test in onDraw then redraws just
				// that cell.
				invalidate(dirty);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (touchedDay >= 1) {
				Rect dirty = new Rect();
				getDayBounds(touchedDay, dirty);
				touchedDay = -1;
				invalidate(dirty);
			}
		}
		// The base class passes the event to the scroll listener's detector when one is set.
		return super.onTouchEvent(event);
	}

	@Override
	protected void drawDayCell(Canvas canvas, Rect rect, int day) {

		Drawable bg;
		if (isInTheFuture(day)) {
			bg = cellBgFuture;
		} else {
			bg = cellBgNormal;
		}

		// Background priority: touched over selected over future or normal.
		if (selectedIndex == day) {
			bg = cellBgSelected;
		}

		if (day == touchedDay) {
			bg = cellBgTouched;
		}

		bg.setBounds(rect);
		bg.draw(canvas);

		// weather icon
		Drawable ico = monthlyWeatherIcons[day - 1];
		if (ico != null) {
			int w = ico.getIntrinsicWidth();
			int h = ico.getIntrinsicHeight();
			ico.setBounds(rect.right - w, rect.bottom - h, rect.right,
					rect.bottom);
			ico.draw(canvas);
		}

		// date text
		Paint paint = touchedDay == day ? dayPaintHighLight : dayPaintNormal;
		int txtX = rect.left + TEXT_PADDING;
		// Example: rect.top 60 and a top metric of -12 place the baseline at 60 + 3 + 12 = 75.
		int txtY = rect.top + TEXT_PADDING - textHeight;
		canvas.drawText(Integer.toString(day), txtX, txtY, paint);

	}
}

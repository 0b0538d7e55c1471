/*
 * Renders one diary day onto a layout of eight content cells, a weather area, a background and a
 * date label. setDate looks up the Diary for the day through the app's data manager and calls
 * refresh, which redraws only the parts whose bit is set in a view-id mask: bits 8 upward select
 * cells, bit 1 the weather and bit 2 the date. init must run once the layout is inflated and
 * before any refresh, since it collects the child views and attaches a PictogramWatcher to each
 * cell's content text. Subclasses choose the cell view type T.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.Util;
import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.Weather;
import com.calmenex.adiary.domain.text.PictogramWatcher;
import com.calmenex.adiary.ui.DashScrollKnobLinearLayout;
import com.calmenex.adiary.ui.SwitchableLinearLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class DailyBasicView<T extends View> extends SwitchableLinearLayout {
	/**
	 * Holds eight ids and leaves out dailycell_5; a cell's position in this array is the index
	 * used by nineCells, diary.getCell and the vid helpers.
	 */
	protected static final int[] NINE_CELL_IDS = { R.id.dailycell_1,
			R.id.dailycell_2, R.id.dailycell_3, R.id.dailycell_4,
			R.id.dailycell_6, R.id.dailycell_7, R.id.dailycell_8,
			R.id.dailycell_9, };
	public static final int VID_WEATHER = 2;
	public static final int VID_DATE = 4;
	/**
	 * Covers bits 8 to 31, so it includes every cell bit from VID_NINE_CELLS but neither
	 * VID_WEATHER nor VID_DATE.
	 */
	public static final int VID_ALLCELLS = 0xFFFFFF00;
	public static final int VID_ALL = 0xFFFFFFFF;
	
	public static final int[] VID_NINE_CELLS;	
	static {
		VID_NINE_CELLS = new int[NINE_CELL_IDS.length];
		// Cell i gets bit i+8, e.g. index 0 is 256 and index 7 is 32768, which keeps the cell bits
		// clear of the low weather and date bits.
		for(int i =0; i < NINE_CELL_IDS.length; ++i) 
			VID_NINE_CELLS[i] = (1 << (i + 8));
	}
	
	/**
	 * Returns an index only for a vid equal to a single cell bit; combined masks, VID_WEATHER,
	 * VID_DATE and VID_ALL all give -1.
	 */
	public static int vidToCellIdx(int vid) {
		for(int i = 0; i < VID_NINE_CELLS.length; ++i)
			if(VID_NINE_CELLS[i] == vid)
				return i;
		return -1;
	}
	
	/**
	 * Inverse of vidToCellIdx with no range check: index 2 gives 1024.
	 */
	public static int cellIdxToVid(int idx) {
		return 1 << (idx + 8);
	}

	protected DiaryApp app;
	protected ArrayList<T> nineCells = new ArrayList<T>();
	protected T weatherIconView;
	protected ImageView weatherView;
	protected ViewGroup background;
	protected T dateView;

	protected Diary diary;
	protected ADate day;

	public DailyBasicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (DiaryApp) context.getApplicationContext();
	}

	public DailyBasicView(Context context) {
		super(context);
		app = (DiaryApp) context.getApplicationContext();
	}

	public void init(Context context) {
		for (int i = 0; i < NINE_CELL_IDS.length; ++i) {
			// The cast to T is unchecked, so a child of another type fails only where it is later
			// used as T.
			nineCells.add(i, (T) this.findViewById(NINE_CELL_IDS[i]));
			TextView editor = (TextView)nineCells.get(i).findViewById(R.id.dailycell_content);
			editor.addTextChangedListener(new PictogramWatcher(app, editor));
		}
		weatherIconView = (T) this.findViewById(R.id.daily_weather_icon_view);
		weatherView = (ImageView) this.findViewById(R.id.daily_weather_view);
		dateView = (T) this.findViewById(R.id.daily_date_view);
		background = (ViewGroup) this.findViewById(R.id.the_background);
	}

	public void setDate(ADate date) {
		day = date;
		// The diary is looked up by the date's day count. A null result makes refresh draw every
		// cell as a dashed, text-free placeholder and the weather area with its placeholder
		// drawables.
		diary = app.getDataManager().getDiary(date.getInDays());
		refresh();
	}

	public ADate getDate() {
		return day;
	}
	
	public Diary getDiary() {
		return diary;
	}

	protected static void fillDateTextView(TextView tv, ADate date) {
		String datePart = date.format();
		String weekPart = date.format("EEEE");
		SpannableString spDateStr = new SpannableString(weekPart + "  "
				+ datePart);

		// Only the weekday prefix is coloured, orange on weekends and gray otherwise; the date
		// part keeps the TextView's own colour.
		spDateStr.setSpan(new ForegroundColorSpan(
				date.isWeekend() ? 0xFFFF6600
						: 0xFFAAAAAA), 0, weekPart.length(), 0);
		tv.setText(spDateStr, TextView.BufferType.SPANNABLE);
	}

	protected void fulfillCell(int index) {
		// This cast does not depend on T, so every cell must be a DashScrollKnobLinearLayout at
		// runtime.
		DashScrollKnobLinearLayout view = (DashScrollKnobLinearLayout)nineCells.get(index);
		TextView titleV = (TextView)view.findViewById(R.id.dailycell_title);
		TextView contentV = (TextView)view.findViewById(R.id.dailycell_content);
		if(diary == null) {
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setUseDash(true);
			titleV.setVisibility(View.INVISIBLE);
			contentV.setVisibility(View.INVISIBLE);
		}
		else {
			view.setUseDash(false);
			titleV.setVisibility(View.VISIBLE);
			contentV.setVisibility(View.VISIBLE);
			Cell cell = diary.getCell(index);
			titleV.setText(cell.getCategory());
			// type 10: image cell
			if (cell.getType() == Cell.TYPE_IMAGE) {
				titleV.setBackgroundResource(R.drawable.title_bg_tr);
				contentV.setVisibility(View.INVISIBLE);
				Uri uri = cell.getImage();
				Bitmap bmp = null;
				// Any decode failure, out-of-memory included, leaves bmp null, and the cell then
				// falls back to the concrete background.
				try {
					bmp = MediaStore.Images.Media.getBitmap(app.getContentResolver() , uri);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Util.e("ERROR OUT OF MEMORY!", e);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Util.e("ERROR!", e);
				} catch (IOException e) {
					e.printStackTrace();
					Util.e("ERROR!", e);
				}				
				if(bmp != null)
					view.setBackgroundDrawable(new BitmapDrawable(bmp));
				else
					view.setBackgroundResource(R.drawable.concrete_background_transparent);
			} else {
				titleV.setBackgroundResource(R.drawable.title_bg_nl);
				contentV.setVisibility(View.VISIBLE);
				contentV.setText(cell.getContent());
				view.setBackgroundResource(R.drawable.concrete_background_transparent);
			}
		}
	}
	
	protected void fulfillWeather(String weatherKey) {
		// A null key, which refresh passes when there is no diary, selects placeholder drawables;
		// otherwise the Weather from the config manager supplies all three drawables.
		if (weatherKey == null) {
			weatherView.setImageResource(R.drawable.weather_null);
			weatherIconView.setBackgroundResource(R.drawable.add_new_icon);
			background.setBackgroundResource(R.drawable.gray_bg);
		} else {
			Weather weather = app.getConfigManager().getWeather(weatherKey);
			weatherView.setImageDrawable(weather.getWallpaper());
			weatherIconView.setBackgroundDrawable(weather.getCellBg());
			background.setBackgroundDrawable(weather.getBackground());
		}
	}
	
	protected void fulfillDate(ADate date) {
		TextView tv = (TextView)findViewById(R.id.daily_date_view);
		fillDateTextView(tv, date);
	}

	public void refresh() {
		refresh(VID_ALL);
	}

	public void refresh(int vid) {
		// Each part is redrawn only if its bit is set in vid, e.g. refresh(VID_WEATHER |
		// VID_DATE), which is 6, skips every cell.
		for(int i = 0; i < NINE_CELL_IDS.length; ++i)
			if((VID_NINE_CELLS[i] & vid) != 0)
				fulfillCell(i);
		if((vid & VID_WEATHER) != 0)
			fulfillWeather(diary == null ? null : diary.getWeather());
		if((vid & VID_DATE) != 0)
			fulfillDate(day);
	}
	
}

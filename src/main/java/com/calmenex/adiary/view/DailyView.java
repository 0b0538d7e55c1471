/*
 * Extends the day view with gesture wiring, display modes, category statistics bars and a drawing
 * mask used while paging between two day views. After the base setup, init asks the hosting
 * Context, which must be a GestureListenerGenerator, for a scroll listener for each cell, the
 * weather icon, the date and the whole view. setDate loads the diary, resets the mode to NORMAL,
 * redraws every part and refills the statistics panel. draw checks the mode of the paired view to
 * set a mask before drawing.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenex.adiary.R;
import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.ui.ScrollKnobLinearLayout;
import com.calmenex.adiary.ui.ScrollOnGestureListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DailyView extends DailyBasicView<ScrollKnobLinearLayout>  {
	
	/**
	 * Bit 0 sits below the weather and date bits, so the base refresh never redraws anything for
	 * it.
	 */
	public static final int VID_ADDNEW = 1;
	
	public interface GestureListenerGenerator{
		ScrollOnGestureListener generateGestureListener(DailyView dv, int vid);
	}
	
	public enum Mode{
		NORMAL, EMPTY, NONE, PREVIEW
	}
	
	/**
	 * Nine bar drawables serve eight statistics rows; row i takes index i modulo nine, which here
	 * is always i.
	 */
	private static final int[] STATISTICS_IMAGE_IDS = {
		R.drawable.bar_rd,
		R.drawable.bar_or,
		R.drawable.bar_yl,
		R.drawable.bar_gn,
		R.drawable.bar_cy,
		R.drawable.bar_lb,
		R.drawable.bar_bl,
		R.drawable.bar_pl,
		R.drawable.bar_vl,
	};
	
	private static final int[] STATISTICS_ITEM_IDS =  {
		R.id.stc_item1, R.id.stc_item2, R.id.stc_item3, R.id.stc_item4, R.id.stc_item5, R.id.stc_item6, R.id.stc_item7, R.id.stc_item8 
	};
	
	protected Mode currentMode;
	
	public DailyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DailyView(Context context) {
		super(context);
	}
	
	@Override
	public void init(Context context) {
		super.init(context);
		//for touch event, must implements the listener!
		if(!(context instanceof GestureListenerGenerator))
			throw new IllegalStateException("DailyView must be used by instance of GestureListenerGenerator!");
		final GestureListenerGenerator generator = (GestureListenerGenerator)context;
		for(int i = 0; i < NINE_CELL_IDS.length; ++i) 
			nineCells.get(i).setScrollOnGestureListener(generator.generateGestureListener(this, VID_NINE_CELLS[i]));
		weatherIconView.setScrollOnGestureListener(generator.generateGestureListener(this, DailyBasicView.VID_WEATHER));
		dateView.setScrollOnGestureListener(generator.generateGestureListener(this, DailyBasicView.VID_DATE));
		
		// Vid 0 marks the listener for the view as a whole rather than for any single part.
		setScrollOnGestureListener(generator.generateGestureListener(this, 0));
	}
	
	public void setMode(Mode mode) {
		currentMode = mode;
		View panel;
		// NORMAL shows the middle panel, back panel and date. EMPTY and NONE hide them over a
		// black background, and EMPTY also requests a new layout. PREVIEW only records the mode.
		switch(mode){
		case NORMAL:
			panel = findViewById(R.id.daily_middlepanel);
			panel.setVisibility(View.VISIBLE);
			panel = findViewById(R.id.daily_backpanel);
			panel.setVisibility(View.VISIBLE);
			panel = findViewById(R.id.daily_date_view);
			panel.setVisibility(View.VISIBLE);
			break;
		case EMPTY:
		case NONE:
			panel = findViewById(R.id.daily_middlepanel);
			panel.setVisibility(View.INVISIBLE);
			panel = findViewById(R.id.daily_backpanel);
			panel.setVisibility(View.INVISIBLE);
			panel = findViewById(R.id.daily_date_view);
			panel.setVisibility(View.INVISIBLE);
			background.setBackgroundColor(Color.BLACK);
			if(mode == Mode.EMPTY)
				requestLayout();
			break;
		case PREVIEW:
			break;
		}
		// Invalidating makes draw run again, so the mask reflects the new mode.
		this.invalidate();
	}
	
	public Mode getMode() {
		return currentMode;
	}
	
	@Override
	public void setDate(ADate date) {
		day = date;
		diary = app.getDataManager().getDiary(date.getInDays());
		// setMode(NORMAL) does not undo the black background left by EMPTY or NONE; the refresh
		// that follows replaces it through the weather step.
		setMode(Mode.NORMAL);
		refresh();
		fulfillStatistics();
	}
	
	@Override
	protected void fulfillDate(ADate date) {
		View today = findViewById(R.id.today_indicator);
		// The indicator is visible only when the date equals a no-argument ADate.
		today.setVisibility(date.equals(new ADate()) ? View.VISIBLE : View.INVISIBLE);
		// Unlike the base version, this writes into date_upper, not daily_date_view.
		TextView tv = (TextView)findViewById(R.id.date_upper);
		fillDateTextView(tv, date);
		tv.requestLayout();
	}

	protected void fulfillStatistics() {
		// Requests at most eight entries, one per statistics row; getContext must be a
		// UtilActivity.
		final Map<String, Float> stcMap = ((UtilActivity)getContext())
				.getApp().getDataManager()
				.getCategoryStatistics(STATISTICS_ITEM_IDS.length);
		List<Map.Entry<String, Float>> list = new LinkedList<Map.Entry<String, Float>>( stcMap.entrySet() );
		Collections.sort( list, new Comparator<Map.Entry<String, Float>>(){
		    public int compare( Map.Entry<String, Float> object1, Map.Entry<String, Float> object2 ){
		       // Negating compareTo sorts from largest to smallest value, so the first rows hold
		       // the biggest values.
		       return -object1.getValue().compareTo( object2.getValue() );
		    }
		});
		int cellSize = getResources().getDimensionPixelSize(R.dimen.dailycell_size);
		int barSize =  cellSize * 2;
		for(int i = 0; i < STATISTICS_ITEM_IDS.length; ++i) {
			View item = findViewById(STATISTICS_ITEM_IDS[i]);
			TextView tv = (TextView)item.findViewById(R.id.stc_key);
			ImageView iv = (ImageView)item.findViewById(R.id.stc_value);
			iv.setImageResource(STATISTICS_IMAGE_IDS[i % STATISTICS_IMAGE_IDS.length]);
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			if(i < list.size()) {
				tv.setText(list.get(i).getKey());
				tv.setTextColor(Color.WHITE);
				// For example, a value of 0.25 with a 100-pixel cell gives image level 25, and
				// with barSize 200 a width of 50 + 30 = 80 pixels.
				iv.setImageLevel((int) (list.get(i).getValue() * 100));
				// bar width scaled by the share, plus 30 pixels
				lp.width = (int)(list.get(i).getValue() * barSize) + 30;
			}
			else {
				// Rows beyond the returned entries show the no_input text in gray, with a level-0,
				// content-sized bar.
				tv.setText(R.string.no_input);
				tv.setTextColor(0xFF999999);
				iv.setImageLevel(0);
				lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			iv.setLayoutParams(lp);
			iv.requestLayout();
		}
	}
	
	private void fulfillNewDiaryButton(ADate date){
	}
	
	public void adjustBgRepeat(){
		// With no diary there are no weather drawables to apply, so nothing changes.
		if(diary == null)
			return;
		fulfillWeather(diary.getWeather());
	}
	
	public void shakeView(int vid){
		// vid must be exactly one cell bit; any other value gives -1, and nineCells.get then
		// throws IndexOutOfBoundsException.
		int idx = vidToCellIdx(vid);
		View cellView = nineCells.get(idx);
		cellView.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
	}
	
	@Override
	public void draw(Canvas canvas) {
		// While paging beside another DailyView, a content view facing an EMPTY or NONE partner
		// gets a mask of |deltaX| / width, and an EMPTY or NONE view gets one minus that. For
		// example, deltaX 120 on a 480-pixel width gives 0.25 and 0.75. Two content views set no
		// mask.
		if(theOtherView != null) {
			final DailyView theOtherDailyView = (DailyView)theOtherView;
			if(getMode() != Mode.EMPTY && getMode() != Mode.NONE){
				if((theOtherDailyView.getMode() == Mode.EMPTY) || (theOtherDailyView.getMode() == Mode.NONE))
					setMasker((float)Math.abs(deltaX) / getWidth(), false, 0);
			}
			else
				setMasker(1 - (float)Math.abs(deltaX) / getWidth(), true, 0);
		}
		super.draw(canvas);
	}
}

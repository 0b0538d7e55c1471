/*
 * Shows a month calendar in a ViewSwitcher of two identical panels and returns a picked day to the
 * caller as ADate.getInDays() under Extra.DIARY_DATE. Each panel gets three
 * CalendarGestureListener instances that share the switcher, one Handler and one ScrollStatus. On
 * a horizontal scroll, prepareViewToNextOrPrev fills the off-screen panel with the neighbouring
 * month, and once the scroll completes it advances thisMonth. The shown month is written back into
 * the launching Intent under Extra.CURRENT_MONTH, which onCreate reads to choose its starting
 * month. Tapping a day no later than tomorrow, or tapping the today knob, sets RESULT_OK; Back or
 * an upward fling cancels.
 */
package com.calmenex.adiary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.Const.Extra;
import com.calmenex.adiary.Const.Ui;
import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.ui.ScrollKnob;
import com.calmenex.adiary.ui.ScrollOnGestureListener;
import com.calmenex.adiary.ui.SwitchableLinearLayout;
import com.calmenex.adiary.view.CalendarView;
import com.calmenex.adiary.view.Hinter;
import com.calmenex.adiary.view.UtilActivity;

public class CalendarActivity extends UtilActivity {
	/**
	 * Listener roles: NONE only scrolls, GOTO_TODAY returns today's date on tap, and PICK maps the
	 * tap position to a day cell.
	 */
	private static final int TYPE_NONE = 0;
	private static final int TYPE_GOTO_TODAY = 1;
	private static final int TYPE_PICK = 2;
	private ADate thisMonth;
	/**
	 * Date drawn as selected on every panel; it is set once in onCreate to the starting month and
	 * is not changed by scrolling.
	 */
	private ADate savedDate;
	private ViewSwitcher switcher;
	private Handler dummyHandler;
	/**
	 * Shared by all six listeners (three per panel), so an animation started from any view is seen
	 * as running by the others, for example in onFling.
	 */
	private ScrollOnGestureListener.ScrollStatus scrollStatus = new ScrollOnGestureListener.ScrollStatus();
	private Hinter hinter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_layout);
		switcher = (ViewSwitcher) findViewById(R.id.calendar_swicher);
		thisMonth = new ADate();
		// -1 means no month was passed; any other value is ADate.getInDays(), as stored by
		// gotoThisMonth and prepareViewToNextOrPrev.
		int dateNum = getIntent().getIntExtra(Extra.CURRENT_MONTH, -1);
		if(-1 != dateNum) {
			thisMonth = new ADate(dateNum);
		}
		savedDate = new ADate(thisMonth);
		dummyHandler = new Handler();
		View vCurr = switcher.getCurrentView();
		View vNext = switcher.getNextView();
		// Both panels get listeners and the current month up front, so either one can be the
		// visible panel after a switch.
		initFlingPart(vCurr);
		initFlingPart(vNext);
		prepareFlingPart(vCurr);
		prepareFlingPart(vNext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Hinter is created on each resume because onPause cancels the previous one.
		hinter = new Hinter(this);
		hinter.schedule(new Hinter.Hint[] {Hinter.Hint.SCROLL, Hinter.Hint.FLING_UP, Hinter.Hint.CALENDAR_EXIT});
	}

	@Override
	protected void onPause() {
		super.onPause();
		hinter.cancel();
	}

	private void initFlingPart(View part) {
		CalendarView body = (CalendarView) part.findViewById(R.id.calendar_body);
		// The grid picks days, the knob jumps to today, and the panel background only handles
		// scrolling.
		body.setScrollOnGestureListener(new CalendarGestureListener(body, (SwitchableLinearLayout) part, TYPE_PICK));
		((ScrollKnob) part.findViewById(R.id.btn_today)).setScrollOnGestureListener(new CalendarGestureListener(body, (SwitchableLinearLayout) part, TYPE_GOTO_TODAY));
		((SwitchableLinearLayout) part).setScrollOnGestureListener(new CalendarGestureListener(body, (SwitchableLinearLayout) part, TYPE_NONE));
	}

	private void prepareFlingPart(View part) {
		prepareFlingPart(part, thisMonth);
	}

	private void prepareFlingPart(View part, ADate date) {
		((TextView) part.findViewById(R.id.date_upper)).setText(date.format("yyyy"));
		((TextView) part.findViewById(R.id.date_lower)).setText(date.format("MMM"));
		CalendarView calView = (CalendarView) part.findViewById(R.id.calendar_body);
		calView.setMonth(date);
		calView.setSelectedDate(savedDate);
	}

	/**
	 * Children hidden on a panel that must look empty, as when scrolling forward is blocked.
	 */
	private static final int[] VIEW_IDS = {
		R.id.title, R.id.week_title, R.id.calendar_body, R.id.btn_today
	};
	private void showHideAll(boolean show, View root) {
		for (int i=0; i<VIEW_IDS.length; i++) {
			root.findViewById(VIEW_IDS[i]).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * The next panel is filled and laid out to the current panel's size before flingTo, so it is
	 * not drawn unmeasured; the direction is +1 when the shown month lies before today.
	 */
	protected void gotoThisMonth() {
		ADate today = new ADate();
		if (today.sameMonth(thisMonth)) {
			Util.w("[CalendarActivity]when btn_today clicked, sameMonth! skip!");
			return;
		} else {
			// Computed before thisMonth is overwritten, since afterwards the comparison would use
			// today's month on both sides.
			boolean toNextMonth = this.thisMonth.before(today);
			this.thisMonth = new ADate(today);	//Must prepare the data first!
			getIntent().putExtra(Extra.CURRENT_MONTH, thisMonth.getInDays());
			prepareFlingPart(switcher.getNextView());
			switcher.getNextView().layout(0, 0, switcher.getCurrentView().getWidth(), switcher.getCurrentView().getHeight());
			((SwitchableLinearLayout) switcher.getCurrentView()).getScrollOnGestureListener().flingTo(toNextMonth ? 1 : -1);
		}
	}

	/**
	 * Returns today's date whatever month is shown; the today knob calls this on tap.
	 */
	protected void gotoToday() {
		ADate date = new ADate();
		Intent intent = getIntent();
		Util.i("[CalendarActivity] putting date:\t" + date);
		intent.putExtra(Extra.DIARY_DATE, date.getInDays());
		setResult(RESULT_OK, intent);
		vibrate();
		finishAnimated();
	}

	private class CalendarGestureListener extends ScrollOnGestureListener {
		int type = TYPE_NONE;
		CalendarView bodyView;
		
		public CalendarGestureListener(CalendarView bodyView, SwitchableLinearLayout outterView, int type) {
			super(CalendarActivity.this.switcher, outterView, CalendarActivity.this.dummyHandler, CalendarActivity.this.scrollStatus);
			this.bodyView = bodyView;
			this.type = type;
		}

		@Override
		public boolean prepareViewToNextOrPrev(View nextView, int direction,
				boolean isFinished) {	//1 for next
			hinter.cancel();
			ADate today = new ADate();
			today = today.add(1);
			// Forward scrolling stops at the month that contains tomorrow. For example, on 31
			// January tomorrow is 1 February: from January the user may scroll forward to
			// February, but from February forward is blocked. In that case the next panel is
			// emptied and isFinished is forced to false, so thisMonth does not change.
			if(today.sameMonth(thisMonth) && +1 == direction) {
				showHideAll(false, nextView);
				isFinished = false;	// cancel
			} else {
				showHideAll(true, nextView);
				// A finished scroll moves thisMonth and records it in the Intent; an unfinished
				// one only previews the neighbouring month on the next panel.
				if (isFinished) {
					thisMonth = thisMonth.addMonth(direction);
					prepareFlingPart(switcher.getNextView());
					getIntent().putExtra(Extra.CURRENT_MONTH, thisMonth.getInDays());
				} else {
					ADate date = new ADate(thisMonth);
					date = date.addMonth(direction);
					prepareFlingPart(switcher.getNextView(), date);
				}
			}
			return isFinished;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			hinter.cancel();
			// Taps are ignored during an animation and on the panel background.
			if (isAnimating() || type == TYPE_NONE) {
				return false;
			} else if (TYPE_GOTO_TODAY == type) {
				gotoToday();
				return true;
			}
			
			int day = bodyView.pickDay((int) e.getX(), (int) e.getY());
			// A result of -1 means the tap hit no day cell.
			if (-1 == day) {
				return false;
			}
			ADate date = new ADate(thisMonth.getYear(), thisMonth.getMonth(), day);
			ADate allowedCal = new ADate().add(1);
			// Because of the after && !equals test, tomorrow itself can still be picked: on 10
			// March, 11 March passes and 12 March is rejected.
			if (date.after(allowedCal) && !date.equals(allowedCal)) { 
				//Dates later than tomorrow can't be selected
				return false;
			}
			Intent intent = getIntent();
			Util.i("[CalendarActivity] putting date:\t" + date);
			intent.putExtra(Extra.DIARY_DATE, date.getInDays());
			setResult(RESULT_OK, intent);
			vibrate();
			finishAnimated();
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A mostly vertical upward fling (negative velocityY) faster than the threshold closes
			// the calendar like Back; super still runs so that scrolling keeps its usual handling.
			if(Math.abs(velocityY) > Math.abs(velocityX) && velocityY < -Ui.VERTICAL_FLING_THRESHOLD 
					&& !scrollStatus.isAnimating) {
				CalendarActivity.this.onBackPressed();
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finishAnimated();
	}

	/**
	 * overridePendingTransition follows finish so the exit uses the bottom-in/top-out animations.
	 */
	private void finishAnimated() {
		finish();
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}
}

/*
 * A LinearLayout that can hold a ScrollOnGestureListener; once one is set, every touch event goes
 * to that listener's gesture detector instead of the normal LinearLayout handling.
 */
package com.calmenex.adiary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScrollKnobLinearLayout extends LinearLayout implements ScrollKnob {

	private ScrollOnGestureListener listener;

	public ScrollKnobLinearLayout(Context context) {
		super(context);
	}

	public ScrollKnobLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setScrollOnGestureListener(ScrollOnGestureListener l) {
		listener = l;
	}

	@Override
	public ScrollOnGestureListener getScrollOnGestureListener() {
		return listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a listener set, super is bypassed and the detector's result alone decides whether
		// the touch is consumed.
		return listener != null ? listener.detector.onTouchEvent(event) : super
				.onTouchEvent(event);
	}
}

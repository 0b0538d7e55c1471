/*
 * An ImageView that implements ScrollKnob by storing one listener and sending each touch event to
 * that listener's detector. Normal ImageView touch handling is used only while no listener is set.
 */
package com.calmenex.adiary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScrollKnobImageView extends ImageView implements ScrollKnob {

    private ScrollOnGestureListener listener;
    
    public ScrollKnobImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollKnobImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollKnobImageView(Context context) {
        super(context);
    }
    
    /* (non-Javadoc)
     * @see com.calmenex.adiary.ui.ScrollKnob#setScrollOnGestureListener(com.calmenex.adiary.ui.ScrollOnGestureListener)
     */
    @Override
    public void setScrollOnGestureListener(ScrollOnGestureListener listener) {
        this.listener = listener;
    }
    
    /* (non-Javadoc)
     * @see com.calmenex.adiary.ui.ScrollKnob#getScrollOnGestureListener()
     */
    @Override
    public ScrollOnGestureListener getScrollOnGestureListener() {
        return this.listener;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a listener set, the detector's return value alone decides whether the event is
        // consumed.
        return listener != null ? listener.detector.onTouchEvent(event)
                : super.onTouchEvent(event);
    }
}

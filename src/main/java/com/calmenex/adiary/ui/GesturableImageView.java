/*
 * An ImageView that hands its touch events to a GestureDetector set from outside, and falls back
 * to normal ImageView handling while none is set.
 */
package com.calmenex.adiary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GesturableImageView extends ImageView {

    private GestureDetector detector;

    public GesturableImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public GesturableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GesturableImageView(Context context) {
        super(context);
    }

    public void setOnGestureDetector(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a detector set, only its return value decides whether the event is consumed, and
        // the ImageView handling is not called.
        return detector != null ? detector.onTouchEvent(event) : super
                .onTouchEvent(event);
    }

}

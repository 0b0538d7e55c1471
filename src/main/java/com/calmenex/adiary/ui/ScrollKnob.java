/*
 * A contract for views that store a ScrollOnGestureListener and return it.
 */
package com.calmenex.adiary.ui;

public interface ScrollKnob {
    public void setScrollOnGestureListener(ScrollOnGestureListener listener);
    public ScrollOnGestureListener getScrollOnGestureListener();
}

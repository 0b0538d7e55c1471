package com.calmenex.adiary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.Util;

/**
 * {@link android.widget.ViewSwitcher} that can be resized to a predesignated
 * height.<br/>
 * The parent layout usually feels bothered when the views changed their
 * heights, while {@link android.widget.ViewSwitcher}, as its name suggests,
 * often works that way. A temporary solution here is to design the height during
 * parent layout inflating, so that this view will know its height from the
 * beginning.
 * 
 */
public class RigidityViewSwitcher extends ViewSwitcher {

    /**
     * A negative value turns off the fixed-height behaviour, so the switcher acts as a plain
     * ViewSwitcher.
     */
    private int outterHeight = -1;

    public RigidityViewSwitcher(Context context) {
        super(context);
    }

    public RigidityViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutterHeight(int height) {
        outterHeight = height;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Util.d(String.format(
                "[%s] onMeasure(): outterHeight=%d", 
                this.getClass().getName(), outterHeight));
        if (outterHeight < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        // The content is measured at outterHeight using the parent's mode, but the view itself
        // keeps the height the parent offered.
        heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(outterHeight, modeH);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Util.i(String.format(
                        "[%s] onMeasure(): "
                                + "mode=0x%X, "
                                + "outterHeight=%d, height=%d",
                        this.getClass().getName(), modeH, outterHeight, sizeH));
        super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), sizeH);
        return;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (outterHeight < 0) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        // align the content to the bottom of this view.
        int height = b - t;
        // If the view is taller than outterHeight, dy is positive and pushes the content down so
        // that it sits against the bottom edge.
        int dy = height - outterHeight;
        super.onLayout(changed, l, t + dy, r, t + outterHeight + dy);
        // layout children
        for (int i = 0; i < this.getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(dy);
        }
        return;
    }
}

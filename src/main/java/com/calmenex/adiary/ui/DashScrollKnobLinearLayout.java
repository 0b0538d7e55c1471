/*
 * A ScrollKnobLinearLayout that, when useDash is on, draws a dashed rounded rectangle and a solid
 * cross at the centre on top of its normal drawing. Both constructors call init to build the two
 * paints, and setUseDash redraws only when the flag actually changes.
 */
package com.calmenex.adiary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class DashScrollKnobLinearLayout extends ScrollKnobLinearLayout {

    public static final int DEFAULT_COLOR = 0xFF666666;
    public static final int DEFAULT_RADIUS = 10; // pixels
    public static final int DEFAULT_PADDING = 5; // pixels

    /**
     * Dash pattern of 15 px drawn, then 5 px skipped.
     */
    public static final float[] DEFAULT_DASH_INTERVALS = {15, 5};

    protected Paint dashPaint;
    protected Paint solidPaint;
    protected boolean useDash = false;

    public DashScrollKnobLinearLayout(Context context) {
        super(context);
        init();
    }

    public DashScrollKnobLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(DEFAULT_COLOR);
        dashPaint.setPathEffect(new DashPathEffect(DEFAULT_DASH_INTERVALS,
                0.0f));

        // Copies the dash paint's stroke style and colour, then drops the path effect so the cross
        // is drawn solid.
        solidPaint = new Paint(dashPaint);
        solidPaint.setPathEffect(null);
    }

    public boolean isUseDash() {
        return useDash;
    }

    public void setUseDash(boolean useDash) {
        if (this.useDash != useDash) {
            this.useDash = useDash;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (useDash) {
            int w = getWidth();
            int h = getHeight();
            RectF rect = new RectF();
            // The top and left edges are inset by the padding, and the bottom and right edges by
            // the radius. For a 200x100 view the rectangle is (5,5) to (190,90).
            rect.top = DEFAULT_PADDING;
            rect.left = DEFAULT_PADDING;
            rect.bottom = h - DEFAULT_RADIUS;
            rect.right = w - DEFAULT_RADIUS;
            canvas.drawRoundRect(rect, DEFAULT_RADIUS, DEFAULT_RADIUS,
                    dashPaint);

            // draw cross in the center
            canvas.drawLine(w / 2 - DEFAULT_RADIUS, h / 2,
                    w / 2 + DEFAULT_RADIUS, h / 2, solidPaint);
            // Each arm reaches the radius from the centre; for a 200x100 view the horizontal arm
            // runs from x 90 to 110 at y 50.
            canvas.drawLine(w / 2, h / 2 - DEFAULT_RADIUS, w / 2, h / 2
                    + DEFAULT_RADIUS, solidPaint);
        }
    }
}

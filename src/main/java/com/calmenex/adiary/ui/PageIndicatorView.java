/*
 * Draws one dot per page between a left arrow and a right arrow, with the current page shown as a
 * larger, outlined white dot. Nothing is drawn while there is only one page. onSizeChanged derives
 * the spacing, top padding and both dot sizes from the view height. The arrow paths are rebuilt
 * whenever the dot diameter changes. setCount and setCurrent keep current within 0 to count-1.
 */
package com.calmenex.adiary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    /**
     * These ratios are applied to the view height in onSizeChanged; for example, a height of 40
     * gives diameter 20, big diameter 24, padding 8 and spacing 40.
     */
    public static final float HEIGHT_RATIO_DIAMETER = 0.5f;
    public static final float HEIGHT_RATIO_DIAMETER_BIG = 0.6f;
    public static final float HEIGHT_RATIO_PADDING = 0.2f;
    public static final float HEIGHT_RATIO_SPACING = 1.0f;

    public static final int DEFAULT_UNSELECTED_COLOR = 0xFF333333;
    public static final int DEFAULT_SELECTED_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_DIAMETER = 8; // in pixels
    public static final int DEFAULT_DIAMETER_BIG = 12; // in pixels
    public static final int DEFAULT_SPACING = 25; // in pixels
    public static final int DEFAULT_PADDING = 5; // in pixels

    /**
     * These pixel defaults apply only until the first size change replaces them.
     */
    private int diameter = DEFAULT_DIAMETER;
    private int diameterBig = DEFAULT_DIAMETER_BIG;
    private int spacing = DEFAULT_SPACING;
    private int padding = DEFAULT_PADDING;
    private int count = 1;
    private int current = 0;

    private Paint paint;
    private Paint paintBig;
    private Paint paintBigStroke;
    private Path pathArrowLeft;
    private Path pathArrowRight;

    public PageIndicatorView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Arrow size follows diameter; setDiameter rebuilds the arrows too, and the call to
        // initArrows afterwards builds them again.
        setSpacing((int) (h * HEIGHT_RATIO_SPACING));
        setPadding((int) (h * HEIGHT_RATIO_PADDING));
        setDiameter((int) (h * HEIGHT_RATIO_DIAMETER));
        setDiameterBig((int) (h * HEIGHT_RATIO_DIAMETER_BIG));
        initArrows();
    }

    public void setDiameter(int diameter) {
        this.diameter = diameter;
        initArrows();
        invalidate();
    }

    /**
     * Unlike the other setters, this one requests no redraw.
     */
    public void setDiameterBig(int diameterBig) {
        this.diameterBig = diameterBig;
    }

    /**
     * This one-argument overload only sets the top offset used by onDraw; it does not change the
     * View padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        invalidate();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidate();
    }

    public void setCount(int count) {
        if (count != this.count) {
            // count is clamped to at least 1, and current is pulled back into range. A layout and a
            // redraw are requested because the content width and the dots change.
            this.count = (count < 1) ? 1 : count;
            this.current = (current >= this.count) ? (this.count - 1)
                    : current;
            requestLayout();
            invalidate();
        }
    }

    public void setCurrent(int current) {
        if (current != this.current) {
            // A negative value is clamped to 0 first, then anything past the last page is pulled
            // back to it; for example, with count 3, setCurrent(5) gives 2.
            this.current = (current < 0) ? 0 : current;
            this.current = (this.current >= this.count) ? (this.count - 1)
                    : this.current;
            invalidate();
        }
    }

    private void init() {
        paint = new Paint();
        paint.setColor(DEFAULT_UNSELECTED_COLOR);
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBig = new Paint();
        paintBig.setColor(DEFAULT_SELECTED_COLOR);
        paintBig.setStyle(Paint.Style.FILL);
        paintBig.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBigStroke = new Paint();
        paintBigStroke.setColor(DEFAULT_UNSELECTED_COLOR);
        paintBigStroke.setStyle(Paint.Style.STROKE);
        paintBigStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBigStroke.setStrokeWidth(1.0f);

        initArrows();
    }

    /**
     * The arrows are built around the origin so that drawArrow can translate them into place. r is
     * the head's half-height and rr the shaft's half-height; for diameter 20, r is 10 and rr is 5.
     */
    private void initArrows() {
        int r = diameter / 2;
        int rr = diameter / 4;
        pathArrowLeft = new Path();
        pathArrowLeft.moveTo(-r, 0);
        pathArrowLeft.lineTo(0, -r);
        pathArrowLeft.lineTo(0, -rr);
        pathArrowLeft.lineTo(r, -rr);
        pathArrowLeft.lineTo(r, rr);
        pathArrowLeft.lineTo(0, rr);
        pathArrowLeft.lineTo(0, r);
        pathArrowLeft.lineTo(-r, 0);
        pathArrowRight = new Path();
        pathArrowRight.moveTo(r, 0);
        pathArrowRight.lineTo(0, -r);
        pathArrowRight.lineTo(0, -rr);
        pathArrowRight.lineTo(-r, -rr);
        pathArrowRight.lineTo(-r, rr);
        pathArrowRight.lineTo(0, rr);
        pathArrowRight.lineTo(0, r);
        pathArrowRight.lineTo(r, 0);
    }

    private void drawArrow(Canvas canvas, int centerX, int centerY,
            boolean left) {
        // Saving and restoring keeps the translation from affecting later drawing.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.drawPath(left ? pathArrowLeft : pathArrowRight, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 1) {
            // The arrow centres are (count+1)*spacing apart, and half of that distance is
            // subtracted from the middle to centre the row. For example, with width 300, count 3
            // and spacing 40, the left arrow is at 70, the dots at 110, 150 and 190, and the right
            // arrow at 230.
            int horizontalOffset = getWidth() / 2 - (count - 1 + 2) * spacing
                    / 2;
            // The vertical centre sits half a big diameter below the top padding, so the larger
            // dot starts right at the padding.
            int verticalOffset = padding + diameterBig / 2;
            drawArrow(canvas, horizontalOffset, verticalOffset, true);
            horizontalOffset += spacing;
            for (int i = 0; i < count; i++) {
                if (i == current) {
                    // The selected dot is drawn twice, filled and then outlined with a 1 px stroke
                    // in the unselected colour.
                    canvas.drawCircle(horizontalOffset, verticalOffset,
                            diameterBig / 2, paintBig);
                    canvas.drawCircle(horizontalOffset, verticalOffset,
                            diameterBig / 2, paintBigStroke);
                } else {
                    canvas.drawCircle(horizontalOffset, verticalOffset,
                            diameter / 2, paint);
                }
                horizontalOffset += spacing;
            }
            drawArrow(canvas, horizontalOffset, verticalOffset, false);
        }
    }

}

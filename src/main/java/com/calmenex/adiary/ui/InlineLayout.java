/*
 * A ViewGroup that places children left to right and wraps them onto new rows. onMeasure measures
 * each child without limits, groups the child indexes into rows, widens MATCH_PARENT children,
 * measures every child again with exact sizes and computes row heights. onLayout then places
 * children from the arrays that onMeasure leaves in the fields, so it places nothing until a
 * measure pass has run. The padding and spacing values come from the android padding and spacing
 * XML attributes.
 */
package com.calmenex.adiary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.calmenex.adiary.Util;

import java.util.ArrayList;

/**
 * A layout manager that arrange children in a line and wrap to the next row
 * automatically when necessary.
 */
public class InlineLayout extends ViewGroup {

    protected int alignment = Gravity.LEFT;
    protected int paddingPxl = 0;
    protected int spacingPxl = 0;

    /**
     * Each row holds child indexes in order, including GONE children. The size arrays are indexed
     * by child index, and rowHeights by row.
     */
    ArrayList<ArrayList<Integer>> allRows;
    int[] rowHeights;
    int[] childrenWidthes;
    int[] childrenHeights;

    public static final String LAYOUT_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * The order of these attributes sets the TypedArray indexes read in the constructor.
     */
    private static final int[] INTERESTED_ATTRS = new int[] {
            android.R.attr.padding, android.R.attr.spacing };

    public InlineLayout(Context context) {
        super(context);
    }

    public InlineLayout(Context context, AttributeSet set) {
        super(context, set);
        // toggle the lowest three gravity bits
        alignment = set.getAttributeIntValue(LAYOUT_NAMESPACE, "gravity", 0);
        alignment = alignment ^ 7;
        TypedArray ta = context.obtainStyledAttributes(set, INTERESTED_ATTRS);
        // Indexes 0 and 1 are padding and spacing, as listed in INTERESTED_ATTRS; a missing one
        // reads 0.
        paddingPxl = ta.getDimensionPixelSize(0, 0);
        spacingPxl = ta.getDimensionPixelSize(1, 0);
        ta.recycle();
        Util.d("[%s]<init>(): gravity=0x%X, padding=%d, spacing=%d", getClass()
                .getName(), alignment, paddingPxl, spacingPxl);
    }

    /**
     * Positions children row by row, as split up in {@link #onMeasure}.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Util.d("[%s] onLayout(l, t, r, b)=(%d, %d, %d, %d)", getClass()
                .getName(), l, t, r, b);
        // Positions are recomputed on every layout, as children may have changed size or
        // visibility within the same bounds, once onMeasure has filled in the row data.
        if (allRows != null && rowHeights != null) {
            // child coordinates are relative to this view.
            int curUpBoundDefault = paddingPxl;
            int curLefBoundDefault = paddingPxl;
            int curUpBound = curUpBoundDefault;
            int curLefBound = curLefBoundDefault;
            for (int i = 0; i < allRows.size(); i++) {
                ArrayList<Integer> row = allRows.get(i);
                for (int j = 0; j < row.size(); j++) {
                    int chIndex = row.get(j).intValue();
                    View childView = getChildAt(chIndex);
                    // GONE children are skipped, so they take up neither width nor spacing.
                    if (childView.getVisibility() != View.GONE) {
                        childView.layout(curLefBound, curUpBound, curLefBound
                                        + childrenWidthes[chIndex], curUpBound
                                        + childrenHeights[chIndex]);
                        curLefBound += (childrenWidthes[chIndex] + spacingPxl);
                    }
                }
                curLefBound = curLefBoundDefault;
                // For example, with padding 5, spacing 4 and a first row 40 px tall, the second
                // row starts at y 49.
                curUpBound += (rowHeights[i] + spacingPxl);
            }
        }
    }

    /**
     * Splits up all children into rows according to their measured widths.
     * Children with a MATCH_PARENT width take the remaining or full row width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Util.d("[%s] onMeasure():", this.getClass().getName());
        // measuring children
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        // The arrays are reallocated on each measure so that they match the current child count.
        childrenHeights = new int[getChildCount()];
        childrenWidthes = new int[getChildCount()];
        rowHeights = null;
        allRows = new ArrayList<ArrayList<Integer>>();
        ArrayList<Integer> row = null;
        int maxChildWidth = 0;
        int restWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View ch = getChildAt(i);
            if (ch.getVisibility() == View.GONE) {
                childrenHeights[i] = 0;
                childrenWidthes[i] = 0;
                continue;
            }
            // An UNSPECIFIED spec gives each child its natural size; these sizes are only used to
            // choose rows.
            ch.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childrenWidthes[i] = ch.getMeasuredWidth();
            childrenHeights[i] = ch.getMeasuredHeight();
            maxChildWidth = Math.max(maxChildWidth, childrenWidthes[i]);
        }
        // With a bounded width, the row width becomes the available width minus the padding on
        // both sides; otherwise it stays the width of the widest child. For example, sizeW 300
        // with padding 10 gives 280.
        if (modeW == MeasureSpec.EXACTLY || modeW == MeasureSpec.AT_MOST) {
            maxChildWidth = sizeW - paddingPxl * 2;
        }
        restWidth = maxChildWidth;

        // split layout by width
        for (int i = 0; i < getChildCount(); i++) {
            // The first row is created when the first child is reached, so with no children
            // allRows stays empty.
            if (row == null) {
                row = new ArrayList<Integer>();
                allRows.add(row);
            }
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                row.add(i);
                continue;
            }
            // The child's width becomes the largest of the space left in the row, its own natural
            // width and the full row width.
            if (LayoutParams.MATCH_PARENT == childView.getLayoutParams().width) {
                childrenWidthes[i] = Math.max(restWidth, Math.max(
                        childrenWidthes[i], maxChildWidth));
            }
            // Before a new row starts, MATCH_PARENT children in the row just finished are
            // stretched to that row's tallest child.
            if (childrenWidthes[i] > restWidth) {
                // here begins a new row
                int rowMaxHeight = 0;
                for (int rowChildIndex : row) {
                    rowMaxHeight = Math
                            .max(childrenHeights[rowChildIndex], rowMaxHeight);
                }
                for (int rowChildIndex : row) {
                    LayoutParams childLayoutParams = getChildAt(rowChildIndex)
                            .getLayoutParams();
                    if (childLayoutParams.height == LayoutParams.MATCH_PARENT) {
                        childrenHeights[rowChildIndex] = rowMaxHeight;
                    }
                }
                row = new ArrayList<Integer>();
                row.add(i);
                // For example, with a row width of 280 and spacing 4, a 100 px child opening a row
                // leaves 176.
                restWidth = maxChildWidth - childrenWidthes[i] - spacingPxl;
                allRows.add(row);
            } else {
                row.add(i);
                // Continuing the example, a second 100 px child leaves 72, so a third 100 px child
                // starts a new row.
                restWidth -= childrenWidthes[i] + spacingPxl;
            }
        }
        // measure and modify the children again with accurate width
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is measured again, including GONE ones at 0x0, with EXACTLY specs so
            // that its measured size matches the width and height chosen above.
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(childrenWidthes[i],
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childrenHeights[i],
                            MeasureSpec.EXACTLY));
        }

        // compute row heights
        rowHeights = new int[allRows.size()];
        int totalHeight = 0;
        for (int rowIndex = 0; rowIndex < rowHeights.length; rowIndex++) {
            ArrayList<Integer> rowChildren = allRows.get(rowIndex);
            for (int chIndex : rowChildren) {
                rowHeights[rowIndex] = Math.max(rowHeights[rowIndex],
                        childrenHeights[chIndex]);
            }
            // Spacing is added after each row, including the last one.
            totalHeight += rowHeights[rowIndex] + spacingPxl;
        }

        // Only the row width plus padding is reported as the width; the width mode is not applied
        // here. For example, rows of 40 and 30 px with spacing 4 and padding 5 give a total of 78
        // and a measured height of 88.
        int measuredWidth = maxChildWidth + paddingPxl * 2;
        int measuredHeight = totalHeight + paddingPxl * 2;
        if (modeH == MeasureSpec.EXACTLY) {
            // An exact height wins, and AT_MOST caps the height.
            measuredHeight = sizeH;
        } else if (modeH == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, sizeH);
        }
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

}

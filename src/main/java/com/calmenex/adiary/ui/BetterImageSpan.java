package com.calmenex.adiary.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An {@link android.text.style.ImageSpan} whose image is scaled to the height
 * of the given text size, keeping its aspect ratio.
 */
public class BetterImageSpan extends ImageSpan {
    private float textSize;

    public BetterImageSpan(Bitmap b, float textSize) {
        super(b, ALIGN_BOTTOM);
        this.textSize = textSize;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        int h = drawable.getIntrinsicHeight();
        int w = drawable.getIntrinsicWidth();
        // Scales the width by the same factor as the height. For example, a 40x20 bitmap at
        // textSize 30 becomes 60x30.
        w = (int) (w * textSize / h);
        drawable.setBounds(0, 0, w, (int) textSize);
        return drawable;
    }
}

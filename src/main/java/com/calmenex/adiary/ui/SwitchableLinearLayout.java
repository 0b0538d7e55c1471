/*
 * Draws itself and a partner view as bitmap snapshots while a horizontal slide is in progress.
 * setScroll records the partner and offset; draw then paints black, the partner's snapshot on the
 * side it enters from and its own snapshot shifted by the offset, each dimmed through a Paint set
 * by setMasker. resetScroll clears snapshots and dimming so drawing falls back to the plain
 * layout.
 */
package com.calmenex.adiary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.calmenex.adiary.Util;

public class SwitchableLinearLayout extends ScrollKnobLinearLayout {

	private static final int DARK_ALPHA = 0x66;

	private float masker = 0f;
	private Bitmap cache;
	private Canvas cacheCanvas;
	private Paint cachePaint;
	private Paint otherCachePaint;
	private boolean cacheReady = false;
	private boolean hardClearCache = false;

	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	protected int deltaX;
	protected SwitchableLinearLayout theOtherView;

	public SwitchableLinearLayout(Context context) {
		super(context);
	}

	public SwitchableLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public int getDeltaX() {
		return deltaX;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	/**
	 * Maps the translated masker to an alpha between darkAlpha and 255; a translated value of 0.5
	 * with 0x66 gives 102 + 76 = 178, and a value of 0 drops the Paint so the bitmap is drawn
	 * opaque.
	 */
	protected void setMasker(float m, boolean theOther, int darkAlpha) {
		this.masker = Util.nonlinearTranslate(m);
		if (0f == masker) {
			if (theOther) {
				otherCachePaint = null;
			} else {
				cachePaint = null;
			}
		} else {
			int alpha = 0xff - darkAlpha;
			alpha = darkAlpha + (int) ((1f - masker) * alpha);
			if (theOther) {
				if (otherCachePaint == null) {
					otherCachePaint = new Paint();
				}
				otherCachePaint.setAlpha(alpha);
			} else {
				if (cachePaint == null) {
					cachePaint = new Paint();
				}
				cachePaint.setAlpha(alpha);
			}
		}
	}

	public void setMasker(float m) {
		setMasker(m, false, DARK_ALPHA);
		invalidate();
	}

	/**
	 * With no partner and masker 0 on both views, the next draw takes the plain super.draw path.
	 */
	public void resetScroll() {
		clearCache();
		if (theOtherView != null) {
			theOtherView.clearCache();
			theOtherView.setMasker(0f, true, 0x00);
			theOtherView.setMasker(0f, false, 0x00);
		}
		deltaX = 0;
		setMasker(0f, true, 0x00);
		setMasker(0f, false, 0x00);
		theOtherView = null;
	}

	public void setScroll(SwitchableLinearLayout theOtherView, int deltaX) {
		this.theOtherView = theOtherView;
		this.deltaX = deltaX;
		invalidate();
	}

	/**
	 * The bitmap is created once, at the first non-zero size, and filled once until clearCache
	 * marks it stale; super.draw renders the LinearLayout content, not this class's draw.
	 */
	public final synchronized void drawCache() {
		if (getWidth() > 0 && getHeight() > 0) {
			if (cache == null) {
				cache = Bitmap.createBitmap(getWidth(), getHeight(),
						bitmapConfig);
				cacheCanvas = new Canvas(cache);
			}

			if (!cacheReady) {
				// render the real content into the cache bitmap
				super.draw(cacheCanvas);
				cacheReady = true;
			}
		}
	}

	/**
	 * Normally this only marks the snapshot stale, since the next fill paints over it; hard mode
	 * also wipes its pixels.
	 */
	public final synchronized void clearCache() {
		cacheReady = false;
		if (hardClearCache && cacheCanvas != null) {
			cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	public void setHardClearCache(boolean hard) {
		this.hardClearCache = hard;
	}

	public void draw(Canvas canvas) {
		if (theOtherView == null && 0f == masker) {
			super.draw(canvas);
			return;
		}

		canvas.drawColor(Color.BLACK);
		if (theOtherView != null) {
			theOtherView.drawCache();
			canvas.save();
			// Example with width 480: deltaX 100 puts the partner at x 380 and this view at -100,
			// while deltaX -100 puts the partner at -380 and this view at 100.
			if (deltaX > 0) {
				canvas.translate(getWidth() - deltaX, 0);
			} else {
				canvas.translate(-getWidth() - deltaX, 0);
			}
			if (theOtherView.cache != null) {
				canvas.drawBitmap(theOtherView.cache, 0, 0, otherCachePaint);
			}
			canvas.restore();
		}

		drawCache();
		canvas.save();
		canvas.translate(-deltaX, 0);
		canvas.drawBitmap(cache, 0, 0, cachePaint);
		canvas.restore();

	}
}

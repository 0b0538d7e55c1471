/*
 * Captures finger strokes as handwriting: finished strokes are painted into an offscreen bitmap
 * while the stroke in progress is drawn as a path on top in onDraw. Stroke bounds accumulate in
 * mBounds. One second after the last finger lift with no new touch, the finish callback notifies
 * the listener, which can crop the strokes with getWritten, and then wipes the bitmap. A new touch
 * cancels the pending callback, so quick strokes join into one piece.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmenex.adiary.Util;

public class HandWritingView extends View
    implements ColorPickerDialog.OnColorChangedListener {
  /**
   * Pixel distance a finger must move on either axis before a new path segment is added.
   */
  private static final float TOUCH_TOLERANCE = 4;

  private Bitmap  mBitmap;
  private Canvas  mCanvas;
  private Path    mPath;
  private Paint   mBitmapPaint;
  private Paint   mPaint;

  private float   mX, mY;

  private Handler mHandler;

  private static final int DRAW_TIMEOUT = 1000;

  // keep growing
  private RectF mBounds;

  /**
   * Runs on the UI thread DRAW_TIMEOUT ms after a lift; the listener is called before mBounds and
   * the bitmap are cleared, so getWritten still sees the strokes inside onDrawFinished.
   */
  private Runnable mDrawFinishCallback = new Runnable() {
    @Override
    public void run() {
      if (!mBounds.isEmpty()) {
        if (mOnWriteFinishListener != null)
          mOnWriteFinishListener.onDrawFinished();
        mBounds.setEmpty();
        mCanvas.drawColor(0xFFAAAAAA, PorterDuff.Mode.CLEAR);
        invalidate();
      }
    }
  };

  public static interface OnWriteFinishListener {
    public void onDrawFinished();
  }

  private OnWriteFinishListener mOnWriteFinishListener;
  public void setOnDrawFinishListener(OnWriteFinishListener l) {
    mOnWriteFinishListener = l;
  }

  public HandWritingView(Context c, AttributeSet attrs) {
    super(c, attrs);
    mPath   = new Path();
    mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    mPaint   = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);
    mPaint.setColor(Color.RED);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeJoin(Paint.Join.ROUND);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    mPaint.setStrokeWidth(12);

    mBounds = new RectF();
    mHandler = new Handler();
  }

  public HandWritingView(Context c) {
    this(c, null);
  }

  public Bitmap getWritten(int scaledSize) {
    Rect bounds = new Rect();
    mBounds.roundOut(bounds);
    // Example: strokes bounded by (50,200)-(150,240) on a 480x800 bitmap give size 100, x 50 and y
    // 170; scaledSize 50 then gives scale 2 and a 50x50 result.
    int size = Math.max(bounds.width(), bounds.height());
    // square crop area around the strokes
    int w = Math.min(size, mBitmap.getWidth());
    int h = Math.min(size, mBitmap.getHeight());
    int x = Math.max(0, bounds.centerX() - w / 2);
    // If the centered square would run past the edge it slides back inside.
    if (x + w > mBitmap.getWidth()) x = mBitmap.getWidth() - w;
    int y = Math.max(0, bounds.centerY() - h / 2);
    if (y + h > mBitmap.getHeight()) y = mBitmap.getHeight() - h;
    Bitmap bitmap = Bitmap.createBitmap(mBitmap, x, y, w, h);
    // The longer side of the crop is scaled to scaledSize and the other side keeps the aspect
    // ratio.
    float scale = (float) Math.max(w, h) / (float) scaledSize;
    int dstWidth = (int) (w / scale);
    int dstHeight = (int) (h / scale);
    return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
  }

  public void setColor(int color) {
    mPaint.setColor(color);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w <= 0 || h <= 0) {
      Util.d("HandWritingView: onSizeChanged(%d, %d, %d, %d)", w, h, oldw, oldh);
      return;
    }
    if (mBitmap == null) {
      mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      mCanvas = new Canvas(mBitmap);
    } else if (mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      mCanvas.setBitmap(bitmap);
      mBitmap.recycle();
      mBitmap = bitmap;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Committed strokes come from the bitmap and the stroke still being drawn comes from mPath.
    canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    canvas.drawPath(mPath,  mPaint);
  }

  private void onTouchStart(float x, float y) {
    mHandler.removeCallbacks(mDrawFinishCallback);

    mPath.reset();
    mPath.moveTo(x, y);
    mX = x;
    mY = y;
  }
  private void onTouchMove(float x, float y) {
    float dx = Math.abs(x - mX);
    float dy = Math.abs(y - mY);
    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
      // The previous point is the control point and the midpoint is the end point, which smooths
      // the line between touch samples.
      mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
      mX = x;
      mY = y;
    }
  }
  private void onTouchUp() {
    // Finishes the curve at the last sampled point before the path is painted into the bitmap.
    mPath.lineTo(mX, mY);
    mCanvas.drawPath(mPath, mPaint);
    RectF bounds = new RectF();
    // Bounds include control points; the union grows the running rectangle to cover every stroke
    // since the last clear.
    mPath.computeBounds(bounds, true);
    mBounds.union(bounds);
    mPath.reset();

    mHandler.postDelayed(mDrawFinishCallback, DRAW_TIMEOUT);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        onTouchStart(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        onTouchMove(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        onTouchUp();
        invalidate();
        break;
    }
    // Returning true claims the gesture so move and up events keep arriving after down.
    return true;
  }

  @Override
  public void colorChanged(int color) {
    mPaint.setColor(color);
  }

  public int getColor() {
    return mPaint.getColor();
  }
}

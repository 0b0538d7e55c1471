/*
 * Draws one page of pictograms as a grid, 4 rows by 9 columns in landscape or 6 by 6 in portrait,
 * and records which cell a touch goes down on. The selected char is kept after the finger lifts so
 * the gesture listener can read it through getSelectedPicto once a tap is confirmed; every touch
 * event is then passed to that listener's detector for taps and page scrolls. setPage loads the
 * chars of one page from ConfigManager.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.ui.ScrollKnob;
import com.calmenex.adiary.ui.ScrollOnGestureListener;

public class PictogramView extends View implements ScrollKnob {
  private static final int ROWS_LANDSCAPE = 4, ROWS_PORTRAIT = 6;
  private static final int COLS_LANDSCAPE = 9, COLS_PORTRAIT = 6;
  private int rows, cols;
  private int pressedIdx = -1;
  private ScrollOnGestureListener listener;
  private ConfigManager cman;
  private char[] pictoTexts;
  private char lastSelectedChar = 0;
  private Drawable selectedBg;

  public PictogramView(Context context) {
    super(context);
    init();
  }

  public PictogramView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PictogramView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override
  public void setScrollOnGestureListener(ScrollOnGestureListener listener) {
    this.listener = listener;
  }

  @Override
  public ScrollOnGestureListener getScrollOnGestureListener() {
    return listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Integer cell size; touches in the leftover pixels at the right edge count as the last
    // column, those at the bottom edge map past the last row.
    int w = getWidth() / cols;
    int h = getHeight() / rows;

    int r = (int) event.getY() / h;
    int c = Math.min((int) event.getX() / w, cols - 1);
    if (event.getAction() == MotionEvent.ACTION_DOWN &&
        pictoTexts != null) {
      // Cells are numbered row by row. Example: width 480 and 6 columns give 80 px cells, so a
      // touch at x 170 in row 2 gives index 14; an index past the last char becomes -1 and selects
      // 0.
      pressedIdx = cols * r + c;
      pressedIdx = pressedIdx < pictoTexts.length ? pressedIdx : -1;
      invalidate();
      // Only the down event sets the selection; up and cancel clear the highlight but leave
      // lastSelectedChar as it was.
      lastSelectedChar = pressedIdx >= 0 ? pictoTexts[pressedIdx] : 0;
    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      pressedIdx = -1;
      invalidate();
    }

    return listener != null ?
        listener.detector.onTouchEvent(event) :
          super.onTouchEvent(event);
  }

  private void init() {
    cman = ((DiaryApp) getContext().getApplicationContext()).getConfigManager();
    // The context must be a UtilActivity, which decides the grid shape once at construction.
    boolean isLandScape = ((UtilActivity)getContext()).isLandscape();
    rows = isLandScape ? ROWS_LANDSCAPE : ROWS_PORTRAIT;
    cols = isLandScape ? COLS_LANDSCAPE : COLS_PORTRAIT;
    selectedBg = getContext().getResources().getDrawable(R.drawable.concrete_bg_or);
  }

  public void setPage(int page) {
    final int[] pictoPages = cman.getPictogramPages();
    if (page >= 0 && page < pictoPages.length) {
      pictoTexts = cman.getPictograms(pictoPages[page]);
    } else {
      // An out-of-range page shows an empty grid rather than keeping the previous chars.
      pictoTexts = new char[0];
    }
    invalidate();
  }

  public char getSelectedPicto() {
    return lastSelectedChar;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (pictoTexts == null) return;
    int w = getWidth() / cols;
    int h = getHeight() / rows;

    Bitmap bmp;
    int i = 0, c, x, y, r;

    Rect rect = new Rect();
    for (r = 0; r < rows; r++) {
      // Chars fill cells row by row and drawing stops when they run out; chars beyond rows * cols
      // are not drawn.
      for (c = 0; c < cols && i < pictoTexts.length; i++, c++) {
        bmp = cman.getPictogramBitmap(pictoTexts[i]);
        // Each bitmap is centred in its cell, e.g. an 80 px cell and a 48 px bitmap put the icon
        // of column 1 at x 96.
        x = c * w + w / 2 - bmp.getWidth() / 2;
        y = r * h + h / 2 - bmp.getHeight() / 2;
        if (i == pressedIdx) {
          rect.left = c * w;
          rect.top = r * h;
          rect.right = rect.left + w;
          rect.bottom = rect.top + h;
          // The highlight is drawn before the bitmap so the pictogram stays on top of it.
          selectedBg.setBounds(rect);
          selectedBg.draw(canvas);
        }
        canvas.drawBitmap(bmp, x, y, null);
      }
    }
  }
}

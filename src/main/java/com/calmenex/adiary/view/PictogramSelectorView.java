/*
 * Pages a pictogram grid with swipes: a ViewSwitcher holds two layouts, each with a PictogramView,
 * and the one not shown is filled with the neighbouring page while a scroll runs. Each
 * PictogramView gets a gesture listener that shares one ScrollStatus and Handler, turns confirmed
 * taps into onPictogramSelected and, when a switch finishes, updates the current page, the
 * indicator and the receiver. init must run after the child views exist and before setPage, which
 * uses the indicator and switcher that init looks up.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.ui.PageIndicatorView;
import com.calmenex.adiary.ui.ScrollOnGestureListener;
import com.calmenex.adiary.ui.SwitchableLinearLayout;

public class PictogramSelectorView extends LinearLayout {
  private ViewSwitcher switcher;
  private PageIndicatorView pageIndicator;
  private ScrollOnGestureListener.ScrollStatus scrollStatus = new ScrollOnGestureListener.ScrollStatus();
  private Handler dummyHandler;
  private int page = 0;
  private ConfigManager cman;
  private int[] pictoPages;
  private PictogramReceiver receiver;

  public interface PictogramReceiver {
    public void onPictogramSelected(char pictoChar);
    public void onPageSelected(int page);
  }

  public PictogramSelectorView(Context context) {
    super(context);
    innerInit();
  }

  public PictogramSelectorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    innerInit();
  }

  private void innerInit() {
    dummyHandler = new Handler();
    cman = ((DiaryApp) getContext().getApplicationContext()).getConfigManager();
    // Page ids come from the app-wide ConfigManager; their count sets the indicator size and the
    // valid page range.
    pictoPages = cman.getPictogramPages();
  }

  public void init() {
    switcher = (ViewSwitcher) findViewById(R.id.pictograms_swither);
    pageIndicator = (PageIndicatorView) findViewById(R.id.pictograms_page_indicator);
    pageIndicator.setCount(pictoPages.length);
    // Both switcher children get a listener so touch handling works whichever one is shown.
    initFlingPart(getCurrentView());
    initFlingPart(getNextView());
    setPage(0);
  }

  private SwitchableLinearLayout getCurrentView() {
    return (SwitchableLinearLayout) switcher.getCurrentView();
  }

  private SwitchableLinearLayout getNextView() {
    return (SwitchableLinearLayout) switcher.getNextView();
  }

  public void setReceiver(PictogramReceiver receiver) {
    this.receiver = receiver;
  }

  public void setPage(int page) {
    if (page < 0) page = 0;
    if (page >= pictoPages.length) page = pictoPages.length;
    this.page = page;
    pageIndicator.setCurrent(page);
    preparePictograms(getCurrentView(), page);
  }

  private void onPictogramSelected(char pictoChar) {
    if (receiver != null) {
      receiver.onPictogramSelected(pictoChar);
    }
  }

  private class PictogramOnGestureListener extends ScrollOnGestureListener {
    private PictogramView pictoView;

    public PictogramOnGestureListener(SwitchableLinearLayout outterView,
        PictogramView pictoView) {
      super(PictogramSelectorView.this.switcher, outterView, PictogramSelectorView.this.dummyHandler, PictogramSelectorView.this.scrollStatus);
      this.pictoView = pictoView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // Taps during a page switch animation are ignored.
      if (isAnimating()) return false;
      char pictoChar = pictoView.getSelectedPicto();
      // A zero char means the down event hit no filled cell.
      if (pictoChar != 0) {
        ((UtilActivity) PictogramSelectorView.this.getContext()).vibrate();
        onPictogramSelected(pictoChar);
        return true;
      }
      return false;
    }

    @Override
    protected boolean prepareViewToNextOrPrev(View nextView, int direction, boolean isFinished) {
      // The next view is filled before the range check; a page outside the range gives it an empty
      // grid and the method returns false.
      int targetPage = page + direction;
      preparePictograms(getNextView(), targetPage);

      if (targetPage < 0 || targetPage >= pictoPages.length) {
        return false;
      } else {
        // Page state, indicator and receiver change only once the switch has finished, not while
        // the scroll is still in progress.
        if (isFinished) {
          page = targetPage;
          pageIndicator.setCurrent(page);
          if (receiver != null) receiver.onPageSelected(page);
        }
        return true;
      }
    }
  }

  private void initFlingPart(SwitchableLinearLayout part) {
    PictogramView pictoV = (PictogramView) part.findViewById(R.id.picto_view);
    PictogramOnGestureListener listener = new PictogramOnGestureListener(part, pictoV);
    pictoV.setScrollOnGestureListener(listener);
  }

  private void preparePictograms(SwitchableLinearLayout part, int page) {
    PictogramView pictoV = (PictogramView) part.findViewById(R.id.picto_view);
    // A fresh listener is bound on every fill so it refers to this part and its view.
    PictogramOnGestureListener listener = new PictogramOnGestureListener(part, pictoV);
    pictoV.setScrollOnGestureListener(listener);
    pictoV.setPage(page);
  }
}

/*
 * Adds a pull-down drawer under the day switcher of DailyActivity, opened and closed by changing
 * the switcher's height. The closed height is that of the outtest container and the open height is
 * that minus drawer_height; the handle panel gets whatever height the switcher gives up, and the
 * day view is dimmed in proportion. Dragging the page corner resizes the drawer directly. A
 * release, menu key, back key, vertical fling or drawer item sets a target height. A Runnable
 * posted on the shared handler then steps the height toward that target until cleanUpAnimation
 * ends it. The shared scrollStatus.isAnimating flag stays set while the drawer is moving or open,
 * and the fling handling here checks it.
 */
package com.calmenex.adiary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calmenex.adiary.Const.Ui;
import com.calmenex.adiary.ui.GesturableImageView;
import com.calmenex.adiary.ui.RigidityViewSwitcher;
import com.calmenex.adiary.view.DailyView;
import com.calmenex.adiary.view.DrawerView;

public class DailyDrawerActivity extends DailyActivity implements
        DrawerView.DrawerClickListener {
    private DrawerView drawer;
    private GesturableImageView pageCorner;
    private View handlerPanel;
    private PageCornerGestureListener pageCornerGestureListener;
    private PageCornerGestureDetector pageCornerGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawer = (DrawerView) findViewById(R.id.drawer);
        // The drawer is prepared and given this activity as its click listener before the corner's
        // gesture detector is attached.
        drawer.init();
        drawer.setDrawerClickListener(this);

        handlerPanel = findViewById(R.id.handle_panel);
        pageCorner = (GesturableImageView) findViewById(R.id.page_corner);
        // This call creates pageCornerGestureListener, which the other handlers here use without a
        // further lazy check.
        pageCorner.setOnGestureDetector(getPageCornerGestureDetector());

        // Sets the page corner's visibility for the first day shown.
        onScrollFinishedHook();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cancel hinter if drawer is open
        if (isDrawerOpen())
            hinter.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // if a date is selected, collapse the drawer
        if (RESULT_OK == resultCode && requestCode == REQUEST_DATE_SELECTOR
                && isDrawerOpen()) {
            pageCornerGestureListener.doOpenClose(false);
        }

        // make sure that the page corner display correctly
        showHidePageCorner();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer only on its first press, in NORMAL mode and when the day
        // has a diary; in that case the key is consumed even if no listener exists yet.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                && getCurrentView().getMode() == DailyView.Mode.NORMAL
                && getCurrentView().getDiary() != null) {
            if (null != pageCornerGestureListener) {
                pageCornerGestureListener.doOpenClose();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onScrollFinishedHook() {
        // show/hide page corner
        showHidePageCorner();
    }

    @Override
    protected void onVerticalFlingHook(float velocityY) {
        // Negative velocityY is an upward fling, which opens the drawer only when it is closed,
        // idle, and the day has a diary in NORMAL mode.
        if (velocityY < 0) {
            if (null != pageCornerGestureListener
                    && getCurrentView().getMode() == DailyView.Mode.NORMAL
                    && getCurrentView().getDiary() != null
                    && !isDrawerOpen() && !scrollStatus.isAnimating) {
                pageCornerGestureListener.doOpenClose();
            }
        } else {
            // A downward fling first closes an open drawer; only with the drawer closed and idle
            // does it fall back to opening the calendar.
            if (null != pageCornerGestureListener && isDrawerOpen()) {
                pageCornerGestureListener.doOpenClose();
            } else if (!scrollStatus.isAnimating)
                super.onVerticalFlingHook(velocityY);
        }
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            pageCornerGestureListener.doOpenClose();
        } else {
            super.onBackPressed();
        }
    }

    protected void onSendClick() {
        // only need to pass the serialized Date
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("com.calmenex.adiary.DIARY_DATE", day.getInDays());
        startActivity(intent);
        overridePendingTransition(R.anim.zoomout_enter, R.anim.zoomout_exit);
    }

    /**
     * Start an activity to recommend message sending
     */
    private void onRecommend() {
        // create a intent
        String title = getResources().getString(R.string.recommend_chooser);
        String ctn = getResources().getString(R.string.recommend_content);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, ctn);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Open a page to let user vote and comment the app
     */
    private void onRating() {
        Util.d("[%s] onRating(): package=%s", getClass().getName(),
                getApp().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="
                + getApp().getPackageName()));
        Util.startActivityGracefully(this, intent);
    }

    /**
     * Determine the drawer status according to the attributes of the
     * ViewSwitcher
     * 
     * @return drawer is open or not
     */
    public boolean isDrawerOpen() {
        // Any height short of the outer container counts as open, including a partly dragged
        // drawer.
        return switcher.getHeight() < findViewById(R.id.outtest).getHeight();
    }

    private void showHidePageCorner() {
        DailyView v = getCurrentView();
        // The corner is hidden rather than gone, so the layout keeps its space.
        if (v.getMode() == DailyView.Mode.NORMAL && v.getDiary() != null) {
            pageCorner.setVisibility(View.VISIBLE);
        } else {
            pageCorner.setVisibility(View.INVISIBLE);
        }

    }

    // *** drawer gesture ***
    public GestureDetector getPageCornerGestureDetector() {
        if (null == pageCornerGestureDetector) {
            pageCornerGestureListener = new PageCornerGestureListener();
            pageCornerGestureDetector = new PageCornerGestureDetector(this,
                    pageCornerGestureListener);
        }

        return pageCornerGestureDetector;
    }

    private class PageCornerGestureListener extends GestureDetector.SimpleOnGestureListener
            implements Runnable {
        /**
         * Raw Y of the press that began the current gesture; onScroll resets it to the gesture's
         * first event, so onUp measures total travel.
         */
        float lastMotionY = -1;
        int lastHeight = -1;
        /**
         * Distance from the touch point to the bottom of the page corner image, kept so the
         * corner's edge follows the finger while dragging.
         */
        int lastPressBottomOffset;
        int outterHeight = -1;
        /**
         * Height the animation moves toward; -1 means no animation is running and run() does
         * nothing.
         */
        int targetHeight = -1;
        int maxHeight = getResources().getDimensionPixelSize(
                R.dimen.drawer_height);

        @Override
        public boolean onDown(MotionEvent e) {
            // hide pending hints
            hinter.cancel();
            lastPressBottomOffset = findViewById(R.id.page_corner).getHeight()
                    - (int) e.getY();
            outterHeight = findViewById(R.id.outtest).getHeight();
            lastHeight = switcher.getHeight();
            lastMotionY = e.getRawY();

            ((RigidityViewSwitcher) switcher).setOutterHeight(outterHeight);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            lastMotionY = e1.getRawY();
            int topMargin = switcher.getTop();
            // The switcher's height follows the finger while the grabbed point keeps its offset
            // from the corner's bottom edge; resizeTo clamps the result.
            int h = (int) e2.getRawY() + lastPressBottomOffset - topMargin;

            resizeTo(h);

            return true;
        }

        public void onUp(MotionEvent ev) {
            // Determine if we should open or close the panel
            int guessedTarget = (outterHeight == lastHeight) ? (outterHeight - maxHeight)
                    : outterHeight;

            // If the finger barely moves, toggle the drawer
            float rawDelta = ev.getRawY() - lastMotionY;
            // For example, with an outer height of 800 and drawer_height 200, a short tap on a
            // closed drawer targets 600 (open); a real drag upward targets 600 and downward 800.
            if (Math.abs(rawDelta) < Ui.VERTICAL_SCROLL_THRESHOLD) {
                targetHeight = guessedTarget;
            } else {
                // Otherwise snap to the edge in the direction of the move
                targetHeight = rawDelta < 0 ? (outterHeight - maxHeight)
                        : outterHeight;
            }
            // The animation runs as repeated posts of this Runnable on the shared handler.
            dummyHandler.post(this);
        }

        public void doOpenClose() {
            doOpenClose(true);
        }

        public void doOpenClose(boolean slowly) {
            // hide pending hints
            hinter.cancel();
            // calculate outer height
            outterHeight = findViewById(R.id.outtest).getHeight();

            ((RigidityViewSwitcher) switcher).setOutterHeight(outterHeight);

            // Toggles only from a fully closed or fully open height; during a drag or animation
            // the call changes nothing.
            if (switcher.getHeight() == outterHeight)
                targetHeight = outterHeight - maxHeight;
            else if (switcher.getHeight() == outterHeight - maxHeight)
                targetHeight = outterHeight;
            else
                return;

            if (slowly)
                dummyHandler.post(this);
            else {
                // The immediate path resizes to the target and finishes in one step without
                // posting to the handler.
                resizeTo(targetHeight);
                cleanUpAnimation();
            }
        }

        private int resizeTo(int h) {
            // minimum: drawer fully open
            if (h < outterHeight - maxHeight)
                h = outterHeight - maxHeight;
            // maximum: drawer fully closed
            if (h > outterHeight)
                h = outterHeight;

            switcher.getLayoutParams().height = h;
            switcher.requestLayout();
            // make handle panel adapt
            handlerPanel.getLayoutParams().height = outterHeight - h;
            handlerPanel.requestLayout();

            // resize dim layer accordingly
            getCurrentView().setMasker(
                    (float) (outterHeight - h) / maxHeight);

            // Any resize, including a finger drag, marks the shared scroll status as animating;
            // cleanUpAnimation decides its final value.
            scrollStatus.isAnimating = true;
            return h;
        }

        @Override
        public void run() {
            if (targetHeight >= 0) {
                // Two-way animation, set the height value in order to get to 
                // a target.
                int h = switcher.getHeight();
                // Each step moves at most VERTICAL_SCROLL_ANIMATION_STEP pixels and is clamped so
                // it never overshoots the target.
                if (h < targetHeight) {
                    // increase to target
                    h += Ui.VERTICAL_SCROLL_ANIMATION_STEP;
                    if (h > targetHeight)
                        h = targetHeight;
                } else {
                    h -= Ui.VERTICAL_SCROLL_ANIMATION_STEP;
                    // decrease to target
                    if (h < targetHeight)
                        h = targetHeight;
                }

                h = resizeTo(h);

                // The loop stops once the clamped height equals the target; otherwise the next
                // step is posted.
                if (h == targetHeight) {
                    // hooray and clean
                    cleanUpAnimation();
                } else {
                    // keep going
                    dummyHandler.post(this);
                }
            }
        }

        private void cleanUpAnimation() {
            // Animation is over
            boolean isDrawerClosed = targetHeight == outterHeight;
            // The corner image points up when the drawer ends closed and down when it ends open.
            int pageCornerId = isDrawerClosed ? R.drawable.page_corner_up
                    : R.drawable.page_corner_down;
            pageCorner.setImageResource(pageCornerId);
            getCurrentView().clearCache();
            getCurrentView().setMasker(isDrawerClosed ? 0 : 1);
            getCurrentView().adjustBgRepeat();
            // Left true while the drawer is open, so the fling handling that checks
            // scrollStatus.isAnimating treats an open drawer as busy.
            scrollStatus.isAnimating = !isDrawerClosed;
            // Resetting the target makes any run() still queued on the handler do nothing.
            targetHeight = -1;
        }
    }

    private class PageCornerGestureDetector extends GestureDetector {
        private PageCornerGestureListener listener;

        private PageCornerGestureDetector(Context context,
                PageCornerGestureListener listener) {
            super(context, listener);
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean result = super.onTouchEvent(ev);

            // The listener's onUp runs only when the base detector leaves the release unhandled,
            // so drags and taps end with a snap decision.
            if ((!result) && (ev.getAction() == MotionEvent.ACTION_UP))
                listener.onUp(ev);

            return result;
        }
    }

    @Override
    public void onDrawerItemClick(DrawerView.DrawerItem item) {
        vibrate();
        switch (item) {
        case CALENDAR:
            // The calendar's date result later closes the drawer in onActivityResult.
            onDateButtonClick();
            break;
        case TODAY:
            // The drawer closes first, at once, so that the days are not scrolled under it.
            pageCornerGestureListener.doOpenClose(false);
            gotoToday();
            break;
        case SEND:
            this.onSendClick();
            break;
        case RECOMMEND:
            onRecommend();
            break;
        case RATING:
            onRating();
            break;
        case ABOUT:
            onAboutClick();
            break;
        default:
            break;
        }
    }
}

/*
 * Turns horizontal drags into an animated page switch on a ViewSwitcher. onDown arms a check that
 * drops mostly vertical drags, and onScroll keeps outterView offset by the drag distance against
 * the switcher's next view. When the finger lifts, the detector calls onUp, which picks a target
 * offset and posts a FlingAnimator that steps the offset on the handler until it settles, then
 * resets the views and, when switching, calls showNext. The ScrollStatus passed in holds the
 * scrolling and animating flags that gate each step, and subclasses decide through
 * prepareViewToNextOrPrev whether a switch may happen.
 */
package com.calmenex.adiary.ui;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.Const;
import com.calmenex.adiary.Util;

public abstract class ScrollOnGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Moves the offset from fromDelta toward toDelta by a fixed step per run and reposts itself to
	 * the handler until it reaches or passes toDelta; over says whether to switch views at the
	 * end.
	 */
	private class FlingAnimator implements Runnable {

		int fromDelta;
		int toDelta;
		int currentDelta;
		boolean over;

		private FlingAnimator(int fromDelta, int toDelta, boolean over) {
			this.fromDelta = fromDelta;
			this.toDelta = toDelta;
			this.currentDelta = fromDelta;
			this.over = over;
		}

		public void run() {
			boolean finished;
			if (fromDelta > toDelta) {
				currentDelta -= Const.Ui.HORIZONTAL_SCROLL_ANIMATION_STEP;
				finished = currentDelta <= toDelta;
			} else {
				currentDelta += Const.Ui.HORIZONTAL_SCROLL_ANIMATION_STEP;
				finished = currentDelta >= toDelta;
			}

			// When finished, the scroll is reset instead of being set to toDelta, so a last step
			// that passes toDelta is never drawn.
			if (finished) {
				outterView.resetScroll();
				outterView.invalidate();
				if (over) {
					switcher.showNext();
					onScrollFinishedHook();
				}
				markIsAnimating(false);
				markIsScrolling(false);
			} else {
				// The sign is flipped here because onUp stores a positive drag offset fromX as
				// -fromX, so the animation resumes exactly where the drag stopped.
				outterView.setScroll((SwitchableLinearLayout) switcher
						.getNextView(), -currentDelta);
				dummyHandler.post(this);
			}
		}
	}

	public static final class ScrollStatus {
		public boolean isScrolling;
		public boolean isAnimating;
	}

	protected int direction = 0;
	protected boolean startingScroll = false;
	protected SwitchableLinearLayout outterView;
	protected ViewSwitcher switcher;
	protected Handler dummyHandler;
	protected ScrollStatus scrollStatus;
	/**
	 * Calls onUp on every ACTION_UP before normal gesture handling, so each drag ends with a
	 * settle or switch animation.
	 */
	public GestureDetector detector = new GestureDetector(this) {

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				onUp(ev);
			}
			return super.onTouchEvent(ev);
		}

	};

	public ScrollOnGestureListener(ViewSwitcher switcher,
			SwitchableLinearLayout outter, Handler dummyHandler,
			ScrollStatus status) {
		this.switcher = switcher;
		this.outterView = outter;
		this.dummyHandler = dummyHandler;
		this.scrollStatus = status;
	}

	public SwitchableLinearLayout getOutter() {
		return outterView;
	}

	public boolean onDown(MotionEvent e) {
		startingScroll = true;
		return true;
	}

	protected void onUp(MotionEvent e) {

		// Only a drag that onScroll started, with no animation already running, is settled here.
		if (!isScrolling() || isAnimating()) {
			return;
		}

		markIsAnimating(true);

		int fromDelta, toDelta;

		// Clearing direction makes the next drag prepare the neighbour view again.
		direction = 0;

		int thisDeltaX = outterView.getDeltaX();

		int fromX = Math.abs(thisDeltaX);

		int toX = outterView.getWidth();

		// switch only once the view was dragged far enough
		boolean toSwitch = fromX >= Const.Ui.HORIZONTAL_SCROLL_THRESHOLD;

		// The subclass is asked with toSwitcher true and may refuse; the view then springs back to
		// offset 0.
		if (toSwitch)
			toSwitch = prepareViewToNextOrPrev(switcher.getNextView(),
					thisDeltaX > 0 ? 1 : -1, true);
		// Example: a drag ending at offset -200, past the threshold, animates from 200 to the view
		// width, so setScroll receives -200 down to minus the width.
		if (thisDeltaX > 0 && toSwitch) {
			fromDelta = -fromX;
			toDelta = -toX;

		} else if (thisDeltaX > 0 && !toSwitch) {
			fromDelta = -fromX;
			toDelta = 0;

		} else if (thisDeltaX < 0 && toSwitch) {
			fromDelta = fromX;
			toDelta = toX;

		} else if (thisDeltaX < 0 && !toSwitch) {
			fromDelta = fromX;
			toDelta = 0;

		} else {
			// A zero offset has nothing to animate; the animator ends the drag at its first step.
			fromDelta = 0;
			toDelta = 0;
		}

		FlingAnimator animator = new FlingAnimator(fromDelta, toDelta, toSwitch);

		dummyHandler.post(animator);
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Util.d("[%s] onScroll, isAnimation() = %b", getClass().getName(),
				isAnimating());
		if (isAnimating()) {
			return false;
		}

		// Only the first scroll after onDown is checked for a mostly vertical move; a rejected one
		// leaves startingScroll set, so later scrolls of the same touch are checked again.
		if (startingScroll) {
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return false;
			}
		}
		startingScroll = false;

		if (e1 == null || e2 == null)
			return false;

		markIsScrolling(true);

		// Total offset from the down point, not a per-event step; it is positive when the finger
		// moved left.
		int deltaX = (int) e1.getX() - (int) e2.getX();

		// On the first move or when the offset changes side, the neighbour for that side is
		// prepared, laid out over outterView's bounds and the old scroll state cleared.
		if (deltaX < 0 && direction >= 0 || deltaX > 0 && direction <= 0) {
			direction = deltaX > 0 ? 1 : -1;
			prepareViewToNextOrPrev(switcher.getNextView(), direction, false);
			switcher.getNextView().layout(outterView.getLeft(),
					outterView.getTop(), outterView.getRight(),
					outterView.getBottom());
			outterView.resetScroll();

		}
		outterView.setScroll((SwitchableLinearLayout) switcher.getNextView(),
				deltaX);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// A double tap is handled as a confirmed single tap.
		return onSingleTapConfirmed(e);
	}

	protected abstract boolean prepareViewToNextOrPrev(View nextView,
			int direction, boolean toSwitcher);

	/**
	 * Animates a full-width switch from offset 0 without a drag; a positive direction slides the
	 * same way as a leftward drag, and direction 0 only clears the animating flag.
	 */
	public void flingTo(int direction) {
		if (direction == 0) {
			markIsAnimating(false);
		} else {
			int toDelta = outterView.getWidth();
			if (direction > 0) {
				toDelta = -toDelta;
			}
			FlingAnimator animator = new FlingAnimator(0, toDelta, true);
			dummyHandler.post(animator);
		}

	}

	protected void onScrollFinishedHook() {

	}

	protected final boolean isScrolling() {
		// With no ScrollStatus, both flags read false and the mark methods do nothing.
		return scrollStatus != null ? scrollStatus.isScrolling : false;
	}

	protected final boolean isAnimating() {
		return scrollStatus != null ? scrollStatus.isAnimating : false;
	}

	protected final void markIsScrolling(boolean is) {
		if (scrollStatus != null)
			scrollStatus.isScrolling = is;
	}

	protected final void markIsAnimating(boolean is) {
		if (scrollStatus != null)
			scrollStatus.isAnimating = is;
	}
}
